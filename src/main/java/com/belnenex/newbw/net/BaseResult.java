package com.belnenex.newbw.net;

/**
 * The app server's answer: a code (200 is success), a message and the data as JSON text, which
 * callers parse themselves. Net also builds one locally with code ERR_MY when a request fails.
 */
public class BaseResult {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

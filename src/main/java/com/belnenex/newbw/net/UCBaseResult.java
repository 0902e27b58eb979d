package com.belnenex.newbw.net;

/**
 * Reply of the UC feed api: status 0 is success, message explains a failure, and data holds the
 * "data" object as JSON text (fastjson fills a String field with the object's text).
 */
public class UCBaseResult {

    private int status;
    private String message;
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

/*
 * Result of a load passed back to callers: the payload, message, status code, success and
 * error-placeholder flags, the refresh flag and tag carried over from the request, spare extras,
 * obj and arg slots, and a page marker. hasMore combines the page marker, the emptiness of the
 * payload and the forceNotMore override to decide whether another page may be requested.
 */
package com.zenretec.listhelper.data;

import android.os.Bundle;

public class DataResponse<T> {
    protected T data;
    protected String msg;
    protected int statusCode = -1; // -1 表示null
    protected boolean success = false;
    protected boolean errPlaceData = false; // 出错后，代替数据
    protected boolean isRefresh; //通过贯穿，通知是否是refresh
    protected Object tag;
    /**
     * Page position set when the response is built; while it is null, hasMore is false.
     */
    protected PageSymbol dataMark;
    // 非0时强制不再有更多数据
    protected int forceNotMore = 0;
    protected Bundle extras;
    protected Object obj1;
    protected int arg1;
    protected int arg2;
    protected String request;

    public void setCode(int code) {
        statusCode = code;
    }

    public int getCode() {
        return statusCode;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isErrPlaceData() {
        return errPlaceData;
    }

    public void setErrPlaceData(boolean errPlaceData) {
        this.errPlaceData = errPlaceData;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }


    public PageSymbol getDataMark() {
        return dataMark;
    }

    public void setDataMark(PageSymbol dataMark) {
        this.dataMark = dataMark;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Object getObj1() {
        return obj1;
    }

    public void setObj1(Object obj1) {
        this.obj1 = obj1;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getForceNotMore() {
        return forceNotMore;
    }

    public void setForceNotMore(int forceNotMore) {
        this.forceNotMore = forceNotMore;
    }

    /**
     * All three conditions must hold. For example, a marker at page 2 of 5 with non-null data and
     * forceNotMore 0 gives true, while the same with forceNotMore 1 or with null data gives false.
     */
    public boolean hasMore() {
        if(dataMark !=null) {
            return forceNotMore == 0 && !isEmpty() && !dataMark.isEndData();
        }
        return false;
    }

    /**
     * Only null counts as empty here; ListDataResponse also treats an empty list as empty, and
     * that result feeds into hasMore.
     */
    public boolean isEmpty() {
        return data == null;
    }
}

/*
 * Describes a data load: a uri, string parameters, a refresh flag, a cache flag, a tag used to
 * cancel it and an extras Bundle. Requests are built through the nested Builder, whose create
 * copies the builder's fields into a new instance. The class itself has setters for only some of
 * these fields.
 */
package com.zenretec.listhelper.data;

import android.os.Bundle;

import java.util.HashMap;

public class DataRequest {

    protected String uri;
    protected boolean isRefresh=false;// 是否刷新
    /**
     * The base Builder has no cache setter and its create leaves this false; only subclasses such
     * as HttpDataRequest set it.
     */
    protected boolean cacheAble=false;// 是否可缓存
    protected Object tag;// 请求tag，用来cancel请求
    protected HashMap<String, String> params;//请求参数
    protected Bundle extras;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public boolean isCacheAble() {
        return cacheAble;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * Self-typed, so setters inherited by a subclass builder return that subclass and its own
     * methods stay reachable in a chain; each return is an unchecked cast to T.
     */
    public static class Builder<T extends Builder<T>>{
        protected String uri;
        protected boolean isRefresh=false;// 是否刷新
        protected Object tag;// 请求tag，用来cancel请求
        protected HashMap<String,String> params;
        protected Bundle extras;

        public T tag(Object tag) {
            this.tag = tag;
            return (T)this;
        }

        public T setRefresh(boolean refresh) {
            isRefresh = refresh;
            return (T)this;
        }

        public T setUri(String uri) {
            this.uri = uri;
            return (T)this;
        }

        /**
         * The map is created on first use; adding a key already present replaces its value.
         */
        public T addParams(String key,String param) {
            if(params==null){
                params=new HashMap<>();
            }
            params.put(key,param);
            return (T)this;
        }

        public T addParams(String key,int param) {
            return addParams(key,param+"");
        }
        public T addParams(String key,double param) {
            return addParams(key,param+"");
        }

        /**
         * Replaces the whole map, dropping anything added earlier with addParams. create stores
         * this same map object, so later addParams calls on the builder also change requests
         * already created.
         */
        public T setParams(HashMap<String, String> params) {
            this.params = params;
            return (T)this;
        }

        public T setExtras(Bundle extras) {
            this.extras = extras;
            return (T)this;
        }

        public  DataRequest create() {
            DataRequest dataRequest=new DataRequest();
            dataRequest.uri=uri;
            dataRequest.tag=tag;
            dataRequest.isRefresh=isRefresh;
            dataRequest.params=params;
            dataRequest.extras=extras;
            return dataRequest;
        }
    }
}

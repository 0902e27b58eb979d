/*
 * Holds a list adapter of any type and declares what list code needs from it: replacing data,
 * adding a page at either end, and setting a footer to loading, error, no-more or hidden.
 */
package com.zenretec.listhelper.view.adapter;

import java.util.List;

public abstract class AdapterContainer<T> {

    T adapter;
    public AdapterContainer(T adapter){
        this.adapter = adapter;
    }

    /**
     * Replaces the held adapter, so every later call reaches the new one.
     */
    public void setAdapter(T adapter){
        this.adapter = adapter;
    }
    public T getAdapter(){
        return adapter;
    }
    public abstract int getDataCount();
    public abstract void setData(List data);
    public abstract void addNextData(List data);
    public abstract void addPrevData(List data);
    public abstract void setFootLoading();
    public abstract void setFootError(int errCode,String errMsg);
    public abstract void setNotMore();
    public abstract void hideFootState();
}

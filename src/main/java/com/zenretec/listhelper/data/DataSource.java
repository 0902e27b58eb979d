/*
 * Abstract loader: subclasses run a DataRequest, report through LoadDataCallback, cancel loads by
 * tag and release resources.
 */
package com.zenretec.listhelper.data;

import android.content.Context;

public abstract class DataSource {

    Object tag;

    public DataSource(Context context) {
    }

    public abstract void loadData(DataRequest request, LoadDataCallback callback);

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Cancels loads under the previous tag, if one was set, before storing the new one.
     */
    public void resetTag(Object tag) {
        if (this.tag != null) {
            cancelLoadData(this.tag);
        }
        this.tag = tag;
    }

    public abstract void cancelLoadData(Object tag);

    public abstract void destroy();

    public interface LoadDataCallback{
        void onPreLoad();

        void onLoadFinish(DataResponse msg);
    }
}

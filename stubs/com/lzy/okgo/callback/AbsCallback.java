// Stand-in for OkGo (com.lzy.okgo): small working replacement on OkHttp 3.12, only the members this project calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * What a request reports to. convertResponse runs on the network thread and turns the HTTP
 * answer into T; onSuccess / onError run on the main thread.
 */
public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}

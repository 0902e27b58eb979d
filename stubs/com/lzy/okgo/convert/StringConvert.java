// Stand-in for OkGo (com.lzy.okgo): small working replacement on OkHttp 3.12, only the members this project calls.
package com.lzy.okgo.convert;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Reads an answer's body as text; null when there is no body. */
public class StringConvert {

    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        return body.string();
    }
}

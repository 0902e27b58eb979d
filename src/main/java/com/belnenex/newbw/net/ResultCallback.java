/*
 * Turns an OkGo HTTP response into an object of the class given to the constructor: the body is
 * read as text and parsed with fastjson.
 */
package com.belnenex.newbw.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.StringConvert;

import okhttp3.Response;

/**
 * 解析Okgo相应数据
 */

public abstract class ResultCallback<T> extends AbsCallback<T> {
    private Class<T> mClazz;
    private StringConvert convert = new StringConvert();

    public ResultCallback(Class<T> clazz) {
        mClazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        String s = convert.convertResponse(response);
        response.close();
        // An empty body yields null, with no parse attempt.
        if (TextUtils.isEmpty(s)){
            return null;
        }
        return JSON.parseObject(s, mClazz);
    }
}

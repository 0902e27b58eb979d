/*
 * Wraps the OkGo library for the app. init must run once with the Application before any request;
 * it sets up the shared OkGo instance with an OkHttpClient and global settings. request then picks
 * GET or POST by name and sends form parameters with an optional tag. The upload methods send
 * multipart POSTs carrying files. Every call is asynchronous and reports through the AbsCallback
 * passed in.
 */
package com.belnenex.newbw.net;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkGo网络请求类封装
 */

public class OkGoHelper {
    public static final String GET = "GET";
    public static final String POST = "POST";

    public static void init(Application application) {
        // Sets 60-second read, write and connect timeouts. Cookies are kept only in memory, so
        // they are lost when the process ends.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //全局的读取超时时间
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        // Turns caching off for every request and lets OkGo retry a failed call up to 3 times.
        OkGo.getInstance().init(application)                           //必须调用初始化
                .setOkHttpClient(builder.build())               //必须设置OkHttpClient
                .setCacheMode(CacheMode.NO_CACHE)      //全局统一缓存模式：不使用缓存
                .setCacheTime(-1)    //全局统一缓存时间
                .setRetryCount(3);                              //全局统一超时重连次数
    }

    private static <T> void get(String url, Map<String, String> params, AbsCallback<T> callback, Object requestKey){
        // The tag groups requests so that OkGo can cancel them together by tag.
        GetRequest getRequest = OkGo.<T>get(url).tag(requestKey);
        getRequest.params(params).execute(callback);
    }

    private static <T> void post(String url, Map<String, String> params, AbsCallback<T> callback, Object requestKey){
        PostRequest postRequest = OkGo.<T>post(url).tag(requestKey);
        postRequest.params(params).execute(callback);
    }

    /** 做網絡請求 */
    public static <T> void request(String url, Map<String, String> params, AbsCallback<T> callback, Object requestKey){
        request(POST, url, params, callback, requestKey);
    }

    /** 做網絡請求 */
    public static <T> void request(String method, String url, Map<String, String> params, AbsCallback<T> callback,
                                   Object requestKey){
        // The match is case-sensitive: only "GET" sends a GET, while "get", null or any other
        // string sends a POST.
        if(GET.equals(method)){
            get(url, params, callback, requestKey);
        } else{
            post(url, params, callback, requestKey);
        }
    }

    /**
     * 文件上传：逻辑
     * */
    public static void uploadFiles(String url, HttpHeaders headers, Map<String, String> params, String imgFormName, List<File> file,
                                   AbsCallback<String> callback){
        // Sends a multipart POST with custom headers, with every file under the same form field
        // name.
        OkGo.<String>post(url)
                .headers(headers).params(params).addFileParams(imgFormName, file)
                .execute(callback);
    }

    public static void uploadFiles(String url, Map<String, String> params, String imgFormName, List<File> file,
                                   AbsCallback<String> callback){
        OkGo.<String>post(url).params(params).addFileParams(imgFormName, file)
                .execute(callback);
    }

    public static void uploadFile(String url, Map<String, String> params, String imgFormName, File file,
                                  AbsCallback<String> callback, Object requestKey){
        // Puts the single file in a list so it goes through the same multipart path as the list
        // uploads. Unlike the other upload methods, this one is tagged.
        List<File> files = new ArrayList<>();
        files.add(file);
        OkGo.<String>post(url).tag(requestKey)
                .params(params).addFileParams(imgFormName, files)
                .execute(callback);
    }

    public static void uploadFile(String url, String imgFormName, File file, AbsCallback<String> callback){
        // Sends the single file as the named form field, with no other parameters and no tag.
        OkGo.<String>post(url).params(imgFormName, file)
                .execute(callback);
    }
}

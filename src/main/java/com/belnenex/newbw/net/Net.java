/*
 * Builds and sends the app's signed API calls through OkGoHelper. getDefaultParams stamps each
 * request with a time, a device uuid, a channel and a short MD5 signature. netCommonDefault turns
 * the path into a full URL, prints it in debug builds, and hands the request to OkGoHelper with a
 * ResultCallback that parses a BaseResult. The caller gets both outcomes through SimpleCallback:
 * the parsed body on success, or a locally built BaseResult with ERR_MY on failure. Nothing is
 * delivered when the context is an Activity that is finishing or destroyed.
 */
package com.belnenex.newbw.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.config.CacheData;
import com.config.NewConfig;
import com.lzy.okgo.model.Response;
import com.belnenex.browser.BuildConfig;
import com.belnenex.newbw.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 網絡處理工具類
 */

public class Net {

    /** 接口返回碼：成功 */
    public static final int OK = 200;
    /** 接口返回碼：本地出错 */
    public static final int ERR_MY = 500;

    /** 域名鏈接 */
    private static String getFullLink(String link){
        // Links starting with "http" (which also covers "https") pass through unchanged. Relative
        // paths such as AD_CONFIG get the fixed API base put in front.
        if(link.startsWith("http")){
            return link;
        }
        return ("https://app-server.example/api" + link);
    }

    /** 添加用戶 */
    public static final String ADD_USER = "/Member/addMEMBER";
    public static final String GET_ACCESSTOKEN = "";
    /** 配置信息 */
    public static final String AD_CONFIG = "/config/baseConfig";
    /** 發送App啟動信息 */
    public static final String SEND_APP_START = "/Clickcount/doClickAppName";
    /** 發送App啟動信息 */
    public static final String START_INFO = "/MemberOpen/count";

    /** 安裝APK的ids上傳 */
    public static final String AD_INSTALL_APK_IDS = "/Memberapp/saveMemberApp";

    /** APP安装找关联 */
    public static final String APP_INSTALL = "/Memberapp/install";

    /** APP启动找关联 */
    public static final String APP_START = "/Memberapp/rouse";

    /** 廣告點擊 */
    public static final String AD_CLICK = "/Clickcount/doClickAd";
    /** 廣告複製剪貼板 */
    public static final String AD_COPY_CLIPBOARD = "/Clickcount/doClickClipboard";

    /**
     * Common parameters for every call. The time and uuid used inside the signature are also sent
     * as their own fields, next to the channel.
     */
    public static Map<String, String> getDefaultParams(Context context){
        Map<String, String> params = new HashMap<>();
        String uuid = CacheData.getUUID(context);
        long millSecond = System.currentTimeMillis();
        // For example, time 1000 and uuid "abc" give the string "YY_1000_abc_YY" to hash.
        String origin = "YY_" + millSecond + "_" + uuid + "_YY";
        String sign = EncryptUtil.md5Enc(origin).toUpperCase();
        // Keeps hex characters 8 to 23 of the 32-character upper-case digest, so the sign is
        // always 16 characters long.
        sign = sign.substring(8, 24);
        params.put("sign", sign);
        // Uses the same millisecond value that went into the signature, so the time and sign
        // fields stay consistent.
        params.put("time", (millSecond + ""));
        params.put("uuid", uuid);
        params.put("qudao", NewConfig.QUDAO);
        return params;
    }

    /**
     * Sends only the default parameters to the path as a POST, with no tag.
     */
    public static void reqByDefault(Context context, String path, SimpleCallback callback){
        Map<String, String> params = getDefaultParams(context);
        netCommonDefault(context, path, params, callback);
    }

    /**
     * Reports an ad click without waiting for a result: with a null callback, any response or
     * error is dropped.
     */
    public static void adClick(Context context, int type, String id, int location_id){
        Map<String, String> params = getDefaultParams(context);
        params.put("id", id);
        params.put("location_id", location_id + "");
        params.put("type", type + "");
        Net.netCommonDefault(context, Net.AD_CLICK, params, null);
    }

    /**
     * Every overload ends in the six-argument method. Missing values default to POST and a null
     * tag.
     */
    public static void netCommonDefault(Context context, String path, Map<String, String> params,
                                        final SimpleCallback callback){
        netCommonDefault(context, path, params, callback, OkGoHelper.POST);
    }

    /**
     * A String fifth argument, or a bare null, binds to this overload as the request method and
     * not to the Object tag overload below, because String is the more specific type.
     */
    public static void netCommonDefault(Context context, String path, Map<String, String> params,
                                        final SimpleCallback callback, String requestWay){
        netCommonDefault(context, path, params, callback, requestWay, null);
    }

    public static void netCommonDefault(Context context, String path, Map<String, String> params,
                                        final SimpleCallback callback, Object requestKey){
        netCommonDefault(context, path, params, callback, OkGoHelper.POST, requestKey);
    }

    public static void netCommonDefault(final Context context, String path, Map<String, String> params,
                                        final SimpleCallback callback, String requestWay, Object requestKey){
        // An empty or null path sends nothing, and the callback is never called.
        if(TextUtils.isEmpty(path)){
            return;
        }
        final String url = getFullLink(path);
        // Callers may pass null params; an empty map gives the debug print and the request a map
        // to work with.
        if(params == null){
            params = new HashMap<>();
        }
        if(BuildConfig.DEBUG){
            outputGetUrl(context, url, params);
        }
        Map<String, String> itsSelf = new HashMap<>();
        itsSelf.put("url", getFullPath(url, params));

        // Only a requestWay of "GET" sends a GET; any other value, null included, becomes a POST
        // in OkGoHelper.request. requestKey becomes the OkGo tag.
        OkGoHelper.request(requestWay, url, params, new ResultCallback<BaseResult>(BaseResult.class) {
            @Override
            public void onSuccess(Response<BaseResult> response) {
                // A context that is not an Activity skips this check. An Activity that is going
                // away gets no callback.
                if(context != null && context instanceof Activity){
                    Activity activity = (Activity)context;
                    if(activity.isDestroyed() || activity.isFinishing()){
                        return;
                    }
                }
                if(response != null && response.body() != null){
                    response.body().getCode();
                }
                // The callback runs only with a parsed body. An empty response, which
                // ResultCallback turns into null, produces no callback at all.
                if(response != null && response.body() != null
                        && callback != null && context != null
                        && response != null && response.body() != null){
                    callback.callback(response.body());
                }
            }

            @Override
            public void onError(Response<BaseResult> response) {
                super.onError(response);
                if(context != null && context instanceof Activity){
                    Activity activity = (Activity)context;
                    if(activity.isDestroyed() || activity.isFinishing()){
                        return;
                    }
                }
                // Failures become a BaseResult with code ERR_MY, the message "网络异常" and the
                // exception text as data. This lets callers handle errors and successes in one
                // method.
                if(callback != null && context != null){
                    BaseResult result = new BaseResult();
                    result.setCode(ERR_MY);
                    result.setMsg("网络异常");
                    result.setData(response.getException().toString());
                    callback.callback(result);
                }
            }
        }, requestKey);
    }

    /** 获取GET时的url */
    private static String getFullPath(String url, Map<String, String> params){
        try {
            // Appends each parameter as key=value: "?" before the first one when the URL has none,
            // "&" after that. For example, ".../x" with a=1 and b=2 gives ".../x?a=1&b=2", in
            // HashMap iteration order.
            for(Map.Entry<String, String> entry : params.entrySet()){
                if(url.contains("?")){
                    url = url + "&" + entry.getKey() + "=" + entry.getValue();
                } else{
                    url = url + "?" + entry.getKey() + "=" + entry.getValue();
                }
            }
            return url;
        } catch (Exception e) {
            // Any exception while building the URL yields an empty string.
            return "";
        }
    }

    /** 输出URL */
    private static void outputGetUrl(Context context, String url, Map<String, String> params){
        // Prints the request to standard output as a GET-style URL, between separator lines, with
        // the Activity's class name when there is one. All exceptions are swallowed, so this
        // printing never affects the request.
        try {
            String outUrl = url;
            for(Map.Entry<String, String> entry : params.entrySet()){
                if(outUrl.contains("?")){
                    outUrl = outUrl + "&" + entry.getKey() + "=" + entry.getValue();
                } else{
                    outUrl = outUrl + "?" + entry.getKey() + "=" + entry.getValue();
                }
            }
            String classN = "";
            if(context != null && context instanceof Activity){
                Activity activity = (Activity)context;
                classN = activity.getClass().getSimpleName();
                System.out.println("outputGetUrl  1   ::   " + classN + "=====================================================================================");
            } else{
                System.out.println("outputGetUrl  1 =============================================================================================");
            }
            System.out.println("outputGetUrl:" + outUrl);
            System.out.println("outputGetUrl  2 =============================================================================================");
        } catch (Exception e) {
        }
    }

    /**
     * Receives both real responses and the ERR_MY result built on failure.
     */
    public interface SimpleCallback{
        void callback(BaseResult result);
    }
}

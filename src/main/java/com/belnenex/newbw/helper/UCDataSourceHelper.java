/*
 * Fetches news data from the UC open feed API without touching the UI, in three steps: an access
 * token, then the channel list, then one channel's article list, each step passing its result on
 * through a callback. The token, the channel list and the common query parameters are cached in
 * static fields once obtained, and the channel list is also stored in SPUtils preferences together
 * with an expiry time. Requests go through OkGoHelper, mostly via reqUC; when a reply is missing
 * or unusable, the callback is never called.
 */
package com.belnenex.newbw.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.utils.NetUtils;
import com.base.utils.UMengUtils;
import com.belnenex.browser.ctrl.UrlGet;
import com.lzy.okgo.model.Response;
import com.belnenex.newbw.net.BaseResult;
import com.belnenex.newbw.net.Net;
import com.belnenex.newbw.net.OkGoHelper;
import com.belnenex.newbw.net.ResultCallback;
import com.belnenex.newbw.net.UCBaseResult;
import com.belnenex.newbw.utils.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * uc云数据源获取处理帮助类，不处理ui
 */

public class UCDataSourceHelper {
    private static final String FR = "android";

    public static final String SP_UCCHANNEL = "SP_UCCHANNEL";
    //5天过期
    private static final Long UCCHANNEL_EXPIRE_TIME = 5*24*60*60*1000L;
    /**
     * Holds the expiry as epoch milliseconds: the fetch time plus UCCHANNEL_EXPIRE_TIME, which is
     * 5*24*60*60*1000 = 432,000,000 ms.
     */
    public static final String SP_UCCHANNEL_EXPIRE = "SP_UCCHANNEL_EXPIRE";
    private static final String NT = "1";
    private static final String CLIENT_IP = "";
    private static final String OAID = "";
    private static final String IMEI = "";
    private static final String VE = FR;
    private static final String APP = "YOUR_APP_ID";
    private static final String DN = "鸭鸭浏览器";

    //默认获取新闻的频道
    private static final String DEFAULT_CID = "100";

    /**
     * The UCBaseResult.getStatus value that marks a successful UC reply.
     */
    public static final int UC_OK = 0;

    /**
     * The __ACCESS_TOKEN_ marker here, like _CID_ in UC_NEWS_URL, is filled in with String.replace
     * before each request.
     */
    public static final String UC_CHANNEL_URL = "https://open.uczzd.cn/openiflow/openapi/v3/channels?access_token=__ACCESS_TOKEN_";

    public static final String UC_NEWS_URL = "https://open.uczzd.cn/openiflow/openapi/v3/channel/_CID_?access_token=__ACCESS_TOKEN_";


    private static String accessToken;
    /**
     * 频道缓存
     */
    private static List<UCChannel> mUCChannelList;
    /**
     * Built on the first call and reused afterwards, so its values, the network type included,
     * stay those of that first call for the rest of the process.
     */
    private static Map<String,String> commonParams;

    private static Map<String,String> getCommonParams(Context context){
        if(commonParams != null) return commonParams;

        String dn = UMengUtils.getMac(context);
        // Any -debug text is removed from the version name before it is sent as ve.
        String ve = UMengUtils.getVersionName(context).replace("-debug","");
        String nt = "";
        // nt becomes "2" when NetUtils.getNetworkState returns 1, and NT, "1", for every other
        // state.
        if(NetUtils.getNetworkState(context) == 1){
            nt = "2";
        }else{
            nt = NT;
        }
        commonParams = new HashMap<>();
        commonParams.put("app", APP);
        commonParams.put("dn", dn);
        commonParams.put("fr", FR);
        commonParams.put("ve", ve);
        commonParams.put("imei", IMEI);
        commonParams.put("oaid", OAID);
        commonParams.put("nt", nt);
        commonParams.put("client_ip", CLIENT_IP);
        return commonParams;
    }

    //UC云获取access_token
     public static void getAccessToken(Context context,  AccessTokenCallback callback){
        // A cached token is handed back at once. Otherwise a new one is requested and cached only
        // when the reply has a non-empty access_token, so a reply without one never calls back.
        // Calls made before the first reply arrives each send their own request.
        if(accessToken != null) {
            callback.onCallback(accessToken);
            return;
        }
        // The token request of UCFeedSource: GET getToken, answered with {"access_token": "..."}.
        OkGoHelper.request(OkGoHelper.GET, UrlGet.UCTOKEN, new HashMap<String, String>(),
                new ResultCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                if (response.body() != null && !TextUtils.isEmpty(response.body().getString("access_token"))) {
                    accessToken = response.body().getString("access_token");
                    callback.onCallback(accessToken);
                }
            }
        }, context);
     }

     public static void getNewsChannel(Context context, ChannelCallback callback){
        // Checks three sources in order: the in-memory list, then the preference copy while its
        // stored expiry is still in the future, then the network.
        if(mUCChannelList != null){
            callback.onCallback(mUCChannelList);
            return;
        }
        // A missing expiry reads as 0L, which is never in the future, so the first run goes to the
        // network.
        long expireTime = (long) SPUtils.get(context, SP_UCCHANNEL_EXPIRE, 0L);
        if(expireTime > System.currentTimeMillis()){
            //未过期，从缓存获取
            try{
                String channelStr = (String) SPUtils.get(context, SP_UCCHANNEL, "");
                if(TextUtils.isEmpty(channelStr))
                    return;
                mUCChannelList = JSON.parseArray(channelStr, UCChannel.class);
                callback.onCallback(mUCChannelList);
            }catch (Exception e){
                // A stored copy that fails to parse is removed along with its expiry, so the next
                // call reads 0 and fetches from the network; this call itself does not call back,
                // and neither does one that finds an empty stored string.
                SPUtils.remove(context,SP_UCCHANNEL);
                SPUtils.remove(context,SP_UCCHANNEL_EXPIRE);
            }
        }else{
            //过期了，从网络获取
            getAccessToken(context, new AccessTokenCallback() {
                @Override
                public void onCallback(String accessToken) {
                    String url = UC_CHANNEL_URL.replace("__ACCESS_TOKEN_",accessToken);
                    reqUC(context,"GET",url, getCommonParams(context),new UCCallback() {
                        //获取资讯频道列表
                        @Override
                        public void callback(UCBaseResult result) {
                            // A reply is kept only when its status is UC_OK and its channel field
                            // is non-empty. Then the list is parsed into memory, the raw JSON and
                            // an expiry five days ahead are stored, and only after that does the
                            // callback run.
                            if(result.getStatus() == UC_OK){
                                JSONObject object = JSON.parseObject(result.getData());
                                if(object.containsKey("channel") && !TextUtils.isEmpty(object.getString("channel"))){
                                    mUCChannelList = JSON.parseArray(object.getString("channel"), UCChannel.class);
                                    SPUtils.put(context, SP_UCCHANNEL, object.getString("channel"));
                                    SPUtils.put(context, SP_UCCHANNEL_EXPIRE, System.currentTimeMillis()+UCCHANNEL_EXPIRE_TIME);
                                    callback.onCallback(mUCChannelList);
                                }
                            }
                        }
                    });
                }
            });
        }

     }

    /**
     * 获取某一频道文章列表
     * @param cid
     */
    public static void getNewsByCid(Context context, int cid,UCCallback callback){
        // The result is passed on whatever its status, so callers must compare getStatus with
        // UC_OK themselves.
        getAccessToken(context, new AccessTokenCallback() {
            @Override
            public void onCallback(String accessToken) {
                // _CID_ is replaced before the token, so the token's text is never searched for
                // that marker. Example: cid 100 gives .../channel/100?access_token= followed by
                // the token.
                String url = UC_NEWS_URL.replace("_CID_","" + cid).replace("__ACCESS_TOKEN_",accessToken);
                reqUC(context, "GET", url, getCommonParams(context), new UCCallback() {
                    @Override
                    public void callback(UCBaseResult result) {
                        int code = result.getStatus(); //0代表正常
                        callback.callback(result);

                    }
                });
            }
        });
    }
    /**
     * 获取默认频道的文章列表
     * @param callback
     */
    public static void getNewsDefault(Context context,UCCallback callback){
        getNewsChannel(context, new ChannelCallback() {
            @Override
            public void onCallback(List<UCChannel> list) {
                // The first channel in the list serves as the default; an empty or null list ends
                // the chain without calling back.
                if(list != null && list.size()>0)
                    getNewsByCid(context,list.get(0).getId(),callback);
            }
        });
    }

     /**
     * 请求UC云接口
     */
    private static void reqUC(Context context, String method, String url, Map<String, String> params, UCCallback callback){
        OkGoHelper.request(method,url, params, new ResultCallback<UCBaseResult>(UCBaseResult.class) {
            @Override
            public void onSuccess(Response<UCBaseResult> response) {
                // A reply is dropped if its Activity is finishing or destroyed, or if the
                // callback, the context or the body is null; callers get no signal in that case.
                if(context != null && context instanceof Activity){
                    Activity activity = (Activity)context;
                    if(activity.isDestroyed() || activity.isFinishing())
                        return;
                }
                if(callback == null || context == null || response == null || response.body() == null)
                    return;
                callback.callback(response.body());
            }
        },context);
    }
     /**
      * 频道
     */
    public static class UCChannel {
        /**
         * Channel entry parsed by fastjson from the channel array; its id fills the _CID_ marker
         * in article requests.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

     public static class UCArtical {

     }

     public interface ChannelCallback{
        void onCallback(List<UCChannel> list);
     }
     public interface UCCallback{
        void callback(UCBaseResult result);
     }

    public interface AccessTokenCallback {
        void onCallback(String accessToken);
    }
}

/*
 * Keeps a process-wide cache of the member UUID and the ad configuration, each held in a static
 * field and persisted through SPUtils under SP_UUID or SP_ADCONFIG. Reads check memory first, then
 * storage, and the callback form of getUUID falls back to a registration request whose returned
 * uuid is saved through setUUID. getAdKeyAll and getUcAppName derive their values from
 * getAdConfig. getAdKeyAll fixes its answer on its first call, so setAdConfig must run before it
 * for a new config to count.
 */
package com.config;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.utils.UMengUtils;
import com.bean.AdConfig;
import com.belnenex.newbw.net.BaseResult;
import com.belnenex.newbw.net.Net;
import com.belnenex.newbw.utils.SPUtils;

import java.util.Map;

public class CacheData {


    /**
     * In-memory copy of the stored uuid; null or empty means storage has not been read yet or
     * holds nothing.
     */
    private static String UUID;
    public static String SP_UUID = "SP_UUID";
    public static final String SP_ADCONFIG = "SP_ADCONFIG";

    /**
     * The callback runs synchronously when memory or storage has a uuid, and later from the
     * network callback otherwise. It is invoked only when the result code equals Net.OK and the
     * data has a uuid key; any other outcome produces no call.
     */
    public static void getUUID(final Context context, final UUIDCallback callback) {
        if (!TextUtils.isEmpty(UUID)) {
            callback.callback(UUID);
            return;
        }
        // Assigns even an empty stored value, which the next check sends on to the network path.
        UUID = (String) SPUtils.get(context, SP_UUID, "");
        if (!TextUtils.isEmpty(UUID)) {
            callback.callback(UUID);
            return;
        }
        Map<String, String> params = Net.getDefaultParams(context);
        params.put("mac", UMengUtils.getMac(context));
        params.put("qudao", NewConfig.QUDAO);
        Net.netCommonDefault(context, "/Member/addMEMBER", params, new Net.SimpleCallback() {
            @Override
            public void callback(BaseResult result) {
                if (result.getCode() == Net.OK) {
                    JSONObject ob = JSON.parseObject(result.getData());
                    if (ob.containsKey("uuid")) {
                        // Persists the value and updates the static field before calling back, so
                        // the callback passes the fresh value.
                        setUUID(context, ob.getString("uuid"));
                        callback.callback(UUID);
                    }
                }

            }
        });
    }

    /**
     * Never contacts the network; returns null or empty when nothing is stored.
     */
    public static String getUUID(Context context) {
        if (TextUtils.isEmpty(UUID)) {
            UUID = (String) SPUtils.get(context, SP_UUID, "");
        }
        return UUID;
    }


    public static void setUUID(Context context, String uuid) {
        // Null or empty clears both copies, so the next getUUID call registers again.
        if (TextUtils.isEmpty(uuid)) {
            SPUtils.remove(context, SP_UUID);
            UUID = null;
        } else {
            SPUtils.put(context, SP_UUID, uuid);
            UUID = uuid;
        }
    }


    private static AdConfig sAdConfig;

    /**
     * A null result is not cached, so each call re-reads storage until a config exists. A parse
     * failure removes the stored entry so the same JSON is not parsed again.
     */
    public static AdConfig getAdConfig(Context context) {
        if (sAdConfig == null) {
            try {
                String cache = (String) SPUtils.get(context, SP_ADCONFIG, "");
                if (!TextUtils.isEmpty(cache)) {
                    sAdConfig = JSON.parseObject(cache, AdConfig.class);
                }
            } catch (Exception e) {
                SPUtils.remove(context, SP_ADCONFIG);
            }
        }
        return sAdConfig;
    }


    /**
     * Memory is updated even when serialization fails and the stored entry is removed, so the
     * config then lasts only for this process.
     */
    public static void setAdConfig(Context context,AdConfig adConfig) {
        try {
            SPUtils.put(context, SP_ADCONFIG, JSON.toJSONString(adConfig));
        } catch (Exception e) {
            SPUtils.remove(context, SP_ADCONFIG);
        }
        CacheData.sAdConfig = adConfig;
    }


    private static AdConfig.AdKeyAll sAdKeyAll;
    /**
     * Set by the first getAdKeyAll call whether or not a value was found.
     */
    private static boolean isAdConfigInit;


    /**
     * Returns the ad_config of whatever config exists at the first call. A null result then stays
     * null, and later setAdConfig calls do not change the returned value.
     */
    public static AdConfig.AdKeyAll getAdKeyAll(Context context){
        if (!isAdConfigInit){
            AdConfig adConfig = CacheData.getAdConfig(context);
            if (adConfig != null){
                if (adConfig.getAd_config() != null){
                    sAdKeyAll = adConfig.getAd_config();
                }
            }
            isAdConfigInit = true;
        }

        return sAdKeyAll;
    }


    /**
     * A null context reads memory only and skips storage. Returns null when there is no config or
     * no uc block.
     */
    public static String getUcAppName(Context context) {

        AdConfig config;
        if (context != null) {
            config = getAdConfig(context);
        } else {
            config = sAdConfig;
        }

        if (config != null) {
            if (config.getUc_config() != null) {
                return config.getUc_config().getUc_appname();
            }
        }

        return null;
    }


    public interface UUIDCallback {
        public void callback(String uuid);
    }

}

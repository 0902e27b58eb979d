package com.dalmetra;

import android.content.Context;

import com.bean.AdConfig;
import com.config.CacheData;
import com.config.TTAdCommon;
import com.belratia.sdk.api.TTObManager;
import com.belratia.sdk.api.TTObSdk;

/**
 * Holds the ad SDK's manager. init runs once at application start; get() before init throws,
 * as the SDK does.
 */
public class TTObManagerHolder {

    private static boolean sInit;

    public static TTObManager get() {
        if (!sInit) {
            throw new IllegalStateException("TTObManagerHolder.init(Context) was not called");
        }
        return TTObSdk.getObManager();
    }

    /**
     * The app id comes from the cached config's csj block when there is one, otherwise
     * TTAdCommon.TT_APPID. Later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (sInit) {
            return;
        }
        String appId = TTAdCommon.TT_APPID;
        AdConfig.AdKeyAll adKeyAll = CacheData.getAdKeyAll(context);
        if (adKeyAll != null && adKeyAll.getCsj() != null && adKeyAll.getCsj().getAppId() != null) {
            appId = adKeyAll.getCsj().getAppId();
        }
        TTObSdk.init(context.getApplicationContext(), appId, TTAdCommon.TT_APPNAME);
        sInit = true;
    }
}

package com.dalmetra;

import android.content.Context;

import com.bean.AdConfig;
import com.config.CacheData;
import com.config.TTAdCommon;
import com.belratia.sdk.api.TTObManager;
import com.belratia.sdk.api.TTObSdk;

/**
 * Holds the ad SDK's manager. init runs at application start; get() before init throws, as the
 * SDK does.
 */
public class TTObManagerHolder {

    public static TTObManager get() {
        return TTObSdk.getObManager();
    }

    /**
     * The app id comes from the cached config's csj block when there is one, otherwise
     * TTAdCommon.TT_APPID.
     */
    public static void init(Context context) {
        String appId = TTAdCommon.TT_APPID;
        AdConfig.AdKeyAll adKeyAll = CacheData.getAdKeyAll(context);
        if (adKeyAll != null && adKeyAll.getCsj() != null && adKeyAll.getCsj().getAppId() != null) {
            appId = adKeyAll.getCsj().getAppId();
        }
        TTObSdk.init(context.getApplicationContext(), appId, TTAdCommon.TT_APPNAME);
    }
}

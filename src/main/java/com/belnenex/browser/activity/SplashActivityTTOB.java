/*
 * Runs the launch screen: it shows one splash ad chosen by the cached ad config, reports the open
 * to the server, fetches fresh config, then opens the main screen once two conditions hold. The ad
 * side sets isAdFinish through goToMainActivity when an ad ends, fails or is clicked, or when a
 * delay passes. The config side sets isReqMain when the config request succeeds outside the
 * agreement case, when its 2000 ms fallback message fires, or when the user accepts the agreement
 * dialog. startMain checks both flags, so the call from whichever side finishes last opens the
 * main screen. gotoUrl can come from the launch intent, the server reply or a clicked ad, and is
 * passed on to the main screen.
 */
package com.belnenex.browser.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.activity.BaseActivity;
import com.bean.AdConfig;
import com.config.CacheData;
import com.config.GDTAdCommon;
import com.config.TTAdCommon;
import com.cytetor.SdAdInfo;
import com.cytetor.SdAdSplash;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.belnenex.browser.R;
import com.belnenex.browser.StartUtils;
import com.belnenex.browser.utils.SystemUtils;
import com.belnenex.newbw.net.BaseResult;
import com.belnenex.newbw.net.Net;
import com.belnenex.newbw.utils.SPUtils;
import com.dalmetra.WeakHandler;
import com.belratia.sdk.api.TTObNative;

import java.util.Map;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class SplashActivityTTOB extends BaseActivity implements WeakHandler.IHandler {

    private final WeakHandler mHandler = new WeakHandler(this);
    private static final int AD_TIME_OUT = 3000;
    private static final int MSG_GO_MAIN = 1;
    private boolean mForceGoMain;

    private FrameLayout mSplashContainer;
    private TextView skipView;


    private static final int AD_TIME_OUT_NOW = 2000;
    /**
     * Filled with the whole seconds left in onADTick and shown on skipView.
     */
    private static final String SKIP_TEXT = "跳过 %d";

    private boolean mHasLoaded;

    /**
     * First of the two flags startMain requires; set once an ad has ended in any way.
     */
    private boolean isAdFinish;
    /**
     * Second flag startMain requires; set by the config request, its 2000 ms fallback or accepting
     * the agreement, and cleared again when the agreement must be shown.
     */
    private boolean isReqMain;
    /**
     * True until the agreement has been accepted once; read from preferences in getNetData with a
     * default of true.
     */
    private boolean isFirstOpen;
    private SdAdSplash mSdAdSplash;

    private TTObNative mTTAdNative;
    private GDTAdCommon.Splash mGdtSplash;
    private TTAdCommon.TTSplash mTTSplash;

    /**
     * URL handed to the main screen; it may stay null when nothing supplied one, and it is cleared
     * after the hand-off.
     */
    private String gotoUrl;

    /**
     * Preference key for the first-open flag; stored as false when the agreement is accepted.
     */
    private static final String SP_SHOW_AGREEMENT = "SP_SHOW_AGREEMENT";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getOpenData();

        getNetData();

        mSplashContainer = findViewById(R.id.splash_container);

        skipView = findViewById(R.id.skip_view);
        // The ad network comes from the config already cached; types 1, 2 and 3 pick GDT, TT and
        // the SdAdSplash ad, and no branch runs for any other type.
        AdConfig adConfig = CacheData.getAdConfig(mContext);
        if (adConfig != null && adConfig.getLocation_config() != null && adConfig.getLocation_config().getSplashAd() != null) {
            switch (adConfig.getLocation_config().getSplashAd().getType()) {
                case 1:
                    showGdt();
                    break;
                case 2:
                    showTTAd();
                    break;
                case 3:
                    showSdAd();
                    break;
            }
        } else {
            // With no cached splash config, no ad is shown, and after 1000 ms MSG_GO_MAIN marks
            // the ad side done.
            mTimeOutHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1000);
        }
    }

    /**
     * Reports this open to the server with link and device details, and may take a target URL from
     * the reply.
     */
    private void getOpenData() {
        Uri data = getIntent().getData();

        Map<String, String> params = Net.getDefaultParams(mContext);

        if (data != null) {
            // A VIEW intent's url is the page the main screen opens (a gotourl from the server
            // replaces it).
            gotoUrl = data.toString();
            String host = data.getHost();
            String query = data.getQuery();
            String path = data.getPath();
            // Only non-empty parts are sent, so an empty query or host adds no key.
            if (!TextUtils.isEmpty(query)) {
                params.put("query", query);
                Log.d(getClass().getSimpleName(), "query:" + query);
            }
            if (!TextUtils.isEmpty(host)) {
                params.put("host", host);
                Log.d(getClass().getSimpleName(), "host:" + host);
            }

            Log.d(getClass().getSimpleName(), "path:" + path);
        }

        // Joins brand, model and version with commas and skips empty ones; brand "A", an empty
        // model and version "10" give "A,10".
        String device = "";
        if (!TextUtils.isEmpty(SystemUtils.getDeviceBrand())) {
            if (TextUtils.isEmpty(device)) {
                device = SystemUtils.getDeviceBrand();
            } else {
                device += "," + SystemUtils.getDeviceBrand();
            }
        }
        if (!TextUtils.isEmpty(SystemUtils.getSystemModel())) {
            if (TextUtils.isEmpty(device)) {
                device = SystemUtils.getSystemModel();
            } else {
                device += "," + SystemUtils.getSystemModel();
            }
        }
        if (!TextUtils.isEmpty(SystemUtils.getSystemVersion())) {
            if (TextUtils.isEmpty(device)) {
                device = SystemUtils.getSystemVersion();
            } else {
                device += "," + SystemUtils.getSystemVersion();
            }
        }
        params.put("device", device);

        // The reply is read only for gotourl; a failed request leaves gotoUrl as the intent set
        // it, and neither gate flag depends on this call.
        Net.netCommonDefault(mContext, "/MemberOpen/count", params, new Net.SimpleCallback() {
            @Override
            public void callback(BaseResult result) {
                System.out.println("56786786789 ==== 1");
                if (result.getCode() == Net.OK) {
                    JSONObject obj = JSON.parseObject(result.getData());
                    if (obj != null && obj.containsKey("gotourl") && !TextUtils.isEmpty(obj.getString("gotourl"))) {
                        gotoUrl = obj.getString("gotourl");
                        System.out.println("56786786789");
                    }
                }
            }
        });

    }


    /**
     * Shows the TT splash in the container; an end reported less than 1000 ms after loading began
     * is put off by 1000 ms through MSG_GO_MAIN, so a callback at 300 ms leads on at about 1300
     * ms, while a later one leads on at once.
     */
    private void showTTAd() {
        final long curTime = System.currentTimeMillis();
        mTTSplash = new TTAdCommon.TTSplash(mContext, mSplashContainer);
        mTTSplash.loadSplashAd(new TTAdCommon.OnTTSplashListener() {
            @Override
            public void goToMainActivity() {
                if (System.currentTimeMillis() - curTime < 1000) {
                    mTimeOutHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1000);
                } else {
                    SplashActivityTTOB.this.goToMainActivity();
                }
            }

            @Override
            public void onObClicked(View view, int type) {
                super.onObClicked(view, type);
                // Reports the click with 2, the same value that selects this ad type in onCreate.
                Net.adClick(mContext, 2, "-1", 1);
            }
        });
    }


    /**
     * Built once by showUserDialog and reused on later calls.
     */
    private Dialog agreementDialog;

    private View.OnClickListener onDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Declining closes this screen without opening the main screen.
                case R.id.tvBtnLeft:
                    agreementDialog.dismiss();
                    finish();
                    break;
                case R.id.tvBtnRight:
                    // Accepting stores the flag so later opens skip the dialog, opens the config
                    // gate and calls startMain, which still waits for the ad side.
                    agreementDialog.dismiss();
                    SPUtils.put(mContext, SP_SHOW_AGREEMENT, false);
                    isReqMain = true;
                    startMain();
                    break;
                // These two only open the text screens; the dialog stays up behind them.
                case R.id.tvYhxy:
                    startActivity(new Intent(mContext, AgreementActivity.class));
                    break;
                case R.id.tvYsxy:
                    startActivity(new Intent(mContext, YsxyActivity.class));
                    break;
            }
        }
    };

    /**
     * The dialog is built on the first call and cannot be cancelled, so only its two buttons close
     * it.
     */
    private void showUserDialog() {
        if (agreementDialog == null) {
            agreementDialog = new Dialog(mContext);
            agreementDialog.setContentView(R.layout.dialog_agreement);
            agreementDialog.setCancelable(false);
            String agreement = "感谢您信任并使用鸭鸭浏览器！\n" +
                    "        <br/><br/>我们非常重视您的个人信息和隐私保护，为了更好的保障您的个人权益，在您使用我们的产品前，请您认真阅读《用户协议》和《隐私政策》的全部内容，同意并接受全部条款后开始使用我们的产品和服务。\n" +
                    "        <br/><br/>若选择不同意，将无法使用我们的产品和服务，并会退出应用。";

            HtmlTextView htvAgree = agreementDialog.findViewById(R.id.htvAgree);

            agreementDialog.findViewById(R.id.tvBtnLeft).setOnClickListener(onDialogListener);
            agreementDialog.findViewById(R.id.tvBtnRight).setOnClickListener(onDialogListener);
            agreementDialog.findViewById(R.id.tvYhxy).setOnClickListener(onDialogListener);
            agreementDialog.findViewById(R.id.tvYsxy).setOnClickListener(onDialogListener);
            htvAgree.setHtml(agreement);
        }
        agreementDialog.show();
    }

    /**
     * Handler for the two delayed messages: MSG_GO_MAIN ends the ad side, and 100 is the config
     * fallback posted by getNetData.
     */
    private Handler mTimeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GO_MAIN) {
                goToMainActivity();
                // Drops any further MSG_GO_MAIN still queued, so a second delayed send does not
                // call goToMainActivity again.
                mTimeOutHandler.removeMessages(MSG_GO_MAIN);
            } else if (msg.what == 100) {
                // Config request did not answer in time: go on without it
                isReqMain = true;
                startMain();
            }
        }
    };

    /**
     * Shows the splash image named in the cached config; each end, failure or click destroys the
     * ad view and ends the ad side.
     */
    private void showSdAd() {
        AdConfig adConfig = CacheData.getAdConfig(mContext);
        if (adConfig != null && adConfig.getLocation_config() != null && adConfig.getLocation_config().getSplashAd() != null) {
            mSdAdSplash = new SdAdSplash(mContext, mSplashContainer, new SdAdSplash.OnSdAdSplashListener() {
                @Override
                public void onLoadFailed() {
                    mSdAdSplash.destroy();
                    goToMainActivity();
                }

                @Override
                public void onResourceReady(View v) {
                }

                @Override
                public void onAdTimeDownComplete() {
                    mSdAdSplash.destroy();
                    goToMainActivity();
                }

                @Override
                public void onAdSkip() {
                    mSdAdSplash.destroy();
                    goToMainActivity();
                }

                @Override
                public void onAdClick() {
                    mSdAdSplash.destroy();

                    // adConfig is the local read at the top of this method, captured by the
                    // listener.
                    SdAdInfo sdAdInfo = adConfig.getLocation_config().getSplashAd().getAd_info();
                    Net.adClick(mContext, sdAdInfo.getType(), sdAdInfo.getId() + "", 1);
                    // The ad's jump URL is used only when neither the launch intent nor the server
                    // reply has set one.
                    if (TextUtils.isEmpty(gotoUrl)) {
                        gotoUrl = sdAdInfo.getJumpUrl();
                    }
                    goToMainActivity();
                }
            });

            mSdAdSplash.debug(true);
            // Any exception while reading the image URL or starting the load ends the ad side at
            // once, for example a config without ad info.
            try {
                String url = CacheData.getAdConfig(mContext).getLocation_config().getSplashAd().getAd_info().getImg();
                mSdAdSplash.loadSplashAd(url);
            } catch (Exception e) {
                goToMainActivity();
            }
        } else {
            // Same fallback as the else branch of onCreate, but it waits 2000 ms.
            mTimeOutHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, 2000);
        }
    }


    /**
     * Fetches the base config under the device UUID, then opens the config gate or shows the
     * agreement first.
     */
    private void getNetData() {
        isFirstOpen = (Boolean) SPUtils.get(mContext, SP_SHOW_AGREEMENT, true);
        // Fallback: if no successful reply cancels message 100 within 2000 ms, the gate opens
        // without the new config.
        mTimeOutHandler.sendEmptyMessageDelayed(100, 2000);

        CacheData.getUUID(mContext, new CacheData.UUIDCallback() {
            @Override
            public void callback(String uuid) {
                Map<String, String> params = Net.getDefaultParams(mContext);
                params.put("uuid", uuid);
                Net.netCommonDefault(mContext, "/config/baseConfig", params, new Net.SimpleCallback() {
                    @Override
                    public void callback(BaseResult result) {
                        if (result.getCode() == Net.OK) {
                            mTimeOutHandler.removeMessages(100);
                            AdConfig adConfig = JSON.parseObject(result.getData(), AdConfig.class);
                            // The parsed config is cached for later reads through
                            // CacheData.getAdConfig, such as in onCreate and showSdAd.
                            CacheData.setAdConfig(mContext, adConfig);
                            // On a first open with getShenhe() == 1, the config gate stays closed,
                            // or closes again after the fallback, until the user accepts the
                            // agreement.
                            if (isFirstOpen && adConfig.getShenhe() == 1) {
                                isReqMain = false;
                                showUserDialog();
                            } else {
                                isReqMain = true;
                                startMain();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks the ad side done; several callbacks can call this, and each call tries startMain.
     */
    private void goToMainActivity() {
        isAdFinish = true;
        startMain();
    }

    /**
     * Called from both sides; it does nothing until isAdFinish and isReqMain are both true, and
     * then it opens the main screen with gotoUrl and closes this screen.
     */
    private void startMain() {
        if (isAdFinish && isReqMain) {
            StartUtils.startMain(this, gotoUrl);
            mSplashContainer.removeAllViews();
            gotoUrl = null;
            finish();
        }
    }

    /**
     * Back does nothing while the splash is up.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * WeakHandler callback: MSG_GO_MAIN ends the ad side unless mHasLoaded is set.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_GO_MAIN) {
            if (!mHasLoaded) {
                goToMainActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, so neither delayed message can call
        // startMain after the screen is destroyed.
        mTimeOutHandler.removeCallbacksAndMessages(null);
    }

    private void showGdt() {
        mGdtSplash = new GDTAdCommon.Splash(this, mSplashContainer, skipView);
        mGdtSplash.loadSplashAd(mSplashADListener);
    }


    /**
     * Dismiss, no-ad and click all end the ad side; a click is first reported with 1, matching the
     * GDT case in onCreate.
     */
    private SplashADListener mSplashADListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            System.out.println("onADDismissed");
            goToMainActivity();
        }

        @Override
        public void onNoAD(AdError adError) {
            System.out.println("onNoAD:" + adError.getErrorCode() + "::" + adError.getErrorMsg());
            goToMainActivity();
        }

        @Override
        public void onADPresent() {
            System.out.println("onADPresent");
        }

        @Override
        public void onADClicked() {
            System.out.println("onADClicked");
            Net.adClick(mContext, 1, "-1", 1);
            goToMainActivity();
        }

        @Override
        public void onADTick(long l) {
            System.out.println("onADTick:" + l);
            // l is treated as milliseconds left: 2600 rounds to 3 and 2400 rounds to 2, shown
            // through SKIP_TEXT.
            skipView.setText(String.format(SKIP_TEXT, Math.round(l / 1000f)));
        }

        @Override
        public void onADExposure() {
            System.out.println("onADExposure");
        }

        @Override
        public void onADLoaded(long l) {
            System.out.println("onADLoaded:" + l);
        }
    };


    /**
     * Forwards permission results to the GDT splash when one was created.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mGdtSplash != null) {
            mGdtSplash.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

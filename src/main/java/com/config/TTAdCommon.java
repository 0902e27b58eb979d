/*
 * Wraps an ad SDK's loader for four ad kinds: splash ads, a batch of list ads, dialog ads
 * collected for the caller, and interstitial-style ads that show themselves once rendered. Each
 * wrapper gets its loader from TTObManagerHolder, builds a TTObSlot request and registers
 * anonymous SDK listeners. Those listeners forward events to caller-supplied listeners, mostly
 * through null checks. Splash and list loads take their ad ids from cached config when it has
 * them, falling back to the constants here. Dialog and interstitial loads take the id from the
 * caller and retry after errors a counted number of times.
 */
package com.config;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bean.AdConfig;
import com.dalmetra.TTObManagerHolder;
import com.belratia.sdk.api.TTNativeExpressOb;
import com.belratia.sdk.api.TTObNative;
import com.belratia.sdk.api.TTSplashOb;
import com.belratia.sdk.api.model.TTObSlot;

import java.util.ArrayList;
import java.util.List;

public class TTAdCommon {
    public static final String TAG = "TTAdCommon";

    public final static String TT_APPNAME = "鸭鸭浏览器";
    public final static String TT_APPID = "YOUR_TT_APP_ID";

    /**
     * Default ad ids, used when the cached config has no section to override them. The dialog id
     * is not read by any code in this class.
     */
    public final static String TT_SPLASH_CODEID = "831541194";
    public final static String TT_LIST_CODEID = "945102732";
    public final static String TT_DIALOG_CODEID = "942650652";

    public static final int TT_SPLASH_TIMEOUT = 3000;

    /**
     * Shows one splash ad inside a caller-owned container. The listener passed to loadSplashAd
     * gets every event and decides when to leave the splash screen.
     */
    public static class TTSplash {
        private Context mContext;
        private FrameLayout mSplashContainer;

        private TTObNative mTTAdNative;
        private OnTTSplashListener mOnTTListener;
        private TTSplashOb mTTSplashOb;

        /**
         * The loader is created at once, so loadSplashAd can be called right after construction.
         */
        public TTSplash(Context mContext, FrameLayout mSplashContainer) {
            this.mContext = mContext;
            this.mSplashContainer = mSplashContainer;

            init();
        }

        private void init() {
            mTTAdNative = TTObManagerHolder.get().createObNative(mContext);
        }

        /**
         * Stores the listener in a field, so a second call redirects events from both loads to the
         * newest listener. Results arrive asynchronously through the SDK callbacks below.
         */
        public void loadSplashAd(OnTTSplashListener l) {
            String codeId = TT_SPLASH_CODEID;
            AdConfig.AdKeyAll adKeyAll = CacheData.getAdKeyAll(mContext);
            // If cached config has the section read by getCsj, its splash id replaces the default
            // without further checks.
            if (adKeyAll!=null && adKeyAll.getCsj()!=null) {
                codeId = adKeyAll.getCsj().getSplashId();
            }
            mOnTTListener = l;

            // Requests deep-link support and a 1080x1920 image.
            TTObSlot adSlot = new TTObSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();

            mTTAdNative.loadSplashOb(adSlot, new TTObNative.SplashObListener() {
                @Override
                public void onError(int code, String message) {
                    // Error and timeout both end the splash flow: the listener is notified first
                    // and then told to go to the main activity. Nothing happens if no listener was
                    // given.
                    if (mOnTTListener!=null) {
                        mOnTTListener.onError(code, message);
                        mOnTTListener.goToMainActivity();
                    }
                }

                @Override
                public void onTimeout() {
                    if (mOnTTListener!=null) {
                        mOnTTListener.onTimeout();
                        mOnTTListener.goToMainActivity();
                    }
                }

                @Override
                public void onSplashObLoad(TTSplashOb ad) {
                    // A null ad returns without notifying the listener, so goToMainActivity is not
                    // called on this path.
                    if (ad == null) {
                        return;
                    }
                    mTTSplashOb = ad;
                    //获取SplashView
                    View view = ad.getSplashView();
                    // When there is a splash view, it replaces whatever the container held, and
                    // the listener is not told about the load. Without a view, the listener gets
                    // onSplashObLoad and then goToMainActivity straight away, but the interaction
                    // listener below is still attached.
                    if (view!=null) {
                        mSplashContainer.removeAllViews();
                        //把SplashView 添加到ViewGroup中
                        mSplashContainer.addView(view);
                    }else {
                        if (mOnTTListener!=null) {
                            mOnTTListener.onSplashObLoad(ad);
                            mOnTTListener.goToMainActivity();
                        }
                    }

                    //设置SplashView的交互监听器
                    ad.setSplashInteractionListener(new TTSplashOb.ObInteractionListener() {
                        // Clicks and shows are only forwarded. Skip and time-over also call
                        // goToMainActivity, because the ad has finished.
                        @Override
                        public void onObClicked(View view, int type) {
                            if (mOnTTListener!=null) {
                                mOnTTListener.onObClicked(view, type);
                            }
                        }

                        @Override
                        public void onObShow(View view, int type) {
                            if (mOnTTListener!=null) {
                                mOnTTListener.onObShow(view, type);
                            }
                        }

                        @Override
                        public void onObSkip() {
                            if (mOnTTListener!=null) {
                                mOnTTListener.onObSkip();
                                mOnTTListener.goToMainActivity();
                            }
                        }

                        @Override
                        public void onObTimeOver() {
                            if (mOnTTListener!=null) {
                                mOnTTListener.onObTimeOver();
                                mOnTTListener.goToMainActivity();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Returns null until a load succeeds. After that it returns the latest loaded ad.
         */
        public TTSplashOb getTTSplashOb() {
            return mTTSplashOb;
        }
    }

    /**
     * Only goToMainActivity must be implemented; every other callback defaults to doing nothing.
     * goToMainActivity can run after an error, a timeout, a skip, a time-over, or a load that has
     * no splash view.
     */
    public static abstract class OnTTSplashListener {
        public abstract void goToMainActivity();

        public void onError(int code, String message) {}
        public void onTimeout() {}
        public void onSplashObLoad(TTSplashOb ad) {}
        public void onObClicked(View view, int type) {  }
        public void onObShow(View view, int type) {   }
        public void onObSkip() {    }
        public void onObTimeOver() {    }
    }

    /**
     * Adds two callbacks beyond the SDK interface, and all methods have empty defaults. TTDialogAd
     * calls both onNativeExpressObLoad and the four-argument onRenderSuccess, which tells the
     * caller which ad rendered.
     */
    public static abstract class OnTTListener implements TTNativeExpressOb.ExpressObInteractionListener {
        public void onNativeExpressObLoad(List<TTNativeExpressOb> ads) {
        }

        public void onRenderSuccess(TTNativeExpressOb adOb, View view, float width, float height) {
        }

        @Override
        public void onObClicked(View view, int type) {
        }

        @Override
        public void onObShow(View view, int type) {
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
        }
    }

    /**
     * Empty defaults for every interaction callback, so subclasses override only the events they
     * need.
     */
    public static abstract class BaseExpressObInteractionListener implements TTNativeExpressOb.ExpressObInteractionListener {
        @Override
        public void onObClicked(View view, int type) {
        }

        @Override
        public void onObShow(View view, int type) {
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
        }
    }

    /**
     * Loads up to three list ads per request. It attaches one shared forwarding listener to every
     * ad returned.
     */
    public static class TTListAd {
        private Context mContext;
        private TTObNative mTTAdNative;
        private TTNativeExpressOb.ExpressObInteractionListener mOnTTListener;

        public TTListAd(Context mContext) {
            this.mContext = mContext;
            init();
        }

        /**
         * Creates a loader and asks the SDK helper for permissions if needed; loadListAd replaces
         * this loader on every call.
         */
        private void init() {
            mTTAdNative = TTObManagerHolder.get().createObNative(mContext);
            TTObManagerHolder.get().requestPermissionIfNecessary(mContext);
        }

        /**
         * The ad id lookup uses the constructor's context. The request itself uses the context
         * passed here. A null interaction listener keeps the one stored by an earlier call.
         */
        public void loadListAd(Context context, TTObNative.NativeExpressObListener l, TTNativeExpressOb.ExpressObInteractionListener listener) {
            String codeId = TT_LIST_CODEID;
            AdConfig.AdKeyAll adKeyAll = CacheData.getAdKeyAll(mContext);
            if (adKeyAll!=null && adKeyAll.getCsj()!=null) {
                codeId = adKeyAll.getCsj().getListId();
            }

            if (listener!=null) {
                mOnTTListener = listener;
            }

            // Express view width 640 with height passed as 0, plus a 640x320 image size.
            float expressViewWidth = 640;
            TTObSlot adSlot = new TTObSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setObCount(3)
                    .setExpressViewAcceptedSize(expressViewWidth, 0f)
                    .setImageAcceptedSize(640, 320)
                    .build();

            // A fresh loader is built from the call's context for each request.
            mTTAdNative = TTObManagerHolder.get().createObNative(context);
            mTTAdNative.loadNativeExpressOb(adSlot, new TTObNative.NativeExpressObListener() {
                @Override
                public void onError(int code, String message) {
                    if (l!=null) {
                        l.onError(code, message);
                    }
                }

                @Override
                public void onNativeExpressObLoad(List<TTNativeExpressOb> ads) {
                    // The caller's listener gets the batch before the interaction listeners are
                    // bound. Binding is skipped when the batch is null or empty.
                    if (l!=null) {
                        l.onNativeExpressObLoad(ads);
                    }

                    if (ads!=null && ads.size() > 0) {
                        for (TTNativeExpressOb ad : ads) {
                            bindAdListener(ad);
                        }
                    }
                }
            });
        }

        /**
         * Each forwarding listener reads the mOnTTListener field when an event fires. So a later
         * loadListAd with a new listener redirects events from ads loaded earlier. A click
         * destroys the ad before the listener hears of it.
         */
        private void bindAdListener(TTNativeExpressOb ad) {
            ad.setExpressInteractionListener(new TTNativeExpressOb.ExpressObInteractionListener() {
                @Override
                public void onObClicked(View view, int type) {
                    ad.destroy();
                    if (mOnTTListener!=null) {
                        mOnTTListener.onObClicked(view, type);
                    }
                }

                @Override
                public void onObShow(View view, int type) {
                    if (mOnTTListener!=null) {
                        mOnTTListener.onObShow(view, type);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (mOnTTListener!=null) {
                        mOnTTListener.onRenderFail(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (mOnTTListener!=null) {
                        mOnTTListener.onRenderSuccess(view, width, height);
                    }
                }
            });
        }
    }

    /**
     * Builder-style dialog ad loader. Settings chain from build(). Loaded ads are kept in adList
     * for the caller to display with showInFrame.
     */
    public static class TTDialogAd {
        private Activity mContext;
        private TTObNative mTTAdNative;
        //debug
        private boolean tagStatus = false;
        /**
         * Default 240x240, used for both the express view and the image size. setAdSize affects
         * only loads started after it is called.
         */
        private int width = 240;
        private int height = 240;

        /**
         * Holds the ads from the latest non-empty load only.
         */
        private List<TTNativeExpressOb> adList = new ArrayList<>();

        private TTDialogAd(Activity mContext) {
            this.mContext = mContext;
            init();
        }

        /**
         * The only way to get an instance, since the constructor is private.
         */
        public static TTDialogAd build(Activity mContext) {
            return new TTDialogAd(mContext);
        }

        /**
         * Returns this so it can be chained before loadDialogAd.
         */
        public TTDialogAd setAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        private void init() {
            mTTAdNative = TTObManagerHolder.get().createObNative(mContext);
            TTObManagerHolder.get().requestPermissionIfNecessary(mContext);
        }

        public TTDialogAd debug(boolean status) {
            tagStatus = status;
            return this;
        }

        /**
         * Uses the given id directly, without the cache lookup, and always asks for one ad.
         * Returns this immediately; results come later.
         */
        public TTDialogAd loadDialogAd(final String id, final int count, final int time, final OnTTListener listener) {
            TTObSlot adSlot = new TTObSlot.Builder()
                    .setCodeId(id)
                    .setSupportDeepLink(true)
                    .setObCount(1)
                    .setExpressViewAcceptedSize(width, height)
                    .setImageAcceptedSize(width, height)
                    .build();
            mTTAdNative.loadInteractionExpressOb(adSlot, new TTObNative.NativeExpressObListener() {
                @Override
                public void onError(int code, String message) {
                    // Each error retries with one fewer attempt left. For example, time 3 makes up
                    // to three requests: error gives 2 and retries, error gives 1 and retries,
                    // error gives 0 and stops. With time 1 there is no retry.
                    int curTime = time - 1;
                    Log.d(TAG, "插屏广告 ERR" + curTime);
                    if (curTime > 0) {
                        loadDialogAd(id, count, curTime, listener);
                    }
                }

                @Override
                public void onNativeExpressObLoad(List<TTNativeExpressOb> ads) {
                    // An empty or null result does nothing: no retry, no callback, and adList is
                    // unchanged.
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    Log.d(TAG, "插屏广告" + time);
                    // Every ad is asked to render and gets its forwarding listener. The caller's
                    // load callback then runs once for the whole batch.
                    for (TTNativeExpressOb ad : ads) {
                        ad.render();

                        bindAdListener(ad, listener);
                    }
                    if (listener!=null) {
                        listener.onNativeExpressObLoad(ads);
                    }

                    // Clearing before adding makes the list hold only this batch, never a mix with
                    // earlier loads.
                    adList.clear();
                    adList.addAll(ads);
                }
            });

            return this;
        }

        /**
         * The render-success event passes the ad itself through OnTTListener's four-argument
         * overload, so the caller can pick which ad to show.
         */
        private void bindAdListener(TTNativeExpressOb ad, OnTTListener listener) {
            ad.setExpressInteractionListener(new TTNativeExpressOb.ExpressObInteractionListener() {
                @Override
                public void onObClicked(View view, int type) {
                    ad.destroy();
                    if (listener!=null) {
                        listener.onObClicked(view, type);
                    }
                }

                @Override
                public void onObShow(View view, int type) {
                    if (listener!=null) {
                        listener.onObShow(view, type);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (listener!=null) {
                        listener.onRenderFail(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (listener!=null) {
                        listener.onRenderSuccess(ad, view, width, height);
                    }
                }
            });
        }

        /**
         * With no frame, the SDK shows the ad itself and the method returns false. With a frame,
         * it returns true only when the ad view exists and has no parent. In that case the frame
         * is cleared, the view added, and the ad stored as the frame's tag. If the view has a
         * parent, the frame is still cleared and false is returned.
         */
        public boolean showInFrame(TTNativeExpressOb mTTAd, FrameLayout frameLayout) {
            if (frameLayout==null) {
                mTTAd.showInteractionExpressOb(mContext);
                return false;
            }

            if (frameLayout!=null) {
                View video = mTTAd.getExpressObView();
                if (video!=null) {
                    frameLayout.removeAllViews();
                    if (video.getParent()==null) {
                        frameLayout.addView(video);
                        frameLayout.setTag(mTTAd);
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Returns the internal list itself, which the next successful load clears and refills.
         */
        public List<TTNativeExpressOb> getAdList() {
            return adList;
        }
    }

    /**
     * 穿山甲 插屏广告
     */
    public static class TTChapingAd {
        private Activity mContext;
        private OnTTListener mOnTTListener;

        private TTObNative mTTAdNative;
        private TTNativeExpressOb mTTAd;
        private FrameLayout mFrameLayout;

        /**
         * The listener is fixed for this object's lifetime. Every loaded ad forwards to it.
         */
        public TTChapingAd(Activity mContext, OnTTListener l) {
            this.mContext = mContext;
            this.mOnTTListener = l;
            init();
        }

        /**
         * Destroys the ad from the latest successful load; each load destroys the previous one
         * first. The reference is kept afterwards.
         */
        public void destroyAd() {
            //销毁广告,释放资源
            if(mTTAd != null) {
                mTTAd.destroy();
            }
        }

        /**
         * Returns the container given to the latest loadAd call, which may be null.
         */
        public FrameLayout getFrameLayout() {
            return mFrameLayout;
        }

        private void init() {
            mTTAdNative = TTObManagerHolder.get().createObNative(mContext);
            TTObManagerHolder.get().requestPermissionIfNecessary(mContext);
        }

        /**
         * Passes one attempt, so an error is not retried.
         */
        public void loadAd(String id, FrameLayout fr) {
            loadAd(id, 1, fr);
        }
        /**
         * The container is stored before the request, so a render that finishes later uses the
         * container from the most recent call. Retries follow the same countdown as
         * TTDialogAd.loadDialogAd.
         */
        public void loadAd(final String id, final int time, final FrameLayout fr) {
            mFrameLayout = fr;

            float expressViewWidth = 240;
            float expressViewHeight = 240;
            TTObSlot adSlot = new TTObSlot.Builder()
                    .setCodeId(id) //广告位id
                    .setSupportDeepLink(true)
                    .setObCount(1)
                    .setExpressViewAcceptedSize(expressViewWidth,expressViewHeight)
                    .setImageAcceptedSize((int)expressViewWidth, (int)expressViewHeight)
                    .build();
            //加载广告
            mTTAdNative.loadInteractionExpressOb(adSlot, new TTObNative.NativeExpressObListener() {
                @Override
                public void onError(int code, String message) {
                    int curTime = time - 1;
                    Log.d(TAG, "插屏广告 ERR" + curTime);
                    if (curTime>0) {
                        loadAd(id, curTime, fr);
                    }
                }

                @Override
                public void onNativeExpressObLoad(List<TTNativeExpressOb> ads) {
                    if (ads == null || ads.size() == 0){
                        return;
                    }
                    Log.d(TAG, "插屏广告"+time);
                    //do render
                    destroyAd();
                    // Only the first ad is used, matching the single-ad request.
                    mTTAd = ads.get(0);
                    bindAdListener(mTTAd);
                    mTTAd.render();
                }
            });
        }


        private void bindAdListener(TTNativeExpressOb ad) {
            ad.setExpressInteractionListener(new TTNativeExpressOb.ExpressObInteractionListener() {
                @Override
                public void onObClicked(View view, int type) {
                    // Acts on the ad this listener was bound to. After a click the ad is destroyed
                    // before the listener is told.
                    ad.destroy();
                    if (mOnTTListener!=null) {
                        mOnTTListener.onObClicked(view, type);
                    }
                }

                @Override
                public void onObShow(View view, int type) {
                    if (mOnTTListener!=null) {
                        mOnTTListener.onObShow(view, type);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (mOnTTListener!=null) {
                        mOnTTListener.onRenderFail(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // Rendered ads go into the stored container when possible. Otherwise the SDK
                    // shows them itself, which covers a null container, a missing view, or a view
                    // that already has a parent.
                    if (!showInFrameLayout(ad)) {
                        ad.showInteractionExpressOb(mContext);
                    }

                    if (mOnTTListener!=null) {
                        mOnTTListener.onRenderSuccess(view, width, height);
                    }
                }
            });
        }

        /**
         * Same placement rules as TTDialogAd.showInFrame, except a null container only returns
         * false. The caller then shows the ad through the SDK instead.
         */
        private boolean showInFrameLayout(TTNativeExpressOb mTTAd) {
            if (mFrameLayout == null) {
                return false;
            }

            if (mFrameLayout!=null) {
                View video = mTTAd.getExpressObView();
                if (video!=null) {
                        mFrameLayout.removeAllViews();
                        if (video.getParent()==null) {
                            mFrameLayout.addView(video);
                            mFrameLayout.setTag(mTTAd);
                            return true;
                        }
                }
            }
            return false;
        }
    }
}

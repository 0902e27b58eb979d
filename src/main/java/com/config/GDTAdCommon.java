/*
 * Wraps the com.qq.e ad SDK: init registers an app id with GDTADManager, and the nested classes
 * load interstitial, splash and two kinds of feed ads. Each class except NativeExpressAd2 takes
 * its id from the gdt block of CacheData.getAdKeyAll. It falls back to a constant here only when
 * that config or its gdt block is null, so a gdt block holding a null id still replaces the
 * constant. Every wrapper relays the SDK's callbacks to a caller-supplied listener, and
 * getVideoPlayPolicy turns the requested autoplay mode into the play policy handed to the SDK.
 */
package com.config;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bean.AdConfig;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GDTAdCommon {

	/**
	 * App id used by init only when the cached config supplies no gdt block.
	 */
	public static final String APPID = "YOUR_GDT_APP_ID";


	//插屏
	public static final String DIALOG_CODEID = "YOUR_GDT_DIALOG_POS_ID";

	//开屏
	public static final String SPLASH_CODEID = "YOUR_GDT_SPLASH_POS_ID";

	//feed
	public static final String NATIVE_EXPRESS_AD = "YOUR_GDT_NATIVE_EXPRESS_POS_ID";
	public static final String NATIVE_EXPRESS_AD2 = "";




	/**
	 * 初始化广点通广告。
	 */
	public static void init(Context context) {
		String appId = APPID;

		// getAdKeyAll is computed once per process, so an ad config saved after its first call
		// does not change the id used here.
		AdConfig.AdKeyAll adKeyAll = CacheData.getAdKeyAll(context);
		if (adKeyAll != null) {
			if (adKeyAll.getGdt() != null) {
				appId = adKeyAll.getGdt().getAppId();
			}
		}
		GDTADManager.getInstance().initWith(context, appId);


	}


	/**
	 * Maps an autoplay mode to a play policy: ALWAYS gives AUTO, NEVER gives MANUAL, and WIFI
	 * gives AUTO only while the Wi-Fi network reports connected. Any other value stays UNKNOWN.
	 * For example, WIFI on a device using only mobile data yields MANUAL. context is used only in
	 * the WIFI case.
	 */
	public static int getVideoPlayPolicy(int autoPlayPolicy, Context context) {

		int videoPlayPolicy = VideoOption.VideoPlayPolicy.UNKNOWN;
		if (autoPlayPolicy == VideoOption.AutoPlayPolicy.ALWAYS) {
			videoPlayPolicy = VideoOption.VideoPlayPolicy.AUTO;
		} else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.WIFI) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo can return null when the device lacks that network type, which the
			// null check treats as not connected.
			NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (info != null && info.isConnected()) {
				videoPlayPolicy = VideoOption.VideoPlayPolicy.AUTO;
			} else {
				videoPlayPolicy = VideoOption.VideoPlayPolicy.MANUAL;
			}
		} else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.NEVER) {
			videoPlayPolicy = VideoOption.VideoPlayPolicy.MANUAL;
		}
		return videoPlayPolicy;
	}


	///////////////////////插屏广告 start/////////////////////////


	public static class DialogAd {

		/**
		 * Holds the interstitial from the latest loadAd call; loadAd destroys the previous one
		 * first, and destroy() acts on this one.
		 */
		private UnifiedInterstitialAD iad;
		/**
		 * Host activity, used for the config lookup, for creating the SDK object, as the
		 * play-policy context and for toasts.
		 */
		private Activity mActivity;


		public DialogAd(Activity activity) {
			mActivity = activity;
		}


		/**
		 * Each call destroys the interstitial held from the previous call, creates a new one,
		 * applies video options and starts loading. When the SDK reports onADReceive, the listener
		 * hears it first and the ad is then shown as a popup with no further call needed. listener
		 * may be null, in which case the ad still shows and the other events are dropped.
		 */
		public void loadAd(final UnifiedInterstitialADListener listener) {
			String posId = DIALOG_CODEID;

			AdConfig.AdKeyAll adKeyAll = CacheData.getAdKeyAll(mActivity);
			if (adKeyAll != null) {
				if (adKeyAll.getGdt() != null) {
					posId = adKeyAll.getGdt().getDialogId();
				}
			}

			// Runs before the field is reassigned, since afterwards the old interstitial could no
			// longer be closed or destroyed through this object.
			destroy();
			iad = new UnifiedInterstitialAD(mActivity, posId, new UnifiedInterstitialADListener() {

				@Override
				public void onADReceive() {
					if (listener != null) {
						listener.onADReceive();
					}
					// Showing here ties display to load success; if the SDK no longer reports the
					// ad valid, a toast appears instead.
					showAsPopup();
				}

				@Override
				public void onVideoCached() {
					if (listener != null) {
						listener.onVideoCached();
					}
				}

				@Override
				public void onNoAD(AdError adError) {
					if (listener != null) {
						listener.onNoAD(adError);
					}
				}

				@Override
				public void onADOpened() {
					if (listener != null) {
						listener.onADOpened();
					}
				}

				@Override
				public void onADExposure() {
					if (listener != null) {
						listener.onADExposure();
					}
				}

				@Override
				public void onADClicked() {
					if (listener != null) {
						listener.onADClicked();
					}
				}

				@Override
				public void onADLeftApplication() {
					if (listener != null) {
						listener.onADLeftApplication();
					}
				}

				@Override
				public void onADClosed() {
					if (listener != null) {
						listener.onADClosed();
					}
				}

			});
			// Must follow construction, because setVideoOption dereferences iad, and must precede
			// loadAD so the options apply to this load.
			setVideoOption();
			iad.loadAD();

		}


		/**
		 * Autoplay is ALWAYS and muted, so getVideoPlayPolicy yields AUTO here whatever the
		 * network state.
		 */
		private void setVideoOption() {
			VideoOption.Builder builder = new VideoOption.Builder();
			VideoOption option = builder.build();
			option = builder.setAutoPlayMuted(true)
					.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
					.build();
			iad.setVideoOption(option);
			iad.setVideoPlayPolicy(getVideoPlayPolicy(option.getAutoPlayPolicy(), mActivity));
		}


		private void showAD() {
			if (iad != null && iad.isValid()) {
				iad.show();
			} else {
				Toast.makeText(mActivity, "请加载广告后再进行展示 ！ ", Toast.LENGTH_LONG)
						.show();
			}
		}


		private void showAsPopup() {
			if (iad != null && iad.isValid()) {
				iad.showAsPopupWindow();
			} else {
				Toast.makeText(mActivity, "请加载广告后再进行展示 ！ ", Toast.LENGTH_LONG)
						.show();
			}
		}


		public UnifiedInterstitialAD getIad() {
			return iad;
		}


		/**
		 * Closes any visible popup before releasing the SDK object; does nothing before the first
		 * load, since a null field is skipped.
		 */
		public void destroy() {
			if (iad != null) {
				iad.close();
				iad.destroy();
			}
		}

		/**
		 * No-op implementation of every callback, so a caller can pass loadAd a subclass that
		 * overrides only the events it needs.
		 */
		public static abstract class BaseUnifiedInterstitialADListener implements UnifiedInterstitialADListener {

			@Override
			public void onADReceive() {

			}

			@Override
			public void onVideoCached() {

			}

			@Override
			public void onNoAD(AdError adError) {

			}

			@Override
			public void onADOpened() {

			}

			@Override
			public void onADExposure() {

			}

			@Override
			public void onADClicked() {

			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADClosed() {

			}
		}
	}


	///////////////////////插屏广告 end/////////////////////////


	///////////////////////开屏广告 start/////////////////////////

	public static class Splash {

		private long fetchSplashADTime = 0;
		/**
		 * Request code matched in onRequestPermissionsResult; any other code takes the failure
		 * path there.
		 */
		private static final int PERMISSION_REQ_CODE = 1024;
		/**
		 * Container the splash ad is fetched and shown in.
		 */
		private FrameLayout mSplashContainer;
		/**
		 * View handed to SplashAD as the skip control; made visible just before each fetch.
		 */
		private View skipContainer;
		/**
		 * Kept from loadSplashAd so a fetch triggered later by the permission result can still
		 * reach this listener.
		 */
		private SplashADListener mSplashADListener;
		private SplashAD splashAD;
		private Activity mActivity;


		/**
		 * Only stores the views; nothing is loaded until loadSplashAd.
		 */
		public Splash(Activity activity, FrameLayout frameLayout, View skipView) {
			mActivity = activity;
			mSplashContainer = frameLayout;
			skipContainer = skipView;

			init();
		}


		public SplashAD getSplashAD(){
			return splashAD;
		}



		private void init() {
		}

		/**
		 * On API 23 and above the fetch waits on three runtime permissions; below that,
		 * permissions are granted at install and the ad is fetched at once.
		 */
		public void loadSplashAd(SplashADListener splashADListener) {
			mSplashADListener = splashADListener;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkAndRequestPermission();
			} else {
				fetchSplashAD(mSplashADListener, 0);
			}
		}


		@TargetApi(Build.VERSION_CODES.M)
		private void checkAndRequestPermission() {
			List<String> lackedPermission = new ArrayList<String>();
			if (mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
			}

			if (mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}

			if (lackedPermission.size() == 0) {
				fetchSplashAD(mSplashADListener, 0);
			} else {
				String[] requestPermissions = new String[lackedPermission.size()];
				lackedPermission.toArray(requestPermissions);
				mActivity.requestPermissions(requestPermissions, PERMISSION_REQ_CODE);
			}
		}


		/**
		 * Fetches only when the code matches and no result is denied. Otherwise it shows a long
		 * toast, opens this app's system details page and finishes the activity, so declining any
		 * one permission ends the screen.
		 */
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode == PERMISSION_REQ_CODE && hasAllPermissionsGranted(grantResults)) {
				fetchSplashAD(mSplashADListener, 0);
			} else {
				Toast.makeText(mActivity, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG)
						.show();

				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		}


		/**
		 * Every caller passes fetchDelay 0. The id is the gdt splash id when that block exists.
		 */
		private void fetchSplashAD(SplashADListener adListener, int fetchDelay) {
			String posId = SPLASH_CODEID;


			AdConfig.AdKeyAll adKeyAll = CacheData.getAdKeyAll(mActivity);
			if (adKeyAll != null) {
				if (adKeyAll.getGdt() != null) {
					posId = adKeyAll.getGdt().getSplashId();
				}
			}


			fetchSplashADTime = System.currentTimeMillis();
			skipContainer.setVisibility(View.VISIBLE);
			splashAD = new SplashAD(mActivity, skipContainer, posId, adListener, fetchDelay);
			// fetchAndShowIn both loads the ad and displays it in the container; the instance is
			// kept for getSplashAD.
			splashAD.fetchAndShowIn(mSplashContainer);
		}


		/**
		 * Returns true when no entry equals PERMISSION_DENIED, which includes an empty array; for
		 * example, {GRANTED, DENIED} gives false.
		 */
		public static boolean hasAllPermissionsGranted(int[] grantResults) {
			for (int grantResult : grantResults) {
				if (grantResult == PackageManager.PERMISSION_DENIED) {
					return false;
				}
			}
			return true;
		}
	}


	///////////////////////开屏广告 end/////////////////////////


	///////////////////////feed广告 start/////////////////////////
	public static class NativeExpressAd {

		public static final String TAG = "NativeExpressAd";
		/**
		 * Every view the SDK has loaded over this object's life, kept so destroy can release them
		 * all.
		 */
		private List<NativeExpressADView> mAdViewList = new ArrayList<>();


		private NativeExpressAD mADManager;
		/**
		 * Listener from the latest loadAd. The inner SDK listener reads it at callback time, so a
		 * newer loadAd also receives events from an earlier load still in flight.
		 */
		private NativeExpressAD.NativeExpressADListener mAdLoadListener;
		private Activity mActivity;

		/**
		 * Builds one SDK manager per instance, full width with automatic height, using the gdt
		 * list id when that block exists. That manager is reused by every loadAd.
		 */
		public NativeExpressAd(Activity activity) {
			mActivity = activity;
			String appId = NATIVE_EXPRESS_AD;
			AdConfig.AdKeyAll adKeyAll = CacheData.getAdKeyAll(mActivity);
			if (adKeyAll != null) {
				if (adKeyAll.getGdt() != null) {
					appId = adKeyAll.getGdt().getListId();
				}
			}

			ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
			mADManager = new NativeExpressAD(mActivity, adSize, appId, new NativeExpressAD.NativeExpressADListener() {

				@Override
				public void onADLoaded(List<NativeExpressADView> list) {
					Log.d(TAG, "onADLoaded:" + list.size());

					// Stored before forwarding so the views are destroyed later even if the caller
					// drops them.
					mAdViewList.addAll(list);

					if (mAdLoadListener != null) {
						mAdLoadListener.onADLoaded(list);
					}
				}

				@Override
				public void onRenderFail(NativeExpressADView nativeExpressADView) {
					Log.d(TAG, "onRenderFail:");
					if (mAdLoadListener != null) {
						mAdLoadListener.onRenderFail(nativeExpressADView);
					}
				}

				@Override
				public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
					Log.d(TAG, "onRenderSuccess:");
					if (mAdLoadListener != null) {
						mAdLoadListener.onRenderSuccess(nativeExpressADView);
					}
				}

				@Override
				public void onADExposure(NativeExpressADView nativeExpressADView) {
					Log.d(TAG, "onADExposure:");
					if (mAdLoadListener != null) {
						mAdLoadListener.onADExposure(nativeExpressADView);
					}
				}

				@Override
				public void onADClicked(NativeExpressADView nativeExpressADView) {
					Log.d(TAG, "onADClicked:");
					if (mAdLoadListener != null) {
						mAdLoadListener.onADClicked(nativeExpressADView);
					}
				}

				@Override
				public void onADClosed(NativeExpressADView nativeExpressADView) {
					Log.d(TAG, "onADClosed:");
					if (mAdLoadListener != null) {
						mAdLoadListener.onADClosed(nativeExpressADView);
					}
				}

				@Override
				public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
					Log.d(TAG, "onADLeftApplication:");
					if (mAdLoadListener != null) {
						mAdLoadListener.onADLeftApplication(nativeExpressADView);
					}
				}

				@Override
				public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
					Log.d(TAG, "onADOpenOverlay:");
					if (mAdLoadListener != null) {
						mAdLoadListener.onADOpenOverlay(nativeExpressADView);
					}
				}

				@Override
				public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
					Log.d(TAG, "onADCloseOverlay:");
					if (mAdLoadListener != null) {
						mAdLoadListener.onADCloseOverlay(nativeExpressADView);
					}
				}

				@Override
				public void onNoAD(AdError adError) {
					Log.d(TAG, "onNoAD:" + adError.getErrorCode() + "::" + adError.getErrorMsg());
					if (mAdLoadListener != null) {
						mAdLoadListener.onNoAD(adError);
					}
				}
			});

			initNativeExpressAD();

		}


		private void initNativeExpressAD() {
			VideoOption.Builder builder = new VideoOption.Builder();
			VideoOption option = builder
					.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
					.setAutoPlayMuted(true)
					.setDetailPageMuted(false)
					.build();

			if (option != null) {
				mADManager.setVideoOption(option);
			}
			// Computed from ALWAYS, which maps to AUTO and matches the option's autoplay mode.
			mADManager.setVideoPlayPolicy(getVideoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS, mActivity));

		}

		/**
		 * Releases every view that onADLoaded added, across all loads.
		 */
		public void destroy() {
			if (mAdViewList != null) {
				for (NativeExpressADView adView : mAdViewList) {
					adView.destroy();
				}
			}
		}


		/**
		 * Sets the listener before loading so callbacks from this load reach it; adSize is passed
		 * unchanged to the SDK's loadAD.
		 */
		public void loadAd(int adSize, NativeExpressAD.NativeExpressADListener adListener) {
			mAdLoadListener = adListener;
			mADManager.loadAD(adSize);
		}


		/**
		 * No-op adapter for every feed callback, for callers that need only a few events.
		 */
		public static abstract class BaseNativeExpressADListener implements NativeExpressAD.NativeExpressADListener {

			@Override
			public void onADLoaded(List<NativeExpressADView> list) {

			}

			@Override
			public void onRenderFail(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADExposure(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADClicked(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADClosed(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onNoAD(AdError adError) {

			}
		}


	}


	public static class NativeExpressAd2 {

		/**
		 * Ad data from every successful load, kept for destroy.
		 */
		private List<NativeExpressADData2> mAdDataList = new ArrayList<>();


		private NativeExpressAD2 mNativeExpressAD2;
		private NativeExpressAD2.AdLoadListener mAdLoadListener;
		private Activity mActivity;

		/**
		 * Uses NATIVE_EXPRESS_AD2 directly, with no lookup in the cached config. The size comes
		 * from the full-width and auto-height constants, passed as width and height.
		 */
		public NativeExpressAd2(Activity activity) {
			mActivity = activity;
			String appId = NATIVE_EXPRESS_AD2;
			ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);

			// Relays to mAdLoadListener at callback time, as in NativeExpressAd, after storing the
			// loaded data.
			mNativeExpressAD2 = new NativeExpressAD2(mActivity, appId, new NativeExpressAD2.AdLoadListener() {

				@Override
				public void onLoadSuccess(List<NativeExpressADData2> list) {
					mAdDataList.addAll(list);

					if (mAdLoadListener != null) {
						mAdLoadListener.onLoadSuccess(list);
					}
				}

				@Override
				public void onNoAD(AdError adError) {
					if (mAdLoadListener != null) {
						mAdLoadListener.onNoAD(adError);
					}
				}


			});
			mNativeExpressAD2.setAdSize(adSize.getWidth(), adSize.getHeight());

			initNativeExpressAD();

		}


		private void initNativeExpressAD() {
			ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
			VideoOption2.Builder builder = new VideoOption2.Builder();
			VideoOption2 option = builder
					.setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS)
					.setAutoPlayMuted(true)
					.setDetailPageMuted(false)
					.setMaxVideoDuration(0)
					.setMinVideoDuration(0)
					.build();
			mNativeExpressAD2.setVideoOption2(option);

		}

		/**
		 * Replaces the listener, then requests; adSize is passed unchanged to the SDK.
		 */
		public void loadAd(int adSize, NativeExpressAD2.AdLoadListener listener) {
			mAdLoadListener = listener;
			mNativeExpressAD2.loadAd(adSize);
		}

		/**
		 * Destroys each stored ad data item from all loads.
		 */
		public void destroy() {
			if (mAdDataList != null) {
				for (NativeExpressADData2 nativeExpressADData2 : mAdDataList) {
					nativeExpressADData2.destroy();
				}
			}
		}

	}

}

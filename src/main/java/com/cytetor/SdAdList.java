/*
 * Requests a batch of list ads from the server and parses the JSON "list" into the caller's
 * SdAdTemp subclass. Each ad gets an inflated layout before the batch is handed to the listener.
 * render then loads each ad's image with Glide at the configured size. When the default layout is
 * in use, it also fills the title and source fields, and it wires clicks back to the listener.
 * setAdSize and setLayoutRes should come before loadListAd, because width and height are sent with
 * the request and resId picks the layout. destroy clears the listener so late callbacks are
 * dropped.
 */
package com.cytetor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belnenex.browser.R;
import com.belnenex.newbw.net.BaseResult;
import com.belnenex.newbw.net.Net;

import java.util.List;
import java.util.Map;

/**
 * 默认布局为ad_sd_list_image，否则为先前设置的布局样式
 */
public class SdAdList<T extends SdAdTemp> {
    public static final String TAG = "SdAdList";
    public static final int DEFAULT_RESID = R.layout.ad_sd_list_image;

    /**
     * Layout inflated for ads that arrive without a view; render fills the image and text fields
     * only while this equals DEFAULT_RESID.
     */
    private int resId = R.layout.ad_sd_list_image;

    /**
     * Both dimensions start at zero; they are sent in the request and used as the Glide target
     * size.
     */
    private int width;
    private int height;

    private Context mContext;
    private boolean tagStatus = false;

    public static <T extends SdAdTemp> SdAdList build(Context context) {
        SdAdList instant = new SdAdList(context);
        instant.showTag("create");
        return instant;
    }

    private SdAdList(Context mContext) {
        this.mContext = mContext;
    }

    public SdAdList setAdSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }


    /**
     *  设置默认资源
     */
    public SdAdList setLayoutRes(int resId) {
        this.resId = resId;
        return this;
    }

    /**
     *  日志
     */
    public SdAdList debug(boolean tagStatus) {
        this.tagStatus = tagStatus;
        return this;
    }

    /**
     *  请求接口，默认使用改view
     *  @param listener 获取数据回调
     */
    public SdAdList loadListAd(Class<T> clazz, String location_id, int count, OnSdAdListListener<T> listener) {
        return loadListAd(clazz, location_id, count, resId, listener);
    }

    /**
     * The listener and layout are stored on the instance, so a later call replaces both for ads
     * still being rendered from an earlier batch.
     */
    public SdAdList loadListAd(Class<T> clazz, String location_id, int count, int resId, OnSdAdListListener<T> listener) {
        this.listener = listener;
        this.resId = resId;
        // Numbers are added as strings, e.g. count 3 with an unset size sends "3", "0" and "0".
        Map<String, String> params = Net.getDefaultParams(mContext);
        params.put("count", count + "");
        params.put("width", width + "");
        params.put("height", height + "");
        params.put("location_id", location_id + "");
        Net.netCommonDefault(mContext, SdAdStatic.LIST_AD, params, new Net.SimpleCallback() {
            @Override
            public void callback(BaseResult result) {
                showTag("reqData:" + JSON.toJSONString(result));
                // Success requires an OK code, a "list" key and non-empty list text. Anything
                // else, including an OK response without a list, falls through to onReqFailed with
                // the server's code and message.
                if (result.getCode() == Net.OK) {
                    JSONObject obj = JSON.parseObject(result.getData());
                    if (obj.containsKey("list")) {
                        if (!TextUtils.isEmpty(obj.getString("list"))) {
                            List<T> list = JSON.parseArray(obj.getString("list"), clazz);
                            for (T sdAd : list) {
                                // Ads that already carry a view keep it; the others get a fresh,
                                // parentless inflation of resId.
                                if (sdAd.getAdView() == null) {
                                    View adView = View.inflate(mContext, resId, null);
                                    sdAd.setAdView(adView);
                                }
                            }
                            if (SdAdList.this.listener != null) {
                                SdAdList.this.listener.onReqSuccess(list);
                                return;
                            }
                        }
                    }
                }
                if (SdAdList.this.listener != null) {
                    SdAdList.this.listener.onReqFailed(result.getCode(), result.getMsg());
                    return;
                }
            }
        });
        return this;
    }

    /**
     * Raw-typed listener shared by the request callback and render. Both check it for null because
     * destroy may have cleared it.
     */
    private OnSdAdListListener listener;
    /**
     * Only onReqSuccess and onAdClick must be implemented; the other callbacks default to doing
     * nothing.
     */
    public abstract static class OnSdAdListListener<T extends SdAdTemp> {
        public abstract void onReqSuccess(List<T> list);
        public void onReqFailed(int code, String msg) {}

        public void onLoadFailed(T sdAd) {}
        public void onLoadSuccess(T sdAd, Drawable resource) {}
        public void onLoadSuccess(T sdAd) {}
        public abstract void onAdClick(T sdAd);
    }


    /**
     *  渲染
     */
    public void render(T sdAd) {
        // Ads without a view are skipped, so no image load or click handler is attached to them.
        if (sdAd.getAdView() == null) {
            return;
        }
        // 加载图片
        Glide
                .with(mContext)
                .load(sdAd.getResPath())
                .listener(new RequestListener<Drawable>(){
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            showTag("onLoadFailed");
                            listener.onLoadFailed(sdAd);
                        }
                        // Returning false lets Glide carry on with its own failure handling after
                        // the listener has been told.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // With a custom layout, only the listener receives the drawable. With the
                        // default layout, the image is set, and the title and source rows appear
                        // only when their text is non-empty; the source follows a fixed label.
                        if (resId == DEFAULT_RESID) {
                            ImageView imageView = sdAd.getAdView().findViewById(R.id.ivAd);
                            TextView tvAd = sdAd.getAdView().findViewById(R.id.tvAd);
                            TextView tvFrom = sdAd.getAdView().findViewById(R.id.tvFrom);
                            LinearLayout llFrom = sdAd.getAdView().findViewById(R.id.llFrom);
                            imageView.measure(0, 0);
                            int mviewWidth = imageView.getWidth();
                            imageView.setImageDrawable(resource);
                            if (!TextUtils.isEmpty(sdAd.getAdTitle())) {
                                tvAd.setVisibility(View.VISIBLE);
                                tvAd.setText(sdAd.getAdTitle());
                            }
                            if (!TextUtils.isEmpty(sdAd.getAdFrom())) {
                                tvFrom.setVisibility(View.VISIBLE);
                                tvFrom.setText("来源" + sdAd.getAdFrom());
                            }
                            llFrom.setVisibility(View.VISIBLE);
                        }
                        // Both onLoadSuccess overloads fire, the one without the drawable first.
                        if (listener != null) {
                            listener.onLoadSuccess(sdAd);
                            listener.onLoadSuccess(sdAd, resource);
                        }
                        return false;
                    }
                })
                .submit(width, height);

        // Taps anywhere on the ad view go to whichever listener is set at tap time.
        sdAd.getAdView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    showTag("onAdClick: ");
                    listener.onAdClick(sdAd);
                }
            }
        });
    }

    private void showTag(String s) {
        if (tagStatus) {
            Log.d(TAG, s);
        }
    }

    public SdAdList destroy() {
        listener = null;
        return this;
    }
}

/*
 * Shows an externally built ad view inside a popup with a close button and an animated section.
 * showAdPopup must run first: it builds the popup once and places the ad view in it.
 * showAtLocation then displays the popup and starts the animation. dismiss and the close button
 * both stop the animation before hiding the popup.
 */
package com.cytetor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belnenex.browser.R;

public class SdAdDialog {
    private Context mContext;
    private PopupWindow mAdPopup;
    private FrameLayout flAdPopup;
    private LinearLayout llAdPopup;

    public SdAdDialog(Context mContext) {
        this.mContext = mContext;
    }

    public PopupWindow showAdPopup(View adView) {
        if (mContext == null) {
            return null;
        }
        // The popup and its child lookups are created once and reused; later calls only swap the
        // ad view.
        if (mAdPopup == null) {
            View pv_ad = View.inflate(mContext, R.layout.ad_dialog, null);
            mAdPopup = new PopupWindow(pv_ad, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mAdPopup.setFocusable(false);
            mAdPopup.setOutsideTouchable(false);//点击外部不取消显示
            mAdPopup.setBackgroundDrawable(null);
            flAdPopup = ((FrameLayout) pv_ad.findViewById(R.id.flAdLayout));
            llAdPopup = ((LinearLayout) pv_ad.findViewById(R.id.llAdCustom));
            // The click listener reads the fields, so it always acts on this instance's single
            // popup.
            pv_ad.findViewById(R.id.ivCloseAd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAdPopup.clearAnimation();
                    mAdPopup.dismiss();
                }
            });
        }
        // A view that already has a parent is skipped, since adding it to a second parent would
        // throw. The frame is cleared first so only one ad is shown.
        if (adView != null && adView.getParent() == null) {
            if (flAdPopup != null) {
                flAdPopup.removeAllViews();
                flAdPopup.addView(adView);
            }
        }
        return mAdPopup;
    }

    /**
     * Does nothing until showAdPopup has created the popup.
     */
    public void showAtLocation(View anchor, final int gravity, final int x, final int y) {
        if (mAdPopup != null) {
            mAdPopup.showAtLocation(anchor, gravity, x, y);
            Animation updownAnim = AnimationUtils.loadAnimation(mContext, R.anim.diamond_updown);
            llAdPopup.startAnimation(updownAnim);
        }
    }

    /**
     * Also a no-op before showAdPopup, so it may be called at any time.
     */
    public void dismiss() {
        if (mAdPopup != null) {
            llAdPopup.clearAnimation();
            mAdPopup.dismiss();
        }
    }

    public PopupWindow getAdPopup() {
        return mAdPopup;
    }
}

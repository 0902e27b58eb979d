/*
 * Opens a web page in a browser activity whose content is a FeedbackFragment placed in
 * web_container. Both start methods pass the target page as the "url" extra; the one-argument form
 * uses a fixed default. onPostCreate reads the extra back and builds the fragment from it.
 */
package com.belnenex.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.base.utils.DebugLog;
import com.belnenex.browser.R;
import com.belnenex.browser.browser.BrowserActivity;
import com.belnenex.browser.fragment.FeedbackFragment;

public class FeedbackActivity extends BrowserActivity {

    private final String TAG = "意见反馈";

    public static void start(Context context) {
        Intent starter = new Intent(context, FeedbackActivity.class);
        starter.putExtra("url", "http://feedback-form.example/survey");
        context.startActivity(starter);
    }

    public static void start(Context context, String url) {
        Intent starter = new Intent(context, FeedbackActivity.class);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    @Override
    protected boolean isLightStatus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback2);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // On API 19 and above, a top spacer is coloured and sized to the status bar padding, so
        // the page starts below the bar.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            View spaceStatus = findViewById(R.id.space_status);

            spaceStatus.setBackgroundColor(Color.rgb(59, 103, 160));
            spaceStatus.getLayoutParams().height = getActionBarToppadding();
            spaceStatus.requestLayout();
        }
        String url = getIntent().getStringExtra("url");
        DebugLog.i(TAG, "url: " + url);
        setFragment(R.id.web_container, FeedbackFragment.newInstance(url), "feedback");
    }

    @Override
    protected boolean interceptBackPressed () {
        return false;
    }

    /**
     * Names the same container that receives the fragment in onPostCreate.
     */
    @Override
    public int getContentLayoutId() {
        return R.id.web_container;
    }

    /**
     * Left empty, so this screen does nothing when that visibility changes.
     */
    @Override
    public void aboutBlankVisibility(boolean visible) {

    }
}

package com.belnenex.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belnenex.browser.activity.BrowserFeedActivity;

/**
 * Leaves the splash for the main browser screen.
 */
public class StartUtils {

    /**
     * Starts the main screen; a non-empty url becomes the data of a VIEW intent, which the main
     * screen opens on its first resume, or in its current tab when it already runs.
     */
    public static void startMain(Activity activity, String url) {
        Intent intent = new Intent(activity, BrowserFeedActivity.class);
        if (!TextUtils.isEmpty(url)) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        activity.startActivity(intent);
    }
}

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
     * Starts the main screen; a non-empty url becomes the intent's data, which the main screen
     * opens on its first resume.
     */
    public static void startMain(Activity activity, String url) {
        Intent intent = new Intent(activity, BrowserFeedActivity.class);
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        activity.startActivity(intent);
    }
}

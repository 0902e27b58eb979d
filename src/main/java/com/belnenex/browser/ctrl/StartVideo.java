/*
 * Static helper that forwards the collected video URLs, the page's original URL and the preferred
 * video host list unchanged to VideoSniffingActivity.start.
 */
package com.belnenex.browser.ctrl;

import android.content.Context;

import com.belnenex.browser.media.VideoUrl;
import com.belnenex.video.VideoSniffingActivity;

import java.util.ArrayList;

public class StartVideo {

    public static void startSniffingVideo(Context context, ArrayList<VideoUrl> videoUrls,
                                          String originalUrl, ArrayList<String> optimalVideoHost){
        VideoSniffingActivity.start(context, videoUrls, originalUrl, optimalVideoHost);
    }
}

/*
 * Callbacks that receive the video URLs and image strings collected by a sniffing pass.
 */
package com.belnenex.browser.media;

import java.util.ArrayList;
import java.util.List;

public interface VideoSnifferListener {
    void onSnifferFinish(List<VideoUrl> videourls, ArrayList<String> images);

    void canSniffer(String str);
}

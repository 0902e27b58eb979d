// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): GIF recording callbacks.
package com.shuyu.gsyvideoplayer.listener;

import java.io.File;

public interface GSYVideoGifSaveListener {
    /** Frame curPosition of total has been written. */
    void process(int curPosition, int total);

    void result(boolean success, File file);
}

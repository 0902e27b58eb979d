// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): result of saving a frame to a file.
package com.shuyu.gsyvideoplayer.listener;

import java.io.File;

public interface GSYVideoShotSaveListener {
    void result(boolean success, File file);
}

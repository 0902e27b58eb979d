// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): receives a frame taken from the player.
package com.shuyu.gsyvideoplayer.listener;

import android.graphics.Bitmap;

public interface GSYVideoShotListener {
    void getBitmap(Bitmap bitmap);
}

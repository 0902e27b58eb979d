// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the media player kernel the manager drives.
package com.shuyu.gsyvideoplayer.player;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.List;

public interface IPlayerManager {

    /** Events of the kernel, in the order a media player sends them. */
    interface Listener {
        void onPrepared();

        void onCompletion();
    }

    void setListener(Listener listener);

    /** Opens the url; onPrepared follows. */
    void prepare(String url, String title, List<VideoOptionModel> options);

    void start();

    void pause();

    void seekTo(long position);

    void setSpeed(float speed, boolean soundTouch);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    long getNetSpeed();

    void release();
}

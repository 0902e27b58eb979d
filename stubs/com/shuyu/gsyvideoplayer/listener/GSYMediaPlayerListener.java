// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): what the manager tells the player view that currently owns the media player.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();

    /** The media played to its end. */
    void onAutoCompletion();

    /** The media player was released (another view took it, or release). */
    void onCompletion();
}

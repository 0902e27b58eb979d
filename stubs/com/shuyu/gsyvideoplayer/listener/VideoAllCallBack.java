// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the player's callback interface, only the callbacks this project uses.
package com.shuyu.gsyvideoplayer.listener;

/**
 * Player events; url is the playing url and objects are (title, player view).
 */
public interface VideoAllCallBack {
    void onStartPrepared(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onClickResume(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}

// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer): the one shared media player, handed to the player view that plays; only the members this project calls.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.List;

/**
 * Holds the current kernel (a new one from {@link PlayerFactory} per prepare) and the view that
 * owns it, and passes the kernel's events to that view.
 */
public class GSYVideoManager implements IPlayerManager.Listener {

    private static GSYVideoManager videoManager;

    private IPlayerManager player;
    private GSYMediaPlayerListener listener;
    private List<VideoOptionModel> optionModelList;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** Leaves the window full screen player of the context's activity; false when there is none. */
    public static boolean backFromWindowFull(Context context) {
        return GSYBaseVideoPlayer.backFromWindowFull(context);
    }

    /** Tells the owning view that the player goes away, then releases the player. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        GSYMediaPlayerListener owner = manager.listener;
        manager.releaseMediaPlayer();
        if (owner != null) owner.onCompletion();
    }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    /** Options handed to the next prepared player. */
    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    /** The current kernel, null before the first prepare and after release. */
    public IPlayerManager getPlayer() {
        return player;
    }

    public void prepare(String url, String title, float speed, boolean soundTouch) {
        if (player != null) {
            player.release();
        }
        player = PlayerFactory.getPlayManager();
        player.setListener(this);
        player.setSpeed(speed, soundTouch);
        player.prepare(url, title, optionModelList);
    }

    private void releaseMediaPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        listener = null;
    }

    public void start() {
        if (player != null) player.start();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void seekTo(long position) {
        if (player != null) player.seekTo(position);
    }

    public void setSpeedPlaying(float speed, boolean soundTouch) {
        if (player != null) player.setSpeed(speed, soundTouch);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public int getCurrentVideoWidth() {
        return player == null ? 0 : player.getVideoWidth();
    }

    public int getCurrentVideoHeight() {
        return player == null ? 0 : player.getVideoHeight();
    }

    public long getNetSpeed() {
        return player == null ? 0 : player.getNetSpeed();
    }

    /** Whether the media plays from a cache file: this player never caches. */
    public boolean isCacheFile() {
        return false;
    }

    @Override
    public void onPrepared() {
        if (listener != null) listener.onPrepared();
    }

    @Override
    public void onCompletion() {
        if (listener != null) listener.onAutoCompletion();
    }
}

// Stand-in for GSYVideoPlayer's player kernel (com.shuyu.gsyvideoplayer.player): a plain stand-in for the media player device, no decoding; keeps url, speed, position, playing/paused and calls back in order (prepared, then completion at the end of the media).
package com.shuyu.gsyvideoplayer.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.List;

/**
 * The stand-in media: every url opens after PREPARE_DELAY ms as a DURATION ms long video of
 * VIDEO_WIDTH x VIDEO_HEIGHT; while playing, the position runs with the clock times the speed.
 * The "seek-at-start" option sets the starting position.
 */
public class SystemPlayerManager implements IPlayerManager {

    public static final long PREPARE_DELAY = 100;
    public static final long DURATION = 10 * 60 * 1000;
    public static final int VIDEO_WIDTH = 640;
    public static final int VIDEO_HEIGHT = 360;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    private String url;
    private float speed = 1f;
    private boolean prepared;
    private boolean playing;
    /** Position at playStartClock; the live position adds the played time. */
    private long position;
    private long playStartClock;

    private final Runnable preparedTask = new Runnable() {
        @Override
        public void run() {
            prepared = true;
            if (listener != null) listener.onPrepared();
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            position = DURATION;
            playing = false;
            if (listener != null) listener.onCompletion();
        }
    };

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void prepare(String url, String title, List<VideoOptionModel> options) {
        this.url = url;
        position = 0;
        if (options != null) {
            for (VideoOptionModel option : options) {
                if ("seek-at-start".equals(option.getName())) {
                    position = Math.max(0, Math.min(DURATION, option.getValueInt()));
                }
            }
        }
        handler.postDelayed(preparedTask, PREPARE_DELAY);
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        playing = true;
        playStartClock = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completionTask);
    }

    @Override
    public void seekTo(long to) {
        position = Math.max(0, Math.min(DURATION, to));
        playStartClock = SystemClock.uptimeMillis();
        if (playing) scheduleCompletion();
    }

    @Override
    public void setSpeed(float speed, boolean soundTouch) {
        if (speed <= 0) return;
        position = getCurrentPosition();
        playStartClock = SystemClock.uptimeMillis();
        this.speed = speed;
        if (playing) scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        handler.postDelayed(completionTask, (long) ((DURATION - position) / speed));
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return position;
        return Math.min(DURATION, position + (long) ((SystemClock.uptimeMillis() - playStartClock) * speed));
    }

    @Override
    public long getDuration() {
        return prepared ? DURATION : 0;
    }

    @Override
    public int getVideoWidth() {
        return prepared ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? VIDEO_HEIGHT : 0;
    }

    @Override
    public long getNetSpeed() {
        return 0;
    }

    @Override
    public void release() {
        playing = false;
        handler.removeCallbacks(preparedTask);
        handler.removeCallbacks(completionTask);
        listener = null;
    }

    public String getUrl() {
        return url;
    }

    public float getSpeed() {
        return speed;
    }
}

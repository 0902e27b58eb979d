/*
 * Drives one DLNA renderer: setUp picks the device and control point, play sets the transport uri
 * and then starts playback, and stop halts it, with results sent to every added listener. setUp,
 * play and stop each raise a generation counter. Each callback remembers the value it started
 * under and ignores its success once the counter has moved on, so answers from an earlier play
 * cannot restart polling or report a stale position. While playing, positionTask asks for the
 * position after each POSITION_INTERVAL and reschedules itself on the main-thread handler.
 */
package com.media.cling;

import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a url on one DLNA renderer through the control point: set the transport uri, play, then
 * report the media info and, every second while playing, the position.
 */
public class DLNAPlayer {

    public interface EventListener {
        void onPlay();

        void onGetMediaInfo(MediaInfo mediaInfo);

        void onPlayerError();

        void onTimelineChanged(PositionInfo positionInfo);

        void onSeekCompleted();

        void onPaused();

        void onMuteStatusChanged(boolean mute);

        void onVolumeChanged(int volume);

        void onStop();
    }

    private static final long POSITION_INTERVAL = 1000;

    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Device device;
    private ControlPoint controlPoint;
    /**
     * Volatile so a callback reads the latest value whatever thread it runs on.
     */
    private volatile int generation;

    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            // Captured before the request, so a reply that arrives after setUp, play or stop is
            // ignored.
            final int gen = generation;
            controlPoint.execute(new Action(device) {
                @Override
                protected Object invoke(Device d) {
                    return d.getPositionInfo();
                }

                @Override
                public void success(Object result) {
                    if (gen != generation) return;
                    for (EventListener l : listeners) l.onTimelineChanged((PositionInfo) result);
                    // The next poll is scheduled only after this answer, so position requests
                    // never pile up behind a slow renderer.
                    handler.postDelayed(positionTask, POSITION_INTERVAL);
                }
            });
        }
    };

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** The renderer to play on and the control point that reaches it. */
    public void setUp(Device device, ControlPoint controlPoint) {
        // Raising the counter and removing the pending poll cuts off callbacks tied to the
        // previous device.
        generation++;
        handler.removeCallbacks(positionTask);
        this.device = device;
        this.controlPoint = controlPoint;
    }

    public void play(final String title, final String url) {
        // play and stop use the control point from setUp, so setUp must be called first.
        final int gen = ++generation;
        handler.removeCallbacks(positionTask);
        controlPoint.execute(new Action(device) {
            @Override
            protected Object invoke(Device d) {
                d.setAVTransportURI(url, title);
                return null;
            }

            @Override
            public void success(Object result) {
                // Play is sent only once setting the uri succeeds; a failure there goes to failure
                // instead.
                controlPoint.execute(new Action(device) {
                    @Override
                    protected Object invoke(Device d) {
                        d.play();
                        return d.getMediaInfo();
                    }

                    @Override
                    public void success(Object result) {
                        // Only this check guards the listeners here; the uri step above reports
                        // its success to no one.
                        if (gen != generation) return;
                        for (EventListener l : listeners) l.onPlay();
                        for (EventListener l : listeners) l.onGetMediaInfo((MediaInfo) result);
                        handler.postDelayed(positionTask, POSITION_INTERVAL);
                    }
                });
            }
        });
    }

    public void stop() {
        // Counting up before sending stop makes any play or position answer still in flight drop
        // its result.
        generation++;
        handler.removeCallbacks(positionTask);
        controlPoint.execute(new Action(device) {
            @Override
            protected Object invoke(Device d) {
                d.stop();
                return null;
            }

            @Override
            public void success(Object result) {
                for (EventListener l : listeners) l.onStop();
            }
        });
    }

    /** An action whose failure is a player error. */
    private abstract class Action extends ActionCallback {
        Action(Device device) {
            super(device);
        }

        @Override
        public void failure(String message) {
            // Any failed step, including a position poll, cancels the next poll and reports a
            // player error.
            handler.removeCallbacks(positionTask);
            for (EventListener l : listeners) l.onPlayerError();
        }
    }
}

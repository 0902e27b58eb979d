// Stand-in for Cling's Device (org.fourthline.cling.model.meta): a plain stand-in for a DLNA media renderer, no network; keeps the AVTransport state a renderer has (uri, title, transport state, position).
package org.fourthline.cling.model.meta;

import android.os.SystemClock;

import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

import java.util.Locale;

/**
 * The AVTransport actions a control point sends are the public methods below; each throws
 * IllegalStateException where a renderer answers with an error (play without media).
 * The media the renderer plays is DURATION ms long.
 */
public class Device {

    public static final String STOPPED = "STOPPED";
    public static final String PLAYING = "PLAYING";
    public static final String NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";

    public static final long DURATION = 10 * 60 * 1000;

    private final DeviceIdentity identity;
    private final DeviceDetails details;

    private String currentURI;
    private String transportState = NO_MEDIA_PRESENT;
    private long position;
    private long playStartClock;

    public Device(String udn, String friendlyName) {
        identity = new DeviceIdentity(udn);
        details = new DeviceDetails(friendlyName);
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public synchronized void setAVTransportURI(String uri, String title) {
        if (uri == null || uri.length() == 0) throw new IllegalStateException("no uri");
        currentURI = uri;
        position = 0;
        transportState = STOPPED;
    }

    public synchronized void play() {
        if (currentURI == null) throw new IllegalStateException("no media");
        if (!PLAYING.equals(transportState)) {
            playStartClock = SystemClock.uptimeMillis();
            transportState = PLAYING;
        }
    }

    public synchronized void stop() {
        if (currentURI != null) {
            position = 0;
            transportState = STOPPED;
        }
    }

    private long livePosition() {
        if (!PLAYING.equals(transportState)) return position;
        return Math.min(DURATION, position + SystemClock.uptimeMillis() - playStartClock);
    }

    public synchronized MediaInfo getMediaInfo() {
        return new MediaInfo(currentURI, currentURI == null ? "00:00:00" : time(DURATION), "NETWORK", "NOT_IMPLEMENTED");
    }

    public synchronized PositionInfo getPositionInfo() {
        String rel = time(livePosition());
        return new PositionInfo(currentURI == null ? "00:00:00" : time(DURATION), rel, rel);
    }

    public synchronized String getCurrentURI() {
        return currentURI;
    }

    public synchronized String getTransportState() {
        return transportState;
    }

    static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}

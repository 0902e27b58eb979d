// Stand-in for Cling (org.fourthline.cling.support.model): the AVTransport position of a renderer, times as H:MM:SS text.
package org.fourthline.cling.support.model;

public class PositionInfo {
    private final String trackDuration;
    private final String relTime;
    private final String absTime;

    public PositionInfo(String trackDuration, String relTime, String absTime) {
        this.trackDuration = trackDuration;
        this.relTime = relTime;
        this.absTime = absTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getRelTime() {
        return relTime;
    }

    public String getAbsTime() {
        return absTime;
    }
}

// Stand-in for Cling (org.fourthline.cling.support.model): the AVTransport media info of a renderer.
package org.fourthline.cling.support.model;

/**
 * Holds four media-info texts, fixed at construction and returned unchanged by the getters.
 */
public class MediaInfo {
    private final String currentURI;
    private final String mediaDuration;
    private final String playMedium;
    private final String recordMedium;

    public MediaInfo(String currentURI, String mediaDuration, String playMedium, String recordMedium) {
        this.currentURI = currentURI;
        this.mediaDuration = mediaDuration;
        this.playMedium = playMedium;
        this.recordMedium = recordMedium;
    }

    public String getCurrentURI() {
        return currentURI;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public String getPlayMedium() {
        return playMedium;
    }

    public String getRecordMedium() {
        return recordMedium;
    }
}

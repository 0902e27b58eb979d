package com.belnenex.browser.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video resource a page offers: the page it was found on and the resource page that the
 * sniffer loads to catch the playable media url. Parcelable, so a list travels in an intent.
 */
public class VideoUrl implements Parcelable {

    private final String originalUrl;
    private final String videoResUrl;

    public VideoUrl(String originalUrl, String videoResUrl) {
        this.originalUrl = originalUrl;
        this.videoResUrl = videoResUrl;
    }

    protected VideoUrl(Parcel in) {
        originalUrl = in.readString();
        videoResUrl = in.readString();
    }

    /** The page the resource was reported on. */
    public String getOriginalUrl() {
        return originalUrl;
    }

    /** The resource page to load and sniff. */
    public String getVideoResUrl() {
        return videoResUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalUrl);
        dest.writeString(videoResUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoUrl> CREATOR = new Creator<VideoUrl>() {
        @Override
        public VideoUrl createFromParcel(Parcel in) {
            return new VideoUrl(in);
        }

        @Override
        public VideoUrl[] newArray(int size) {
            return new VideoUrl[size];
        }
    };
}

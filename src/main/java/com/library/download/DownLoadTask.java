/*
 * Parcelable description of one download that clients build with TaskBuilder and put in the "apk"
 * extra of intents to DownLoadService. writeToParcel and the Parcel constructor write and read the
 * six string fields in the same order, and that order must stay aligned. getFilePath falls back to
 * a file in external storage's Download folder when no path is set.
 */
package com.library.download;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

public class DownLoadTask implements Parcelable {
    /**
     * id and filePath have no setter or builder method, so built tasks leave them null and take
     * the default path.
     */
    String id;
    String url;//下载地址
    String fileName;//文件名称
    String filePath;
    /**
     * Client-supplied string carried through the parcel.
     */
    String extras;
    String tag;

    public DownLoadTask() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFilePath() {
        // A null or empty filePath gives the external storage root plus "/Download/" plus
        // fileName, e.g. root/Download/app.apk for "app.apk".
        if (filePath != null && filePath.length() != 0) {
            return filePath;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + fileName;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in DownLoadTask(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeString(this.extras);
        dest.writeString(this.tag);
    }

    protected DownLoadTask(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.extras = in.readString();
        this.tag = in.readString();
    }

    public static final Creator<DownLoadTask> CREATOR = new Creator<DownLoadTask>() {
        @Override
        public DownLoadTask createFromParcel(Parcel source) {
            return new DownLoadTask(source);
        }

        @Override
        public DownLoadTask[] newArray(int size) {
            return new DownLoadTask[size];
        }
    };

    /**
     * Collects the URL, file name, extras and tag; build copies them into a new task and sets
     * nothing else.
     */
    public static class TaskBuilder {
        String fileName;
        String extras;
        String tag;
        String url;

        public TaskBuilder(String url) {
            this.url = url;
        }

        public TaskBuilder withFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public TaskBuilder withExtras(String extras) {
            this.extras = extras;
            return this;
        }

        public TaskBuilder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public DownLoadTask build() {
            DownLoadTask apk = new DownLoadTask();
            apk.setUrl(url);
            apk.setExtras(extras);
            apk.setFileName(fileName);
            apk.setTag(tag);
            return apk;
        }
    }
}

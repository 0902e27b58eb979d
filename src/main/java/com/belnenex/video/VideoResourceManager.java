/*
 * Keeps an ordered, de-duplicated list of discovered video URLs, each mapped to its resource data,
 * and lets a player step through them by position. push adds a URL, tagged with "#n" when it has a
 * priority, and reports the new count to the listener. setPlayErr and setPlaySuccess add and
 * remove entries in an error map keyed like the resource map. checkOptimal compares the numeric
 * tags so a caller can tell whether a new URL outranks the current one.
 */
package com.belnenex.video;

import com.base.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoResourceManager {
    private final String TAG = "SD播放器资源管理";
    private ArrayList<String> mOptimalsUrls = new ArrayList<>(); // 带优先级标记的链接
    private ArrayList<String> videoArray = new ArrayList<>(); // 去重视频链接
    private HashMap<String, String[]> resMap = new HashMap<>(); // 资源文件 url : resData:abcd?a=1&b=2 ,url

    private HashMap<String, String[]> errMap = new HashMap<>(); // 播放错误的集合 url : resData:abcd?a=1&b=2 ,url

    private VideoResourceListener videoResourceListener;

    /**
     * Number of distinct URLs pushed so far.
     */
    public int getDataCount() {
        return videoArray == null ? 0 : videoArray.size();
    }

    public VideoResourceManager(ArrayList<String> optimalsUrls) {
    }

    /**
     * minType 大于 0 时在 url 后追加 "#minType" 作为优先级标记
     */
    public void push(String resource, String url, int minType) {
        // Duplicates are checked against the stored form: when minType > 0 the stored key
        // and list entry are the tagged form, so later lookups must use the tagged url.
        if (minType > 0) {
            url = url + "#" + minType;
        }
        if (!videoArray.contains(url)) {
            if (minType > 0) {
                mOptimalsUrls.add(url);
            }
            resMap.put(url, new String[]{resource, url});
            videoArray.add(url);
            if (videoResourceListener != null) {
                DebugLog.i(TAG, "好像发现了视频链接 url: " + url);
                videoResourceListener.onVideoSizeChange(url, videoArray.size());
            }
        } else {
            DebugLog.i(TAG, "好像发现了视频链接 链接已存在了: " + url);
        }
    }

    /**
     * Only pushed URLs can be marked; a repeat failure keeps the first stored entry.
     */
    public void setPlayErr(String url) {
        if (resMap.containsKey(url) && !errMap.containsKey(url)) {
            errMap.put(url, resMap.get(url));
        }
    }

    /**
     * Clears a failure mark once the URL plays; unmarked URLs are ignored.
     */
    public void setPlaySuccess(String url) {
        if (resMap.containsKey(url) && errMap.containsKey(url)) {
            errMap.remove(url);
        }
    }

    public HashMap<String, String[]> getErrMap() {
        return errMap;
    }

    public int videoIndex(String url) {
        return videoArray.indexOf(url);
    }

    /**
     * An index at or past the end yields the empty string.
     */
    public String getUrl(int index) {
        if (index < videoArray.size()) {
            return videoArray.get(index);
        }
        return "";
    }

    /**
     * An unknown curr gives indexOf -1, so the first URL comes back; for [a,b,c] and c, ind is 2,
     * not below 2, so the result is empty.
     */
    public String getNextUrl(String curr) {
        int ind = videoArray.indexOf(curr);
        if (ind < videoArray.size() - 1) {
            return videoArray.get(ind + 1);
        }
        return "";
    }

    /**
     * At the first entry or for an unknown URL the result is empty.
     */
    public String getPreUrl(String curr) {
        int ind = videoArray.indexOf(curr);
        if (ind > 0) {
            return videoArray.get(ind - 1);
        }
        return "";
    }


    /**
     * One-based position: for [a,b,c], b gives "2/3" and an unknown URL "0/3".
     */
    public String getIndexText(String curr) {
        int ind = videoArray.indexOf(curr) + 1;
        return ind + "/" + videoArray.size();
    }

    /**
     * True only for a URL pushed with a positive minType, given in its tagged form.
     */
    boolean checkOptimal(String curr) {
        if (mOptimalsUrls != null && mOptimalsUrls.size() != 0) {
            return mOptimalsUrls.contains(curr);
        } else {
            return false;
        }
    }

    /**
     * An untagged newUrl never wins, and an untagged currentUrl counts as 0: "x#3" beats "y#2" and
     * plain "y", but not "z#3".
     */
    boolean checkOptimal(String newUrl, String currentUrl) {
        if (mOptimalsUrls != null && mOptimalsUrls.size() != 0) {
            int newPriority = 0;
            int currentPriority = 0;
            if (mOptimalsUrls.contains(newUrl)) {
                // The priority is the text after the last "#", so "v#2" yields 2.
                newPriority = Integer.valueOf(newUrl.substring(newUrl.lastIndexOf("#") + 1));
            }
            if (newPriority ==0) return false;
            if (mOptimalsUrls.contains(currentUrl)) {
                currentPriority = Integer.valueOf(currentUrl.substring(currentUrl.lastIndexOf("#") + 1));
            }

            return newPriority > currentPriority;
        } else {
            return false;
        }
    }

    public void setVideoResourceListener(VideoResourceListener videoResourceListener) {
        this.videoResourceListener = videoResourceListener;
    }

    /**
     * push calls this with the stored URL and the new list size, only when a listener is set.
     */
    public interface VideoResourceListener {
        void onVideoSizeChange(String url, int size);
    }
}

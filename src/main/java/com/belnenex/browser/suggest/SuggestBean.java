package com.belnenex.browser.suggest;

/**
 * One stored suggestion: a search word (url empty) or a visited page (title and url), with how
 * often and how lately it was used.
 */
public class SuggestBean {
    private int id;
    private String title;
    private String url;
    private int useTimes;
    private long recentTime;

    public SuggestBean(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getUseTimes() {
        return useTimes;
    }

    public void setUseTimes(int useTimes) {
        this.useTimes = useTimes;
    }

    public void setRecentTime(long recentTime) {
        this.recentTime = recentTime;
    }
}

package com.belnenex.browser.storage;

/**
 * One row of the history table (my_id, url, title, time). The group name is the day text that
 * StorageManager derives from the time; the history screen shows a header where it changes.
 */
public class WebHistory {

    long id;
    String url;
    String title;
    long time;
    String groupName;

    public WebHistory(String url, String title, long time) {
        this.url = url;
        this.title = title;
        this.time = time;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}

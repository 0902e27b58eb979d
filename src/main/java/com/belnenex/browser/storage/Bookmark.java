package com.belnenex.browser.storage;

/**
 * One row of the bookmark table (mark_id, url, title, folder). An id of 0 means "not stored yet":
 * StorageManager.addBookmark lets the database assign one.
 */
public class Bookmark {

    long id;
    String url;
    String title;
    String folder;

    public Bookmark(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public Bookmark(String url, String title, String folder) {
        this(url, title);
        this.folder = folder;
    }

    public Bookmark(String url, String title, long id) {
        this(url, title);
        this.id = id;
    }

    public long getId() {
        return id;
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

    public void setTitle(String title) {
        this.title = title;
    }
}

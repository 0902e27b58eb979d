package com.belnenex.browser.bean;

/**
 * A movie entry of the index feed: a page with a poster (iconUrl), a description and a summary.
 * Its item type is EntityType.TYPE_FEED_MOVIE, which HomeFeedAdapter binds with item_movie.
 */
public class MovieWebInfo extends WebPageInfo {

    String desc;
    String summary;

    public MovieWebInfo() {
        setEntityType(EntityType.TYPE_FEED_MOVIE);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}

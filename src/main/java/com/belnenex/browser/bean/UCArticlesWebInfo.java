/*
 * Extends the web-page bean with the fields of one feed article: thumbnails, comment count, source
 * name, recommendation id, an ad flag and ad tracking URL arrays. getItemType returns style_type
 * instead of the inherited entityType, so an article's item type follows the style set on it.
 * getSubhead builds display text instead of returning the stored field.
 */
package com.belnenex.browser.bean;

import android.text.TextUtils;

public class UCArticlesWebInfo extends WebPageInfo {

    String id;
    int item_type;
    ImageBean[] thumbs;
    /**
     * Raw subhead; reads go through getSubhead, which may replace or extend it.
     */
    String Subhead;
    boolean isVideo;
    String recoid;
    int cmt_cnt;
    int style_type;
    String source_name;
    boolean isAd;
    String show_impression_url;
    String[] show_ad_url_array;
    String[] click_ad_url_array;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public ImageBean[] getThumbs() {
        return thumbs;
    }

    public void setThumbs(ImageBean[] thumbs) {
        this.thumbs = thumbs;
    }

    /**
     * Uses the source name when the subhead is empty, then appends a spaced ad marker when isAd is
     * set: an empty subhead with source "News" on an ad gives "News", eight spaces and the marker.
     */
    public String getSubhead() {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(Subhead))
            builder.append(getSource_name());
        else
            builder.append(Subhead);

        if (isAd)
            builder.append("        广告");

        return builder.toString();
    }

    public void setSubhead(String subhead) {
        Subhead = subhead;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getRecoid() {
        return recoid;
    }

    public void setRecoid(String recoid) {
        this.recoid = recoid;
    }

    public int getCmt_cnt() {
        return cmt_cnt;
    }

    public void setCmt_cnt(int cmt_cnt) {
        this.cmt_cnt = cmt_cnt;
    }

    public int getStyle_type() {
        return style_type;
    }

    public void setStyle_type(int style_type) {
        this.style_type = style_type;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public String getShow_impression_url() {
        return show_impression_url;
    }

    public void setShow_impression_url(String show_impression_url) {
        this.show_impression_url = show_impression_url;
    }

    public String[] getShow_ad_url_array() {
        return show_ad_url_array;
    }

    public void setShow_ad_url_array(String[] show_ad_url_array) {
        this.show_ad_url_array = show_ad_url_array;
    }

    public String[] getClick_ad_url_array() {
        return click_ad_url_array;
    }

    public void setClick_ad_url_array(String[] click_ad_url_array) {
        this.click_ad_url_array = click_ad_url_array;
    }

    /**
     * Overrides the parent's entityType-based type, so setEntityType has no effect on an article's
     * item type.
     */
    @Override
    public int getItemType() {
        return getStyle_type();
    }
}

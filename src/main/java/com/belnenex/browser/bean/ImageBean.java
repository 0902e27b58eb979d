package com.belnenex.browser.bean;

/**
 * One thumbnail of a feed article: its url, image type and size in pixels.
 */
public class ImageBean {

    String url;
    String type;
    int width;
    int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

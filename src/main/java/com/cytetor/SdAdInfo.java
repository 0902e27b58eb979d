package com.cytetor;

/**
 * The app's own ad as the config's ad_info describes it: its id, its type code (the AdConfig
 * TYPE_ codes: 3 image, 4 video), the image to show and the page a click opens.
 */
public class SdAdInfo {

    private int id;
    private int type;
    private String img;
    private String jumpUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}

/*
 * One web entry, with URL, title, icon source and a system flag, that doubles as a list item whose
 * type is entityType. Icon data can come from iconRes or from iconUrl, which may hold either a "#"
 * colour or an http address.
 */
package com.belnenex.browser.bean;

import android.text.TextUtils;
import android.view.View;

public class WebPageInfo implements MultiItemEntity {

    String url;
    String iconUrl;
    String faviconColor;
    String title;
    boolean system;
    int iconRes;
    /**
     * Returned from getItemType; subclasses may replace it, as UCArticlesWebInfo does with
     * style_type.
     */
    int entityType;
    private View expressAdView;

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getFaviconColor() {
        return faviconColor;
    }

    public void setFaviconColor(String faviconColor) {
        this.faviconColor = faviconColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public void setExpressAdView(View expressAdView) {
        this.expressAdView = expressAdView;
    }

    /**
     * Fills iconUrl with the colour only when it starts with "#" and neither iconRes nor iconUrl
     * is set yet, so an existing icon is never overwritten; "FF0000" without the "#" is ignored.
     */
    @Deprecated
    public void setDefaultColor(String color) {
        if (!TextUtils.isEmpty(color) && color.startsWith("#") && iconRes == 0 && TextUtils.isEmpty(iconUrl))
            iconUrl = color;
    }

    @Override
    public int getItemType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    /**
     * Copies every field except expressAdView, so the copy carries no ad view of its own.
     */
    public void copy(WebPageInfo web)
    {
        this.url = web.url;
        this.title = web.title;
        this.iconRes = web.iconRes;
        this.iconUrl = web.iconUrl;
        this.faviconColor = web.faviconColor;
        this.system = web.system;
        this.entityType = web.entityType;
    }
}

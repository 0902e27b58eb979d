package com.base.views.webtool;

import android.graphics.drawable.Drawable;

/**
 * A tool of the bottom tool bar or of the main menu: its id (what a click reports), its icon
 * (a raw SVG / drawable resource, or a ready drawable) and its title.
 */
public class ToolItem {

    private String id;
    private int iconRes;
    private Drawable drawable;
    private String title;

    public ToolItem(String id, int iconRes) {
        this(id, iconRes, null);
    }

    public ToolItem(String id, int iconRes, String title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }

    public ToolItem(String id, Drawable drawable, String title) {
        this.id = id;
        this.drawable = drawable;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return title;
    }
}

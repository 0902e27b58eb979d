package com.belnenex.browser.ctrl;

/**
 * One row of the settings list: the id that picks its action, its title and an optional subtitle.
 */
public class SettingItem {
    private final String id;
    private final String title;
    private final String subTitle;

    public SettingItem(String id, String title) {
        this(id, title, null);
    }

    public SettingItem(String id, String title, String subTitle) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}

package com.belnenex.browser.browser;

/**
 * What a tab's page asks of the screen that hosts it: the home (blank) page overlay, opening a
 * link in a new tab and adding a page to the home page.
 */
public interface IBrowser {
    void aboutBlankVisibility(boolean show);

    void openUrlNewTab(String url);

    void addToMainPage(String title, String url, String iconUrl);
}

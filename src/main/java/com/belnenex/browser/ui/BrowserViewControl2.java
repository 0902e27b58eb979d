package com.belnenex.browser.ui;

/**
 * BrowserViewControl for the feed screens: their home page has its own search header, so it
 * covers the address bar and reaches up to the top of the screen.
 */
public class BrowserViewControl2 extends BrowserViewControl {

    @Override
    protected int emptyPageTop() {
        return 0;
    }
}

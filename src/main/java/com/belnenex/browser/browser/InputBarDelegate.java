package com.belnenex.browser.browser;

import android.graphics.Bitmap;

/**
 * The address bar of the hosting screen: the visible tab reports its page url, title and icon.
 */
public interface InputBarDelegate {
    void setWebTitle(String title);

    void setWebUrl(String url);

    void setWebFavicon(Bitmap icon);
}

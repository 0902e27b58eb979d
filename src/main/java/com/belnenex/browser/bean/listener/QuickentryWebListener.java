/*
 * Callback receiving the full list of quick-entry web pages.
 */
package com.belnenex.browser.bean.listener;

import com.belnenex.browser.bean.WebPageInfo;

import java.util.List;

public interface QuickentryWebListener {
    void setQuickentryWebs(List<WebPageInfo> list);
}

/*
 * Callback that receives a single web page used as search hint.
 */
package com.belnenex.browser.bean.listener;

import com.belnenex.browser.bean.WebPageInfo;

public interface SearchHintListener {
    void setSearcHint(WebPageInfo web);
}

/*
 * Callbacks for delivering web page lists, appended pages, an error, or an empty result.
 */
package com.belnenex.browser.bean.listener;

import com.belnenex.browser.bean.WebPageInfo;

import java.util.List;

public interface IndexWebListener {
    void setWebs(List<WebPageInfo> list);

    void addWebs(List<WebPageInfo> list);

    void setError(int errCode, String errMsg);

    void setEmpty();
}

/*
 * Builds the presenters that drive a tab's web view. createAgentPresenter sets up an
 * AgentWebPresenter with the given settings, delegate and container, the ASK way of opening other
 * pages, the long-click and scroll listeners and the start URL. It then creates the presenter for
 * the activity and fragment. createX5Presenter returns null whatever it is given, so callers of it
 * must handle a missing presenter.
 */
package com.belnenex.browser.browser;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.belnenex.browser.reader.ReaderViewDelegate;
import com.belnenex.browser.ui.GmWebView;

public class WebPresenterFactory {
    public static WebPresenterInterface createX5Presenter(Activity activity, Fragment fragment, TabWebDelegate tabWebDelegate,
                                                          String url, View.OnLongClickListener listener, ReaderViewDelegate readerDelegate) {
        return null;
    }

    public static WebPresenterInterface createAgentPresenter(Activity activity, Fragment fragment, TabWebDelegate tabWebDelegate,
                                                             String url, View.OnLongClickListener listener, ReaderViewDelegate readerDelegate, ViewGroup contentFl,
                                                             GmWebView.MyWebViewOnScrollChangeListener scrollListener, IAgentWebSettings webSet) {
        // The -1, -1 layout params are MATCH_PARENT for width and height, so the web view fills
        // contentFl. create runs last, on the fully set-up presenter, and its result is returned.
        return new AgentWebPresenter().setWebSettings(webSet)
                .setTabWebDelegate(tabWebDelegate).setAgentWebParent(contentFl, new FrameLayout.LayoutParams(-1, -1)).
                        setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK).setOnLongClickListener(listener).
                        setOnWebScrollListener(scrollListener).setUrl(url).create(activity, fragment);
    }
}

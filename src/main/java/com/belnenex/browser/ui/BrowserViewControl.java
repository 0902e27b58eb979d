package com.belnenex.browser.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Places the parts of a browser screen for the normal and the full-screen state.
 *
 * Normal: the address bar (inputBar) sits at the top below the status bar, the tool bar
 * (bottomView) at the bottom, and the page (webContent) and the home page (emptyPage) fill the
 * space between them. Full screen: both bars are gone, the page fills the screen and a small float
 * bar (floatTools, with its body floatButtons) offers back, forward and leaving full screen.
 */
public class BrowserViewControl {
    protected View webContent;
    protected View emptyPage;
    protected View inputBar;
    protected View bottomView;
    protected View floatTools;
    protected View floatButtons;

    protected int topBarHeight;
    protected int toolBarHeight;
    protected int statusbarHeight;
    protected boolean fullScreen = false;

    public void bindViews(View webContent, View emptyPage, View inputBar, View bottomView, View floatTools,
                          View floatButtons) {
        this.webContent = webContent;
        this.emptyPage = emptyPage;
        this.inputBar = inputBar;
        this.bottomView = bottomView;
        this.floatTools = floatTools;
        this.floatButtons = floatButtons;
        layout();
    }

    /**
     * Heights of the address bar and of the bottom tool bar.
     */
    public void setPadding(int topBarHeight, int toolBarHeight) {
        this.topBarHeight = topBarHeight;
        this.toolBarHeight = toolBarHeight;
        layout();
    }

    /**
     * The screen draws under the status bar; in the normal state the bars keep clear of it.
     */
    public void setStatusbarHeight(int statusbarHeight) {
        this.statusbarHeight = statusbarHeight;
        layout();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen() {
        fullScreen = true;
        layout();
    }

    public void quitFullScreen() {
        fullScreen = false;
        layout();
    }

    /**
     * true shows the address and tool bars again (leaves full screen), false hides them.
     */
    public void showToolbar(boolean show) {
        if (show) {
            quitFullScreen();
        } else {
            setFullScreen();
        }
    }

    /**
     * In full screen, shows or hides the body of the float bar (it hides while the page is
     * scrolled down and comes back when scrolled up or touched).
     */
    public void showFloatBtnBody(boolean show) {
        if (floatButtons != null && fullScreen) {
            floatButtons.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void layout() {
        if (fullScreen) {
            setVisibility(inputBar, View.GONE);
            setVisibility(bottomView, View.GONE);
            setVisibility(floatTools, View.VISIBLE);
            setVisibility(floatButtons, View.VISIBLE);
            setMargins(webContent, 0, 0);
            setMargins(emptyPage, emptyPageTop(), 0);
        } else {
            setVisibility(inputBar, View.VISIBLE);
            setVisibility(bottomView, View.VISIBLE);
            setVisibility(floatTools, View.GONE);
            setMargins(inputBar, statusbarHeight, -1);
            setMargins(webContent, statusbarHeight + topBarHeight, toolBarHeight);
            setMargins(emptyPage, emptyPageTop(), toolBarHeight);
        }
    }

    /**
     * Top of the home page: below the address bar, as the page.
     */
    protected int emptyPageTop() {
        return fullScreen ? 0 : statusbarHeight + topBarHeight;
    }

    protected static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * bottom -1 keeps the bottom margin.
     */
    protected static void setMargins(View view, int top, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp.topMargin != top || (bottom >= 0 && lp.bottomMargin != bottom)) {
            lp.topMargin = top;
            if (bottom >= 0) {
                lp.bottomMargin = bottom;
            }
            view.setLayoutParams(lp);
        }
    }
}

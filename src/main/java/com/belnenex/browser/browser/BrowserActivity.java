package com.belnenex.browser.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belnenex.browser.activity.MainActivity;
import com.belnenex.browser.fragment.TabWebFragment;

import java.util.List;

/**
 * Tab host of the browser screens. The tabs are TabWebFragment instances kept by mWebManager in
 * the container getContentLayoutId() names. A subclass starts the manager on its first resume
 * with startWebManager(url), where url is the intent's data (or ""), and sets its own listeners
 * before calling super.startWebManager.
 *
 * Back: the current tab goes back first (interceptBackPressed); when nothing takes the press,
 * superBackPressed closes the screen.
 */
public abstract class BrowserActivity extends MainActivity implements IBrowser {

    protected TabWebManager mWebManager = new TabWebManager();

    /**
     * Id of the container the tab fragments are added to; 0 means tabs cannot be created.
     */
    public abstract int getContentLayoutId();

    protected void startWebManager(String url) {
        mWebManager.start(this, url);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.onBackListener = listener;
    }

    /**
     * A new tab fragment for the url; bundle (may be null) carries extra arguments.
     */
    public TabWebFragment newTabWebInstance(String startUrl, Bundle bundle) {
        return TabWebFragment.newInstance(startUrl, bundle);
    }

    public TabWebFragment getCurrTabWeb() {
        return mWebManager.getCurrWeb();
    }

    /**
     * Fragment tag of the current tab, or null when there is none.
     */
    public String getCurrTabWebTag() {
        if (mWebManager.getCurrWeb() == null) {
            return null;
        }
        return mWebManager.getCurrWebTag();
    }

    /**
     * Number of open tabs (tab fragments only; dialogs shown as fragments are not counted).
     */
    public int getTabWebCount() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        int count = 0;
        if (list != null) {
            for (Fragment f : list) {
                if (f instanceof TabWebFragment) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Opens a new blank tab.
     */
    public void createWeb() {
        mWebManager.createWeb(null);
    }

    /**
     * Opens a new tab with the url (the manager refuses past its tab limit).
     */
    public void createWeb(String url) {
        mWebManager.createWeb(url);
    }

    public void removeWeb(String tag) {
        mWebManager.removeWeb(tag);
    }

    /**
     * Shows the tab with the fragment tag.
     */
    public void replaceWeb(String tag) {
        mWebManager.replaceTabWeb(tag);
    }

    /**
     * Closes every tab and opens one blank tab.
     */
    public void removeAllWeb() {
        mWebManager.removeAllWeb(false);
    }

    @Override
    public void openUrlNewTab(String url) {
        createWeb(url);
    }

    /**
     * Subclasses that keep a home page add the entry there (they call super first).
     */
    @Override
    public void addToMainPage(String title, String url, String iconUrl) {
    }

    @Override
    public abstract void aboutBlankVisibility(boolean show);

    /**
     * Returns true when the press was taken: here, when the current tab went back in its history.
     */
    protected boolean interceptBackPressed() {
        return onBackListener != null && onBackListener.onBack();
    }

    /**
     * The press nobody took: the screen closes.
     */
    protected void superBackPressed() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (interceptBackPressed()) {
            return;
        }
        superBackPressed();
    }

    @Override
    protected void onDestroy() {
        mWebManager.stop();
        super.onDestroy();
    }
}

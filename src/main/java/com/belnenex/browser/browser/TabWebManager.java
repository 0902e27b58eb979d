/*
 * Manages browser tabs as fragments in the activity's content container, with one tab shown and
 * the rest hidden. start registers fragment lifecycle callbacks once and creates the first tab.
 * createWeb, removeWeb and removeAllWeb add or remove fragments and then go through replaceTabWeb.
 * That method hides the previous tab, shows the new one, records it in currWeb, makes it the
 * activity's back handler and notifies the replace listener. Every method reads activity, which
 * only start sets, so start must be called first.
 */
package com.belnenex.browser.browser;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.base.utils.DebugLog;
import com.base.utils.ToastUtils;
import com.belnenex.browser.ctrl.Constants;
import com.belnenex.browser.fragment.TabWebFragment;

import java.util.List;

/**
 * 多窗口 WevView fragment 管理
 */
public class TabWebManager {
    private final String TAG = "TabWebManager";
    BrowserActivity activity;
    /**
     * Guards against registering the callbacks twice and against creating a second initial tab;
     * stop leaves it true, so a later start does nothing.
     */
    boolean isStarted = false;
    /**
     * The tab currently shown. It becomes null after removeAllWeb, and inside removeWeb when the
     * current tab is the one removed.
     */
    TabWebFragment currWeb;

    OnTabWebReplaceListener onTabWebReplaceListener;
    OnTabWebFragmentLifeListener fragmentLifeListener;

    public void start(BrowserActivity browserActivity) {
        activity = browserActivity;
        start("");
    }

    public void start(BrowserActivity browserActivity, String startUrl) {
        activity = browserActivity;
        start(startUrl);
    }

    public TabWebFragment getCurrWeb() {
        return currWeb;
    }

    public String getCurrWebTag(){
        // Requires a current tab; after removeAllWeb, currWeb is null until a new tab is shown.
        return currWeb.getTag();
    }

    private void setCurrWeb(TabWebFragment obj) {
        currWeb = obj;
    }

    /**
     * 更换WebView
     *
     * @param webFragment
     * @param addFragment
     */
    protected void replaceTabWeb(TabWebFragment webFragment, boolean addFragment) {
        // A content layout id of 0 means there is no container to hold tabs, so nothing is added
        // or switched.
        if (activity.getContentLayoutId() == 0 || webFragment == null) {
            return;
        }

        //切换时，隐藏currweb
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (addFragment) {
            // Each tag is "tab_web_" plus the current milliseconds; removeWeb and
            // replaceTabWeb(String) find tabs by this tag.
            ft.add(activity.getContentLayoutId(), webFragment, "tab_web_" + System.currentTimeMillis());
        }

        // The same fragment is not hidden, because the show call below, in this same transaction,
        // would undo it.
        if (currWeb != null && !currWeb.equals(webFragment)) {
            ft.hide(currWeb);
        }

        // The commit is allowed after the state is saved, so switching still works late in the
        // activity lifecycle. The commit runs later, but currWeb is updated at once.
        ft.show(webFragment).commitAllowingStateLoss();
        setCurrWeb(webFragment);

        // Only fragments that implement OnBackListener take over back handling; otherwise the
        // activity keeps its previous listener.
        if (OnBackListener.class.isInstance(webFragment)) {
            activity.setOnBackListener((OnBackListener) webFragment);
        }

        if (onTabWebReplaceListener != null) {
            onTabWebReplaceListener.onTabWebReplace(webFragment);
        }
    }

    /**
     * 更换WebView
     *
     * @param tag
     */
    protected void replaceTabWeb(String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment web = fm.findFragmentByTag(tag);
        // Does nothing when the tag is unknown or already current. The cast assumes the tag
        // belongs to a TabWebFragment.
        if (web != null && !web.equals(currWeb)) {
            replaceTabWeb((TabWebFragment) web, false);
        }
    }


    protected void start(String startUrl) {
        if (!isStarted) {
            isStarted = true;
            // The false argument limits the callbacks to fragments directly in this manager, not
            // their child fragments.
            this.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycleCallbacks, false);
            createWeb(startUrl);
        }
    }

    public void stop() {
        if (isStarted) {
            this.activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * 创建新窗口
     */
    public void createWeb(String startUrl) {
        if (activity.getContentLayoutId() == 0) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        // With no fragments at all, the first tab is created without the limit check.
        if (fragmentList == null || fragmentList.size() <= 0) {
            replaceTabWeb(activity.newTabWebInstance(startUrl, null), true);

        } else {
            //限制数量
            if (currWeb != null && fragmentList.size() >= Constants.MAX_TAB_WEB_COUNT) {
                ToastUtils.custom(activity, "窗口数量已达上限");
                if (!TextUtils.isEmpty(startUrl)) {
                    TabWebFragment webFragment = getCurrWeb();
                    if (webFragment != null) {
                        webFragment.loadUrl(startUrl);
                    }
                }
                return;
            }

            replaceTabWeb(activity.newTabWebInstance(startUrl, null), true);
        }
    }

    /**
     * 删除窗口
     *
     * @param tag
     */
    public void removeWeb(String tag) {
        if (TextUtils.isEmpty(tag)) {
            DebugLog.i(TAG, "removeWeb: tag is Empty");
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList == null || fragmentList.size() == 0) {
            return;
        }
        int size = fragmentList.size();
        // Removing the only tab is followed by creating a blank tab, so a tab always remains.
        if (activity.getTabWebCount() == 1) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fm.findFragmentByTag(tag)).commitAllowingStateLoss();
            // The blank tab is created through createWeb, so the new tab also goes through
            // replaceTabWeb and the listener is notified.
            createWeb(null);
        } else {
            // others is the first remaining tab in list order (other fragments, such as Glide's,
            // are skipped). It is shown only when the removed tab was the current one.
            Fragment others = null;
            for (int i = 0; i < size; i++) {
                Fragment fragment = fragmentList.get(i);
                if (fragment.getTag().equals(tag)) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fragment).commitAllowingStateLoss();
                    // Clearing currWeb marks that another tab must be shown after the loop.
                    if (currWeb.equals(fragment)) {
                        setCurrWeb(null);
                    }
                    continue;
                }

                if (others == null && fragment instanceof TabWebFragment) {
                    others = fragment;
                }
            }
            // If the removed tab was not current, the display stays as it is. If no other
            // TabWebFragment was found, others is null and replaceTabWeb returns without showing
            // anything.
            if (currWeb == null) {
                replaceTabWeb((TabWebFragment) others, false);
            }
        }
    }

    /**
     * 删除所有窗口，noCreate 为 true 时不自动创建新窗口
     */
    public void removeAllWeb(boolean noCreate) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            // Every fragment in the manager is removed, tab or not.
            for (int i = 0; i < fragmentList.size(); i++) {
                Fragment fragment = fragmentList.get(i);
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
        }
        // Clearing currWeb first also skips the limit check in createWeb, which applies only while
        // a current tab exists.
        setCurrWeb(null);
        if (!noCreate) {
            createWeb(null);
        }
    }


    public void setOnTabWebChangeListener(OnTabWebReplaceListener webChangeListener) {
        this.onTabWebReplaceListener = webChangeListener;
    }

    /**
     * Forwards the resume and destroy events of fragments to fragmentLifeListener; it is
     * registered in start and unregistered in stop.
     */
    FragmentManager.FragmentLifecycleCallbacks lifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {


        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentResumed(fm, f);
            if (fragmentLifeListener != null) {
                fragmentLifeListener.onFragmentResumed(f);
            }
        }

        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentDestroyed(fm, f);
            if (fragmentLifeListener != null) {
                fragmentLifeListener.onFragmentDestroyed(f);
            }
        }
    };

    public void setFragmentLifeListener(OnTabWebFragmentLifeListener listener) {
        this.fragmentLifeListener = listener;
    }

    public interface OnTabWebFragmentLifeListener {
        void onFragmentResumed(Fragment f);

        void onFragmentDestroyed(Fragment f);

    }

    public interface OnTabWebReplaceListener {
        void onTabWebReplace(Fragment frame);
    }
}

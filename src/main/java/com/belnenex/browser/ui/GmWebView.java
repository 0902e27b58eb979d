package com.belnenex.browser.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;

/**
 * The web view of a tab (user scripts run in it through its clients). Besides a plain WebView it
 * reports scrolling and the end of a touch to a listener, can jump to the page bottom, and
 * replaces the text-selection menu by "复制" (copy), "搜索" (search) and "翻译" (translate), which
 * hand the selected text to an ActionSelectListener.
 */
public class GmWebView extends WebView {

    /** Titles of the text-selection menu, in menu order. */
    private static final String[] SELECT_ACTIONS = {"复制", "搜索", "翻译"};

    public interface MyWebViewOnScrollChangeListener {
        void onScrollChanged(WebView webView, int l, int t, int oldl, int oldt);

        /** The finger left the page (up or cancel). */
        void onTouchFinish();
    }

    public interface ActionSelectListener {
        /**
         * @param title      the chosen menu entry, one of SELECT_ACTIONS
         * @param selectText the text selected in the page
         */
        void onClick(String title, String selectText);
    }

    private MyWebViewOnScrollChangeListener scrollChangeListener;
    private ActionSelectListener actionSelectListener;

    public GmWebView(Context context) {
        super(context);
    }

    public void setMyOnScrollChangeListener(MyWebViewOnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    public void setActionSelectListener(ActionSelectListener listener) {
        this.actionSelectListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollChangeListener != null) {
            scrollChangeListener.onTouchFinish();
        }
        return result;
    }

    /**
     * Scrolls to the end of the page.
     */
    public void goToBottom() {
        int bottom = computeVerticalScrollRange() - getHeight();
        scrollTo(getScrollX(), Math.max(0, bottom));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(wrapSelectCallback(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return super.startActionMode(wrapSelectCallback(callback), type);
    }

    private ActionMode.Callback wrapSelectCallback(ActionMode.Callback callback) {
        if (actionSelectListener == null || callback == null) {
            return callback;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new SelectCallback2(callback);
        }
        return new SelectCallback(callback);
    }

    /**
     * Reads the page's selected text and passes it with the entry title to the listener.
     */
    void onSelectAction(final String title) {
        evaluateJavascript("(function(){return window.getSelection().toString();})()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        dispatchSelectAction(title, decodeJsString(value));
                    }
                });
    }

    void dispatchSelectAction(String title, String selectText) {
        if (actionSelectListener != null && selectText != null && selectText.length() > 0) {
            actionSelectListener.onClick(title, selectText);
        }
    }

    /**
     * evaluateJavascript hands back a JSON value: a quoted string, or null.
     */
    static String decodeJsString(String value) {
        if (value == null || "null".equals(value)) {
            return "";
        }
        try {
            return new JSONArray("[" + value + "]").getString(0);
        } catch (Exception e) {
            return value;
        }
    }

    private class SelectCallback implements ActionMode.Callback {
        final ActionMode.Callback origin;

        SelectCallback(ActionMode.Callback origin) {
            this.origin = origin;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            origin.onCreateActionMode(mode, menu);
            menu.clear();
            for (int i = 0; i < SELECT_ACTIONS.length; i++) {
                menu.add(Menu.NONE, i + 1, i, SELECT_ACTIONS[i]);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            onSelectAction(String.valueOf(item.getTitle()));
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            origin.onDestroyActionMode(mode);
        }
    }

    /**
     * From Android 6 the menu floats over the selection; the web view's own callback knows where.
     */
    private class SelectCallback2 extends ActionMode.Callback2 {
        final SelectCallback base;
        final ActionMode.Callback origin;

        SelectCallback2(ActionMode.Callback origin) {
            this.origin = origin;
            this.base = new SelectCallback(origin);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return base.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return base.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return base.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            base.onDestroyActionMode(mode);
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            if (origin instanceof ActionMode.Callback2) {
                ((ActionMode.Callback2) origin).onGetContentRect(mode, view, outRect);
            } else {
                super.onGetContentRect(mode, view, outRect);
            }
        }
    }
}

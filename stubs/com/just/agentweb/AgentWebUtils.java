// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.ViewParent;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.net.URISyntaxException;
import java.util.List;

public final class AgentWebUtils {

    private AgentWebUtils() {
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The intent that opens url outside the WebView (intent:// urls parsed, only browsable activities), or null. */
    static Intent toIntent(String url) {
        try {
            Intent intent;
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * The app that would open url: {package name, app name}, or null when no app on the device
     * opens it.
     */
    public static String[] queryActivies(Context context, String url) {
        Intent intent = toIntent(url);
        if (intent == null) return null;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.isEmpty()) return null;
        ResolveInfo info = list.get(0);
        return new String[]{info.activityInfo.packageName, String.valueOf(info.loadLabel(pm))};
    }

    /** The UI controller of the AgentWeb that holds webView, or null. */
    public static AbsAgentWebUIController getAgentWebUIControllerByWebView(WebView webView) {
        ViewParent parent = webView == null ? null : webView.getParent();
        while (parent != null) {
            if (parent instanceof WebParentLayout) {
                return ((WebParentLayout) parent).mController;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Clears the WebView data that the flags name: form data, cookies, page cache (with the
     * pages' stored data). Each tab's back list belongs to its own WebView, and the browsing
     * history is the project's own store, so clearHistory asks nothing of the WebView here.
     */
    public static void clearWebViewAllCache(Activity activity, boolean clearForm, boolean clearCookie,
                                            boolean clearPageCache, boolean clearHistory) {
        WebView webView = new WebView(activity);
        try {
            if (clearForm) {
                webView.clearFormData();
                WebViewDatabase.getInstance(activity).clearFormData();
            }
            if (clearCookie) {
                AgentWebConfig.removeAllCookies();
            }
            if (clearPageCache) {
                // The cache is shared by all WebViews of the app.
                webView.clearCache(true);
                WebStorage.getInstance().deleteAllData();
            }
        } finally {
            webView.destroy();
        }
    }
}

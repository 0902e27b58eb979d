package com.belnenex.browser.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.Random;

/**
 * Small app-wide helpers: clipboard, url parts, app links, sharing.
 */
public class Utils {

    /** Icon colours for web entries that have no icon. */
    private static final String[] COLORS = {
            "#F06292", "#BA68C8", "#7986CB", "#4FC3F7", "#4DB6AC",
            "#81C784", "#FFB74D", "#FF8A65", "#A1887F", "#90A4AE"
    };
    private static final Random RANDOM = new Random();

    /** Copies the text to the clipboard, as ClipboardHelper does, so it is not offered back as new. */
    public static void copy(Context context, String text) {
        ClipboardHelper.copy(context, text == null ? "" : text);
    }

    /**
     * The host of the url ("" when it has none or cannot be parsed); a url without a scheme is
     * read as http.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String u = url.trim();
        if (!u.contains("://")) u = "http://" + u;
        try {
            String host = Uri.parse(u).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The url decoded; when another http(s) url is embedded after the start (a player or proxy
     * url carrying the media url), that last embedded url.
     */
    public static String getRealUrl(String url) {
        String videoUrl = url;
        try {
            videoUrl = URLDecoder.decode(url, "utf-8");
            int http = videoUrl.lastIndexOf("http://");
            int https = videoUrl.lastIndexOf("https://");
            if (http > 0) {
                videoUrl = videoUrl.substring(http);
            } else if (https > 0) {
                videoUrl = videoUrl.substring(https);
            }
        } catch (Exception e) {
            return url;
        }
        return videoUrl;
    }

    /** Whether an app with this package name is installed. */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the text (an app link / deep link) with the app that handles it. */
    public static boolean launchAppLink(Context context, String link) {
        if (TextUtils.isEmpty(link)) return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** Shares the image file together with the text through the system chooser. */
    public static void shareImageAndText(Activity activity, String imagePath, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, "分享"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** A colour "#RRGGBB" for an entry without an icon. */
    public static String generateColor() {
        return COLORS[RANDOM.nextInt(COLORS.length)];
    }
}

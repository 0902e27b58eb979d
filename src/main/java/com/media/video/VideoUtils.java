package com.media.video;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Url rules for video sniffing and the url lists (blacklist, download blacklist, optimal lines).
 * The media type of a url is read from the extension of its path; no request is made.
 */
public class VideoUtils {

    /** Path extensions and the media type they stand for. */
    private static final String[][] TYPES = {
            {"m3u8", "application/vnd.apple.mpegurl"},
            {"mp4", "video/mp4"},
            {"m4v", "video/mp4"},
            {"flv", "video/x-flv"},
            {"webm", "video/webm"},
            {"mkv", "video/x-matroska"},
            {"mov", "video/quicktime"},
            {"ts", "video/mp2t"},
            {"3gp", "video/3gpp"},
            {"avi", "video/x-msvideo"},
            {"wmv", "video/x-ms-wmv"},
            {"rm", "application/vnd.rn-realmedia"},
            {"rmvb", "application/vnd.rn-realmedia-vbr"},
    };

    /** Types the SD player (GSYVideoPlayer) plays. */
    private static final String[] SD_PLAYER_TYPES = {
            "application/vnd.apple.mpegurl", "application/x-mpegurl", "audio/mpegurl",
            "video/mp4", "video/x-flv", "video/webm", "video/x-matroska", "video/quicktime",
            "video/mp2t", "video/3gpp",
    };

    /**
     * The media type of the url by its path's extension (query and fragment ignored), or null
     * when the extension is not a media one.
     */
    public static String getContentType(String url) {
        if (TextUtils.isEmpty(url)) return null;
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) return null;
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String[] type : TYPES) {
            if (type[0].equals(ext)) return type[1];
        }
        return null;
    }

    /** Whether the SD player plays this media type. */
    public static boolean isSdPlayerSupport(String contentType) {
        if (TextUtils.isEmpty(contentType)) return false;
        String type = contentType.toLowerCase(Locale.US);
        for (String t : SD_PLAYER_TYPES) {
            if (type.startsWith(t)) return true;
        }
        return false;
    }

    /** Whether a requested url is a video the SD player can play. */
    public static boolean checkVideoUrl(String url) {
        return isSdPlayerSupport(getContentType(url));
    }

    /**
     * Whether url matches rule. A rule with '*' is a wildcard pattern for the whole url ('*' is
     * any run of characters, case ignored); a rule without '*' matches a url that contains it.
     */
    public static boolean matchUrl(String rule, String url) {
        if (TextUtils.isEmpty(rule) || url == null) return false;
        if (!rule.contains("*")) return url.contains(rule);
        StringBuilder regex = new StringBuilder();
        int start = 0;
        int star;
        while ((star = rule.indexOf('*', start)) >= 0) {
            if (star > start) regex.append(Pattern.quote(rule.substring(start, star)));
            regex.append(".*");
            start = star + 1;
        }
        if (start < rule.length()) regex.append(Pattern.quote(rule.substring(start)));
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(url).matches();
    }
}

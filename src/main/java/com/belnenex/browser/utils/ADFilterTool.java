/*
 * Decides whether a URL is an ad by testing it against patterns read once from the adBlockUrl
 * string array resource and cached in a static field. hasAd tries the patterns in order and stops
 * at the first hit. match first does a plain prefix test on the URL with its scheme removed, then
 * a wildcard scan that keeps a single backtrack point.
 */
package com.belnenex.browser.utils;

import android.content.Context;
import android.util.Log;

import com.belnenex.browser.R;

public class ADFilterTool {

    private static String[] adUrls;

    /**
     * Wildcard match of a url against a pattern such as a*b or ab*,
     * where '*' matches any run of characters and '?' matches a single character.
     */
    public static boolean match(String p, String q) {
        if (p == null || q == null) {
            return false;
        }
        String stripped = q.replace("https://", "").replace("http://", "");
        if (stripped.startsWith(p)) {
            Log.i("NoAdClient", "match: " + q);
            return true;
        }
        q = stripped;
        int i = 0;
        int j = 0;
        int back_i = 0;
        int back_j = 0;
        boolean startMatch = false;
        boolean ans = false;
        // Trace "ad*.js" on "ad.x.com/a.js": "ad" matches and '*' starts a scan. Each '.' found
        // sets a backtrack point, and a failed 'j' rewinds to it. At the '.' at index 10, ".js"
        // uses up the rest, so both indexes end at their lengths.
        while (i < q.length()) {
            if (p.length() <= j) {
                if (back_i != 0) {
                    i = back_i;
                    j = back_j;
                    back_i = 0;
                    back_j = 0;
                    startMatch = true;
                    continue;
                }
                break;
            } else {
                char temp = p.charAt(j);
                if (temp == '*') {
                    if (j == p.length() - 1) {
                        ans = true;
                        break;
                    }
                    startMatch = true;
                    j++;
                    continue;
                }
                if (startMatch) {
                    if (q.charAt(i) == temp) {
                        startMatch = false;
                        // back_i is i + 1, so it is never 0 while a backtrack point exists, and 0
                        // serves as the no-point marker.
                        back_i = i + 1;
                        back_j = j;
                        j++;
                    }
                } else {
                    if (temp != '?') {
                        if (temp != q.charAt(i)) {
                            ans = false;
                            if (back_i != 0) {
                                i = back_i;
                                j = back_j;
                                back_i = 0;
                                back_j = 0;
                                startMatch = true;
                                continue;
                            }
                            break;
                        }
                    }
                    j++;
                }
                i++;
            }
        }
        // Without a trailing '*', success needs the pattern and the URL to run out together.
        if (i == q.length() && j == p.length()) {
            ans = true;
        }
        return ans;
    }


    public static boolean hasAd(Context context, String url) {
        if (adUrls == null) {
            // Loaded on the first call only; later calls reuse the array whatever context they
            // pass.
            adUrls = context.getResources().getStringArray(R.array.adBlockUrl);
        }
        for (String temp :
                adUrls) {
            if (match(temp, url)) {
                return true;
            }
        }
        return false;
    }

}

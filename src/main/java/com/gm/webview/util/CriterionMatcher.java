/*
 * Decides whether a URL fits a criterion string. A criterion wrapped in slashes is used as a
 * case-insensitive regular expression that may match anywhere in the URL. Any other criterion is a
 * case-insensitive glob that must cover the whole URL: * matches any run of characters, and a
 * backslash makes the next character literal.
 */
package com.gm.webview.util;

import android.text.TextUtils;

public class CriterionMatcher {

    public static boolean test(String criterion, String url) {
        // An empty criterion is checked before the URL, so it matches any URL, even an empty one.
        if (TextUtils.isEmpty(criterion)) {
            return true;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        url = url.toLowerCase();

        if (isRegExp(criterion)) {
            // /abc/ becomes (?i).*abc.*, so the test passes for any URL that contains abc in any
            // case. The slashes are stripped rather than read as flags.
            return url.matches("(?i).*" + convertJsRegExp(criterion) + ".*");
        }

        criterion = criterion.toLowerCase();

        return testGlob(criterion, url);
    }


    private static boolean testGlob(String patt, String str) {
        return testGlob(patt, 0, str, 0);
    }

    // recursive glob matcher starting at the given pattern and string positions
    private static boolean testGlob(String patt, int pstart, String str, int sstart) {
        int plen = patt.length();
        int slen = str.length();

        int p = pstart;
        int s = sstart;

        while (true) {
            if (p == plen) {
                return s == slen;
            }

            char pc = patt.charAt(p);

            // wildcard: a trailing * matches the rest
            if (pc == '*') {
                // A trailing * accepts the rest of the string. Otherwise the rest of the pattern
                // is tried at each later position, including the end. For a*c against abbc, the
                // tries fail at b and b, then succeed at the final c.
                int np = p + 1;
                if (np >= plen) {
                    return true;
                }

                while (true) {
                    // this is a recursion to try to find a match
                    if (testGlob(patt, np, str, s)) {
                        return true;
                    }
                    if (s == slen) {
                        return false;
                    }

                    s++;
                }
            }

            if (s == slen) {
                return false;
            }

            // escape char
            if (pc == '\\') {
                // A trailing backslash has no character to escape, so the match fails.
                p++;
                if (p >= plen) {
                    return false;
                }
                pc = patt.charAt(p);
            }

            char sc = str.charAt(s);

            if (pc != sc) {
                return false;
            }

            p++;
            s++;
        }
    }

    private static String convertJsRegExp(String criterionExp) {
        return criterionExp.substring(1, criterionExp.length() - 1);
    }

    private static boolean isRegExp(String str) {
        // At least two characters are needed, so a lone / is treated as a glob. // gives an empty
        // expression, which matches every non-empty URL.
        return str.length() >= 2 && str.startsWith("/") && str.endsWith("/");
    }

    private CriterionMatcher() {
    }
}

package com.belnenex.browser.browser;

/**
 * Asked for every url a tab loads or requests; returning true blocks it.
 *
 * tag is the fragment tag of the asking tab, navigate is true for a navigation (override url
 * loading) and false for a sub-resource request.
 */
public interface InterceptUrlListener {
    boolean interceptUrl(String tag, String url, boolean navigate);
}

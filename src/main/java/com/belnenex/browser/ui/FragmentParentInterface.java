package com.belnenex.browser.ui;

import android.support.v4.app.Fragment;

/**
 * Implemented by a host activity that names its child fragments, so a fragment can ask for the
 * tag under which its host knows it.
 */
public interface FragmentParentInterface {
    String getFragmentTag(Fragment fragment);
}

package com.belnenex.video;

import android.view.View;

/**
 * video player view control
 */

public interface OnClickVideoControl {
    /**
     * Called with the player control view that was clicked.
     */
    void onClick(View v);
}

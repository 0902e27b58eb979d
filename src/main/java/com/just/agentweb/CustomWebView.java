/*
 * A WebView that calls the matching WebView constructor and then switches itself to a software
 * rendering layer, whichever of its three constructors is used.
 */
package com.just.agentweb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}

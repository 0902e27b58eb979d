// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.Manifest;

public final class AgentWebPermissions {

    public static final String[] STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AgentWebPermissions() {
    }
}

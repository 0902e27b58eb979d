// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import java.io.Serializable;

/** What ActionActivity is started for: here, asking for permissions. */
public class Action implements Serializable {

    private final String[] mPermissions;

    private Action(String[] permissions) {
        this.mPermissions = permissions;
    }

    public static Action createPermissionsAction(String[] permissions) {
        return new Action(permissions);
    }

    String[] getPermissions() {
        return mPermissions;
    }
}

// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

/** Asked before a permission is requested for a page; true means the request is handled (stopped). */
public interface PermissionInterceptor {

    boolean intercept(String url, String[] permissions, String action);
}

// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb.download;

/** Listener type of AgentWeb's download module; the project only passes it along (no members are called). */
public interface DownloadListener {
}

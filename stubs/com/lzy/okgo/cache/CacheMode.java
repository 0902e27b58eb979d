// Stand-in for OkGo (com.lzy.okgo): small working replacement on OkHttp 3.12, only the members this project calls.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Always ask the network, never store the answer. */
    NO_CACHE
}

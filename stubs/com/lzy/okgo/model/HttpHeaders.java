// Stand-in for OkGo (com.lzy.okgo): small working replacement on OkHttp 3.12, only the members this project calls.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Request headers, in the order they were put. */
public class HttpHeaders {

    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public Map<String, String> getHeaders() {
        return headers;
    }
}

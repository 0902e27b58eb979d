/*
 * A DataRequest for HTTP that adds a method name and can render its parameters as a GET query
 * string. Its Builder reuses the base builder's setters and adds method and cache options.
 */
package com.zenretec.listhelper.data;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public class HttpDataRequest extends DataRequest {

    /**
     * This is the default for instances made directly; the Builder replaces it with its own
     * default of GET.
     */
    protected String httpMethod = "POST";

    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * Returns null for a null or empty uri, and returns the uri unchanged when there are no
     * parameters. Example: uri /a with q mapped to "a b" gives /a?q=a%20b.
     */
    public String buildGetMethodUrl() {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (params == null || params.size() == 0) {
            return uri;
        }
        StringBuilder result = new StringBuilder();
        // A uri without a query gets '?' appended; one with a query gets '&' unless it already ends in '?' or '&'.
        if (uri.indexOf('?') < 0) {
            result.append(uri);
            result.append("?");
        } else if (!uri.endsWith("?") && !uri.endsWith("&")) {
            result.append(uri);
            result.append("&");
        } else {
            if (uri.endsWith("/")) {
                result.append(uri.substring(0, uri.length() - 1));
                result.append("?");
            } else {
                result.append(uri);
            }
        }
        String spilt = "";//第一个不加分隔符
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey().toString();
            // Values are percent-encoded and null values become empty, but keys are appended as
            // given. Pairs follow HashMap iteration order, not insertion order.
            String val = entry.getValue() == null ? "" : Uri.encode(entry.getValue());
            result.append(spilt);
            result.append(key);
            result.append("=");
            result.append(val);
            if (spilt == "") {
                spilt = "&";
            }
        }
        return result.toString();
    }

    /**
     * The defaults differ from the plain request: cacheable and GET.
     */
    public static class Builder extends DataRequest.Builder<Builder> {

        protected boolean cacheAble = true;
        protected String httpMethod = "GET";

        public Builder setHttpMethod(String httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public Builder setCacheAble(boolean cacheAble) {
            this.cacheAble = cacheAble;
            return this;
        }

        @Override
        public DataRequest create() {
            HttpDataRequest dataRequest = new HttpDataRequest();
            dataRequest.tag = tag;
            dataRequest.isRefresh = isRefresh;
            dataRequest.cacheAble = cacheAble;
            dataRequest.uri = uri;
            dataRequest.params = params;
            dataRequest.httpMethod = httpMethod;
            dataRequest.extras = extras;

            return dataRequest;
        }


    }

}

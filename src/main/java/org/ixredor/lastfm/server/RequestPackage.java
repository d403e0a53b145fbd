/*
 * Holds the target URL, HTTP method and query parameters of one call. Callers chain setParam to
 * fill it, and RestRequest reads it, appending getEncodedParams after a "?" to the URL.
 */
package org.ixredor.lastfm.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The url, method and parameters of one request to the web service.
 */
public class RequestPackage {

    private String url;
    private String method;
    /**
     * A LinkedHashMap keeps parameters in the order they were first set, so the query string comes
     * out in a stable order. Setting the same name again replaces its value but keeps its place.
     */
    private Map<String, String> params = new LinkedHashMap<>();

    public RequestPackage(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public RequestPackage setParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * The parameters URL-encoded as a query string, e.g. "album=First+Light&artist=A".
     */
    public String getEncodedParams() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // URLEncoder escapes "&" and "=" and turns spaces into "+", so a value such as "A&B"
            // becomes "A%26B" and cannot split into a second parameter.
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return builder.toString();
    }
}

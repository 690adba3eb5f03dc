// Stand-in for xUtils 2's RequestParams: request headers and UTF-8 encoded query and form body parameters.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final StringBuilder query = new StringBuilder();
    private final StringBuilder body = new StringBuilder();

    /** Sets a request header, replacing an earlier value of the same name. */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Adds name=value (both URL-encoded as UTF-8) to the query string; a null value is sent as "". */
    public void addQueryStringParameter(String name, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(encode(name)).append('=').append(encode(value));
    }

    /** Adds name=value (both URL-encoded as UTF-8) to the form body sent with POST. */
    public void addBodyParameter(String name, String value) {
        body.append(body.length() > 0 ? "&" : "").append(encode(name)).append('=').append(encode(value));
    }

    /** The form body built by addBodyParameter, "" when there is none. */
    public String getBody() {
        return body.toString();
    }

    /** The headers set with setHeader, in order. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Returns url with the query parameters appended after '?' or '&'. */
    public String appendQueryTo(String url) {
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? '&' : '?') + query;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}

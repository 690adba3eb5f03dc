// Stand-in for xUtils 2's HttpRedirectHandler: decides what to do with a 301/302 response.
package com.lidroid.xutils.http.callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Called on the worker thread for a 301/302 response. Return the request to execute next,
 * or null to stop the request without any callback.
 */
public interface HttpRedirectHandler {

    HttpRequestBase getDirectRequest(HttpResponse response);
}

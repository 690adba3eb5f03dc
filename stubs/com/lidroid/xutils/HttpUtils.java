// Stand-in for xUtils 2's HttpUtils: sends each request with Apache HttpClient on a worker thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.HttpRedirectHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Each send() runs on a new daemon thread with its own Apache HttpClient (no automatic
 * redirects, no cookie store: only the RequestParams headers are sent). Callbacks are posted
 * to the main looper. Only http:// is supported: android-all ships older copies of
 * org.apache.http.conn.ssl classes that break HttpClient 4.5's SSL setup under Robolectric.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;
    private static final int MAX_REDIRECTS = 10;

    private HttpRedirectHandler redirectHandler;

    public HttpUtils() {
    }

    public void configHttpRedirectHandler(HttpRedirectHandler handler) {
        this.redirectHandler = handler;
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<T> callBack) {
        final HttpRedirectHandler handler = redirectHandler;
        // A new thread per request, where xUtils 2 runs requests on a shared thread pool.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                execute(method, url, params, handler, callBack);
            }
        }, "xutils-http");
        worker.setDaemon(true);
        worker.start();
    }

    private static <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
            HttpRedirectHandler handler, RequestCallBack<T> callBack) {
        // Only the http scheme is registered, so an https URL fails with an IOException that
        // reaches onFailure, unlike xUtils 2, which supports https.
        CloseableHttpClient client = HttpClientBuilder.create()
                .disableRedirectHandling()
                .disableCookieManagement()
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                .build()))
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS).build())
                .build();
        try {
            // Every GET goes to the network, whereas xUtils 2 by default can answer a repeated GET
            // from its in-memory response cache.
            HttpRequestBase request = newRequest(method,
                    params == null ? url : params.appendQueryTo(url), params);
            for (int redirects = 0; ; redirects++) {
                CloseableHttpResponse response = client.execute(request);
                try {
                    int status = response.getStatusLine().getStatusCode();
                    String reason = response.getStatusLine().getReasonPhrase();
                    if (status == 301 || status == 302) {
                        if (redirects >= MAX_REDIRECTS) {
                            postFailure(callBack, new HttpException(status, reason), "too many redirects");
                            return;
                        }
                        if (handler != null) {
                            request = handler.getDirectRequest(response);
                            if (request == null) {
                                return;
                            }
                        } else {
                            Header location = response.getFirstHeader("Location");
                            if (location == null) {
                                postFailure(callBack, new HttpException(status, reason), reason);
                                return;
                            }
                            String next = request.getURI().resolve(location.getValue()).toString();
                            request = newRequest(HttpRequest.HttpMethod.GET, next, params);
                        }
                        continue;
                    }
                    if (status >= 200 && status < 300) {
                        HttpEntity entity = response.getEntity();
                        String body = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
                        postSuccess(callBack, body);
                    } else {
                        postFailure(callBack, new HttpException(status, reason), reason);
                    }
                    return;
                } finally {
                    response.close();
                }
            }
        } catch (IOException e) {
            postFailure(callBack, new HttpException(e), e.getMessage());
        } catch (IllegalArgumentException e) {
            // malformed URL
            postFailure(callBack, new HttpException(e), e.getMessage());
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // nothing useful to do
            }
        }
    }

    private static HttpRequestBase newRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
        HttpRequestBase request = method == HttpRequest.HttpMethod.POST ? new HttpPost(url) : new HttpGet(url);
        if (params != null) {
            for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
            if (request instanceof HttpPost && params.getBody().length() > 0) {
                ((HttpPost) request).setEntity(new StringEntity(params.getBody(), ContentType.APPLICATION_FORM_URLENCODED));
            }
        }
        return request;
    }

    @SuppressWarnings("unchecked")
    private static <T> void postSuccess(final RequestCallBack<T> callBack, String body) {
        // The body is always passed as a String whatever T is, and ResponseInfo carries nothing
        // else, whereas xUtils 2's ResponseInfo also holds the status code and headers.
        final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static void postFailure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}

/*
 * Keeps the app's own pages inside the WebView and hands every other link to the system through an
 * ACTION_VIEW intent.
 */
package com.galdaro.gxdj.modol.pojo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdaro.gxdj.modol.constans.LinkInfo;

/**
 * 让本程序和服务器的网页在本程序内显示，其它网页用系统浏览器打开，调用不到 JS 接口
 */
public class MyWebViewClient extends WebViewClient {

    public MyWebViewClient(Context context) {
    }

    /** 本地页面和服务器的页面 */
    public static boolean isOwnPage(String url) {
        // A page counts as own when its scheme is file, its host is literally app.server_address,
        // or its authority equals LinkInfo.Host.
        Uri uri = Uri.parse(url);
        return "file".equals(uri.getScheme()) || "app.server_address".equals(uri.getHost())
                || LinkInfo.Host.equals(uri.getEncodedAuthority());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isOwnPage(url)) {
            view.loadUrl(url);
        } else {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // Returning true after either branch tells the WebView the load has been handled here.
        return true;
    }
}

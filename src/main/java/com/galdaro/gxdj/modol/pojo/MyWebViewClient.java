package com.galdaro.gxdj.modol.pojo;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 让网页在本程序内显示
 */
public class MyWebViewClient extends WebViewClient {

    public MyWebViewClient(Context context) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}

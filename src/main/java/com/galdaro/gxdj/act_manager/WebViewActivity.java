/*
 * Shows a web page with JavaScript on and, when an mp3Url extra is given, plays that audio
 * alongside it. The url extra is loaded as is when it has a scheme and otherwise from the app's
 * assets; link clicks go to MyWebViewClient and further setup to staticutils.setWebView. The
 * MediaPlayer is prepared asynchronously, started in its prepared callback and released in
 * onDestroy.
 */
package com.galdaro.gxdj.act_manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galdaro.gxdj.R;
import com.galdaro.gxdj.modol.pojo.MyWebViewClient;
import com.galdaro.gxdj.utils.staticutils;

/**
 * 网页页面, 可同时播放音频
 */
public class WebViewActivity extends Activity {
    /**
     * Only created when an mp3Url is supplied; otherwise null, which onDestroy checks.
     */
    private MediaPlayer mPlayer;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        findViewById(R.id.id_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        WebView webView = (WebView) findViewById(R.id.id_WebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient(this));
        staticutils.setWebView(this, webView);
        String url = intent.getStringExtra("url");
        // 没有协议的是本地页面
        webView.loadUrl(url.contains("://") ? url : "file:///android_asset/" + url);

        String mp3Url = intent.getStringExtra("mp3Url");
        if (!TextUtils.isEmpty(mp3Url)) {
            final TextView music = (TextView) findViewById(R.id.id_music);
            // A missing name or author extra appears as the text null in the label, since string
            // concatenation turns null into null.
            final String info = intent.getStringExtra("musicName") + " - " + intent.getStringExtra("musicAuthor");
            music.setText(info);
            music.setVisibility(View.VISIBLE);
            mPlayer = new MediaPlayer();
            // Playback and the duration label wait for this callback, because prepareAsync returns
            // before the source is ready.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // getDuration is in milliseconds and staticutils.intToStr formats it for the
                    // label.
                    music.setText(info + " " + staticutils.intToStr(mp.getDuration()));
                }
            });
            try {
                mPlayer.setDataSource(mp3Url);
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            // Release frees the player's resources; nulling the field keeps a released instance
            // from being used again.
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}

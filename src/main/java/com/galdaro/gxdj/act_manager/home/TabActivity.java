/*
 * Shows a branch-detail screen: a header with a photo, name, creation time and points, a row of
 * six tab labels, and a WebView that loads one of six bundled HTML pages. The deptNums extra from
 * the launching Intent is appended as a query parameter to every page URL in initViews, so
 * onCreate must read it before calling initViews. Three script bridges are registered on the
 * WebView: "myFunction" lets the page push header text, "ViewParams" reports the header height in
 * pixels, and "app" exposes AppJsInterface. Tapping a tab resets all labels, highlights the tapped
 * one and loads its page, and onResume reloads whatever page is current.
 */
package com.galdaro.gxdj.act_manager.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdaro.gxdj.R;
import com.galdaro.gxdj.modol.pojo.MyWebViewClient;
import com.galdaro.gxdj.utils.AppJsInterface;
import com.galdaro.gxdj.utils.L;
import com.galdaro.gxdj.utils.staticutils;

public class TabActivity extends Activity {
    private TextView mTab1, mTab2, mTab3, mTab4 , mTab5 , mTab6;
    private WebView mWebView;

    private ImageView mPhoto;
    private TextView mName, mTime, mJF;

    private String deptNums;
    /**
     * Bundled pages in tab order, so entry i is what the (i+1)th tab label loads; initViews
     * appends the deptNums query to each entry in place.
     */
    private String[] mPageUrls = {
            "file:///android_asset/dj_wdzb_intro.html",
            "file:///android_asset/dj_wdzb_members.html",
            "file:///android_asset/dj_wdzb_work.html",
            "file:///android_asset/dj_wdzb_dwgk.html",
            "file:///android_asset/dj_wdzb_signList.html",
            "file:///android_asset/dj_wdzb_jfList.html"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_tab_layout);

        // Read before initViews because that method builds the page URLs from it; a missing extra
        // gives null, which ends up as the text "null" in the query.
        deptNums = getIntent().getStringExtra("deptNums");

        initViews();


//返回点击
        findViewById(R.id.id_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.id_secher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //这是为了H5更好的显示
        mWebView.addJavascriptInterface(new Object()
        {
            //JS接口，必须加@JavascriptInterface
            @JavascriptInterface
            public int getTopHeight()
            {
                // Registered under "ViewParams" so page script can ask for the native header
                // height in device pixels; WebView exposes objects added after a load only from
                // the next (re)load, which onResume's reload provides.
                final float scale = getResources().getDisplayMetrics().density;
                // 190 dp is converted to pixels, +0.5 rounds and +1 adds one pixel; for example,
                // density 2.0 gives (int)(380 + 0.5 + 1) = 381.
                return (int) (190  * scale + 0.5f +1);
            }}, "ViewParams");
    }

    /***
     * 加载数据
     * */
    @SuppressLint("JavascriptInterface")
    @TargetApi(23)
    public void initViews() {

        //绑定头部信息
        mPhoto = (ImageView) findViewById(R.id.idzd_img);
        mTime = (TextView) findViewById(R.id.idzd_time);
        mName = (TextView) findViewById(R.id.idzd_name);
        mJF = (TextView) findViewById(R.id.idzd_jf);


        // 使用WebView加载显示url
        mWebView = (WebView) findViewById(R.id.WebView);

        WebSettings webSettings = mWebView.getSettings();
        // 可以和JS交互
        webSettings.setJavaScriptEnabled(true);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        webSettings.setLoadWithOverviewMode(true);

        staticutils.setWebView(TabActivity.this, mWebView);

        //设置头部的值
        mWebView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void setUIInfo(final String name, final String time, final String jf) {
                // Bridge methods run on a WebView background thread, and views may only be changed
                // on the main thread, so the updates are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        L.d("" + name + "========" + time + "  jf" + jf);
                        mName.setText(name);
                        mTime.setText("创建时间: " + time);
                        mJF.setText("支部当前积分： " + jf);
                    }
                });

            }
        }, "myFunction");


        // 标题栏菜单  选择
        mTab1 = (TextView) findViewById(R.id.tab1);
        mTab2 = (TextView) findViewById(R.id.tab2);
        mTab3 = (TextView) findViewById(R.id.tab3);
        mTab4 = (TextView) findViewById(R.id.tab4);
        mTab5 = (TextView) findViewById(R.id.tab5);
        mTab6 = (TextView) findViewById(R.id.tab6);

        // 设置标签点击监听
        mTab1.setOnClickListener(new MyOnClickListener(0));
        mTab2.setOnClickListener(new MyOnClickListener(1));
        mTab3.setOnClickListener(new MyOnClickListener(2));
        mTab4.setOnClickListener(new MyOnClickListener(3));
        mTab5.setOnClickListener(new MyOnClickListener(4));
        mTab6.setOnClickListener(new MyOnClickListener(5));

        setTextView();
        // After the reset, the first tab gets the same colour and 15sp size that the tab listener
        // applies, matching the first page loaded below.
        mTab1.setTextColor(0xffe14c26);   // 默认选中第一个
        mTab1.setTextSize(15f);
        // 让网页在本程序内显示
        mWebView.setWebViewClient(new MyWebViewClient(this));
        //1-给URL添加值
        for (int i = 0; i < mPageUrls.length; i++) {
            mPageUrls[i] += "?deptNums=" + deptNums;
        }
        // 加载显示url
        mWebView.loadUrl(mPageUrls[0]);
        mWebView.addJavascriptInterface(new AppJsInterface(TabActivity.this), "app");
    }


    //页面再次显示的时候刷新页面
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first page is loaded and then reloaded; later it
        // refreshes whichever tab page is current, since tab taps change the loaded URL.
        mWebView.reload();
    }

    /**
     * 重置textview的文字颜色
     */
    private void setTextView() {
        mTab1.setTextColor(0xff000000);
        mTab2.setTextColor(0xff000000);
        mTab3.setTextColor(0xff000000);
        mTab4.setTextColor(0xff000000);
        mTab5.setTextColor(0xff000000);
        mTab6.setTextColor(0xff000000);

        mTab1.setTextSize(13f);
        mTab2.setTextSize(13f);
        mTab3.setTextSize(13f);
        mTab4.setTextSize(13f);
        mTab5.setTextSize(13f);
        mTab6.setTextSize(13f);
    }

    /**
     * 自定义标签的点击监听器
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Position in mPageUrls, fixed at construction to 0 through 5 by initViews.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Resets every label first, because doing it afterwards would undo the highlight
            // applied to the tapped label.
            setTextView();
            ((TextView) v).setTextColor(0xffe14c26);
            ((TextView) v).setTextSize(15f);
            mWebView.loadUrl(mPageUrls[index]);
        }
    }
}

/*
 * Runs a hybrid app shell in which one WebView shows bundled asset pages, and a five-tab bottom
 * bar, pull-to-refresh and an unread-message badge decide what it loads. Requests whose URL
 * contains ".nsf" are intercepted: placeholder tokens such as app.server_address are filled from
 * the AppVar application object, then the page is read from assets or fetched over the network and
 * cached through staticutils, with the cache as fallback. Two JavaScript bridges, "androidFeature"
 * and "photo", let pages share, pay, log out, check words, show progress and pick photos. A picked
 * or captured photo goes through onActivityResult to a crop step, and then to the page and, for
 * one path, to an upload. Background threads report to the UI through mHandler message codes 1 to
 * 3, and startup also checks for a newer app version to download and install.
 */
package com.galdaro.gxdj.act_manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdaro.gxdj.AppVar;
import com.galdaro.gxdj.R;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.MyWebViewClient;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;
import com.galdaro.gxdj.utils.BitmapUtils;
import com.galdaro.gxdj.utils.FileUploadUtils;
import com.galdaro.gxdj.utils.Http;
import com.galdaro.gxdj.utils.L;
import com.galdaro.gxdj.utils.PermissionUtils;
import com.galdaro.gxdj.utils.Sensitive.SensitivewordFilter;
import com.galdaro.gxdj.utils.SpUtils;
import com.galdaro.gxdj.utils.alipay.AliPayUtil;
import com.galdaro.gxdj.utils.staticutils;
import com.galdaro.gxdj.wxapi.Util;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the five tab containers share the single onClick below.
 * Most helpers depend on initView having run first, because it assigns mWebView, mMsgCount and
 * req.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Static so that the static payResultCallBack can reach it. Every tab, refresh and bridge call
     * drives this one WebView instance.
     */
    private static WebView mWebView;
    private SwipeRefreshLayout mSwipeLayout;
    private LinearLayout mTab;
    private ImageView mTabIv1, mTabIv2, mTabIv3, mTabIv4, mTabIv5;
    private TextView mTabTv1, mTabTv2, mTabTv3, mTabTv4, mTabTv5;
    private LinearLayout mTabLL1, mTabLL2, mTabLL3, mTabLL4, mTabLL5;
    /**
     * Time in milliseconds of the last Back press that showed the exit toast. It starts at 0, so
     * the first press always passes the 2000 ms test in onKeyDown and only shows the toast.
     */
    private long mkeyTime;
    /**
     * Created by the JS showDialog bridge and dismissed by hideDialog. A new showDialog call
     * replaces the reference, so hideDialog acts on whichever dialog was created last.
     */
    private ProgressDialog mDialog;
    /**
     * URI of the image that was picked or captured, set by request codes 1 to 4. Case 200 in
     * onActivityResult reads it again to upload the uncropped image.
     */
    private Uri mPhotoUri;
    private Context mContext;
    /**
     * Base64 text of the latest cropped bitmap, passed into the page through
     * javascript:setUserPhotoImage.
     */
    private String mBitmapBase64Str;
    /**
     * Unread-message badge. mHandler codes 2 and 3 hide or show it, and tapping it opens the
     * notices page.
     */
    private TextView mMsgCount;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView below, or the window feature cannot
        // be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // setStatusBarColor exists only from API 21. Any exception while colouring the bar is
            // printed and startup continues.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置状态栏的颜色，和你的app主题的颜色设置成一样即可
                window.setStatusBarColor(Color.parseColor("#4c4948"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned before initView, because the WebView client and the JS bridges built there use
        // mContext.
        mContext = this;
        setContentView(R.layout.activity_main);
        // initView must run before setSelectPage at the end of onCreate, which uses mWebView and
        // mMsgCount as well as the tab views from initLayoutTab.
        initView();
        initLayoutTab();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh gesture only posts message 1 after 1500 ms. mHandler then stops the
                // spinner and reloads the current page or asks it to refetch its data.
                mHandler.sendEmptyMessageDelayed(1, 1500);
            }
        });
        // 设置下拉进度的主题颜色
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light),
                getResources().getColor(android.R.color.holo_blue_light));
        // Asks the server for the newest version. On success the returned value is formatted into
        // the download URL and updateApp asks the user whether to install it. A failure is
        // ignored.
        AppVar.getVersionByServer(mContext, new OnHttpResult() {
            @Override
            public void onSuccessful(Object obj) {
                L.d("应用更新 ：  " + obj.toString());
                // LinkInfo.downLoadNewAppUrl takes two format arguments: the host with "/cpmg"
                // appended, and the value returned by the server.
                updateApp(String.format(LinkInfo.downLoadNewAppUrl, LinkInfo.Host + "/cpmg", obj.toString()));
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
        // 检测权限
        PermissionUtils.checkMyPermission(MainActivity.this);
        // 检测拨打电话的权限
        PermissionUtils.requestPermissions_CALL(this, 1);
        // Fetches the unread flag on a background thread. The badge changes later, when message 2
        // or 3 reaches mHandler.
        getMsg();
        mMsgCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the notices page directly. The query string passes a key, the sub-type
                // numbers and their labels to the page script.
                mWebView.loadUrl("file:///android_asset/dj_tzgg.html?key=43&subTypeNum=45,46,47&subTypeCN=区级通知,党委通知,支部通知");
            }
        });
        // Starts on the first tab. This loads dj_index.html again, after initView already loaded
        // it, and may start a user-info fetch.
        setSelectPage(1);
    }


    /**
     * 初始化 控件
     */
    @SuppressLint({"JavascriptInterface", "NewApi"})
    private void initView() {
        // The single PayReq that PrePayIdAsyncTask.onPostExecute fills in. It has to exist before
        // the wechatPay bridge can be called.
        req = new PayReq();
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mMsgCount = (TextView) findViewById(R.id.id_msgCount);
        // Passing false lets the WebView fetch images over the network instead of blocking them.
        mWebView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows https pages to load http resources. The same setting is applied again at the
            // end of initView.
            mWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        //设置可以支持缩放
        mWebView.getSettings().setSupportZoom(true);
        //设置出现缩放工具
        mWebView.getSettings().setBuiltInZoomControls(true);
        //扩大比例的缩放
        mWebView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Keeps the app's own pages in the WebView. Any other URL goes to an external app through
        // ACTION_VIEW, and returning true stops the WebView from loading it.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //本地和服务器的链接继续在当前browser中响应，其它链接用系统浏览器打开
                if (MyWebViewClient.isOwnPage(url)) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Called for every resource request, off the UI thread. Returning null lets the
                // WebView load the URL normally, while a WebResourceResponse replaces the content.
                final AppVar appVar = ((AppVar) (mContext.getApplicationContext()));
                // 数据清洗
                String tempUrl = url.replace("app.server_address", appVar.getServer().length() == 0 ? LinkInfo.Host : LinkInfo.Host + "/" + appVar.getServer())
                        .replace("app.ou", appVar.getOu())
                        .replace("app.mail", appVar.getMail());
                // Matching uses a lower-cased copy, while tempUrl keeps the original case for the
                // asset path or fetch.
                String url_lowerCase = tempUrl.toLowerCase();
                // For .jpg and .png URLs a fixed placeholder host is rewritten to Host + "/cpmg".
                // Both variables then hold the non-lowercased text, which is why the tests below
                // call toLowerCase again.
                if (tempUrl.contains(".jpg") || tempUrl.contains(".png")) {
                    url_lowerCase = tempUrl = tempUrl.replace("cpmg.server.example", LinkInfo.Host + "/cpmg");
                    L.d("url ==================" + url_lowerCase);
                }
                // res stays null unless one of the branches below builds a response. isSuccess
                // decides whether the cache fallback at the end runs.
                WebResourceResponse res = null;
                boolean isSuccess = false;
                String content = "";//from assets
                Map<String, String> map = null;
                // Only URLs containing ".nsf" are handled here. All other URLs go to the default
                // implementation with the original url.
                if (!url_lowerCase.toLowerCase().contains(".nsf")) {
                    res = super.shouldInterceptRequest(view, url);
                } else {
                    // ".nsf" URLs that also contain ".html" are served from the app's assets, with
                    // tempUrl used as the asset path.
                    if (url_lowerCase.toLowerCase().contains(".html")) {
                        //get local file.
                        try {
                            InputStream in = getResources().getAssets().open(tempUrl);
                            BufferedReader br = new BufferedReader(
                                    new InputStreamReader(in));
                            String line;
                            // Lines are joined without newline characters, so the page reaches the
                            // WebView as a single line.
                            while ((line = br.readLine()) != null) {
                                content += line;
                            }
                            br.close();
                            // Besides the server and ou tokens, page content also gets the user
                            // name and department name and number from AppVar.
                            content = content.replace("app.server_address", appVar.getServer().length() == 0 ? LinkInfo.Host : LinkInfo.Host + "/" + appVar.getServer())
                                    .replace("app.ou", appVar.getOu())
                                    .replace("app.userName", appVar.getUserName())
                                    .replace("app.deptName", appVar.getDeptName())
                                    .replace("app.deptNum", appVar.getDeptNum());
                            InputStream pageLocal = new ByteArrayInputStream(content.getBytes("UTF-8"));
                            res = new WebResourceResponse("text/html", "utf-8", pageLocal);
                            // Closing a ByteArrayInputStream has no effect, so the response can
                            // still read the page afterwards.
                            pageLocal.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Set even if opening the asset threw. The cache fallback is then skipped
                        // and res may remain null, which means a normal load.
                        isSuccess = true;
                    } else if (Http.checkNetwork(getApplicationContext())) {
                        // "&refresh=false" requests prefer the cache and return at once when
                        // cached content is non-empty. Empty or missing content falls through to a
                        // live fetch.
                        if (url_lowerCase.toLowerCase().contains("&refresh=false")) {
                            map = staticutils.getCache(tempUrl, mContext);
                            content = map.get("content");
                            if (!TextUtils.isEmpty(content)) {
                                try {
                                    InputStream pageAPI = new ByteArrayInputStream(content.getBytes("UTF-8"));
                                    res = new WebResourceResponse(map.get("mine"), "utf-8", pageAPI);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // Returns even when encoding failed, in which case res is null and
                                // the WebView loads the URL itself.
                                return res;
                            }
                        }
                        long startTime = System.currentTimeMillis();
                        if (tempUrl.contains("//") && tempUrl.contains("192.168.10.202")) {
                            tempUrl = tempUrl.replace("//", "/");
                            tempUrl = tempUrl.replace("192.168.10.202", "/192.168.10.202");
                        }
                        // Http.sendGet returns a map. This code reads "error" (null on success),
                        // "content" (the body) and "mine" (the MIME type).
                        map = Http.sendGet(tempUrl, mContext.getApplicationContext());
                        if (map.get("error") == null) {
                            try {
                                //替换内容中的这些标记
                                content = map.get("content").replace("app.server_address", appVar.getServer().length() == 0 ? LinkInfo.Host : LinkInfo.Host + "/" + appVar.getServer())
                                        .replace("app.ou", appVar.getOu())
                                        .replace("app.userName", appVar.getUserName())
                                        .replace("app.deptName", appVar.getDeptName())
                                        .replace("app.deptNum", appVar.getDeptNum());
                                // The body is re-encoded as UTF-8 and the response declares utf-8,
                                // whatever charset the server used.
                                InputStream onNet = new ByteArrayInputStream(content.getBytes("UTF-8"));
                                res = new WebResourceResponse(map.get("mine"), "utf-8", onNet);
                                onNet.close();
                                isSuccess = true;
                                long endTime = System.currentTimeMillis();
                                // Logs how long the fetch and rewrite took, in milliseconds, for
                                // the URL.
                                System.out.println("testNet   --   " + tempUrl + "的请求时间： " + (endTime - startTime));
                                //对值的转换
                                if (url_lowerCase.toLowerCase().contains("&refresh=true")) {
                                    // For "&refresh=true" URLs the response is also cached under
                                    // the key a later "&refresh=false" request will use. fromUrl
                                    // is the text after "param=" up to two characters before
                                    // "&db". For example, "...param=abc,2&db..." gives fromUrl
                                    // "abc" and a key containing "param=abc,0" with refresh=false.
                                    // The code expects both markers to be present, in that order.
                                    String fromUrl = tempUrl.substring(tempUrl.indexOf("param=") + 6, tempUrl.indexOf("&db") - 2);
                                    String requestUrl = tempUrl.replace("param=" + fromUrl + ",2", "param=" + fromUrl + ",0").replace("refresh=true", "refresh=false");
                                    staticutils.setCache(requestUrl, map.get("mine"), "utf-8", content, mContext);
                                }

                                // Every successful fetch is also cached under its own URL, which
                                // is what the offline fallback reads.
                                staticutils.setCache(tempUrl, map.get("mine"), "utf-8", content, mContext);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Reached when there was no network or the fetch reported an error. Cached
                    // content is served if any exists, otherwise res stays null.
                    if (!isSuccess) {
                        map = staticutils.getCache(tempUrl, mContext);
                        content = map.get("content");
                        if (content != null) {
                            try {
                                InputStream pageAPI = new ByteArrayInputStream(content.getBytes("UTF-8"));
                                res = new WebResourceResponse(map.get("mine"), "utf-8", pageAPI);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return res;
            }

        });
        // Downloads started by a page are URL-decoded and handed to FileUploadUtils.downFileOpen,
        // after a toast asking the user to check storage permission if the download fails.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                    L.d("download   url :   " + url);
                    L.d("下载文件并打开");
                    Toast.makeText(mContext, "开始下载,下载失败请检查手机权限是否打开", Toast.LENGTH_SHORT).show();
                    FileUploadUtils.downFileOpen(mContext, url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        // 设置首页
        mWebView.loadUrl("file:///android_asset/dj_index.html");
        // Registers this activity and its WebView with staticutils for use elsewhere in the app.
        staticutils.setWebView(this, mWebView);
        // 供 JS 调用的方法
        mWebView.addJavascriptInterface(new Object() {
//          方法对应的 js 方法： window.androidFeature.方法名
            @JavascriptInterface
            public void shareUrl(String url, String title, String description) {
                AppVar appVar = (AppVar) mContext.getApplicationContext();
                // 替换url
                String tempUrl = url.replace("app.server_address", appVar.getServer().length() == 0 ? LinkInfo.Host : LinkInfo.Host + "/" + appVar.getServer())
                        .replace("app.ou", appVar.getOu());
                UMWeb web = new UMWeb(tempUrl);
                // 标题
                web.setTitle(title);
                // 图标
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
                UMImage image = new UMImage(mContext, bitmap);
                web.setThumb(image);
                // 描述内容
                web.setDescription(description);
                // The panel offers four targets. Share results also depend on onActivityResult
                // forwarding to UMShareAPI.
                new ShareAction(MainActivity.this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .open();
            }

            // Logs the order fields and passes them unchanged to AliPayUtil.pay.
            @JavascriptInterface
            public void aliPay(String orderNo, String title, String describe, String totalFee) {
                L.d("orderNo: " + orderNo + "    title :" + title
                        + "   describe:" + describe + "   totalFee:" + totalFee);
                AliPayUtil alipay = new AliPayUtil(MainActivity.this);
                alipay.pay(orderNo, title, describe, totalFee);
            }

            // The array order differs from the parameter order. It is [endpoint, body,
            // out_trade_no, total_fee], and doInBackground hands elements 1 to 3 to
            // Util.getProductArgs in that order.
            @JavascriptInterface
            public void wechatPay(String body, String total_fee, String out_trade_no) {
                PrePayIdAsyncTask prePayIdAsyncTask = new PrePayIdAsyncTask();
                prePayIdAsyncTask.execute(new String[]{"https://api.mch.weixin.qq.com/pay/unifiedorder", body, out_trade_no, total_fee});
            }

            // Clears the "userInfo" preferences and all WebView cookies, opens LoginActivity and
            // finishes this activity, so Back does not return to it.
            @JavascriptInterface
            public void logout() {
                // 退出登录。 // 清缓存，
                SpUtils.clean(mContext, "userInfo");
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                // 跳转到登录页面
                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
            }

            // Returns the filter's verdict synchronously to the calling script as a boolean.
            @JavascriptInterface
            public boolean checkSensitive(String str) {
                // 敏感词汇过滤
                return SensitivewordFilter.checkStringIsContainsSensitive(str);
            }

            // Each call creates and shows a new dialog on the UI thread with the given message.
            @JavascriptInterface
            public void showDialog(final String msg) {//显示进度框
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog = new ProgressDialog(mContext);
                        mDialog.setTitle("请稍候");
                        mDialog.setMessage(msg);
                        mDialog.show();
                    }
                });
            }

            // The null check covers a hideDialog call made before any showDialog.
            @JavascriptInterface
            public void hideDialog() {//隐藏进度框
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }, "androidFeature");
        // 设置拍照
        mWebView.addJavascriptInterface(new Object() {
            //          方法对应的 js 方法： window.photo.方法名
            @JavascriptInterface
            public void takePhoto() {
                // Bridge exposed as window.photo. takePhoto lets the user choose the camera
                // (request 1) or the gallery (request 2). Both lead to a crop with result code
                // 200, whose image is saved and uploaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 定义 一个 AlertDialog 对象
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        // 标题
                        dialog.setTitle("选择图片方式").setMessage("请选择头像选择方式");
                        //拍照功能
                        dialog.setNegativeButton("拍照",
                                new DialogInterface.OnClickListener() {
                                    // 拍照的点击事件
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        L.d("拍照。。。。。");
                                        Intent intent_c = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // Request code 1 is handled in onActivityResult, which may
                                        // receive either a URI or a thumbnail bitmap.
                                        startActivityForResult(intent_c, 1);
                                    }
                                }
                        ).setPositiveButton("本地", new DialogInterface.OnClickListener() {
                            // 获取本地 的点击事件
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, 2);
                            }
                        }).show();
                    }
                });
            }

            @JavascriptInterface
            public void takeImg() {
                // Same chooser as takePhoto, but with codes 3 and 4, so the crop returns with code
                // 100. That image is only passed to the page, not stored or uploaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 定义 一个 AlertDialog 对象
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        // 标题
                        dialog.setTitle("选择图片方式").setMessage("请选择头像选择方式");
                        //拍照功能
                        dialog.setNegativeButton("拍照",
                                new DialogInterface.OnClickListener() {
                                    // 拍照的点击事件
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        L.d("拍照。。。。。");
                                        Intent intent_c = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        startActivityForResult(intent_c, 3);
                                    }
                                }
                        ).setPositiveButton("本地", new DialogInterface.OnClickListener() {
                            // 获取本地 的点击事件
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, 4);
                            }
                        }).show();
                    }
                });
            }
        }, "photo");
        // Repeats the mixed-content setting made near the top of initView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. The loaded page is
        // expected to define refreshPage.
        mWebView.loadUrl("javascript:refreshPage()");
    }

    /**
     * 初始化   底部 选择栏
     */
    private void initLayoutTab() {
        //button
        mTab = (LinearLayout) findViewById(R.id.TabLayout);
        // Looks up the five icons, labels and containers. Only the containers get click listeners,
        // all pointing at this activity's onClick.
        mTabIv1 = (ImageView) findViewById(R.id.image1);
        mTabIv2 = (ImageView) findViewById(R.id.image2);
        mTabIv3 = (ImageView) findViewById(R.id.image3);
        mTabIv4 = (ImageView) findViewById(R.id.image4);
        mTabIv5 = (ImageView) findViewById(R.id.image5);
        mTabTv1 = (TextView) findViewById(R.id.text1);
        mTabTv2 = (TextView) findViewById(R.id.text2);
        mTabTv3 = (TextView) findViewById(R.id.text3);
        mTabTv4 = (TextView) findViewById(R.id.text4);
        mTabTv5 = (TextView) findViewById(R.id.text5);
        mTabLL1 = (LinearLayout) findViewById(R.id.tab1);
        mTabLL2 = (LinearLayout) findViewById(R.id.tab2);
        mTabLL3 = (LinearLayout) findViewById(R.id.tab3);
        mTabLL4 = (LinearLayout) findViewById(R.id.tab4);
        mTabLL5 = (LinearLayout) findViewById(R.id.tab5);
        mTabLL1.setOnClickListener(this);
        mTabLL2.setOnClickListener(this);
        mTabLL3.setOnClickListener(this);
        mTabLL4.setOnClickListener(this);
        mTabLL5.setOnClickListener(this);
    }

    /**
     * 根据选择按钮  加载对应页面
     *
     * @param i
     */
    private void setSelectPage(int i) {
        // 防止出错 而增加的判断
        if (TextUtils.isEmpty(AppVar.getInstance().getDeptNum())) {
            // 开启一个线程获取个人信息
            new Thread(new Runnable() {
                // Started only when AppVar has no department number. The page load below does not
                // wait for Http.getUserMsg to finish.
                @Override
                public void run() {
                    // 获取个人信息
                    Http.getUserMsg(mContext);
                }
            }).start();
        }
        // 字体颜色默认状态
        int floatTab = Color.parseColor("#666666");
        // All five tabs are reset to grey text and unselected icons before the chosen one is
        // highlighted in red.
        mTabTv1.setTextColor(floatTab);
        mTabTv2.setTextColor(floatTab);
        mTabTv3.setTextColor(floatTab);
        mTabTv4.setTextColor(floatTab);
        mTabTv5.setTextColor(floatTab);
        // 重置成没有选择的图标
        mTabIv1.setImageResource(R.mipmap.icon_index_b);
        mTabIv2.setImageResource(R.mipmap.icon_zzjg);
        mTabIv3.setImageResource(R.mipmap.icon_tzgg);
        mTabIv4.setImageResource(R.mipmap.icon_dqhd);
        mTabIv5.setImageResource(R.mipmap.icon_person);
        // 隐藏消息提示
        mMsgCount.setVisibility(View.GONE);
        // Cases 1 to 4 enable pull-to-refresh. Case 5 leaves it as it was, and any other number
        // leaves every tab unselected with the page unchanged.
        switch (i) {
            case 1:
                mSwipeLayout.setEnabled(true);
                mTabTv1.setTextColor(Color.parseColor("#e82221"));
                mTabIv1.setImageResource(R.mipmap.icon_index);
                mWebView.loadUrl("file:///android_asset/dj_index.html");
                break;

            case 2:
                mSwipeLayout.setEnabled(true);
                mTabTv2.setTextColor(Color.parseColor("#e82221"));
                mWebView.loadUrl("file:///android_asset/dj_hsxz.html");
                mTabIv2.setImageResource(R.mipmap.icon_zzjg_r);
                break;
            case 3:
                mSwipeLayout.setEnabled(true);
                mTabTv3.setTextColor(Color.parseColor("#e82221"));
                mWebView.loadUrl("file:///android_asset/dj_manageService.html");
                mTabIv3.setImageResource(R.mipmap.icon_tzgg_r);
                // 获取消息
                getMsg();
                break;
            case 4:
                mSwipeLayout.setEnabled(true);
                mTabTv4.setTextColor(Color.parseColor("#e82221"));
                mWebView.loadUrl("file:///android_asset/dj_studyService.html");
                mTabIv4.setImageResource(R.mipmap.icon_dqhd_r);
                break;
            case 5:
                mTabTv5.setTextColor(Color.parseColor("#e82221"));
                mWebView.loadUrl("file:///android_asset/dj_person.html");
                mTabIv5.setImageResource(R.mipmap.icon_person_r);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each container id to its tab number, from 1 to 5.
        switch (v.getId()) {
            case R.id.tab1:
                setSelectPage(1);
                break;
            case R.id.tab2:
                setSelectPage(2);
                break;
            case R.id.tab3:
                setSelectPage(3);
                break;
            case R.id.tab4:
                setSelectPage(4);
                break;
            case R.id.tab5:
                setSelectPage(5);
                break;
            default:
                break;
        }
    }

    //点击两次退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second Back press within 2000 ms finishes the activity. For example, a press at
        // t=10000 (mkeyTime 0) shows the toast and stores 10000, and a press at t=11500 is 1500 ms
        // later, so it finishes. Returning true consumes Back, so it never navigates the WebView
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mkeyTime > 2000) {
                mkeyTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拍照后 的回掉方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the null-data return, so the Umeng share SDK sees every result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or crop arrives with null data and is ignored.
        if (data == null) return;
        switch (requestCode) {
            // The camera may return a thumbnail bitmap in the "data" extra instead of a URI. It is
            // then inserted into MediaStore to get a URI the cropper can open.
            case 1:
                Bundle bundle = data.getExtras();
                if (data.getData() != null) {
                    mPhotoUri = data.getData();
                } else {
                    mPhotoUri = Uri.parse(MediaStore.Images.Media.insertImage(mContext
                            .getContentResolver(), (Bitmap) bundle.get("data"), null,
                            null));
                }
                cropImg(mPhotoUri, 200);
                break;
            case 2:
                mPhotoUri = data.getData();
                cropImg(mPhotoUri, 200);
                break;
            // Same as case 1, but the crop reports back with code 100.
            case 3:
                if (data.getData() != null) {
                    mPhotoUri = data.getData();
                } else {
                    mPhotoUri = Uri
                            .parse(MediaStore.Images.Media.insertImage(mContext
                                    .getContentResolver(), (Bitmap) data.getExtras()
                                    .get("data"), null, null));
                }
                cropImg(mPhotoUri, 100);
                break;
            case 4:
                mPhotoUri = data.getData();
                cropImg(mPhotoUri, 100);
                break;
            // Result of a crop started from takeImg. The bitmap is only sent to the page as
            // base64.
            case 100:
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    mBitmapBase64Str = BitmapUtils.bitmapToBase64(bitmap);
                    mWebView.loadUrl("javascript:setUserPhotoImage('"
                            + mBitmapBase64Str + "')");
                    L.d("mBitmapBase64Str 的大小: " + mBitmapBase64Str.length());
                }
                break;
            // Result of a crop started from takePhoto. The cropped bitmap is stored in
            // "userInfo"/"photo" and sent to the page, and then the uncropped image at mPhotoUri
            // is uploaded.
            case 200:
                Bitmap bitmap2 = data.getParcelableExtra("data");
                final AppVar appVar = ((AppVar) (mContext.getApplicationContext()));
                if (bitmap2 != null) {
                    mBitmapBase64Str = BitmapUtils.bitmapToBase64(bitmap2);
                    SpUtils.put(mContext, "userInfo", "photo", mBitmapBase64Str);
                    mWebView.loadUrl("javascript:setUserPhotoImage('" + mBitmapBase64Str + "')");
                }
                // A timestamp in the yyyyMMddHHmmss pattern gives a 14-digit name, to which ".jpg"
                // is added for the upload.
                final String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                try {
                    InputStream in = mContext.getContentResolver().openInputStream(mPhotoUri);
                    ByteArrayOutputStream photo = new ByteArrayOutputStream();
                    // The whole image is copied into memory on the UI thread, so the thread only
                    // needs the byte array and the input stream can be closed right away.
                    FileUploadUtils.copy(in, photo);
                    final byte[] buff = photo.toByteArray();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The upload URL is filled with Host plus server and with ou. The
                            // session cookies from AppVar go with the request.
                            FileUploadUtils.sendPost(mContext, String.format(LinkInfo.postUserPhotoUrl, LinkInfo.Host + "/" + appVar.getServer(), appVar.getOu()),
                                    filename + ".jpg", appVar.getCookies(), buff);
                        }
                    }).start();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 用户剪裁图片
     *
     * @param uri
     */

    private void cropImg(Uri uri, int code) {
        // Asks a crop activity for a 1:1 image scaled to 100x100. "return-data" puts the bitmap in
        // the "data" extra, and code picks the onActivityResult branch (100 or 200).
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, code);
    }

    /**
     * 更新应用
     */
    private void updateApp(final String path) {
        // Shows a two-button dialog. Only "现在更新" starts downFile, while "稍后再说" just shows a toast.
        L.d("apk下载地址 ：   " + path);
        // 对话框
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("是否要更新");
        b.setMessage("检测到新版本，是否立即更新？");
        // 对应的点击事件
        b.setNegativeButton("现在更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                downFile(path);
            }
        });
        b.setNeutralButton("稍后再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(mContext, "取消更新", Toast.LENGTH_SHORT).show();
            }
        });
        b.create().show();
    }

    // 下载文件的进度条
    private ProgressDialog pBar;//because load apk

    /***
     * 下载文件
     */
    private void downFile(final String url) {
        // 获取路径
        String state = Environment.getExternalStorageState();
        // 判断内存卡是否挂载
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // With external storage mounted, a non-cancelable progress dialog is shown and the APK
            // is downloaded on a thread. Otherwise the URL is opened in a browser.
            pBar = new ProgressDialog(this);
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setTitle("正在下载");
            pBar.setMessage("请稍候...\n" +
                    "小提示:" +
                    "如果应用无法安装可以先卸载掉旧版本，在内存卡根目录找到下载好的APK就可以点击安装了");
            pBar.setProgress(0);
            pBar.setCancelable(false);
            pBar.show();
            new Thread() {
                public void run() {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response;
                    try {
                        response = client.execute(get);
                        HttpEntity entity = response.getEntity();
                        // 获取文件的总大小
                        int length = (int) entity.getContentLength();
                        pBar.setMax(100);
                        InputStream is = entity.getContent();
                        FileOutputStream fileOutputStream = null;
                        if (is != null) {
                            File file = new File(
                                    Environment.getExternalStorageDirectory(),
                                    "麓谷党建.apk");

                            fileOutputStream = new FileOutputStream(file);
                            // 缓存
                            byte[] buf = new byte[1024];
                            // 每次读取的长度
                            int ch = -1;
                            // 当前进度
                            int process = 0;
                            while ((ch = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                process += ch;
                                // 总大小未知或过小时不更新进度
                                if (length >= 100) {
                                    // Percentage equals bytes read divided by one hundredth of the
                                    // total. For example, with length 5,000,000 the divisor is
                                    // 50,000, so 2,500,000 bytes gives 50. The length >= 100 guard
                                    // keeps the divisor from being 0 or negative.
                                    pBar.setProgress((process / (length / 100)));
                                }
                            }
                        }
                        // 刷新缓存
                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            // 关闭
                            fileOutputStream.close();
                        }
                        pBar.dismiss();
                        // After the file is written, a toast is shown on the UI thread. The code
                        // then waits one second before AppVar.update starts the install.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "下载完毕，即将进入安装", Toast.LENGTH_SHORT).show();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                AppVar.update(mContext);
                            }
                        });

                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        } else {
            // 跳转到浏览器
            Toast.makeText(this, "没有检测到内存卡,即将开启外部浏览器下载", Toast.LENGTH_SHORT).show();
            // Without mounted storage, the download URL is handed to whatever app handles
            // ACTION_VIEW for it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * 获取    订单编号的展示
     */
    private Map<String, String> mPayMap;

    /**
     * Posts the order to the WeChat unified-order endpoint off the UI thread and parses the XML
     * reply into a map. onPostExecute then builds, signs and sends the PayReq through msgApi, with
     * a progress dialog shown around the request.
     */
    private class PrePayIdAsyncTask extends AsyncTask<String, Void, Map<String, String>> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(MainActivity.this, "提示", "正在提交订单");
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            // params are [endpoint, body, out_trade_no, total_fee], as packed by the wechatPay
            // bridge.
            String url = params[0];
            String entity = Util.getProductArgs(params[1], params[2], params[3]);
            byte[] buf = Util.httpPost(url, entity);

            // The reply bytes are turned into a String with the platform default charset before
            // Util.decodeXml parses them.
            return Util.decodeXml(new String(buf));
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            mPayMap = result;
            L.d("mPayMap:  " + String.valueOf(mPayMap));

            // The same app id string is passed to registerApp below, and the two have to match.
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = "YOUR_WECHAT_PARTNER_ID";
            if (mPayMap != null) {
                // The prepay id from the reply fills both prepayId and packageValue. For example,
                // id "X" gives packageValue "prepay_id=X".
                req.prepayId = mPayMap.get("prepay_id");
                req.packageValue = "prepay_id=" + mPayMap.get("prepay_id");
            } else {
                Toast.makeText(MainActivity.this, "prepayid为空", Toast.LENGTH_SHORT).show();
                return;
            }
            req.nonceStr = Util.getNonceStr();
            req.timeStamp = String.valueOf(Util.genTimeStamp());

            // Six keys in alphabetical order, with lower-case names that differ from the PayReq
            // field names, are handed to Util.genAppSign to produce req.sign.
            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
            signParams.add(new BasicNameValuePair("appid", req.appId));
            signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
            signParams.add(new BasicNameValuePair("package", req.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

            req.sign = Util.genAppSign(signParams);

            // The app is registered with the WeChat API right before sendReq.
            msgApi.registerApp("YOUR_WECHAT_APP_ID");

            msgApi.sendReq(req);
        }
    }

    /***********************微信支付***************************/
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    private PayReq req;

    /**
     * Shows a toast naming the platform for success, failure and cancel. Failures also log the
     * throwable's message when there is one.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            L.d("share    platform" + platform);
            Toast.makeText(mContext, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                L.d("share   throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mContext, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. Code 1 ends a pull-to-refresh, 2 hides the badge and dot, and 3 shows them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mSwipeLayout.setRefreshing(false);
                    // 判断当前的地址
                    // 这些页面需要单独刷新。
                    if (mWebView.getUrl().equals("file:///android_asset/dj_index.html")) {
                        mWebView.loadUrl("javascript:getIndexData('true',2)");
                    } else if (mWebView.getUrl().equals("file:///android_asset/dj_manageService.html")) {
                        mWebView.loadUrl("javascript:getIndexData('true',2)");
                    } else if (mWebView.getUrl().equals("file:///android_asset/dj_studyService.html")) {
                        mWebView.loadUrl("javascript:getIndexData('true',2)");
                    } else if (mWebView.getUrl().equals("file:///android_asset/dj_hsxz.html")) {
                        mWebView.loadUrl("javascript:getIndexData('true',2)");
                    } else {
                        // 直接刷新
                        mWebView.reload();
                    }
                    // A finished refresh also hides the badge and the red dot.
                    mMsgCount.setVisibility(View.GONE);
                    findViewById(R.id.id_yuandian).setVisibility(View.GONE);
                    break;
                case 2:
                    mMsgCount.setVisibility(View.GONE);
                    findViewById(R.id.id_yuandian).setVisibility(View.GONE);
                    break;
                case 3:
                    mMsgCount.setVisibility(View.VISIBLE);
                    findViewById(R.id.id_yuandian).setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Static entry for payment-result code. It works only after initView has assigned the static
     * mWebView.
     */
    public static void payResultCallBack() {
        mWebView.loadUrl("file:///android_asset/dj_myDf.html");
    }

    /**
     * 获取 未 读消息
     */
    private void getMsg() {
        // Runs a GET on a plain thread with the department number and AppVar's cookie header. It
        // reads the body as JSON and posts message 3 when "isShow" is "true", and 2 otherwise.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String server = AppVar.getInstance().getServer();
                String urlParam = "http://" + LinkInfo.Host + (TextUtils.isEmpty(server) ? "" : "/" + server)
                        + "/combestwp/galdaro_mopcontroller.nsf/CBXsp_getInfoWarn.xsp";
                try {
                    String result = "";
                    URL url = new URL(urlParam + "?deptNum=" + AppVar.getInstance().getDeptNum());
                    HttpURLConnection http = (HttpURLConnection) url
                            .openConnection();
                    http.setRequestMethod("GET");
                    http.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    // 这里不接进行set-cookie 传递 这里只是简单实现
                    http.addRequestProperty("cookie", AppVar.getInstance().getCookies());
                    http.setDoInput(true);
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    http.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Lines are joined without newlines, which is enough for JSON parsing.
                        result += line;
                    }
                    in.close();
                    http.disconnect();
                    L.d("获取未读信息：  " + result);
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        // optString returns "" for a missing key, so a reply without "isShow"
                        // hides the badge.
                        if (object.optString("isShow").equals("true")) {
                            mHandler.sendEmptyMessage(3);
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Network and stream errors are only printed. No handler message is sent, so
                    // the badge stays as it was.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}

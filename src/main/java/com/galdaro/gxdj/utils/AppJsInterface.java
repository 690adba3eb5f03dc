/*
 * Object handed to WebView pages (TabActivity registers it as "app"), whose @JavascriptInterface
 * methods page script can call directly. The getters return user data held by the application
 * object AppVar. The other methods start activities with Intent extras, send an HTTP post, clear
 * login state, or keep strings in a map owned by this instance. WebView invokes these methods on a
 * background thread rather than the main thread.
 */
package com.galdaro.gxdj.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.galdaro.gxdj.AppVar;
import com.galdaro.gxdj.act_manager.DJMapActivity;
import com.galdaro.gxdj.act_manager.ImageViewAct;
import com.galdaro.gxdj.act_manager.LoginActivity;
import com.galdaro.gxdj.act_manager.ReturnActivity;
import com.galdaro.gxdj.act_manager.SignActivity;
import com.galdaro.gxdj.act_manager.UpdataAddressActivity;
import com.galdaro.gxdj.act_manager.VideoActivity;
import com.galdaro.gxdj.act_manager.WebViewActivity;
import com.galdaro.gxdj.act_manager.home.TabActivity;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AppJsInterface {

    private Context context;
    private AppVar appVar;
    private String account;

    public AppJsInterface(Context context) {
        this.context = context;
        // The cast requires the application class to be AppVar and throws ClassCastException
        // otherwise.
        appVar = (AppVar) context.getApplicationContext();
        // Snapshot taken at construction; getAccount asks AppVar on every call instead.
        account = appVar.getAccount();
    }

    /**
     * Page-side key/value store that lives only as long as this object, so each WebView
     * registration gets its own; putting an existing key overwrites it.
     */
    private Map<String, String> appSession = new HashMap<>();

    @JavascriptInterface
    public String getUserName() {
        return appVar.getUserName();
    }

    @JavascriptInterface
    public String getRoles() {
        Vector<String> vct = appVar.getRoles();

        String result = "";
        if (vct != null) {
            // Vector.toString yields a bracketed, comma-separated list, for example "[admin,
            // user]"; a null vector returns "".
            result += vct.toString();
        }
        return result;
    }

    @JavascriptInterface
    public String getUserJob() {
        return appVar.getUserJob();
    }

    @JavascriptInterface
    public String getOu() {
        return appVar.getOu();
    }

    @JavascriptInterface
    public String getDeptNum() {
        return appVar.getDeptNum();
    }

    @JavascriptInterface
    public String getDeptName() {
        return appVar.getDeptName();
    }

    @JavascriptInterface
    public String getAccount() {
        return appVar.getAccount();
    }

    @JavascriptInterface
    public String getServerAddress() {

        return LinkInfo.Host;
    }

    @JavascriptInterface
    public String postData(String url, String param) {

        url = url.replace("app.server_address", appVar.getServer().length() == 0 ? LinkInfo.Host : LinkInfo.Host + "/" + appVar.getServer()).replace("app.ou", LinkInfo.ou);

        // Parameters get Host alone, never the server suffix added to the URL.
        param = param.replace("app.server_address", LinkInfo.Host).replace("app.ou", LinkInfo.ou);


        // The page receives the returned string; both callbacks do nothing.
        return Http.sendPost(url, param, context.getApplicationContext(), true, new OnHttpResult() {
            @Override
            public void onSuccessful(Object obj) {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    @JavascriptInterface
    public void logout() {
        // Clears the stored user info and every WebView cookie, then opens the login screen.
        SpUtils.clean(context, "userInfo");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        if (LinkInfo.Host.equals("192.168.10.202")) {
            context.startActivity(new Intent(context, LoginActivity.class));

        } else
            context.startActivity(new Intent(context, LoginActivity.class));

    }

    @JavascriptInterface
    public void takePicture() {
        // Any old file at the external storage root is replaced by an empty one whose file URI is
        // passed as EXTRA_OUTPUT so the camera writes the full image there; a createNewFile
        // failure is only printed and the intent is still sent.
        File outputImage = new File(Environment.getExternalStorageDirectory(),
                "output_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri imageUri = Uri.fromFile(outputImage);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        context.startActivity(intent);

    }

    @JavascriptInterface
    public void put(String key, String val) {
        appSession.put(key, val);
    }

    @JavascriptInterface
    public String get(String key) {
        // Missing keys return "", while a key stored with a null value returns null because
        // containsKey is true.
        if (!appSession.containsKey(key))
            return "";
        else
            return appSession.get(key);
    }


    @JavascriptInterface
    public void startRerutnActivity(String unid, String flag) {
        Intent intent = new Intent(context, ReturnActivity.class);
        intent.putExtra("unid", unid);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void startSignActivity() {
        L.d("startSignActivity");
        Intent intent = new Intent(context, SignActivity.class);
        context.startActivity(intent);
    }

    /**
     * 播放视频
     　　* @param url 视频地址
     　　* @param title 视频标题
     　　*/
    @JavascriptInterface
    public void playVideo(String url, String title) {
        Intent intent = new Intent(context, VideoActivity.class);

        if (url.contains(".html")) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);

        } else {
            intent.putExtra("url", url);
            intent.putExtra("title", title);
        }
        L.d("url : " + url);
        L.d("title : " + title);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void playMP3Page(String url, String mp3Url, String musicName, String musicAuthor) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mp3Url", mp3Url);
        intent.putExtra("musicName", musicName);
        intent.putExtra("musicAuthor", musicAuthor);
        context.startActivity(intent);
    }


    @JavascriptInterface
    public void startActZB(String deptNums) {
        // TabActivity appends this value to each of its page URLs.
        Intent intent = new Intent(context, TabActivity.class);
        intent.putExtra("deptNums", deptNums);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void startWebAct(String url) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public String getPhotoBase64() {
        String base64Img = SpUtils.get(context, "userInfo", "photo");
        // Values of length 0 or 1 are returned as "", so "x" becomes "".
        if (base64Img.length() <= 1)
            base64Img = "";

        return base64Img;

    }

    @JavascriptInterface
    public void openImageUrl(String url) {
        Intent intent = new Intent(context, ImageViewAct.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void callTelNum(String mobile) {

        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
                .parse("tel:" + mobile));
        context.startActivity(dialIntent);

    }

    @JavascriptInterface
    public void startDjMap() {
        Intent intent = new Intent(context, DJMapActivity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public String getAppVersion() {
        return AppVar.getAppVersionName();

    }

    @JavascriptInterface
    public void openFileUrl(String url) {
        try {
            // Undoes percent-encoding, so "a%20b.pdf" becomes "a b.pdf", and "+" also becomes a
            // space.
            String s = URLDecoder.decode(url, "UTF-8");

            Toast.makeText(context, "开始下载,下载失败请检查手机权限是否打开", Toast.LENGTH_SHORT).show();
            FileUploadUtils.downFileOpen(context, s);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void SaveTheSitMap() {
        context.startActivity(new Intent(context, UpdataAddressActivity.class));
    }
}

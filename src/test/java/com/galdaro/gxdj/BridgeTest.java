/*
 * Robolectric tests that drive MainActivity's WebView JavaScript bridges through the shared
 * Harness. Each test starts logged in via Harness.main, then calls bridge methods by name with
 * Harness.js and checks return values, stored preferences, the next started activity or the
 * dialogs shown. Covered are the user-info getters and a POST to the Harness server, screen
 * launches with their extras, logout through both the app and androidFeature bridges, and the
 * sensitive-word check, progress dialog and JS alert and confirm handling.
 */
package com.galdaro.gxdj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.webkit.*;

import com.galdaro.gxdj.act_manager.*;
import com.galdaro.gxdj.act_manager.home.TabActivity;
import com.galdaro.gxdj.utils.SpUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * A fresh activity and its WebView are set up for every test by start().
     */
    MainActivity main;
    WebView web;

    @Before
    public void start() throws Exception {
        // Logs in with test credentials before each test; the returned activity hosts both
        // bridges.
        main = Harness.main("zhangsan", "123456");
        web = main.findViewById(R.id.webview);
    }

    /**
     * Shortcut for calling a method on the bridge registered as app.
     */
    Object app(String method, Object... args) throws Exception {
        return Harness.js(web, "app", method, args);
    }

    /** The device's media provider, which scans the camera's output file before the camera starts. */
    public static class Media extends ContentProvider {
        /**
         * Stub provider so the camera path can run: call returns an empty Bundle for any method
         * and the other operations return null or 0.
         */
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Pops the next started intent and, when a class is given, checks that it targeted that
     * activity; null skips the check for implicit intents such as view or dial.
     */
    Intent started(Class<?> screen) {
        Intent i = shadowOf(main).getNextStartedActivity();
        if (screen != null) assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void appBridgeGivesUserInfoAndPosts() throws Exception {
        // Pairs of getter name and expected value, checked two entries at a time by the loop
        // below.
        String[] want = {"getUserName", "张三", "getAccount", "zhangsan", "getDeptNum", "1001", "getDeptName", "第一党支部",
                "getOu", "combestwp", "getUserJob", "党支部书记", "getRoles", "[[Admin], [Member]]", "getAppVersion", "1.0"};
        for (int i = 0; i < want.length; i += 2) assertEquals(want[i + 1], app(want[i]));
        assertEquals("127.0.0.1:" + Harness.server().port(), app("getServerAddress"));
        // postData is expected to return the Harness server's JSON reply for this URL and form
        // body.
        assertEquals("{\"isShow\":\"true\"}", app("postData",
                "http://app.server_address/app.ou/galdaro_mopcontroller.nsf/CBXsp_getInfoWarn.xsp", "deptNum=1001"));
        // get on an unset key returns an empty string; after put the stored value is read back.
        assertEquals("", app("get", "k"));
        app("put", "k", "v");
        assertEquals("v", app("get", "k"));
        assertEquals("", app("getPhotoBase64"));
        // getPhotoBase64 is expected to read the photo entry of the userInfo preferences, empty
        // until it is set.
        SpUtils.put(main, "userInfo", "photo", "abcd");
        assertEquals("abcd", app("getPhotoBase64"));
    }

    @Test
    public void appBridgeOpensScreens() throws Exception {
        // Each launch call is followed by started(), which also removes that intent, so the next
        // check sees the following launch.
        app("startRerutnActivity", "U1", "2");
        Intent i = started(ReturnActivity.class);
        assertEquals("U1", i.getStringExtra("unid"));
        assertEquals("2", i.getStringExtra("flag"));
        app("startSignActivity");
        started(SignActivity.class);
        app("playVideo", "http://v/a.mp4", "T");
        assertEquals("T", started(VideoActivity.class).getStringExtra("title"));
        // The .html URL is expected to open as a generic view intent rather than in VideoActivity.
        app("playVideo", "http://v/a.html", "T");
        assertEquals("http://v/a.html", started(null).getDataString());
        app("playMP3Page", "p.html", "m.mp3", "N", "A");
        i = started(WebViewActivity.class);
        assertEquals("m.mp3", i.getStringExtra("mp3Url"));
        assertEquals("A", i.getStringExtra("musicAuthor"));
        app("startActZB", "1001,1002");
        assertEquals("1001,1002", started(TabActivity.class).getStringExtra("deptNums"));
        app("startWebAct", "dj_myDf.html");
        assertEquals("dj_myDf.html", started(WebViewActivity.class).getStringExtra("url"));
        app("openImageUrl", "http://i/a.png");
        assertEquals("http://i/a.png", started(ImageViewAct.class).getStringExtra("url"));
        // Registers the stub under the media authority before takePicture, which uses it before
        // starting the camera.
        Robolectric.setupContentProvider(Media.class, "media");
        app("takePicture");
        assertEquals("android.media.action.IMAGE_CAPTURE", started(null).getAction());
        app("callTelNum", "10086");
        assertEquals("tel:10086", started(null).getDataString());
        app("startDjMap");
        started(DJMapActivity.class);
        app("SaveTheSitMap");
        started(UpdataAddressActivity.class);
        // The file is fetched from the Harness server asynchronously, so the test waits until an
        // activity start appears before checking the file name.
        app("openFileUrl", "http://127.0.0.1:" + Harness.server().port() + "/cpmg/app/gxdj-1.1.apk");
        Harness.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(started(null).getDataString().endsWith("/gxdj-1.1.apk"));
    }

    @Test
    public void logoutFromBothBridges() throws Exception {
        // The same logout checks run against both bridges, with the stored user name and a cookie
        // reset before each one.
        for (String bridge : new String[] {"app", "androidFeature"}) {
            SpUtils.put(main, "userInfo", "userName", "zhangsan");
            CookieManager.getInstance().setCookie("http://h", "a=b");
            Harness.js(web, bridge, "logout");
            started(LoginActivity.class);
            assertEquals("", SpUtils.get(main, "userInfo", "userName"));
            // Logout is also expected to clear WebView cookies.
            assertNull(CookieManager.getInstance().getCookie("http://h"));
        }
        // After the logouts the main activity is expected to be finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void featureBridgeAndJsDialogs() throws Exception {
        // checkSensitive is expected to return true for the first text and false for the second.
        assertEquals(true, Harness.js(web, "androidFeature", "checkSensitive", "不要赌博"));
        assertEquals(false, Harness.js(web, "androidFeature", "checkSensitive", "学习党章"));
        // showDialog goes through jsFromPage, and the latest dialog shown is taken as the progress
        // dialog that hideDialog must close.
        Harness.jsFromPage(web, "androidFeature", "showDialog", "加载中");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Harness.js(web, "androidFeature", "hideDialog");
        assertFalse(progress.isShowing());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A one-element array lets the lambdas record outcomes from inside the JsResult callbacks.
        boolean[] ok = new boolean[1];
        // The alert is expected to show the page's message, and the result is expected to be
        // completed.
        chrome.onJsAlert(web, "u", "hello", new JsResult(r -> ok[0] = true));
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(ok[0]);
        // yes stores its confirm outcome in ok; for no the test expects ok to stay false and the
        // result to be cancelled.
        JsResult yes = new JsResult(r -> ok[0] = r.getResult()), no = new JsResult(r -> ok[0] = true);
        for (JsResult r : new JsResult[] {yes, no}) {
            ok[0] = false;
            chrome.onJsConfirm(web, "u", "sure?", r);
            // The positive button is expected to confirm and the neutral button to cancel.
            ShadowAlertDialog.getLatestAlertDialog().getButton(r == yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
            // Idling the main looper lets the work queued by the click run before the assertions.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(r == yes, ok[0]);
            assertEquals(r == no, shadowOf(r).wasCancelled());
        }
    }
}

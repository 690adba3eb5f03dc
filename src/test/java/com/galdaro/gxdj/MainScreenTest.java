/*
 * Exercises the main screen after Harness.main has logged in as zhangsan and drained the
 * activities it started: the five bottom tabs and pull-to-refresh, request interception and
 * caching, which links stay in the WebView, the unread-notice badge, the update dialog and APK
 * install, and the photo bridge. Tests reach the WebView through its Robolectric shadow. They read
 * the last loaded URL, call the client's shouldInterceptRequest and shouldOverrideUrlLoading
 * directly, and invoke bridge objects through Harness.js or jsFromPage. The helpers at the end
 * poll the looper for dialogs and started intents.
 */
package com.galdaro.gxdj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.*;

import com.galdaro.gxdj.act_manager.MainActivity;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.utils.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A user-info page on the server name the WebView treats as its own; tests append a query
     * value and, for the cached case, refresh=false.
     */
    static final String USER = "http://app.server_address/app.ou/galdaro_mopcontroller.nsf/CBXsp_getUserMsg.xsp?x=";
    MainActivity main;
    WebView web;

    @Before
    public void start() throws Exception {
        // Each test starts from a fresh main screen logged in as zhangsan.
        main = Harness.main("zhangsan", "123456");
        web = main.findViewById(R.id.webview);
    }

    @Test
    public void tabsLoadTheirPagesAndRefresh() throws Exception {
        String[] pages = {"index", "hsxz", "manageService", "studyService", "person"};
        int[] icons = {R.mipmap.icon_index, R.mipmap.icon_zzjg_r, R.mipmap.icon_tzgg_r, R.mipmap.icon_dqhd_r, R.mipmap.icon_person_r};
        // For tab i the page dj_<name>.html loads, its label turns red, and the label before it is
        // grey (tab 2 when i is 0, since no tab precedes the first).
        for (int i = 0; i < 5; i++) {
            main.findViewById(id("tab" + (i + 1))).performClick();
            assertEquals("file:///android_asset/dj_" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
            assertEquals(Color.parseColor("#e82221"), ((TextView) main.findViewById(id("text" + (i + 1)))).getCurrentTextColor());
            assertEquals(Color.parseColor("#666666"), ((TextView) main.findViewById(id("text" + (i == 0 ? 2 : i)))).getCurrentTextColor());
            ImageView icon = main.findViewById(id("image" + (i + 1)));
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Refreshing runs getIndexData through a javascript: URL on the first four tabs but
            // reloads on the person tab, so the reload count ends at 1.
            refresh();
            assertEquals(i == 4 ? "file:///android_asset/dj_person.html" : "javascript:getIndexData('true',2)", shadowOf(web).getLastLoadedUrl());
        }
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // The first back press only shows the exit hint; the second finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void serverPagesAreFetchedAndCached() throws Exception {
        // With refresh=false the cached copy returns: after switching to lisi it still shows
        // zhangsan, while without the flag the page is fetched again and shows lisi.
        assertTrue(page(USER + "1&refresh=false").contains("张三"));
        Harness.login("lisi", "654321");
        assertTrue(page(USER + "1&refresh=false").contains("张三"));
        assertTrue(page(USER + "1").contains("李四"));
        // A broken session cookie must not stop lisi's page from coming back.
        AppVar.getInstance().setCookies("DomAuthSessId=gone");
        assertTrue(page(USER + "1").contains("李四"));
        // A .png request on the cpmg host is answered with the matching file's bytes, which begin
        // with gxdj 1.1.
        assertTrue(page("http://cpmg.server.example/a.nsf/app/gxdj-1.1.apk?.png").startsWith("gxdj 1.1")); // an image on cpmg
        // With every network removed the user page is still served with lisi's data.
        shadowOf(main.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        assertTrue(page(USER + "1").contains("李四"));
        // Asset URLs return null, leaving the WebView to load them itself.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "file:///android_asset/dj_index.html"));
    }

    @Test
    public void onlyOwnPagesOpenInTheApp() {
        for (String own : new String[] {"file:///android_asset/dj_hsxz.html", "http://app.server_address/a.nsf", "http://" + LinkInfo.Host + "/a.nsf"}) {
            assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own));
        }
        // Any other host is overridden and handed to an ACTION_VIEW intent for the same URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/news"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://example.org/news", view.getAction() + " " + view.getData());
    }

    @Test
    public void unreadDotFollowsTheDeptNotices() throws Exception {
        TextView count = main.findViewById(R.id.id_msgCount);
        // The count and dot are awaited because they appear only after the notice query; clicking
        // the count opens the notices page with a query string.
        Harness.waitFor(() -> count.isShown() && main.findViewById(R.id.id_yuandian).isShown());
        count.performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/dj_tzgg.html?"));
        // After switching to lisi and opening tab 3, the dot and the count both hide.
        Harness.login("lisi", "654321");
        main.findViewById(R.id.tab3).performClick();
        Harness.waitFor(() -> !main.findViewById(R.id.id_yuandian).isShown());
        assertFalse(count.isShown());
    }

    @Test
    public void updateDownloadsTheAppAndHandsItToTheInstaller() throws Exception {
        // With mounted storage the negative button downloads the APK and starts an install intent
        // whose file equals the served file byte for byte.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AlertDialog d = updateDialog();
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent install = next(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/domino/app/gxdj-1.1.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // without external storage the browser gets the link
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // A fresh main screen repeats the version check with storage removed.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(next(Intent.ACTION_VIEW).getDataString().endsWith("/cpmg/app/gxdj-1.1.apk"));
        // the same version: only a toast
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1";
        // With the installed version equal to the served one, only the up-to-date toast appears.
        Robolectric.buildActivity(MainActivity.class).setup();
        Harness.waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void photoIsShownStoredAndUploaded() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Uri picked = Uri.parse("content://media/7");
        // nanoTime makes the bytes unique, so the final wait cannot match a photo stored earlier.
        byte[] jpeg = ("jpeg" + System.nanoTime()).getBytes();
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
        // jsFromPage calls the bridge off the main thread as the page would; the negative button
        // takes the camera path, answered here by capture and then crop results.
        Harness.jsFromPage(web, "photo", "takeImg");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(main).receiveResult(next("android.media.action.IMAGE_CAPTURE"), -1, new Intent().setData(picked));
        shadowOf(main).receiveResult(next("com.android.camera.action.CROP"), -1, new Intent().putExtra("data", bitmap));
        // /9j/ is how base64 of JPEG data begins, so the cropped bitmap reaches the page as a
        // JPEG.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setUserPhotoImage('/9j/"));
        // The camera path leaves the stored photo empty; the gallery path below stores it.
        assertEquals("", SpUtils.get(main, "userInfo", "photo"));
        Harness.jsFromPage(web, "photo", "takePhoto");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pick = next(Intent.ACTION_GET_CONTENT);
        shadowOf(main).receiveResult(pick, -1, new Intent().setData(picked));
        Intent crop = next("com.android.camera.action.CROP");
        // The crop request works on the URI the gallery returned.
        assertEquals(picked, crop.getData());
        shadowOf(main).receiveResult(crop, -1, new Intent().putExtra("data", bitmap));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setUserPhotoImage('/9j/"));
        assertTrue(SpUtils.get(main, "userInfo", "photo").startsWith("/9j/"));
        // Polls Http.getUserMsg until the stored photo equals the base64 of the registered bytes,
        // showing the server now returns the picked file itself rather than the cropped bitmap.
        Harness.waitFor(() -> {
            Http.getUserMsg(main);
            return SpUtils.get(main, "userInfo", "photo").equals(Base64.getEncoder().encodeToString(jpeg));
        });
    }

    /**
     * Reads the whole response body as UTF-8; the \A delimiter makes Scanner return everything as
     * one token.
     */
    private String page(String url) throws Exception {
        android.webkit.WebResourceResponse r = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
        return new Scanner(r.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Invokes the refresh listener through SwipeRefreshLayout's private mListener field, since no
     * swipe gesture is performed, then runs 1.5 s of looper time for the delayed work.
     */
    private void refresh() throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(main.findViewById(R.id.id_swipe_ly))).onRefresh();
        Harness.idle(1500);
    }

    /**
     * Polls until the latest dialog is the one titled for updating.
     */
    private AlertDialog updateDialog() throws Exception {
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "是否要更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Drains every started intent on each poll and keeps the last with the given action, so
     * unrelated starts are consumed and lost.
     */
    private Intent next(String action) throws Exception {
        Intent[] found = new Intent[1];
        Harness.waitFor(() -> {
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) if (action.equals(i.getAction())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Resolves a view id by name, letting the tab loops build tab1…tab5, text1…text5 and
     * image1…image5.
     */
    private int id(String name) {
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }
}

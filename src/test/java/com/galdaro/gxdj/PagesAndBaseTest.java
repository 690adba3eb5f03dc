/*
 * Tests the screens a WebViewActivity host opens through its app bridge (branch pages, video, MP3
 * page, web page), the delayed restart service, the permission prompts and the Base device
 * queries. open() calls a bridge method by reflection through Harness.js and builds the started
 * screen, returning its controller so tests can pause, resume or destroy it. Device answers are
 * set up through Robolectric shadows of the system services before each Base call.
 */
package com.galdaro.gxdj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.MediaPlayer;
import android.net.*;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.galdaro.gxdj.act_manager.*;
import com.galdaro.gxdj.modol.pojo.killSelfService;
import com.galdaro.gxdj.utils.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PagesAndBaseTest {
    AppVar app;
    Activity host;

    @Before
    public void setUp() throws Exception {
        Harness.server();
        app = AppVar.getInstance();
        // A WebViewActivity showing dj_index.html serves as the host whose app bridge opens other
        // screens.
        host = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "dj_index.html")).setup().get();
    }

    /**
     * Screens use either R.id.WebView or R.id.id_WebView; the first found is returned.
     */
    static WebView view(Activity a) {
        View w = a.findViewById(R.id.WebView);
        return (WebView) (w != null ? w : a.findViewById(R.id.id_WebView));
    }

    static ShadowWebView web(Activity a) {
        return shadowOf(view(a));
    }

    /**
     * Builds the screen the bridge call started and returns its controller, so lifecycle steps can
     * be driven afterwards.
     */
    ActivityController<?> open(String method, Object... args) throws Exception {
        Harness.js(view(host), "app", method, args);
        Intent i = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(shadowOf(i).getIntentClass().asSubclass(Activity.class), i).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void branchPages() throws Exception {
        // The department numbers passed in are carried into every tab URL as deptNums.
        ActivityController<?> c = open("startActZB", "1001,1002");
        Activity t = c.get();
        String p = "file:///android_asset/dj_wdzb_", s = ".html?deptNums=1001,1002";
        assertEquals(p + "intro" + s, web(t).getLastLoadedUrl());
        String[] pages = {"intro", "members", "work", "dwgk", "signList", "jfList"};
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5, R.id.tab6};
        for (int i = 0; i < 6; i++) {
            t.findViewById(tabs[i]).performClick();
            assertEquals(p + pages[i] + s, web(t).getLastLoadedUrl());
            // Only the selected tab shows colour 0xffe14c26.
            for (int j = 0; j < 6; j++) {
                assertEquals(i == j, ((TextView) t.findViewById(tabs[j])).getCurrentTextColor() == 0xffe14c26);
            }
        }
        // setUIInfo writes the three values into the header labels with their fixed prefixes.
        Harness.js(view(t), "myFunction", "setUIInfo", "一支部", "2020-01-01", "12");
        assertEquals("一支部创建时间: 2020-01-01支部当前积分： 12",
                text(t, R.id.idzd_name) + text(t, R.id.idzd_time) + text(t, R.id.idzd_jf));
        // The expected height is 190 scaled by density, plus 1.5, truncated; density 1.0 gives
        // 191.
        float d = t.getResources().getDisplayMetrics().density;
        assertEquals((int) (190 * d + 1.5f), Harness.js(view(t), "ViewParams", "getTopHeight"));
        // Pausing and resuming reloads the page exactly once.
        int n = web(t).getReloadInvocations();
        c.pause().resume();
        assertEquals(n + 1, web(t).getReloadInvocations());
        t.findViewById(R.id.id_Back).performClick();
        assertTrue(t.isFinishing());
    }

    @Test
    public void video() throws Exception {
        Activity v = open("playVideo", "http://127.0.0.1/v.mp4", "党课").get();
        ShadowVideoView sv = shadowOf((VideoView) v.findViewById(R.id.id_VideoView));
        // State 1 is ShadowVideoView.START, so playback of the given path has begun.
        assertEquals("http://127.0.0.1/v.mp4 1 党课", sv.getVideoPath() + " " + sv.getCurrentVideoState() + " " + text(v, R.id.id_title));
        v.findViewById(R.id.id_Back).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void mp3AndWebPages() throws Exception {
        String mp3 = "http://127.0.0.1/a.mp3";
        // A 725,000 ms duration is 725 s, shown as 12:05; the create listener captures the player
        // the page builds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(725000, 10));
        MediaPlayer[] mp = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mp[0] = player);
        ActivityController<?> c = open("playMP3Page", "dj_hsxz.html", mp3, "歌", "作者");
        Activity a = c.get();
        assertEquals("file:///android_asset/dj_hsxz.html", web(a).getLastLoadedUrl());
        assertNotNull(Harness.js(view(a), "app", "getAppVersion"));
        // One second of looper time lets playback start and the title label update.
        Harness.idle(1000);
        assertEquals("歌 - 作者 12:05", text(a, R.id.id_music));
        assertTrue(mp[0].isPlaying());
        // Destroying the screen must release the player, leaving it in the END state.
        c.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp[0]).getState());
        assertEquals("http://127.0.0.1/x.html", web(open("startWebAct", "http://127.0.0.1/x.html").get()).getLastLoadedUrl());
    }

    @Test
    public void restartWaitsThenStartsLaunchScreen() {
        // restartAPP starts killSelfService with a 2000 ms delay: at 1999 ms nothing is started,
        // at 2000 ms the launch screen starts and the service stops itself.
        AppVar.restartAPP(app, 2000);
        Service s = Robolectric.buildService(killSelfService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        Harness.idle(1999);
        assertNull(shadowOf(app).peekNextStartedActivity());
        Harness.idle(1);
        assertEquals(WleComeActivity.class, shadowOf(shadowOf(app).getNextStartedActivity()).getIntentClass());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void permissions() throws Exception {
        AlertDialog d = null;
        // Both prompts must be new dialogs, dismissed first with the negative and then the
        // positive button; afterwards the positive button offers not to ask again, and a further
        // check shows no new dialog.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            PermissionUtils.checkMyPermission(host);
            assertNotSame(d, d = ShadowAlertDialog.getLatestAlertDialog());
            d.getButton(button).performClick();
            Harness.idle(0);
        }
        assertEquals("下次不再提示", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        PermissionUtils.checkMyPermission(host);
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(host).getLastRequestedPermission().requestedPermissions[1]);
        int code = 0;
        // Each requestPermissions_X method (the prefix is 19 characters) must request
        // android.permission.X with a new code; once granted, a call with code 99 must not issue
        // another request. Seven such methods are expected.
        for (Method m : PermissionUtils.class.getMethods()) {
            if (m.getName().startsWith("requestPermissions_")) {
                m.invoke(null, host, ++code);
                ShadowActivity.PermissionsRequest r = shadowOf(host).getLastRequestedPermission();
                assertTrue(r.requestCode == code && r.requestedPermissions[0].startsWith("android.permission." + m.getName().substring(19)));
                shadowOf(app).grantPermissions(r.requestedPermissions);
                m.invoke(null, host, 99);
                assertEquals(code, shadowOf(host).getLastRequestedPermission().requestCode);
            }
        }
        assertEquals(7, code);
    }

    @Test
    public void baseAnswersFromDevice() {
        // isScreenOn follows the keyguard's restricted input mode: false by default, true once
        // set.
        assertFalse(Base.isScreenOn(app));
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        assertTrue(Base.isScreenOn(app));
        // isRunningFront compares the top task's package with the app's.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "x.Y");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
        assertTrue(Base.isRunningFront(app));
        task.topActivity = new ComponentName("other.app", "x.Y");
        assertFalse(Base.isRunningFront(app));
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860001");
        assertEquals("860001", Base.getIMEI(app));
        // A null context or a null key yields an empty string.
        assertEquals("", Base.getMetaValue(null, "k") + Base.getMetaValue(app, null));
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "gxdj");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("gxdj", Base.getMetaValue(app, "CHANNEL"));
        assertTrue(Base.checkNetwork(app));
        // With every network marked disconnected, checkNetwork returns false.
        for (NetworkInfo ni : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(ni).setConnectionStatus(false);
        }
        assertFalse(Base.checkNetwork(app));
    }
}

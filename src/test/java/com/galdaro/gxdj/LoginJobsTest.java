/*
 * Drives the login flows against the local server that Harness.server() starts and points
 * LinkInfo.Host at: the launch screen that logs in from stored preferences, the login form, the
 * lower-level Http and Base login calls, and the timed network toast and cookie refresh. Each test
 * builds screens with Robolectric and runs the main looper through Harness until a started
 * activity, toast or server document appears. It then asserts on the next screen class, the AppVar
 * session fields, shared preferences, or the documents and request targets the server recorded.
 * Tests that read server documents count them first and look only at later ones.
 */
package com.galdaro.gxdj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.galdaro.gxdj.act_manager.*;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;
import com.galdaro.gxdj.utils.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    AppVar app;

    @Before
    public void setUp() throws Exception {
        // Harness.server() re-points LinkInfo.Host at the server's port on every call, which
        // undoes the /app suffix that otherLoginCalls appends.
        Harness.server();
        app = AppVar.getInstance();
    }

    /**
     * Waits because the start can follow background work; peek leaves the intent queued so the
     * following getNextStartedActivity consumes it and returns its target class.
     */
    static Class<?> next(Activity a) throws Exception {
        Harness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(shadowOf(a).getNextStartedActivity()).getIntentClass();
    }

    /**
     * Stores the credentials under userInfo before the launch screen is built, then advances 3 s
     * of looper time so its delayed work runs; empty strings model nothing stored.
     */
    static Activity welcome(String user, String pwd) {
        AppVar.getContext().getSharedPreferences("userInfo", 0).edit().putString("userName", user).putString("password", pwd).commit();
        Activity a = Robolectric.buildActivity(WleComeActivity.class).setup().get();
        Harness.idle(3000);
        return a;
    }

    /**
     * Fills the form and clicks without waiting, so callers wait for the outcome through next() or
     * Harness.waitFor.
     */
    static LoginActivity login(String user, String pwd, boolean remember) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.id_Account)).setText(user);
        ((EditText) a.findViewById(R.id.id_Password)).setText(pwd);
        ((CheckBox) a.findViewById(R.id.id_RmbPwd)).setChecked(remember);
        a.findViewById(R.id.id_login).performClick();
        return a;
    }

    @Test
    public void welcome() throws Exception {
        // Clearing bestUrl first proves the launch screen sets it anew, to the host the server
        // listens on.
        CheckBestNetwork.bestUrl = null;
        Activity a = welcome("", "");
        assertEquals(LinkInfo.Host, CheckBestNetwork.bestUrl);
        // Empty stored credentials lead to the login screen and finish the launch screen; valid
        // ones go straight to the main screen and fill the session (department 1001); a wrong
        // password falls back to login with the server's error as a toast.
        assertEquals(LoginActivity.class, next(a));
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class, next(welcome("zhangsan", "123456")));
        assertEquals("1001", app.getDeptNum());
        assertEquals(LoginActivity.class, next(welcome("lisi", "bad")));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginScreenParts() throws Exception {
        LoginActivity a = login("zhangsan", "", true);
        // Joins the error text with the progress bar visibility (8 is View.GONE), so one assert
        // shows both that validation failed and that no spinner is shown.
        assertEquals("密码不能为空!8", ((EditText) a.findViewById(R.id.id_Password)).getError() + "" + a.findViewById(R.id.progressBar).getVisibility());
        a = login("", "x", true);
        assertEquals("用户名不能为空8", ((EditText) a.findViewById(R.id.id_Account)).getError() + "" + a.findViewById(R.id.progressBar).getVisibility());
        assertEquals("当前版本： v 1.0", ((TextView) a.findViewById(R.id.id_version)).getText().toString());
        a.findViewById(R.id.id_Register).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class, shadowOf(i).getIntentClass());
        assertEquals("dj_registerRegular.html", i.getStringExtra("url"));
        // Key code 4 is KEYCODE_BACK: the first press only warns, the second finishes the screen.
        a.onKeyDown(4, null);
        assertFalse(a.isFinishing());
        a.onKeyDown(4, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordToastsAndReports() throws Exception {
        // The error count is taken before the attempt since earlier runs may have posted reports;
        // clearing targets limits the password check to this login's requests.
        int n = Harness.server.docs("error").size();
        Harness.server.targets.clear();
        login("lisi", "bad", true);
        // The toast and the error report arrive asynchronously, so both are awaited before the
        // asserts.
        Harness.waitFor(() -> ShadowToast.getLatestToast() != null && Harness.server.docs("error").size() > n);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        Map<String, String> doc = Harness.server.docs("error").get(n);
        // The report carries the account and the error message, and no recorded request target may
        // contain the word password.
        assertEquals("lisi 用户名或密码错误", doc.get("username") + " " + doc.get("errormsg"));
        assertFalse(Harness.server.targets.toString().contains("password"));
    }

    @Test
    public void rightPasswordFillsSessionAndRemembersOnlyWhenAsked() throws Exception {
        // One remembered login fills every session field listed; roles print as a list of lists.
        assertEquals(MainActivity.class, next(login("zhangsan", "123456", true)));
        assertEquals("张三 第一党支部 1001 combestwp zhangsan@example.com 党支部书记 [[Admin], [Member]] zhangsan 123456",
                String.join(" ", app.getUserName(), app.getDeptName(), app.getDeptNum(), app.getOu(), app.getMail(),
                        app.getUserJob(), "" + app.getRoles(), app.getAccount(), app.getPassword()));
        // The department number lands in the UserInfo file and the password in userInfo; the two
        // names differ only in case.
        assertEquals("1001", SpUtils.get(app, "UserInfo", "deptNum"));
        assertEquals("123456", SpUtils.get(app, "userInfo", "password"));
        // A second login without remember replaces the session (department 2001) but leaves the
        // stored userName from the first one.
        assertEquals(MainActivity.class, next(login("wangwu", "abc123", false)));
        assertEquals("2001 zhangsan", app.getDeptNum() + " " + SpUtils.get(app, "userInfo", "userName"));
    }

    @Test
    public void otherLoginCalls() {
        // The asserts follow each call at once, so these Http and Base login calls must deliver
        // their results before returning.
        String url = "http://" + LinkInfo.Host + "/names.nsf?login";
        List<Object> got = new ArrayList<>();
        OnHttpResult r = new OnHttpResult() {
            public void onSuccessful(Object o) { got.add(o); }
            public void onFailure(String e) { got.add(e); }
        };
        Http.sendLoginHttp(app, url, "username=zhangsan&password=123456", r);
        assertTrue(app.getCookies().startsWith("DomAuthSessId="));
        Http.sendLoginHttp(app, url, "username=zhangsan&password=no", r);
        // Inserting app/ into the path misses the login page and yields the third, generic error.
        Http.sendLoginHttp(app, url.replace("names", "app/names"), "username=zhangsan&password=123456", r);
        assertEquals(Arrays.asList("登录成功", "登录出现错误,请检测用户名和密码", "登录出现错误，请重试"), got);
        app.setCookies("");
        assertEquals("", Base.login(app, "lisi", "654321"));
        assertTrue(app.getCookies().startsWith("DomAuthSessId="));
        assertEquals("用户名或密码错误", Base.login(app, "lisi", "no"));
        // A password holding &, + and = must still log in.
        assertEquals("", Base.login(app, "zhaoliu", "a&b+c=1"));
        // Appending /app to the host makes Base.login report a wrong address.
        LinkInfo.Host += "/app";
        assertEquals("连接地址错误", Base.login(app, "lisi", "654321"));
    }

    @Test
    public void networkToastAndCookieRefresh() throws Exception {
        Harness.login("zhaoliu", "a&b+c=1");
        Harness.server.targets.clear();
        String old = app.getCookies();
        // 15 s of looper time brings the network-type toast; ten hours (36,000,000 ms) then
        // triggers a new login whose session cookie must differ from the old one.
        Harness.idle(15000);
        assertEquals("当前使用的是移动网络", ShadowToast.getTextOfLatestToast());
        Harness.idle(36000000);
        assertNotEquals(old, app.getCookies());
        assertTrue(app.getCookies().startsWith("DomAuthSessId="));
        assertFalse(Harness.server.targets.toString().contains("password"));
        // setCookies keeps only the first name=value pair, dropping attributes such as path.
        app.setCookies("A=1; path=/");
        assertEquals("A=1", app.getCookies());
    }
}

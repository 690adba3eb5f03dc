package com.galdaro.gxdj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.galdaro.gxdj.act_manager.MainActivity;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;
import com.galdaro.gxdj.utils.Http;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import domino.DominoStandIn;

/** The one helper the tests share: the Domino stand-in on loopback, waiting, logging in, screens and bridges. */
public final class Harness {
    public static DominoStandIn server;

    /** Starts the stand-in once and points LinkInfo.Host at it. */
    public static synchronized DominoStandIn server() throws Exception {
        if (server == null) {
            server = DominoStandIn.start(0);
        }
        LinkInfo.Host = "127.0.0.1:" + server.port();
        System.setProperty("gxdj.host", LinkInfo.Host);
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Logs in through the app's own Http.login and loads the user info, as the login screen does. */
    public static void login(String account, String password) throws Exception {
        server();
        final String[] result = new String[1];
        Http.login(account, password, new OnHttpResult() {
            public void onSuccessful(Object obj) { result[0] = "ok"; }
            public void onFailure(String errorMsg) { result[0] = errorMsg; }
        });
        waitFor(() -> result[0] != null);
        if (!"ok".equals(result[0])) {
            throw new AssertionError(result[0]);
        }
        Http.getUserMsg(AppVar.getContext());
        Http.setUserMsgAppVar(AppVar.getContext());
    }

    /** Logs in, starts the main screen and drops the screens it started. */
    public static MainActivity main(String account, String password) throws Exception {
        login(account, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    /** Starts the screen the given one started last. */
    public static Activity next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(shadowOf(i).getIntentClass().asSubclass(Activity.class), i).setup().get();
    }

    /** Calls a method (by name and parameter count) of the object the WebView registered under the name. */
    public static Object js(WebView web, String name, String method, Object... args) throws Exception {
        Object o = shadowOf(web).getJavascriptInterface(name);
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new AssertionError(name + "." + method);
    }

    /** Calls the bridge method from a background thread, as the WebView does, then runs the main looper. */
    public static void jsFromPage(WebView web, String name, String method, Object... args) throws Exception {
        Throwable[] error = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                js(web, name, method, args);
            } catch (Throwable e) {
                error[0] = e;
            }
        });
        page.start();
        page.join();
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        idle(0);
    }
}

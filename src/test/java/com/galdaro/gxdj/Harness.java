package com.galdaro.gxdj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;
import com.galdaro.gxdj.utils.Http;

import java.util.concurrent.Callable;

import domino.DominoStandIn;

/** The one helper the tests share: the Domino stand-in on loopback, and waiting for the app's threads. */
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

    /** Logs in through the app's own Http.LoginTest and loads the user info, as the login screen does. */
    public static void login(String account, String password) throws Exception {
        server();
        final String[] result = new String[1];
        Http.LoginTest(account, password, new OnHttpResult() {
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
}

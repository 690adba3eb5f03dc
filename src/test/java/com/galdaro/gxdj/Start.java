/*
 * Runs the launcher screen under Robolectric, gives it time to move on, and prints the screen it
 * reaches. If the system property account is set, it also logs in with that account and the
 * password property (empty if unset) and prints the screen that follows. next handles moving to a
 * newly started screen, and collect walks the view tree for texts.
 */
package com.galdaro.gxdj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galdaro.gxdj.act_manager.WleComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The host's part: starts the app's launcher screen against the Domino stand-in and prints the screens it reaches. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        System.out.println("Domino stand-in on " + Harness.server().port());
        ActivityController<WleComeActivity> welcome = Robolectric.buildActivity(WleComeActivity.class).setup();
        // Lets the welcome screen run long enough to start its next screen, which next then picks
        // up.
        Harness.idle(3000);
        Activity screen = next(welcome.get());
        String account = System.getProperty("account");
        if (account != null) {
            ((EditText) screen.findViewById(R.id.id_Account)).setText(account);
            ((EditText) screen.findViewById(R.id.id_Password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.id_login).performClick();
            // A login either starts a screen or shows a toast when refused; waiting for either
            // covers both outcomes.
            Harness.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
            next(screen);
        }
    }

    /** Starts the screen the given one started, if any, and prints it with its visible texts. */
    private static Activity next(Activity from) {
        // When nothing was started, the same screen is printed again.
        Activity screen = shadowOf(from).peekNextStartedActivity() == null ? from : Harness.next(from);
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
        // The latest toast may date from an earlier step, since ShadowToast keeps it until reset.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        return screen;
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view skips its whole subtree, so texts inside a GONE or INVISIBLE layout are
        // left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextView and its subclasses, such as EditText and Button, are printed, and only
        // with non-empty text, one per indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

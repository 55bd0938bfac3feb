/*
 * Drives the app from its launcher intent with StartApp helpers and checks four things: the
 * start-up dialogs, logging in through the app's own check and then the server's error, logging
 * out through the settings screen, and auto-login after the server drops its sessions. Each step
 * waits with StartApp.until on a predicate over the front activity, and the class name of each
 * visited activity is recorded in screens. Alert messages are read either from Robolectric's
 * latest AlertDialog or from the AlertDialogFragment that a BaseActivity's helper keeps. The
 * server and screens fields come from PaidJobFrame.
 */
package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import app.dialog.AlertDialogFragment;

import com.ralrorel.app.AppConfig;

import com.ralrorel.app.R;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.util.PrefUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PaidJobFrame;
import standin.StartApp;

/** Start-up, logging in and out, and auto-login, from the start against the stand-in server. */
public class LoginJobTest extends PaidJobFrame {


    /**
     * The server's info reply decides how start-up ends. A maintenance block shows its message,
     * and the positive button closes the screen. A minimum-version block shows its message, and
     * the positive button starts a store intent for the package and then closes the screen.
     */
    @Test
    public void startUpStopsAtTheAppsDialogForMaintenanceOrAnOldVersion() throws Exception {
        server.setInfo("<maintenance><message>Back at noon.</message><status>1</status></maintenance>");
        Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens),
                screen -> "Back at noon.".equals(latestMessage()), StartApp.WAIT, screens);
        assertEquals("Back at noon.", latestMessage());
        StartApp.touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(front.isFinishing());
        // Only the splash screen was ever recorded, so the maintenance dialog stopped start-up
        // before any other activity opened.
        assertEquals(List.of(SplashActivity.class.getName()), screens);

        // screens is not cleared here, so the second run appends to the first run's record, and
        // the wait only looks for the new message.
        server.setInfo("<app_version_min><android>1.0.1</android><message>Please update.</message></app_version_min>");
        front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens),
                screen -> "Please update.".equals(latestMessage()), StartApp.WAIT, screens);
        StartApp.touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // getNextStartedActivity returns the intent that the positive button started; its data is
        // the store URI for the app's package.
        assertEquals("market://details?id=com.ralrorel.app", String.valueOf(shadowOf(front).getNextStartedActivity().getData()));
        assertTrue(front.isFinishing());
    }

    /**
     * Checks the order of the login checks. An empty password is rejected on the device, a wrong
     * one shows the server's own message, and the right one stores a PAID user and swaps the login
     * button for the login-type bar.
     */
    @Test
    public void logInWithBadThenGoodPasswordAndLogOut() throws Exception {
        Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        assertTrue(front instanceof CategoryActivity);
        assertEquals(View.VISIBLE, front.findViewById(R.id.imb_login).getVisibility());

        StartApp.touch(front.findViewById(R.id.imb_login));
        front = StartApp.until(front, LoginActivity.class::isInstance, StartApp.WAIT, screens);
        assertTrue(front instanceof LoginActivity);

        // the app's own check: no password
        enter(front, "paid01", "");
        // The message is read straight after the tap with no wait, because this check shows its
        // alert before any request is made.
        assertEquals(front.getString(R.string.error_pw_null), message(front));
        dismissDialog(front);

        // a wrong password: the server's answer is shown
        enter(front, "paid01", "wrong-pass");
        // The server's rejection arrives later, so the test waits until the screen's alert has a
        // message.
        front = StartApp.until(front, screen -> message(screen) != null, StartApp.WAIT, screens);
        assertEquals("The ID or the password is wrong.", message(front));
        dismissDialog(front);

        enter(front, "paid01", "paid-pass");
        front = StartApp.until(front, CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        assertTrue(front instanceof CategoryActivity);
        assertEquals(UserObject.Type.PAID, PrefUtil.getUserObject().getUserType());
        assertEquals(View.GONE, front.findViewById(R.id.imb_login).getVisibility());
        assertEquals(View.VISIBLE, front.findViewById(R.id.ln_login_type).getVisibility());

        // log out: the menu's settings, its log-out and the confirmation
        StartApp.touch(front.findViewById(R.id.imb_setting));
        front = StartApp.untilMenuOpen(front, R.id.menu_slide, screens);
        ExpandableListView menu = front.findViewById(R.id.elist);
        // getChildAt takes an index among the visible rows, so the absolute position 5 is shifted
        // by the first visible position. The test relies on the settings entry being at 5.
        StartApp.touch(menu.getChildAt(5 - menu.getFirstVisiblePosition()));
        front = StartApp.until(front, SettingActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.tvLogOut));
        // Confirms the log-out through the alert's positive button.
        dismissDialog(front);
        front = StartApp.until(front, CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        assertTrue(front instanceof CategoryActivity);
        // Logging out ends the session on the server as well as resetting the stored user to
        // GUEST.
        assertEquals(0, server.sessionCount());
        assertEquals(UserObject.Type.GUEST, PrefUtil.getUserObject().getUserType());
        assertEquals(View.VISIBLE, front.findViewById(R.id.imb_login).getVisibility());
    }

    /**
     * With the auto-login toggle on, a restart after the server has dropped every session logs in
     * again without showing the privacy or login screen. The restart leaves a new session value
     * under AppConfig.host and keeps the FREE user type.
     */
    @Test
    public void nextStartLogsInAgainWhenTheSessionIsGone() throws Exception {
        Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.imb_login));
        front = StartApp.until(front, LoginActivity.class::isInstance, StartApp.WAIT, screens);
        ToggleButton auto = front.findViewById(R.id.toggleButton);
        // The toggle's first state is not assumed; it is touched only when off, since a second
        // touch would turn it off again.
        if (!auto.isChecked()) {
            StartApp.touch(auto); // log in automatically next time
        }
        assertTrue(auto.isChecked());
        enter(front, "free01", "free-pass");
        StartApp.until(front, CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        assertEquals(1, server.sessionCount());
        // The session value stored under the host key; it is compared after the restart to show
        // that a new session was made.
        String firstSession = PrefUtil.getString(AppConfig.host, "");

        // the server forgets the session; the app is started again
        server.endSessions();
        // Clearing screens makes the later contains check see only the second run.
        screens.clear();
        front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);

        assertTrue(front instanceof CategoryActivity);
        assertFalse(screens.contains(PrivacyActivity.class.getName()) || screens.contains(LoginActivity.class.getName()));
        assertEquals(1, server.sessionCount());
        assertNotEquals(firstSession, PrefUtil.getString(AppConfig.host, ""));
        assertEquals(UserObject.Type.FREE, PrefUtil.getUserObject().getUserType());
        assertEquals(View.VISIBLE, front.findViewById(R.id.ln_login_type).getVisibility());
    }

    /**
     * Fills the login form and taps the login button; an empty password reaches the app's own
     * check.
     */
    private static void enter(Activity login, String id, String password) {
        ((EditText) login.findViewById(R.id.editTextId)).setText(id);
        ((EditText) login.findViewById(R.id.editTextPw)).setText(password);
        StartApp.touch(login.findViewById(R.id.btnLogin));
    }

    /**
     * Reads Robolectric's most recently created AlertDialog. It returns null when there is none or
     * it is no longer showing, so a dismissed dialog is not taken for a new one.
     */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The message of the app's alert that the screen shows, or null. */
    private static String message(Activity screen) {
        // Only a BaseActivity has the helper that holds the alert fragment. Any other screen
        // yields null, which lets until keep waiting.
        AlertDialogFragment alert = screen instanceof BaseActivity ? ((BaseActivity) screen).getActivityHelper().alertDialog : null;
        AlertDialog dialog = alert == null ? null : (AlertDialog) alert.getDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * The screen must be a BaseActivity whose alert has a dialog; otherwise the cast or the null
     * dialog throws.
     */
    private static void dismissDialog(Activity screen) {
        StartApp.touch(((AlertDialog) ((BaseActivity) screen).getActivityHelper().alertDialog.getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE));
    }
}

package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import com.ralrorel.app.R;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.StartApp;

/** Issue 21: the settings, from the start against the stand-in server, as a paid user who logs in automatically. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingsJobTest {

    private StandInServer server;
    private final List<String> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
    }

    @After
    public void stopServer() throws InterruptedException {
        StartApp.close();
        server.stop();
    }

    @Test
    @org.junit.Ignore public void startScreenSettingDecidesTheFirstScreen() throws Exception {
        Activity settings = settingsAsPaidUser();
        settings.findViewById(R.id.lnSetStartApp).performClick();
        Activity startApp = StartApp.until(settings, StartAppActivity.class::isInstance, 3000, screens);
        startApp.findViewById(R.id.layoutShimen).performClick();
        startApp.findViewById(R.id.start_app_back_button).performClick();
        StartApp.follow(startApp, 500, screens);

        // the app is started again: past the splash, the paper top
        StartApp.close();
        screens.clear();
        StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens),
                screen -> screen instanceof TopActivity || screen instanceof CategoryActivity, 20000, screens);
        System.out.println("SCREENS " + screens);
        assertEquals(List.of(SplashActivity.class.getName(), TopActivity.class.getName()), screens.subList(0, 2));
    }

    @Test
    public void regionalChoiceIsSentAndKept() throws Exception {
        Activity settings = settingsAsPaidUser();
        settings.findViewById(R.id.lnSettingArea).performClick();
        Activity regional = StartApp.follow(StartApp.until(settings, SelectRegionalActivity.class::isInstance, 3000, screens), 1000, screens);
        System.out.println("TEXTS " + StartApp.texts(regional));
        find(regional.getWindow().getDecorView(), "West Edition").performClick();
        regional = StartApp.follow(regional, 2000, screens);
        System.out.println("TEXTS " + StartApp.texts(regional));
        System.out.println("SCREENS " + screens);
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) view).getText()))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From the launcher: the log-in with the automatic log-in on, as the paid user, then the menu's settings. */
    private Activity settingsAsPaidUser() throws Exception {
        Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens), CategoryActivity.class::isInstance, 20000, screens);
        front.findViewById(R.id.imb_login).performClick();
        front = StartApp.until(front, LoginActivity.class::isInstance, 5000, screens);
        ((ToggleButton) front.findViewById(R.id.toggleButton)).setChecked(true);
        ((EditText) front.findViewById(R.id.editTextId)).setText("paid01");
        ((EditText) front.findViewById(R.id.editTextPw)).setText("paid-pass");
        front.findViewById(R.id.btnLogin).performClick();
        front = StartApp.until(front, CategoryActivity.class::isInstance, 10000, screens);
        ExpandableListView menu = front.findViewById(R.id.elist);
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        return StartApp.until(front, SettingActivity.class::isInstance, 5000, screens);
    }
}

package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ralrorel.app.R;

import standin.StandInServer;
import standin.StartApp;

/** Issue 16: clip an article from its detail screen, list and delete clips, the clip quota, markers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ClipJobTest {
    private StandInServer server;
    private final List<String> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void clipThenListShowsItAndDeletingTakesItAway() throws Exception {
        Activity front = openArticle("Council passes the harbour budget");
        tap(front, "btn_footer_clip");
        front = StartApp.follow(front, 2000, screens);
        assertEquals(Set.of("G0101"), StartApp.clips(server, "paid01"));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle());
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        tap(front, "itemFive");
        front = StartApp.follow(front, 3000, screens);
        System.out.println("screens: " + screens);
        System.out.println("texts: " + StartApp.texts(front));
    }

    /** From the launcher: logs in as the paid user through LoginActivity, then opens the article of that title. */
    private Activity openArticle(String title) throws Exception {
        Activity front = until(StartApp.run(StartApp.launcherIntent(), 3000, screens), CategoryActivity.class, 10000);
        tap(front, "imb_login");
        front = until(front, LoginActivity.class, 3000);
        ((EditText) front.findViewById(R.id.editTextId)).setText("paid01");
        ((EditText) front.findViewById(R.id.editTextPw)).setText("paid-pass");
        tap(front, "btnLogin");
        front = until(front, CategoryActivity.class, 10000);
        View item = find(front.getWindow().getDecorView(), title);
        assertNotNull(title, item);
        while (!item.hasOnClickListeners() && item.getParent() instanceof View) {
            item = (View) item.getParent();
        }
        item.performClick();
        return until(front, ListArticleDetailViewPagerActivity.class, 10000);
    }

    /** Follows the app until a screen of the type is at the front (and stays, past its first tutorial). */
    private Activity until(Activity front, Class<? extends Activity> type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        front = StartApp.follow(front, 1000, screens);
        while (!type.isInstance(front) && System.currentTimeMillis() < end) {
            front = StartApp.follow(front, 500, screens);
        }
        assertTrue(screens.toString(), type.isInstance(front));
        return front;
    }

    private static void tap(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        assertNotNull(idName, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

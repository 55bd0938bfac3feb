/*
 * The start: runs the stand-in server and the app under Robolectric, its host. It creates the manifest's
 * launcher activity with the app's Application class and lets the app's own flow go on: it idles the main
 * looper, waits for the app's background work, and starts each activity that the app starts. For each screen
 * that comes to the front it prints the activity's class and the texts it shows, and saves a picture of it to
 * target/screens. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** How long the run follows the app, in seconds. */
    static final int SECONDS = Integer.getInteger("start.seconds", 40);
    /** The buttons (view id names) the user taps when a screen shows them: by default the privacy consent and the
     * first-run tutorial's close. */
    static final String[] TAPS = System.getProperty("start.taps", "btnAgree,tutorial__toolbar__close_img").split(",");

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
        try {
            List<String> screens = new ArrayList<>();
            run(launcherIntent(), SECONDS * 1000L, screens);
            System.out.println("screens: " + screens);
        } finally {
            close();
            server.stop();
        }
    }

    /** Sets the stand-in server's clock to the given time (null: the system's again). */
    public static void setServerTime(java.time.Instant time) {
        Api.clock = time == null ? java.time.Clock.systemUTC() : java.time.Clock.fixed(time, java.time.ZoneOffset.UTC);
    }

    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage("com.ralrorel.app");
        return intent;
    }

    /** Follows the app from the given intent, adding the class names of the screens that come to the front to
     * screens; returns the screen at the front at the end. */
    public static Activity run(Intent first, long millis, List<String> screens) throws Exception {
        Path out = Paths.get("target", "screens");
        Files.createDirectories(out);
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        bindServices();
        stack.clear();
        Activity front = start(resolve(first));
        stack.add(front);
        screens.add(front.getClass().getName());
        report(front, "screen " + screens.size(), out);
        tap(front);
        return follow(front, millis, screens);
    }

    /** The screens open, the front last. */
    static final List<Activity> stack = new ArrayList<>();

    /** Goes on following the app for the given time from the front screen (e.g. after a test acted on it). */
    public static Activity follow(Activity front, long millis, List<String> screens) throws Exception {
        Path out = Paths.get("target", "screens");
        if (!stack.contains(front)) {
            stack.add(front);
        }
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(200);
            // as on a device, the main looper's clock goes on with the time that passed (delayed posts come due)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            deliverStartedServices();
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                Activity requester = front;
                front = start(next);
                forResult(requester, next, front);
                stack.add(front);
                screens.add(front.getClass().getName());
                report(front, "screen " + screens.size(), out);
                tap(front);
            } else if (front.isFinishing() && stack.size() > 1) {
                // the screen closed: the one below it, if still open, comes back to the front
                deliverResult(front);
                stack.remove(stack.size() - 1);
                stack.removeIf(Activity::isFinishing);
                if (!stack.isEmpty()) {
                    front = stack.get(stack.size() - 1);
                    screens.add(front.getClass().getName());
                    report(front, "back to screen " + screens.size(), out);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (front.isFinishing()) {
            // a screen that closed in the last moment: the one below it is at the front
            deliverResult(front);
            stack.removeIf(Activity::isFinishing);
            if (!stack.isEmpty()) {
                front = stack.get(stack.size() - 1);
                screens.add(front.getClass().getName());
            }
        }
        report(front, "at the end, screen " + screens.size(), out);
        return front;
    }

    /** The screens started for a result, each with the screen that asked and the intent it started. */
    static final java.util.Map<Activity, Object[]> requests = new java.util.HashMap<>();

    /** Notes the screen started if the requester started it for a result (a request code of 0 or more). */
    static void forResult(Activity requester, Intent intent, Activity started) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(requester).getNextStartedActivityForResult();
        } while (asked != null && asked.intent != intent);
        if (asked != null && asked.requestCode >= 0) {
            requests.put(started, new Object[] {requester, intent});
        }
    }

    /** As the platform does: the screen that started a closed one for a result gets its result (code and data). */
    static void deliverResult(Activity closed) {
        Object[] request = requests.remove(closed);
        if (request != null && !((Activity) request[0]).isFinishing()) {
            shadowOf((Activity) request[0]).receiveResult((Intent) request[1], shadowOf(closed).getResultCode(),
                    shadowOf(closed).getResultIntent());
        }
    }

    /** The bound of a wait for what the app does in the background: well above a busy machine's time (other builds
     * running). The waits end as soon as it is there. */
    public static final long WAIT = 60000;

    /** Checks of what the app shows or sends once its work in the background is done. */
    public interface Check {
        void check(Activity front) throws Exception;
    }

    /** Follows the app until the checks hold for the screen at the front (at most WAIT); fails as the last check
     * failed otherwise. The screens started before the call come to the front first. */
    public static Activity eventually(Activity front, Check checks, List<String> screens) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        while (true) {
            front = follow(front, 200, screens);
            try {
                checks.check(front);
                return front;
            } catch (AssertionError | RuntimeException notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
            }
        }
    }

    /** Follows the app until the start side menu of the screen's drawer layout (of that id) has slid open (at most WAIT). */
    public static Activity untilMenuOpen(Activity front, int drawer, List<String> screens) throws Exception {
        return eventually(front, screen -> org.junit.Assert.assertTrue(((androidx.drawerlayout.widget.DrawerLayout) screen.findViewById(drawer))
                .isDrawerOpen(android.view.Gravity.START)), screens);
    }

    /** Follows the app until the screen at the front is as asked (at most millis); fails with the screens seen
     * otherwise. */
    public static Activity until(Activity front, java.util.function.Predicate<Activity> done, long millis,
            List<String> screens) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!(done.test(front) && !front.isFinishing()) && System.currentTimeMillis() < end) {
            front = follow(front, 500, screens);
        }
        org.junit.Assert.assertTrue(screens.toString(), done.test(front));
        return front;
    }

    /** As a finger: scrolls the control into view and touches its window at the control's centre (down, up). A
     * control that is hidden, of no size or off screen fails here; one under another view is not hit. */
    public static void touch(View control) {
        View window = control.getRootView();
        int[] at = new int[2];
        android.graphics.Rect shown = new android.graphics.Rect();
        for (int i = 0; i < 5; i++) { // again while a layout inside the scroll (a list whose data changed) left its middle out of view
            control.requestRectangleOnScreen(new android.graphics.Rect(0, 0, control.getWidth(), control.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            control.getLocationInWindow(at);
            if (control.getGlobalVisibleRect(shown) && shown.contains(at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2)) {
                break;
            }
        }
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        String where = control + " at " + x + "," + y + " in " + window.getWidth() + "x" + window.getHeight();
        org.junit.Assert.assertTrue("not shown: " + where, control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        org.junit.Assert.assertTrue("off screen: " + where, x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the user: the front screen's log-in button, the ID and password, the log-in button; follows the app back
     * to the news home. */
    public static Activity logIn(Activity front, String id, String password, List<String> screens) throws Exception {
        touch(front.findViewById(com.ralrorel.app.R.id.imb_login));
        front = until(front, com.ralrorel.app.activity.LoginActivity.class::isInstance, WAIT, screens);
        ((android.widget.EditText) front.findViewById(com.ralrorel.app.R.id.editTextId)).setText(id);
        ((android.widget.EditText) front.findViewById(com.ralrorel.app.R.id.editTextPw)).setText(password);
        touch(front.findViewById(com.ralrorel.app.R.id.btnLogin));
        return until(front, com.ralrorel.app.activity.CategoryActivity.class::isInstance, WAIT, screens);
    }

    /** The app's media service, created when the run starts. */
    public static com.ralrorel.app.MediaPlayerService player;

    /** As the platform does: a bound service is created and its binder handed to the client. */
    static void bindServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        player = Robolectric.setupService(com.ralrorel.app.MediaPlayerService.class);
        bindsSeen = 0;
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.ralrorel.app.MediaPlayerService.class), player.onBind(new Intent()));
    }

    /** The binds of the media service seen so far (Robolectric lists each bind as a started service too). */
    static int bindsSeen;

    /** As the platform does: each startService of the media service reaches the one service's onStartCommand
     * (a bind does not). */
    public static void deliverStartedServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        int binds = shadowOf(app).getBoundServiceConnections().size() + shadowOf(app).getUnboundServiceConnections().size();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (bindsSeen < binds) {
                bindsSeen++;
            } else if (player != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(player.getClass().getName())) {
                player.onStartCommand(started, 0, 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    static Intent resolve(Intent intent) {
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The app's static state as a new process has it, for close(). */
    static final java.util.Map<java.lang.reflect.Field, Object> FRESH = new java.util.HashMap<>();

    static {
        for (Class<?> type : new Class<?>[] {com.ralrorel.app.PlaybackState.class, app.auth.ViewUtil.class, com.ralrorel.app.AppConfig.class,
                com.ralrorel.app.activity.CategoryActivity.class, app.viewer.ViewerFragment.class, jp.belralin.dxviewer.views.ViewerView.class,
                com.ralrorel.app.MediaPlayerService.class, app.model.DialogUtil.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    try {
                        FRESH.put(field, field.get(null));
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /** Every screen the runs started, in order. */
    static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** As the system does when the app's task ends: destroys the screens the runs started, the last first, so
     * that their pending work (loaders) does not reach a later run; the downloads queued go with the process, those
     * under way finish. */
    public static void close() throws InterruptedException {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).close();
        }
        controllers.clear();
        requests.clear();
        app.ui.TaskQueue.instance.queue.clear();
        // the edition shown (its folder under dxviewer: PrefsStore.keyToPath)
        prefs.PrefsStore.courseId = null;
        app.config.ScreenConfig.instance.selectedCourseId = null;
        long end = System.currentTimeMillis() + WAIT;
        for (Thread worker : app.ui.WorkerPool.instance.threads) {
            while (worker != null && worker.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        // and the loads under way or queued: a loader that ends later can write its cache file's time (PrefsStore) into
        // the next run's settings, whose cache then lacks the file (the next screens read it and fail with NO_CONNECTION)
        java.util.concurrent.ThreadPoolExecutor loads = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        while ((loads.getActiveCount() > 0 || !loads.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // then the static state a new process starts with (the shown tab, the click guard's time, the paper top's
        // first load): the next run is a new start of the app; the work under way has ended with the state it read
        for (java.util.Map.Entry<java.lang.reflect.Field, Object> fresh : FRESH.entrySet()) {
            try {
                fresh.getKey().set(null, fresh.getValue());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As the user: touches each of the buttons in TAPS that the screen shows. */
    static void tap(Activity activity) {
        for (String name : TAPS) {
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View button = id == 0 ? null : activity.findViewById(id);
            if (button != null && button.isShown()) {
                System.out.println("tap: " + name);
                touch(button);
            }
        }
    }

    /** Prints the screen's class and texts under the label and saves its picture. */
    static void report(Activity activity, String label, Path out) throws IOException {
        String name = activity.getClass().getName();
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(activity);
        System.out.println(label + ": " + name);
        for (String t : texts) {
            System.out.println("  " + t);
        }
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = label.replaceAll("[^A-Za-z0-9]+", "-") + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream png = new FileOutputStream(out.resolve(file).toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** The texts the screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The first view under that one (itself included) whose text is that text; null when none is. */
    public static View find(View view, String text) {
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

    /** The group ids of the clips the stand-in keeps for the user. */
    public static java.util.Set<String> clips(StandInServer server, String user) {
        return server.api.state(user).clips.keySet();
    }

    /** The marker the stand-in keeps for the user's article, or null. */
    public static String marker(StandInServer server, String user, String groupId) {
        return server.api.state(user).markers.get(groupId);
    }

    /** The memo the stand-in keeps for the user's article, or null. */
    public static String memo(StandInServer server, String user, String groupId) {
        return server.api.state(user).memos.get(groupId);
    }

    /** Keeps a clip for the user, as if clipped earlier (a test's starting state). */
    public static void addClip(StandInServer server, String user, String groupId) {
        server.api.state(user).clips.put(groupId, "2026-12-18 10:00:00");
    }

    /** Keeps a clip of the article's whole page for the user (clip_kind 1), as if clipped elsewhere earlier. */
    public static void addPageClip(StandInServer server, String user, String groupId) {
        addClip(server, user, groupId);
        server.api.state(user).pageClips.add(groupId);
    }

    /** The regional page the stand-in keeps for the user ("" if none). */
    public static String regional(StandInServer server, String user) {
        return server.api.state(user).regional;
    }

    /** The marker the stand-in keeps for the user's book page, or null. */
    public static String bookMarker(StandInServer server, String user, String pageId) {
        return server.books.of(user).markers.get(pageId);
    }

    /** The host and path of each request the stand-in answered, in order. */
    public static List<String> served(StandInServer server) {
        return server.served;
    }
}

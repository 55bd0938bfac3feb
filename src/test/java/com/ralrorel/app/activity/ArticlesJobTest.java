package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ralrorel.app.R;
import com.ralrorel.app.util.PrefUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.DisplayUtil;
import app.viewer.ViewerFragment;
import app.config.ScreenConfig;
import jp.belralin.dxviewer.views.SinglePageView;
import jp.belralin.dxviewer.views.ViewerView;
import app.db.DisplayReadedDbHelper;
import standin.PaidJobFrame;
import standin.StartApp;

/** Open articles from the news home (the category lists, the detail, its recommendations, text size, read
 * mark and share link), against the stand-in server. */
public class ArticlesJobTest extends PaidJobFrame {

    /** From the launcher to the news home, past the consent and the first-run tutorial. */
    private Activity newsHome() throws Exception {
        Activity front = StartApp.run(StartApp.launcherIntent(), 3000, screens);
        return StartApp.until(front, screen -> screen instanceof CategoryActivity
                && StartApp.texts(screen).contains("Council passes the harbour budget"), StartApp.WAIT, screens);
    }

    @Test
    public void newsHomeListsTheArticlesOfACategory() throws Exception {
        Activity front = newsHome();

        TabLayout tabs = front.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Books".equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                StartApp.touch(tabs.getTabAt(i).view);
            }
        }
        front = StartApp.eventually(front, screen -> {
            List<String> texts = StartApp.texts(screen);
            assertTrue(texts.toString(), texts.contains("Library opens a reading garden"));
            assertTrue(texts.toString(), texts.contains("Poetry prize goes to a young writer"));
            assertFalse(texts.toString(), texts.contains("Marathon route is announced"));
        }, screens);

        tapText(untilListed(front, "Poetry prize goes to a young writer"), "Poetry prize goes to a young writer");
        front = StartApp.eventually(front, screen -> {
            assertTrue(screens.toString(), screen instanceof ListArticleDetailViewPagerActivity);
            assertTrue(shown(screen), shown(screen).contains("Her first book sold out in a week."));
            assertTrue("read mark", new DisplayReadedDbHelper(screen).isGroupRead("G0106"));
        }, screens);

        // share: the app's share intent carries the article's link from /api/share
        assertTrue(front.findViewById(R.id.btn_footer_share).isEnabled());
        StartApp.touch(front.findViewById(R.id.btn_footer_share));
        Intent chooser = null;
        long end = System.currentTimeMillis() + StartApp.WAIT;
        while (chooser == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(front).getNextStartedActivity();
        }
        assertNotNull("share chooser", chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("groupid=G0106"));
    }

    /** A category left for a far one (its page's view let go) and come back to lists each article once. */
    @Test
    public void aCategoryComeBackToListsItsArticlesOnce() throws Exception {
        Activity front = newsHome();
        TabLayout tabs = front.findViewById(R.id.tab_layout);
        int books = 0;
        while (!"Books".equals(String.valueOf(tabs.getTabAt(books).getText()))) {
            books++;
        }
        int far = books > 1 ? 0 : books + 2;
        assertTrue(Math.abs(far - books) > 1);
        int page = books;
        int[] rows = new int[1];
        StartApp.touch(tabs.getTabAt(books).view);
        front = StartApp.eventually(front, screen -> assertTrue((rows[0] = rows(screen, page)) > 0), screens);
        StartApp.touch(tabs.getTabAt(far).view);
        front = StartApp.eventually(front, screen -> assertNull(pageView(screen, page)), screens);
        StartApp.touch(tabs.getTabAt(books).view);
        StartApp.eventually(front, screen -> assertEquals(rows[0], rows(screen, page)), screens);
    }

    /** The view of the news home's page at that position; null while it has none. */
    private static View pageView(Activity screen, int position) {
        Fragment page = ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return page == null ? null : page.getView();
    }

    /** The rows of that page's list once its load has ended; -1 before. */
    private static int rows(Activity screen, int position) {
        View page = pageView(screen, position);
        if (page == null || page.findViewById(R.id.ll_progress_bar).getVisibility() == View.VISIBLE) {
            return -1;
        }
        return ((RecyclerView) page.findViewById(R.id.recycler_category)).getAdapter().getItemCount();
    }

    @Test
    public void aGuestSeesTheLimitedViewOfAPaidArticle() throws Exception {
        Activity front = newsHome();

        tapText(front, "Council passes the harbour budget");
        front = StartApp.eventually(front, screen -> {
            assertTrue(screens.toString(), screen instanceof ListArticleDetailViewPagerActivity);
            String shown = shown(screen);
            assertTrue(shown, shown.contains("The city council passed the harbour budget on Thursday."));
            assertFalse(shown, shown.contains("The vote was close and debate lasted four hours."));
            assertTrue(screen.findViewById(R.id.article_detail_show_full_tv).isShown());
            assertFalse("read mark of a limited view", new DisplayReadedDbHelper(screen).isGroupRead("G0101"));
        }, screens);

        // a paid user reads it in full
        front.onBackPressed();
        front = StartApp.until(front, CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        front = StartApp.until(StartApp.logIn(front, "paid01", "paid-pass", screens),
                screen -> StartApp.texts(screen).contains("Council passes the harbour budget"), StartApp.WAIT, screens);
        tapText(front, "Council passes the harbour budget");
        front = StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens);
        untilShown(front, "The vote was close and debate lasted four hours.");
    }

    @Test
    public void recommendationsOpenAtTheChosenTextSize() throws Exception {
        Activity front = newsHome();
        tapText(front, "Rail fares stay the same next year");
        front = StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens);
        front = untilShown(front, "The rail company said fares will not rise next year.");

        // the text size: the largest step, kept as the setting
        StartApp.touch(front.findViewById(R.id.btn_footer_font_setting));
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.touch(ShadowDialog.getLatestDialog().findViewById(R.id.display_font_size_setting_radio_xxlarge));
        String body = "font-size:" + DisplayUtil.getBodyFontSize() + "px;'><span class='body-text'>";
        front = StartApp.eventually(front, screen -> {
            assertEquals(4, PrefUtil.getInt(2, "SETTING_FONTSIZE"));
            assertTrue(shown(screen), shown(screen).contains(body + "The rail company said fares will not rise next year."));
        }, screens);

        // a recommended article of its category (/api/recommend) opens in its own detail, at that size
        tapText(untilListed(front, "Bakeries report a record December"), "Bakeries report a record December");
        front = StartApp.until(front, ArticleRecommendDetailActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.eventually(front, screen -> {
            assertTrue(shown(screen), shown(screen).contains(body + "Bakeries report their best December in ten years."));
            assertTrue(StartApp.texts(screen).toString(), StartApp.texts(screen).contains("Mayor presents the harbour plan"));
        }, screens);
    }

    /** A paid user's page tap (a double tap, as the viewer takes it) in an article's region of the page opens that
     * article; a swipe moves to the page's next article. */
    @Test
    public void aPageTapOpensTheRightArticle() throws Exception {
        Activity front = StartApp.logIn(newsHome(), "paid01", "paid-pass", screens);
        StartApp.touch(front.findViewById(R.id.itemTwo));
        front = StartApp.until(front, screen -> screen instanceof TopActivity && screen.findViewById(R.id.read_button) != null
                && screen.findViewById(R.id.read_button).isEnabled(), StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.read_button));
        front = StartApp.until(front, screen -> screen instanceof CustomActivity && ViewerFragment.instance.viewerView.mPages != null
                && StartApp.texts(screen).contains("1/2"), StartApp.WAIT, screens);
        // page 1's regions (its articles_xml) are read after the page shows
        front = StartApp.until(front, screen -> regionsRead(1), StartApp.WAIT, screens);
        front = StartApp.follow(front, 1000, screens);

        // page 1's regions (articles_xml): G0101 its upper half, G0102 its lower half
        ViewerView viewer = ViewerFragment.instance.viewerView;
        doubleTap(viewer, viewer.getWidth() / 2f, viewer.getHeight() / 4f);
        front = untilShown(StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens),
                "The vote was close and debate lasted four hours.");

        // a swipe to the left: the page's next article
        View pager = front.findViewById(R.id.viewpager);
        long t = android.os.SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, pager.getWidth() - 20f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    pager.getWidth() - 20f - i * 25f, y, 0));
        }
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, pager.getWidth() - 270f, y, 0));
        untilShown(front, "The rail company said fares will not rise next year.");
    }

    /** The viewer's page shown has its article regions (articles_xml) read, and the edition's articles of that page;
     * the page is drawn (its place on screen is known: a touch before that finds no region, only zooms). */
    static boolean regionsRead(int page) {
        return ViewerFragment.instance.viewerView.mCurrentPage instanceof SinglePageView
                && !ViewerFragment.instance.viewerView.mRectF.isEmpty()
                && ((SinglePageView) ViewerFragment.instance.viewerView.mCurrentPage).pageData != null
                && ((SinglePageView) ViewerFragment.instance.viewerView.mCurrentPage).pageData.articleIndex != null
                && ScreenConfig.cacheTable.containsKey(page);
    }

    /** As the user: two quick taps at (x, y) on the view. */
    static void doubleTap(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        for (long at : new long[] {t, t + 120}) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** What the screen shows: its texts and the pages its web views show. */
    static String shown(Activity activity) {
        StringBuilder sb = new StringBuilder(StartApp.texts(activity).toString());
        webPages(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Appends what the shown web views show (the article's text is a page). */
    static void webPages(View view, StringBuilder sb) {
        if (view instanceof WebView && view.isShown() && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            sb.append('\n').append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webPages(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** As the user: taps the first item that shows the text, first dragging its screen up while the item is below
     * what shows (the detail's scroll view does not scroll to a control by itself). */
    private static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        View scroll = view;
        while (scroll != null && !(scroll instanceof android.widget.ScrollView)) {
            scroll = scroll.getParent() instanceof View ? (View) scroll.getParent() : null;
        }
        android.graphics.Rect shown = new android.graphics.Rect();
        int[] at = new int[2];
        for (int i = 0; i < 10 && scroll != null; i++) {
            scroll.getGlobalVisibleRect(shown);
            view.getLocationInWindow(at);
            int below = at[1] + view.getHeight() / 2 - shown.centerY();
            if (at[1] + view.getHeight() / 2 < shown.bottom) {
                break;
            }
            int slop = android.view.ViewConfiguration.get(activity).getScaledTouchSlop();
            drag(view.getRootView(), shown.centerX(), shown.bottom - 10, Math.max(shown.top + 10, shown.bottom - 10 - below - slop));
        }
        StartApp.touch(view);
    }

    /** As a finger: down at (x, fromY), a slow move to (x, toY), a rest, up. */
    private static void drag(View window, float x, float fromY, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        java.util.List<android.view.MotionEvent> events = new java.util.ArrayList<>();
        events.add(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            events.add(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        events.add(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_MOVE, x, toY, 0));
        events.add(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_UP, x, toY, 0));
        for (android.view.MotionEvent event : events) {
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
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

    /** Follows the app until the screen shows that text (its article loaded). */
    private Activity untilShown(Activity front, String text) throws Exception {
        return StartApp.eventually(front, screen -> assertTrue(shown(screen), shown(screen).contains(text)), screens);
    }

    /** Follows the app until the screen shows the article of that title (its list loaded, its page scrolled in). */
    private Activity untilListed(Activity front, String title) throws Exception {
        return StartApp.eventually(front, screen -> {
            View item = find(screen.getWindow().getDecorView(), title);
            int[] at = new int[2];
            item.getLocationInWindow(at);
            assertTrue(title, at[0] >= 0 && at[0] < item.getRootView().getWidth());
        }, screens);
    }

    /** A member's share with the server gone after its question: the token request's network error (no ApiException)
     * shows as the app's message, and the article stays open. */
    @Test
    public void aShareWithTheServerGoneShowsTheError() throws Exception {
        Activity front = StartApp.until(StartApp.logIn(newsHome(), "free01", "free-pass", screens),
                screen -> StartApp.texts(screen).contains("Rail fares stay the same next year"), StartApp.WAIT, screens);
        tapText(front, "Rail fares stay the same next year");
        // the footer's buttons work once the article has loaded (before, the share button is enabled but has no listener)
        front = StartApp.eventually(front, screen -> assertTrue(screen.findViewById(R.id.btn_footer_share).isEnabled()
                && screen.findViewById(R.id.btn_footer_share).hasOnClickListeners()), screens);
        StartApp.touch(front.findViewById(R.id.btn_footer_share));
        front = StartApp.eventually(front, screen -> assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()), screens);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        server.stop();
        server = null;
        StartApp.touch(question.getButton(DialogInterface.BUTTON_POSITIVE));
        StartApp.eventually(front, screen -> {
            assertTrue(screen instanceof ListArticleDetailViewPagerActivity && !screen.isFinishing());
            assertNotNull(StartApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "DEFAULT"));
        }, screens);
    }

    /** A tap on an image of the detail's image strip shows that photo. */
    @Test
    public void anImageOfTheDetailShowsItsPhoto() throws Exception {
        Activity front = StartApp.until(StartApp.logIn(newsHome(), "paid01", "paid-pass", screens),
                screen -> StartApp.texts(screen).contains("Council passes the harbour budget"), StartApp.WAIT, screens);
        tapText(front, "Council passes the harbour budget");
        front = StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens);
        ViewGroup strip = front.findViewById(R.id.list_fragment_list_article); // its row of images, the first one tapped
        StartApp.eventually(front, screen -> assertNotNull(((ViewGroup) strip.getChildAt(0)).getChildAt(0)), screens);
        StartApp.touch(((ViewGroup) strip.getChildAt(0)).getChildAt(0));
        front = StartApp.until(front, PhotoDetailActivity.class::isInstance, StartApp.WAIT, screens);
        assertTrue(StartApp.texts(front).toString(), StartApp.texts(front).contains("Council passes the harbour budget"));
    }

    /** A guest's "view paper" of a recommended article of page 2, on a date not open to guests, is refused
     * (after a page-1 article in the detail): as the app rules it for a guest, the button shows disabled and a touch
     * opens nothing (the rank check's message is for the members it is enabled for). */
    @Test
    public void aGuestMayNotViewTheRecommendedArticlesPage() throws Exception {
        Activity front = newsHome();
        tapText(front, "Rail fares stay the same next year");
        front = StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens);
        tapText(untilListed(front, "Bakeries report a record December"), "Bakeries report a record December");
        front = StartApp.until(front, ArticleRecommendDetailActivity.class::isInstance, StartApp.WAIT, screens);
        front = untilShown(front, "Bakeries report their best December in ten years.");
        View viewPaper = front.findViewById(R.id.btn_view_paper);
        assertFalse("a guest's view paper is enabled", viewPaper.isEnabled());
        StartApp.touch(viewPaper);
        front = StartApp.follow(front, 1000, screens);
        assertTrue(screens.toString(), front instanceof ArticleRecommendDetailActivity);
        assertFalse(screens.toString(), screens.contains(CustomActivity.class.getName()));
    }

    /** A paid user's "view paper" on an article's detail opens the viewer at that article's edition (its
     * paper and date) and at its page: a page-2 article of the weekly paper. */
    @Test
    public void viewPaperOpensTheArticlesEditionAtItsPage() throws Exception {
        Activity front = StartApp.until(StartApp.logIn(newsHome(), "paid01", "paid-pass", screens),
                screen -> StartApp.texts(screen).contains("Council passes the harbour budget"), StartApp.WAIT, screens);
        TabLayout tabs = front.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Economy".equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                StartApp.touch(tabs.getTabAt(i).view);
            }
        }
        tapText(untilListed(front, "Bakeries report a record December"), "Bakeries report a record December");
        front = StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens);
        front = untilShown(front, "Bakeries report their best December in ten years.");

        StartApp.touch(front.findViewById(R.id.footer_article_detail_show_paper));
        front = StartApp.until(front, screen -> screen instanceof CustomActivity && ViewerFragment.instance.viewerView.mPages != null
                && StartApp.texts(screen).contains("2/2"), StartApp.WAIT, screens);
        assertEquals("https://shimen.paper-app.example/apl/S04/20261218/", prefs.PrefsStore.prefs.getString("ServerRootURL", ""));

        // the viewer stays at the front, its article highlighted; a tap on the article opens its detail
        front = StartApp.until(front, screen -> regionsRead(2), StartApp.WAIT, screens);
        front = StartApp.follow(front, 4000, screens);
        assertTrue(screens.toString(), front instanceof CustomActivity);
        ViewerView viewer = ViewerFragment.instance.viewerView;
        assertEquals(2, viewer.getCurrentPageNumber());
        doubleTap(viewer, viewer.getWidth() / 2f, viewer.getHeight() / 2f);
        front = StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens);
        untilShown(front, "Bakeries report their best December in ten years.");
    }
}

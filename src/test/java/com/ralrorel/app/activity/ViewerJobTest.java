package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.ralrorel.app.R;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.BaitaiPagerAdapter;
import app.viewer.ViewerFragment;
import jp.belralin.dxviewer.views.ItemLayoutView;
import jp.belralin.dxviewer.views.SinglePageView;
import jp.belralin.dxviewer.views.ProductImageDrawable;
import jp.belralin.dxviewer.views.ThumnailListView;
import jp.belralin.dxviewer.views.ViewerView;

import standin.PaidJobFrame;
import standin.StartApp;

/** Choose a paper and a date on the paper top and read its pages in the viewer, from the start. */
public class ViewerJobTest extends PaidJobFrame {

    /** From the launcher to the news home, log in as the user, then the footer's paper top. */
    private Activity paperTop(String user, String password) throws Exception {
        Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 2000, screens),
                CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        front = StartApp.logIn(front, user, password, screens);
        StartApp.touch(front.findViewById(R.id.itemTwo));
        return StartApp.until(front, screen -> screen instanceof TopActivity && screen.findViewById(R.id.read_button) != null
                && ready(screen.getWindow().getDecorView()), StartApp.WAIT, screens);
    }

    /** As a person sees the paper top's page of a paper ready: its thumbnail shown and its read button enabled (a
     * thumbnail that fails to load leaves the button disabled). */
    private static boolean ready(View paper) {
        return paper.findViewById(R.id.read_button).isEnabled()
                && ((android.widget.ImageView) paper.findViewById(R.id.thumbnailImageView)).getDrawable() != null;
    }

    /** The viewer of the screen (its ViewerFragment's view). */
    private static ViewerView viewer() {
        return ViewerFragment.instance.viewerView;
    }

    /** Follows the viewer until it shows the given page (of 2), its turn ended, with a tile of it fetched from the
     * stand-in. The check is read once a round: the viewer's workers may drop and fetch the page's tiles again between
     * two reads. */
    private Activity untilPageShown(Activity front, int page) throws Exception {
        long end = System.currentTimeMillis() + StartApp.WAIT;
        boolean shown;
        while (!(shown = front instanceof CustomActivity && !front.isFinishing() && viewer().mPages != null
                && StartApp.texts(front).contains(page + "/2") && hasTile(viewer().mPages[page - 1]) && viewer().mCurrentPage.getIndex() == page - 1)
                && System.currentTimeMillis() < end) {
            front = StartApp.follow(front, 500, screens);
        }
        assertTrue(screens.toString(), shown);
        return front;
    }

    private static boolean hasTile(SinglePageView page) {
        return page.tiles != null && java.util.Arrays.stream(page.tiles).anyMatch(
                row -> row != null && java.util.Arrays.stream(row).anyMatch(java.util.Objects::nonNull));
    }

    /** A paid user opens the latest date of the first paper and pages on; the page read last reopens next time. */
    @Test
    public void paidUserReadsPagesAndLastPageReopens() throws Exception {
        Activity front = paperTop("paid01", "paid-pass");
        StartApp.touch(front.findViewById(R.id.read_button));
        front = untilPageShown(front, 1);
        assertEquals("https://shimen.paper-app.example/apl/S01/20261218/",
                prefs.PrefsStore.prefs.getString("ServerRootURL", ""));

        StartApp.touch(front.findViewById(R.id.rightarrow));
        front = untilPageShown(front, 2);

        front.finish();
        front = StartApp.until(front, screen -> screen instanceof TopActivity && ready(screen.getWindow().getDecorView()), StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.read_button));
        front = untilPageShown(front, 2);
    }

    /** A free user who chooses an earlier date of the paper is refused it with the app's own message; no viewer opens. */
    @Test
    public void freeUserRefusedThePaidPaper() throws Exception {
        Activity front = paperTop("free01", "free-pass");
        ((Spinner) front.findViewById(R.id.spinner)).setSelection(1);
        front = StartApp.until(StartApp.follow(front, 1000, screens), screen -> ready(screen.getWindow().getDecorView()), StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.read_button));
        front = StartApp.eventually(front, screen -> {
            AlertDialog dialog = (AlertDialog) ((BaseActivity) screen).getActivityHelper().alertDialog.getDialog();
            assertEquals("Please subscribe to open the paper.", String.valueOf(shadowOf(dialog).getMessage()));
        }, screens);

        assertTrue(front instanceof TopActivity);
        assertFalse(screens.contains(CustomActivity.class.getName()));
    }

    /** From the viewer at page 2, the list button lists the paper's articles by page, opened at page 2 with its titles;
     * the title names the day, and the day's two pages, rows a headline high, show whole; "View paper" on a
     * page 1 article shows page 1; the Back key closes the list. */
    @Test
    public void listButtonListsThePageArticles() throws Exception {
        Activity front = paperTop("paid01", "paid-pass");
        StartApp.touch(front.findViewById(R.id.read_button));
        front = untilPageShown(front, 1);
        StartApp.touch(front.findViewById(R.id.rightarrow));
        front = untilPageShown(front, 2);
        front = StartApp.until(front, screen -> screen.findViewById(R.id.list).isEnabled(), StartApp.WAIT, screens);

        // a phone's screen is in touch mode (else the list's page selector selects its first row on layout)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        StartApp.touch(front.findViewById(R.id.list));
        front = StartApp.until(front, screen -> screen instanceof ListArticleActivity
                && StartApp.texts(screen).containsAll(List.of("Page 2", "Library opens a reading garden", "Home team wins the winter cup")),
                StartApp.WAIT, screens);
        assertTrue(StartApp.texts(front).containsAll(List.of("12/18 edition", "Page 1", "Council passes the harbour budget")));

        // "View paper" on a page 1 article returns to the viewer at that page
        View article = (View) StartApp.find(front.getWindow().getDecorView(), "Council passes the harbour budget").getParent();
        StartApp.touch(article.findViewById(R.id.article_cell_zoom));
        front = untilPageShown(front, 1);

        // the list opened again, the Back key returns to the viewer on its page, with no dialog
        StartApp.touch(front.findViewById(R.id.list));
        front = StartApp.until(front, screen -> screen instanceof ListArticleActivity && StartApp.texts(screen).contains("Page 1"),
                StartApp.WAIT, screens);
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        untilPageShown(front, 1);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** From the viewer at page 1, the thumbnail button shows the page thumbnails; choosing page 2's shows page 2. */
    @Test
    public void thumbnailChosenShowsItsPage() throws Exception {
        Activity front = paperTop("paid01", "paid-pass");
        StartApp.touch(front.findViewById(R.id.read_button));
        front = untilPageShown(front, 1);

        StartApp.touch(front.findViewById(R.id.btnTOC));
        front = StartApp.until(front, screen -> screen instanceof ThumnailListView
                && StartApp.texts(screen).containsAll(List.of("Page 1", "Page 2")), StartApp.WAIT, screens);
        GridView thumbnails = front.findViewById(R.id.bookmarks);
        for (int i = 0; i < thumbnails.getChildCount(); i++) {
            ItemLayoutView item = (ItemLayoutView) thumbnails.getChildAt(i);
            // its picture has a size (the drawable takes it from the picture's layout params)
            assertTrue(item.iconView.getDrawable().getIntrinsicWidth() > 0 && item.iconView.getDrawable().getIntrinsicHeight() > 0);
            if ("Page 2".contentEquals(item.titleText.getText())) {
                StartApp.touch(item.iconView);
            }
        }
        front = untilPageShown(front, 2);
    }

    /** By touch: page 1 bookmarked, the Bookmarks panel lists it with its section and picture, and its row
     * turns the viewer back to page 1; its Delete removes it and turns the page's bookmark off; the Contents panel lists
     * the pages by section and turns to the one touched; the dimmed overlay closes a panel. */
    @Test
    public void panelsListBookmarksAndPages() throws Exception {
        Activity front = paperTop("paid01", "paid-pass");
        StartApp.touch(front.findViewById(R.id.read_button));
        front = untilPageShown(front, 1);
        StartApp.touch(front.findViewById(R.id.bookmark2));
        StartApp.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        StartApp.touch(front.findViewById(R.id.rightarrow));
        front = untilPageShown(front, 2);

        StartApp.touch(front.findViewById(R.id.share_button));
        RecyclerView bookmarks = opened(front, R.id.topcontrols2).findViewById(R.id.bookmark_list);
        View row = bookmarks.getChildAt(0);
        assertEquals(List.of(1, "Page 1"), List.of(bookmarks.getChildCount(), ((TextView) row.findViewById(R.id.textView)).getText().toString()));
        StartApp.until(front, screen -> ((ProductImageDrawable) ((ImageView) row.findViewById(R.id.ration)).getDrawable()).bitmap != null, StartApp.WAIT, screens);
        StartApp.touch(row);
        front = untilPageShown(front, 1);

        // the panel is closed, its dimmed overlay stays until touched
        StartApp.touch(front.findViewById(R.id.overlay2));
        StartApp.touch(front.findViewById(R.id.share_button));
        StartApp.touch(opened(front, R.id.topcontrols2).findViewById(R.id.delete_button));
        assertEquals(0, bookmarks.getAdapter().getItemCount());
        assertEquals(R.drawable.btn_bookmark, shadowOf(((ImageView) front.findViewById(R.id.bookmark2)).getDrawable()).getCreatedFromResId());
        View overlay = front.findViewById(R.id.overlay2);
        int[] at = new int[2];
        overlay.getLocationInWindow(at);
        // the dimmed overlay, below the panel
        tap(overlay.getRootView(), SystemClock.uptimeMillis(), at[0] + overlay.getWidth() / 2f, at[1] + overlay.getHeight() - 20);
        StartApp.eventually(front, screen -> assertEquals(View.GONE, screen.findViewById(R.id.topcontrols2).getVisibility()), screens);

        StartApp.touch(front.findViewById(R.id.highlights_button));
        StartApp.touch(StartApp.find(opened(front, R.id.bottomcontrols2).findViewById(R.id.thumbnail_list), "Page 2"));
        untilPageShown(front, 2);
    }

    /** Follows the app until the viewer's panel has slid in: a touch goes nowhere while it moves. */
    private Activity opened(Activity front, int panel) throws Exception {
        View view = front.findViewById(panel);
        return StartApp.until(front, screen -> view.isShown() && (view.getAnimation() == null || view.getAnimation().hasEnded()), StartApp.WAIT, screens);
    }

    /** The area paper's date opens the area choice (its areas from the edition); the area chosen opens, and only it. */
    @Test
    public void choosingAnAreaOpensThatAreasEdition() throws Exception {
        Activity front = paperTop("paid01", "paid-pass");
        View tab = StartApp.find(front.findViewById(R.id.tabLayout), "Area Paper");
        StartApp.touch((View) tab.getParent());
        front = StartApp.follow(front, 500, screens);
        androidx.viewpager.widget.ViewPager pager = front.findViewById(R.id.pager);
        View paper = ((BaitaiPagerAdapter) pager.getAdapter()).fragments.get(pager.getCurrentItem()).getView();
        front = StartApp.until(front, screen -> ready(paper), StartApp.WAIT, screens);
        StartApp.touch(paper.findViewById(R.id.read_button));
        Activity areas = StartApp.until(front, screen -> screen instanceof SelectAreaActivity
                && StartApp.texts(screen).containsAll(List.of("East Edition", "West Edition")), StartApp.WAIT, screens);

        StartApp.touch(((View) StartApp.find(areas.getWindow().getDecorView(), "West Edition").getParent()).findViewById(R.id.list_select));
        StartApp.touch(areas.findViewById(R.id.button_download));
        String west = "shimen.paper-app.example/apl/S02/20261218/p2/lv";
        front = StartApp.until(areas, screen -> screen instanceof CustomActivity && viewer().mPages != null
                && viewer().mPages.length == 1 && StartApp.texts(screen).contains("West Edition") && hasTile(viewer().mPages[0])
                && StartApp.served(server).stream().anyMatch(path -> path.startsWith(west)), StartApp.WAIT, screens);
        assertFalse(StartApp.served(server).stream().anyMatch(path -> path.startsWith("shimen.paper-app.example/apl/S02/20261218/p1/lv")));
    }

    /** A double tap on the page outside its articles zooms it in to the setting's step, animated. The page
     * lies under the header and footer, which a tap outside its articles hides, and is drawn from the top of its view. */
    @Test
    public void doubleTapOutsideTheArticlesZoomsIn() throws Exception {
        Activity front = paperTop("paid01", "paid-pass");
        StartApp.touch(front.findViewById(R.id.read_button));
        front = untilPageShown(front, 1);
        ViewerView viewer = viewer();
        // beside the page (its articles take it whole; fitted to the height of the screen, it leaves the sides free)
        float x = viewer.mRectF.left / 2, y = viewer.getHeight() / 2f;
        tap(viewer, SystemClock.uptimeMillis(), x, y);
        View area = (View) viewer.getParent();
        front = StartApp.eventually(front, screen -> {
            assertEquals(View.GONE, screen.findViewById(R.id.headertop2).getVisibility());
            assertEquals(List.of(0, area.getHeight(), 0f), List.of(viewer.getTop(), viewer.getBottom(), viewer.mRectF.top));
        }, screens);

        long t = SystemClock.uptimeMillis();
        tap(viewer, t, x, y);
        tap(viewer, t + 120, x, y);
        StartApp.until(front, screen -> viewer.mZoomController.scale == 4.0, StartApp.WAIT, screens);
    }

    /** A finger's tap on the view (the viewer, or a window at its coordinates) at (x, y), at the given time. */
    private static void tap(View viewer, long at, float x, float y) {
        viewer.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A swipe to the right on page 1 shows page 2 (the paper's next page, as the right arrow); a swipe to
     * the left shows page 1 again. */
    @Test
    public void swipeTurnsThePageBothWays() throws Exception {
        Activity front = paperTop("paid01", "paid-pass");
        StartApp.touch(front.findViewById(R.id.read_button));
        front = untilPageShown(front, 1);
        swipe(viewer(), 1);
        front = untilPageShown(front, 2);
        swipe(viewer(), -1);
        untilPageShown(front, 1);
    }

    /** A finger dragged across most of the viewer's width, to the right (1) or to the left (-1). */
    private static void swipe(ViewerView viewer, int way) {
        float from = viewer.getWidth() * (way > 0 ? .1f : .9f), to = viewer.getWidth() - from, y = viewer.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) {
            viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 8, y, 0));
        }
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, to, y, 0));
    }

}

package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.config.ScreenConfig;
import app.viewer.ViewerFragment;
import standin.PaidJobFrame;
import standin.StartApp;

/** Clip an article from its detail screen, list and delete clips, the clip quota, markers. */
public class ClipJobTest extends PaidJobFrame {

    @Test
    public void clipFromTheDetailThenTheListShowsIt() throws Exception {
        StartApp.addClip(server, "paid01", "G0103");
        Activity front = openArticle("Council passes the harbour budget");
        android.app.AlertDialog next = clip(front);
        assertEquals(Set.of("G0103", "G0101"), StartApp.clips(server, "paid01"));
        StartApp.touch(next.getButton(DialogInterface.BUTTON_NEUTRAL));

        front = clipList(front);
        assertTrue(StartApp.texts(front).contains("Council passes the harbour budget"));
        // the search and the sort hide the footer on screen, their back shows it again, and its items open their screens
        View footer = front.findViewById(id(front, "global_footer_view"));
        for (String mode : new String[] {"img_search", "btn_catalog_menu"}) {
            tap(front, mode);
            assertTrue(mode, !footer.isShown());
            tap(front, "title_btn_menu");
            assertTrue(mode, footer.isShown() && footer.getGlobalVisibleRect(new android.graphics.Rect()));
        }
        tap(front, "itemOne");
        StartApp.until(front, CategoryActivity.class::isInstance, StartApp.WAIT, screens);
    }

    @Test
    public void clipListShowsClipsAndDeletingTakesOneAway() throws Exception {
        for (String groupId : new String[] {"G0101", "G0103", "G0403"}) {
            StartApp.addClip(server, "paid01", groupId);
        }
        Activity front = clipList(newsHomeAsPaidUser());
        assertTrue(StartApp.texts(front).contains("Council passes the harbour budget"));

        tap(front, "title_btn_delete");
        // in delete mode the header's first button is back, and the hidden Delete and Help show no word
        assertEquals(java.util.List.of(true, false, false), headerWordsShown(front, "Back", "Delete", "Help"));
        // in delete mode the rows stay a few lines high, the second shows below the first (one took the list)
        View second = StartApp.find(front.getWindow().getDecorView(), "Library opens a reading garden");
        assertTrue(second != null && second.getGlobalVisibleRect(new android.graphics.Rect()));
        StartApp.touch(row(front, "Council passes the harbour budget"));
        tap(front, "myclip_btn_delete");
        // Cancel deletes nothing
        StartApp.touch(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        front = StartApp.follow(front, 2000, screens);
        assertEquals(Set.of("G0101", "G0103", "G0403"), StartApp.clips(server, "paid01"));
        tap(front, "myclip_btn_delete");
        clickPositive();
        front = StartApp.eventually(front, screen -> {
            assertEquals(Set.of("G0103", "G0403"), StartApp.clips(server, "paid01"));
            // its row leaves the shown list at once, the others stay
            assertEquals(2, listed(screen).size());
            assertNull(StartApp.find(current(screen).getListView(), "Council passes the harbour budget"));
            assertNotNull(StartApp.find(current(screen).getListView(), "Marathon route is announced"));
            // the lists reload from the server: the category the delete emptied (Politics) has no tab
            assertEquals(3, ((com.google.android.material.tabs.TabLayout) screen.findViewById(id(screen, "tab_layout"))).getTabCount());
        }, screens);
        // and no tab lists the clip
        com.google.android.material.tabs.TabLayout tabs = front.findViewById(id(front, "tab_layout"));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertTrue(!"Politics".equals(String.valueOf(tabs.getTabAt(i).getText())));
            StartApp.touch(tabs.getTabAt(i).view);
            front = StartApp.eventually(front, screen -> assertTrue(listed(screen).toString(),
                    !listed(screen).isEmpty() && !listed(screen).contains("Council passes the harbour budget")), screens);
        }
    }

    @Test
    public void pastTheQuotaTheClipIsRefusedWithTheAppsMessage() throws Exception {
        for (String groupId : new String[] {"G0102", "G0103", "G0104"}) {
            StartApp.addClip(server, "paid01", groupId);
        }
        Activity front = openArticle("Council passes the harbour budget");
        tap(front, "btn_footer_clip");
        front = StartApp.eventually(front, screen -> {
            android.app.Dialog shown = ShadowDialog.getLatestDialog();
            assertNotNull(shown);
            assertTrue(shown.isShowing());
            assertEquals(screen.getString(com.ralrorel.app.R.string.clip_limit_reached),
                    String.valueOf(shadowOf((android.app.AlertDialog) shown).getMessage()));
        }, screens);
        assertEquals(Set.of("G0102", "G0103", "G0104"), StartApp.clips(server, "paid01"));
        clickPositive();
    }

    @Test
    public void aMarkerSavedShowsOnReopening() throws Exception {
        Activity front = markerScreen(openArticle("Council passes the harbour budget"));
        TextView body = front.findViewById(id(front, "marker_tvBody"));
        android.text.Selection.setSelection((android.text.Spannable) body.getText(), 0, 7);
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.touch(shadowOf(front.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id(front, "grp_edit_header_yelow")));
        tap(front, "marker_btnSave");
        front = StartApp.eventually(front, screen -> {
            assertNotNull(StartApp.marker(server, "paid01", "G0101"));
            assertTrue(screen instanceof ClipArticleDetailViewPagerActivity); // the marker screen closed
        }, screens);

        front.onBackPressed(); // the clip's detail, back to the article's
        front = markerScreen(StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens));
        StartApp.eventually(front, screen -> {
            android.text.Spanned marked = (android.text.Spanned) ((TextView) screen.findViewById(id(screen, "marker_tvBodyHide"))).getText();
            android.text.style.BackgroundColorSpan[] spans = marked.getSpans(0, marked.length(), android.text.style.BackgroundColorSpan.class);
            assertEquals(1, spans.length);
            assertEquals(0, marked.getSpanStart(spans[0]));
            assertEquals(7, marked.getSpanEnd(spans[0]));
        }, screens);
    }

    @Test
    public void aMemoWrittenOnAClipIsKept() throws Exception {
        Activity front = openArticle("Council passes the harbour budget");
        StartApp.touch(clip(front).getButton(DialogInterface.BUTTON_POSITIVE));
        front = StartApp.until(front, MemoActivity.class::isInstance, StartApp.WAIT, screens);
        ((TextView) front.findViewById(id(front, "et_memo"))).setText("Ask about the ferry");
        tap(front, "btn_save");
        StartApp.eventually(front, screen -> assertEquals("Ask about the ferry", StartApp.memo(server, "paid01", "G0101")), screens);
    }

    @Test
    public void tappingAClipInTheListShowsItsArticle() throws Exception {
        StartApp.addClip(server, "paid01", "G0101");
        Activity front = clipList(newsHomeAsPaidUser());
        StartApp.touch(row(front, "Council passes the harbour budget"));
        StartApp.eventually(StartApp.until(front, ClipArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens), screen -> {
            String shown = ArticlesJobTest.shown(screen);
            assertTrue(shown, shown.contains("The city council passed the harbour budget on Thursday."));
        }, screens);
    }

    /** A clip's page mark in the list shows the paper read (from its cache) with the clipped article's region marked. */
    @Test
    public void aClipsPageMarkShowsItsRegionOnThePaperRead() throws Exception {
        StartApp.addClip(server, "paid01", "G0101");
        Activity front = readThePaper(newsHomeAsPaidUser());
        front = StartApp.until(front, screen -> screen instanceof CustomActivity && ScreenConfig.cacheTable.containsKey(1),
                StartApp.WAIT, screens);
        front = StartApp.follow(front, 1000, screens);
        front.finish();
        front = StartApp.until(front, TopActivity.class::isInstance, StartApp.WAIT, screens);

        front = clipList(front);
        tapPageMark(front, "Council passes the harbour budget");
        front = StartApp.until(front, screen -> screen instanceof ClipHighLightActivity
                && ((ClipHighLightActivity) screen).curListPolygonWillDraw != null
                && screen.findViewById(id(screen, "progressBarRelative")).getVisibility() == View.GONE, StartApp.WAIT, screens);
        assertEquals(1, ((ClipHighLightActivity) front).curListPolygonWillDraw.size());
        assertEquals("G0101", ((ClipHighLightActivity) front).curListPolygonWillDraw.get(0).name);
        // the page part is worked out once the view and the page have their sizes: the page fills the view in
        // one direction, not stretched
        com.ralrorel.app.view.ClipArticle.ClipHighLightView page = front.findViewById(id(front, "clip_article_hightlight_view"));
        front = StartApp.eventually(front, screen -> {
            String shown = page.imagePart + " at " + page.bitmapPos + " in " + page.getWidth() + "x" + page.getHeight();
            assertTrue(shown, !page.imagePart.isEmpty() && (page.bitmapPos.height() >= page.getHeight() - 1 || page.bitmapPos.width() >= page.getWidth() - 1));
            assertEquals(shown, page.imagePart.width() / (float) page.imagePart.height(), page.bitmapPos.width() / page.bitmapPos.height(), 0.02f);
        }, screens);
        tap(front, "back_btn");
        StartApp.until(front, MyClipActivity.class::isInstance, StartApp.WAIT, screens);
    }

    /** The page mark of a clip whose paper is not read yet shows the app's message (raised on the loader's
     * thread); its OK closes the screen. */
    @Test
    public void aClipsPageMarkForAPaperNotReadShowsTheMessage() throws Exception {
        StartApp.addClip(server, "paid01", "G0101");
        Activity front = clipList(newsHomeAsPaidUser());
        tapPageMark(front, "Council passes the harbour budget");
        front = StartApp.eventually(front, screen -> {
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(screen instanceof ClipHighLightActivity && dialog.isShowing());
            assertEquals(screen.getString(com.ralrorel.app.R.string.msg_incorrect_card_subscription), String.valueOf(shadowOf(dialog).getMessage()));
        }, screens);
        clickPositive();
        assertTrue(front.isFinishing());
    }

    /** A clip of a whole page (clip_kind 1): its page mark in the list opens that page of the paper in the viewer;
     * back from it, the paper read from the paper top has all its pages again, and a double tap opens an article. */
    @Test
    public void aPageClipsMarkOpensItsPage() throws Exception {
        StartApp.addPageClip(server, "paid01", "G0103");
        Activity front = clipList(newsHomeAsPaidUser());
        tapPageMark(front, "Library opens a reading garden");
        front = StartApp.until(front, screen -> screen instanceof MenClipActivity && ViewerFragment.instance != null
                && ViewerFragment.instance.viewerView != null
                && ViewerFragment.instance.viewerView.mPages != null && StartApp.texts(screen).contains("Page 2"), StartApp.WAIT, screens);
        assertEquals(1, ViewerFragment.instance.viewerView.mPages.length);
        tap(front, "imb_back_men_clip");
        front = StartApp.until(front, MyClipActivity.class::isInstance, StartApp.WAIT, screens);

        front = readThePaper(front);
        // the last page shown (the clip's) of both pages; a double tap on its upper article (G0103) opens its detail
        front = StartApp.until(front, screen -> screen instanceof CustomActivity && ViewerFragment.instance.viewerView.mPages != null
                && StartApp.texts(screen).contains("2/2") && ArticlesJobTest.regionsRead(2), StartApp.WAIT, screens);
        assertEquals(2, ViewerFragment.instance.viewerView.mPages.length);
        jp.belralin.dxviewer.views.ViewerView viewer = ViewerFragment.instance.viewerView;
        ArticlesJobTest.doubleTap(viewer, viewer.getWidth() / 2f, viewer.getHeight() / 4f);
        StartApp.eventually(StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens), screen -> {
            StringBuilder page = new StringBuilder();
            ArticlesJobTest.webPages(screen.getWindow().getDecorView(), page);
            assertTrue(page.toString(), page.toString().contains("The central library opened a reading garden on its roof."));
        }, screens);
    }

    /** In the clip list: the page mark (▶) of the clip of that title. */
    private static void tapPageMark(Activity clipList, String title) {
        View row = StartApp.find(clipList.getWindow().getDecorView(), title);
        while (((View) row.getParent()).findViewById(id(clipList, "tv_clip_highlight")) == null) {
            row = (View) row.getParent();
        }
        StartApp.touch(((View) row.getParent()).findViewById(id(clipList, "tv_clip_highlight")));
    }

    /** On the article's detail: clips it and, asked what next, chooses the marker (closing the marker help the first time). */
    private Activity markerScreen(Activity detail) throws Exception {
        StartApp.touch(clip(detail).getButton(DialogInterface.BUTTON_NEGATIVE));
        Activity front = StartApp.follow(StartApp.until(detail, screen -> screen instanceof MarkerActivity || screen instanceof MarkerHelpActivity,
                StartApp.WAIT, screens), 1000, screens);
        if (front instanceof MarkerHelpActivity) {
            tap(front, "checkBox");
            tap(front, "close");
            front = StartApp.until(front, MarkerActivity.class::isInstance, StartApp.WAIT, screens);
        }
        return front;
    }

    /** On the article's detail: the clip button, then the app's answer once the server keeps the clip: memo, marker
     * or close (each button names what it opens). */
    private android.app.AlertDialog clip(Activity detail) throws Exception {
        tap(detail, "btn_footer_clip");
        StartApp.eventually(detail, screen -> {
            android.app.AlertDialog next = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(next.isShowing());
            assertEquals(java.util.List.of("Memo", "Markers"), java.util.List.of(String.valueOf(next.getButton(DialogInterface.BUTTON_POSITIVE).getText()),
                    String.valueOf(next.getButton(DialogInterface.BUTTON_NEGATIVE).getText())));
        }, screens);
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int id(Activity activity, String idName) {
        return activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    }

    /** From the launcher: the paid user logs in; the news home. */
    private Activity newsHomeAsPaidUser() throws Exception {
        return StartApp.logIn(StartApp.until(StartApp.run(StartApp.launcherIntent(), 3000, screens),
                CategoryActivity.class::isInstance, StartApp.WAIT, screens), "paid01", "paid-pass", screens);
    }

    /** The footer's paper top, then its Read once it can be touched; the screen it was touched on. */
    private Activity readThePaper(Activity front) throws Exception {
        tap(front, "itemTwo");
        front = StartApp.until(front, screen -> screen instanceof TopActivity && screen.findViewById(id(screen, "read_button")) != null
                && screen.findViewById(id(screen, "read_button")).isEnabled(), StartApp.WAIT, screens);
        tap(front, "read_button");
        return front;
    }

    /** The footer's clip list, its clips shown. */
    private Activity clipList(Activity front) throws Exception {
        tap(front, "itemFive");
        return StartApp.eventually(StartApp.until(front, MyClipActivity.class::isInstance, StartApp.WAIT, screens),
                screen -> assertTrue(!listed(screen).isEmpty()), screens);
    }

    /** From the launcher: the paid user logs in, then opens the article of that title from the news home. */
    private Activity openArticle(String title) throws Exception {
        Activity front = newsHomeAsPaidUser();
        front = StartApp.until(front, screen -> StartApp.texts(screen).contains(title), StartApp.WAIT, screens);
        View item = StartApp.find(front.getWindow().getDecorView(), title);
        assertNotNull(title, item);
        while (!item.hasOnClickListeners() && item.getParent() instanceof View) {
            item = (View) item.getParent();
        }
        StartApp.touch(item);
        front = StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens);
        // its page shown
        return StartApp.eventually(front, screen -> {
            StringBuilder page = new StringBuilder();
            ArticlesJobTest.webPages(screen.getWindow().getDecorView(), page);
            assertTrue(page.length() > 0);
        }, screens);
    }

    private static void clickPositive() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            StartApp.touch(((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        } else {
            StartApp.touch(((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        }
    }

    private static void tap(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        assertNotNull(idName, view);
        StartApp.touch(view);
    }


    /** The row of the list on screen that shows that title. */
    private static View row(Activity activity, String title) {
        return row(activity.getWindow().getDecorView(), title);
    }

    /** The row under that view that shows that title. */
    private static View row(View root, String title) {
        View row = StartApp.find(root, title);
        assertNotNull(title, row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }


    /** The clip list's search shows the clips holding the keyword, in each tab that has them; no match, the empty state. */
    @Test
    public void searchingTheClipListShowsTheClipsHoldingTheKeyword() throws Exception {
        for (String groupId : new String[] {"G0101", "G0102", "G0403"}) { // harbour: G0101 (Politics), G0403 (Running)
            StartApp.addClip(server, "paid01", groupId);
        }
        Activity front = clipList(newsHomeAsPaidUser());
        assertEquals(java.util.List.of("Council passes the harbour budget", "Rail fares stay the same next year", "Marathon route is announced"),
                listed(front));
        front = StartApp.eventually(search(front, "harbour"), screen -> assertEquals(
                java.util.List.of("Council passes the harbour budget", "Marathon route is announced"), listed(screen)), screens);
        com.google.android.material.tabs.TabLayout tabs = front.findViewById(id(front, "tab_layout"));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Running".equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                StartApp.touch(tabs.getTabAt(i).view);
            }
        }
        front = StartApp.eventually(front, screen -> assertEquals(java.util.List.of("Marathon route is announced"), listed(screen)), screens);

        front = StartApp.eventually(search(front, "zebra"), screen -> {
            TextView empty = current(screen).getView().findViewById(id(screen, "tv_my_clip_empty"));
            assertTrue(empty.isShown());
            assertEquals(screen.getString(com.ralrorel.app.R.string.no_data_mes), String.valueOf(empty.getText()));
            assertEquals(java.util.List.of(), listed(screen));
        }, screens);

        // the search cleared: all again
        StartApp.eventually(search(front, ""), screen -> assertEquals(3, listed(screen).size()), screens);
    }

    /** In the clip list: the search icon, the keyword typed, the keyboard's search key; the results' tabs bound. */
    private Activity search(Activity front, String keyword) throws Exception {
        androidx.viewpager.widget.PagerAdapter before = ((androidx.viewpager.widget.ViewPager) front.findViewById(id(front, "pager"))).getAdapter();
        tap(front, "img_search");
        TextView field = front.findViewById(id(front, "edt_search_clip"));
        field.setText(keyword);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        return StartApp.eventually(front, screen -> assertTrue(
                ((androidx.viewpager.widget.ViewPager) screen.findViewById(id(screen, "pager"))).getAdapter() != before), screens);
    }

    /** The shown tab's fragment. */
    private static androidx.fragment.app.ListFragment current(Activity front) {
        androidx.viewpager.widget.ViewPager pager = front.findViewById(id(front, "pager"));
        return (androidx.fragment.app.ListFragment) ((app.ui.list.ClipPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The titles the shown tab's list holds. */
    private static java.util.List<String> listed(Activity front) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        android.widget.ListAdapter list = current(front).getListView().getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((com.ralrorel.app.data.pojo.Article) list.getItem(i)).getTitleHeadline());
        }
        return titles;
    }

    /** After a keyword search and the keyword cleared, delete mode marks the clip tapped; the delete takes just
     * that clip away, and the header's back leaves delete mode. */
    @Test
    public void afterASearchDeleteModeMarksTheClipTapped() throws Exception {
        for (String groupId : new String[] {"G0101", "G0105", "G0403"}) { // Politics, Politics, Running
            StartApp.addClip(server, "paid01", groupId);
        }
        Activity front = clipList(newsHomeAsPaidUser());
        front = StartApp.eventually(search(front, "harbour"), screen -> assertEquals(3, listed(screen).size()), screens);
        front = StartApp.eventually(search(front, ""), screen -> assertEquals(3, listed(screen).size()), screens);

        tap(front, "title_btn_delete");
        View row = row(current(front).getView(), "Mayor presents the harbour plan");
        StartApp.touch(row);
        front = StartApp.follow(front, 1000, screens);
        assertTrue(front instanceof MyClipActivity);
        assertTrue(((android.widget.CheckBox) row.findViewById(id(front, "check_box"))).isChecked());
        tap(front, "myclip_btn_delete");
        clickPositive();
        front = StartApp.eventually(front, screen -> {
            assertEquals(Set.of("G0101", "G0403"), StartApp.clips(server, "paid01"));
            assertEquals(2, listed(screen).size());
            assertNull(StartApp.find(current(screen).getListView(), "Mayor presents the harbour plan"));
            assertNotNull(StartApp.find(current(screen).getListView(), "Marathon route is announced"));
        }, screens);

        tap(front, "title_btn_menu"); // the header's back
        assertTrue(!((MyClipActivity) front).isShowDeleting);
        assertEquals(View.VISIBLE, front.findViewById(id(front, "img_search")).getVisibility());
        assertEquals(java.util.List.of(true, true, true), headerWordsShown(front, "Menu", "Delete", "Help"));
    }

    /** For each word, whether the clip list's header shows it. */
    private static java.util.List<Boolean> headerWordsShown(Activity front, String... words) {
        View header = (View) ((View) front.findViewById(id(front, "title_btn_help")).getParent()).getParent();
        java.util.List<Boolean> shown = new java.util.ArrayList<>();
        for (String word : words) {
            View found = StartApp.find(header, word);
            shown.add(found != null && found.isShown());
        }
        return shown;
    }
}

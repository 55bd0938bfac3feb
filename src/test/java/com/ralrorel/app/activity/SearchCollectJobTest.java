/*
 * Runs the search and auto-collect screens from the launcher onward, using the screens list
 * inherited from PaidJobFrame. The search tests stay a guest. The auto-collect tests log in as
 * paid01 and chain private helpers in a fixed order: openConditions waits until the server's
 * conditions have loaded, then setKeyword and any category choice, then save, which waits for the
 * server's confirmation. Results from child screens are handed back by hand with receiveResult,
 * since Robolectric does not deliver them. The After method clears any server time a test set, so
 * later tests see the normal clock again.
 */
package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.ArticleAutoCollectAdapter;

import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.ArticleAutoCollect;
import com.ralrorel.app.service.AlarmBroadcastReceiver;

import standin.PaidJobFrame;
import standin.StartApp;

/** Search articles by keyword, and collect articles automatically by keyword, from the start. */
public class SearchCollectJobTest extends PaidJobFrame {

    @After
    public void resetServerTime() {
        StartApp.setServerTime(null);
    }

    /** From the launcher to the news home, then the side menu's search item. */
    private SearchActivity openSearch() throws Exception {
        // Waits for the home screen. 5000 is passed to StartApp.run and StartApp.WAIT to the wait.
        Activity home = StartApp.until(StartApp.run(StartApp.launcherIntent(), 5000, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        // The side menu's search item opens SearchActivity from the home screen.
        StartApp.touch(home.findViewById(R.id.ln_search_menu));
        return (SearchActivity) StartApp.until(home, SearchActivity.class::isInstance, StartApp.WAIT, screens);
    }

    @Test
    public void keywordFindsJustTheArticlesThatHoldIt() throws Exception {
        // The test is still a guest, since no log-in ran.
        SearchActivity search = openSearch();
        // a guest: the side menu offers the app's log-in
        assertTrue(search.findViewById(R.id.imb_login).getVisibility() == View.VISIBLE);

        ((EditText) search.findViewById(R.id.searchEdtText)).setText("harbour");
        // The search button reads the keyword field.
        StartApp.touch(search.findViewById(R.id.search_button));
        ListView list = search.findViewById(R.id.search_listview);
        // eventually retries the block until its asserts pass, so the list may fill in after the
        // server answers.
        StartApp.eventually(search, screen -> {
            List<String> hits = texts(list);
            // Three hits are expected. The marathon title lacks the word, so the search does not
            // match on the title alone.
            assertEquals(3, list.getAdapter().getCount());
            assertTrue(hits.contains("Council passes the harbour budget"));
            assertTrue(hits.contains("Mayor presents the harbour plan"));
            assertTrue(hits.contains("Marathon route is announced"));
            // An article without the keyword must stay out of the results.
            assertFalse(hits.contains("Rail fares stay the same next year"));
        }, screens);

        // getChildAt counts only the laid-out rows. Subtracting the first visible position turns
        // adapter position 0 into a child index: 0 when the list is scrolled to the top.
        StartApp.touch(list.getChildAt(0 - list.getFirstVisiblePosition()));
        Activity article = StartApp.until(search, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens);
        // The first hit is the article with group id G0101.
        assertEquals("G0101", article.getIntent().getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID"));
    }

    /** The keyboard's search key searches as the search button does (its action comes with no key event). */
    @Test
    public void keyboardSearchKeySearches() throws Exception {
        SearchActivity search = openSearch();
        // The same field that the search button reads.
        EditText field = search.findViewById(R.id.searchEdtText);
        field.setText("harbour");
        // Calls the editor action with IME_ACTION_SEARCH and no key event, as a soft keyboard
        // does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.findViewById(R.id.search_listview);
        // The same three hits as with the button.
        StartApp.eventually(search, screen -> assertEquals(3, list.getAdapter().getCount()), screens);
    }

    @Test
    public void emptyKeywordIsRefused() throws Exception {
        SearchActivity search = openSearch();
        // The field is still empty when the search button is touched.
        StartApp.touch(search.findViewById(R.id.search_button));

        // The refusal appears as the latest dialog, with no server call needed.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert != null && alert.isShowing());
        // texts walks the dialog's view tree, looking for the app's empty-keyword message.
        assertTrue(texts(alert.getWindow().getDecorView()).contains(search.getString(R.string.result_zero_search_keyword)));
        // No search ran, so the list stays empty.
        assertEquals(0, ((ListView) search.findViewById(R.id.search_listview)).getAdapter().getCount());

        // a guest: the side menu's log-in leads to the app's log-in screen
        StartApp.touch(((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE));
        StartApp.touch(search.findViewById(R.id.imb_menu));
        // Waits until the drawer is open, so that its log-in button can be touched.
        StartApp.untilMenuOpen(search, R.id.drawer_view, screens);
        StartApp.touch(search.findViewById(R.id.imb_login));
        // For a guest, the drawer's log-in leads to the app's log-in screen.
        StartApp.until(search, LoginActivity.class::isInstance, StartApp.WAIT, screens);
    }

    @Test
    public void autoCollectKeywordAndCategorySetThenListedAndRemoved() throws Exception {
        Activity home = StartApp.until(StartApp.run(StartApp.launcherIntent(), 5000, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        // logIn returns the screen that follows the log-in, so home is reassigned.
        home = StartApp.logIn(home, "paid01", "paid-pass", screens);

        // settings, then the auto-collect conditions: the first one on, with a keyword and a category
        Activity conditions = openConditions(home);
        setKeyword(conditions, "harbour");
        // Opens the category list for the first condition.
        StartApp.touch(conditions.findViewById(R.id.select_condition_category_1));
        Activity categories = StartApp.until(conditions, ResultSettingArticleActivity.class::isInstance, StartApp.WAIT, screens);
        RecyclerView choices = categories.findViewById(R.id.rv);
        // The first row is Politics, and the next touch picks it.
        assertEquals("Politics", ((TextView) choices.getChildAt(0).findViewById(R.id.checked_text)).getText().toString());
        StartApp.touch(choices.getChildAt(0).findViewById(R.id.checked_text));
        // The back icon finishes the list with the chosen category as its result.
        StartApp.touch(categories.findViewById(R.id.firstIcon));
        // The category list's result is handed back, or the condition would show no category.
        shadowOf(conditions).receiveResult(new Intent(conditions, ResultSettingArticleActivity.class),
                shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        assertEquals("Politics", ((TextView) conditions.findViewById(R.id.txtCategoryCondition1)).getText().toString());
        // the message says that they were saved
        save(conditions);

        // the auto-collect list (as the side menu opens it) shows the articles in that category that hold the keyword
        Activity collected = StartApp.eventually(openCollected(home), screen -> {
            // The titles come from the adapter's items, in their order. The marathon article, a
            // search hit, is left out here.
            assertEquals(Arrays.asList("Council passes the harbour budget", "Mayor presents the harbour plan"), titles(screen));
            // Checks that the title is actually drawn on the screen, not only held by the adapter.
            assertTrue(StartApp.texts(screen).contains("Council passes the harbour budget"));
        }, screens);

        // the first one chosen and removed: the list reloads without it
        RecyclerView rv = collected.findViewById(R.id.rvArticleAutoCollect);
        // Marks the first row's check box, the budget article.
        StartApp.touch(rv.getChildAt(0).findViewById(R.id.check_box));
        // The delete control asks first, and does not remove anything yet.
        StartApp.touch(collected.findViewById(R.id.ln_delete_article));
        // the question asks, its button removes
        assertEquals("Remove the selected articles?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("Remove", String.valueOf(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        // Only the positive button removes the marked rows.
        StartApp.touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The list reloads from the server, so this waits until it holds fewer than two titles.
        StartApp.until(collected, screen -> titles(screen).size() < 2, StartApp.WAIT, screens);
        assertEquals(Arrays.asList("Mayor presents the harbour plan"), titles(collected));
    }

    /** Settings, then the auto-collect conditions, loaded from the server (their keyword fields filled). */
    private Activity openConditions(Activity home) throws Exception {
        // Settings is started directly rather than through the side menu.
        home.startActivity(new Intent(home.getApplicationContext(), SettingActivity.class));
        Activity settings = StartApp.until(home, SettingActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(settings.findViewById(R.id.lnAutomaticArticle));
        Activity conditions = StartApp.until(settings, SelectAutomaticArticleActivity.class::isInstance, StartApp.WAIT, screens);
        // The keyword fields are only filled once the server's conditions have loaded. Touching
        // them earlier could be undone by that load.
        return StartApp.eventually(conditions, screen -> assertTrue(((TextView) screen.findViewById(R.id.txtKeywordCondition1)).length() > 0), screens);
    }

    /** The conditions' save, until the app says that the server keeps them. */
    private void save(Activity conditions) throws Exception {
        // The save sends the conditions to the server.
        StartApp.touch(conditions.findViewById(R.id.header_save));
        // The message is read from the activity helper's alert dialog.
        StartApp.eventually(conditions, screen -> assertEquals("The auto-collect settings were saved.",
                String.valueOf(shadowOf((android.app.AlertDialog) ((BaseActivity) screen).getActivityHelper().alertDialog.getDialog()).getMessage())), screens);
    }

    /** The first condition on, with the keyword typed in ConditionKeywordActivity. */
    private void setKeyword(Activity conditions, String word) throws Exception {
        // A touch flips the switch, so it is touched only when off; touching it when on would turn
        // the condition off.
        if (!((CompoundButton) conditions.findViewById(R.id.swCondition1)).isChecked()) {
            StartApp.touch(conditions.findViewById(R.id.swCondition1));
        }
        // Confirms the switch is on whichever branch ran.
        assertTrue(((CompoundButton) conditions.findViewById(R.id.swCondition1)).isChecked());
        StartApp.touch(conditions.findViewById(R.id.txtKeywordCondition1));
        Activity keyword = StartApp.until(conditions, ConditionKeywordActivity.class::isInstance, StartApp.WAIT, screens);
        ((EditText) keyword.findViewById(R.id.edit_keyword)).setText(word);
        // The back icon finishes the keyword screen with the typed word as its result.
        StartApp.touch(keyword.findViewById(R.id.firstIcon));
        // Robolectric does not deliver the result, so it is handed back here by hand.
        shadowOf(conditions).receiveResult(new Intent(conditions, ConditionKeywordActivity.class),
                shadowOf(keyword).getResultCode(), shadowOf(keyword).getResultIntent());
        // The conditions screen now shows the returned keyword.
        assertEquals(word, ((TextView) conditions.findViewById(R.id.txtKeywordCondition1)).getText().toString());
    }

    @Test
    public void newCollectedArticlesAreNotifiedAtTheNoticeTime() throws Exception {
        Activity home = StartApp.until(StartApp.run(StartApp.launcherIntent(), 5000, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        home = StartApp.logIn(home, "paid01", "paid-pass", screens);
        Activity conditions = openConditions(home);
        setKeyword(conditions, "harbour");
        // The server must keep the conditions before the alarm's check can find collected
        // articles.
        save(conditions);

        // 6:00 (the notice time the conditions screen shows): the auto-collect push's alarm goes off
        StartApp.setServerTime(Instant.parse("2026-12-17T21:10:00Z"));
        Application app = RuntimeEnvironment.getApplication();
        // Sends the intent that the alarm would carry straight to the receiver, skipping the push
        // that sets the alarm.
        app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class).putExtra("EXTRA_PUSH_MODE", "1")
                .putExtra("EXTRA_PUSH_DATE_TIME", "2026/12/18 06:00:00"));
        ShadowNotificationManager notices = shadowOf(app.getSystemService(NotificationManager.class));
        long end = System.currentTimeMillis() + StartApp.WAIT;
        // follow runs the app for 200 ms and returns the front screen, until a notice appears or
        // WAIT runs out.
        while (notices.size() == 0 && System.currentTimeMillis() < end) {
            home = StartApp.follow(home, 200, screens);
        }
        // Exactly one notice, for all new collected articles together.
        assertEquals(1, notices.size());
        Intent opens = shadowOf(notices.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Tapping the notice opens the auto-collect list.
        assertEquals(AutoCollectActivity.class.getName(), opens.getComponent().getClassName());
    }

    private Activity openCollected(Activity home) throws Exception {
        // The list is started directly, as the side menu would start it.
        home.startActivity(new Intent(home.getApplicationContext(), AutoCollectActivity.class));
        return StartApp.until(home, AutoCollectActivity.class::isInstance, StartApp.WAIT, screens);
    }

    private static List<String> titles(Activity collected) {
        // Reads the adapter's items field, so it includes rows that are not laid out.
        ArticleAutoCollectAdapter list = (ArticleAutoCollectAdapter) ((RecyclerView) collected.findViewById(R.id.rvArticleAutoCollect)).getAdapter();
        List<String> titles = new ArrayList<>();
        // Each item's article headline is taken, in list order.
        for (ArticleAutoCollect item : list.items) {
            titles.add(item.getArticle().getTitleHeadline());
        }
        return titles;
    }

    /**
     * Walks the tree depth first. A view's own text comes before its children's, and empty texts
     * are skipped.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** On the auto-collect screen, the menu button opens the side menu. */
    @Test
    public void autoCollectMenuButtonOpensTheSideMenu() throws Exception {
        // A paid user, so the auto-collect list is offered.
        Activity home = StartApp.until(StartApp.run(StartApp.launcherIntent(), 5000, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        home = StartApp.logIn(home, "paid01", "paid-pass", screens);
        Activity collected = openCollected(home);
        // The top menu button should open the drawer dl_article_auto_collect.
        StartApp.touch(collected.findViewById(R.id.btnTopMenu));
        // The test passes once the drawer is open.
        StartApp.untilMenuOpen(collected, R.id.dl_article_auto_collect, screens);
    }
}

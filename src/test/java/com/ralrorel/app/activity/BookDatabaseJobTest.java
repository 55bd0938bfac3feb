package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.PaidJobFrame;
import standin.StartApp;

/** The book database: from the start, logged in as the paid user, against the stand-in's book pages. */
public class BookDatabaseJobTest extends PaidJobFrame {

    /** From the launcher, logged in as the paid user, the footer's book database. */
    private Activity bookDatabase() throws Exception {
        Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 3000, screens),
                CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        front = StartApp.logIn(front, "paid01", "paid-pass", screens);
        StartApp.touch(front.findViewById(R.id.itemThree));
        return StartApp.until(front, HumanRevolutionActivity.class::isInstance, StartApp.WAIT, screens);
    }

    /** As the user: the top's keyword field opens the keyword screen. */
    private Activity keywordScreen(Activity top) throws Exception {
        StartApp.touch(top.findViewById(R.id.edtInputKeyword));
        return StartApp.until(top, HumanDBInputKeywordActivity.class::isInstance, StartApp.WAIT, screens);
    }

    /** As the user: the keyword typed and searched on the keyword screen; back on the top with the results. */
    private Activity search(Activity top, Activity input, String keyword) throws Exception {
        ((EditText) input.findViewById(R.id.edtKeyword)).setText(keyword);
        ((EditText) input.findViewById(R.id.edtKeyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(top).receiveResult(new Intent(top, HumanDBInputKeywordActivity.class), shadowOf(input).getResultCode(),
                shadowOf(input).getResultIntent());
        return StartApp.eventually(input, screen -> row(screen.findViewById(R.id.rvSearchResult), 0), screens);
    }

    /** The row of the screen's list at the position, once the list has it from the stand-in. */
    private View loadedRow(Activity screen, int list, int position) throws Exception {
        StartApp.eventually(screen, front -> row(front.findViewById(list), position), screens);
        return row(screen.findViewById(list), position);
    }

    /** The row of the list that the list shows at the position (touch scrolls the screen to it). */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position + " laid out in " + list, holder != null);
        return holder.itemView;
    }

    /** The rows' titles of the list. */
    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    @Test
    public void keywordSearchReturnsThePagesHoldingIt() throws Exception {
        Activity top = bookDatabase();
        Activity input = keywordScreen(top);
        // the clear button's word shows and hides with it (the button shows while the field holds a keyword)
        ((EditText) input.findViewById(R.id.edtKeyword)).setText("c");
        assertTrue(StartApp.texts(input).contains("Clear"));
        ((EditText) input.findViewById(R.id.edtKeyword)).setText("");
        assertTrue(!StartApp.texts(input).contains("Clear"));
        // an empty keyword (spaces only) is refused by the keyword screen's check: it stays, nothing goes back
        ((EditText) input.findViewById(R.id.edtKeyword)).setText("　 ");
        ((EditText) input.findViewById(R.id.edtKeyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(StartApp.follow(input, 300, screens) == input && !input.isFinishing());
        assertEquals(null, shadowOf(input).getResultIntent());

        top = search(top, input, "courage");
        assertTrue(StartApp.texts(top).contains("2件"));
        RecyclerView list = top.findViewById(R.id.rvSearchResult);
        assertEquals(Arrays.asList("1.　The Harbour Years　Volume 1　Dawn　1ページ", "2.　The Harbour Years　Volume 1　The Storm　3ページ"),
                titles(list, R.id.title_text_461));
        assertTrue(((TextView) row(list, 1).findViewById(R.id.subtitle_text)).getText().toString().contains("Courage, she said"));

        // the results show no footer; back on the top it shows again, and its items open their screens
        View footer = top.findViewById(R.id.global_footer_view);
        assertTrue(!footer.isShown());
        StartApp.touch(top.findViewById(R.id.ln_header_back));
        assertTrue(footer.isShown() && footer.getGlobalVisibleRect(new android.graphics.Rect()));
        StartApp.touch(top.findViewById(R.id.itemOne));
        StartApp.until(top, CategoryActivity.class::isInstance, StartApp.WAIT, screens);
    }

    /** Searches the keyword and opens the first page found. */
    private Activity firstPageFound(String keyword) throws Exception {
        Activity top = bookDatabase();
        top = search(top, keywordScreen(top), keyword);
        StartApp.touch(row(top.findViewById(R.id.rvSearchResult), 0).findViewById(R.id.container_2a9));
        return StartApp.until(top, HumanDbPageDetailActivity.class::isInstance, StartApp.WAIT, screens);
    }

    /** From a page opened from the bookmarks: the marker screen, past its help. */
    private Activity markerScreen(Activity page) throws Exception {
        StartApp.touch(page.findViewById(R.id.ln_marker_human_db));
        Activity help = StartApp.until(page, MarkerHelpActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(help.findViewById(R.id.close));
        return StartApp.until(help, HumanDbMarkerActivity.class::isInstance, StartApp.WAIT, screens);
    }

    @Test
    public void markerKeptAndShownAgain() throws Exception {
        Activity page = firstPageFound("storm");
        // the marker and memo show on a page opened from the bookmarks; the page's bookmark gate (isRank101) refuses the
        // paid user, so the page is opened as the bookmark list opens it
        Intent fromBookmarks = new Intent(page, HumanDbPageDetailActivity.class);
        fromBookmarks.putExtra("IS_FROM_BOOKMARK_LIST", true);
        fromBookmarks.putExtra("PAGE_ID", page.getIntent().getStringExtra("PAGE_ID"));
        page.startActivity(fromBookmarks);
        page = StartApp.until(page, screen -> screen instanceof HumanDbPageDetailActivity
                && screen.getIntent().getBooleanExtra("IS_FROM_BOOKMARK_LIST", false), StartApp.WAIT, screens);

        // a marker on "storm": saved, kept by the server, shown again when the marker screen opens once more
        Activity marker = markerScreen(page);
        TextView body = marker.findViewById(R.id.tv_body);
        Selection.setSelection((Spannable) body.getText(), 4, 9); // as the user's selection
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_yellow));
        StartApp.touch(marker.findViewById(R.id.btn_saved));
        page = StartApp.eventually(StartApp.until(marker, HumanDbPageDetailActivity.class::isInstance, StartApp.WAIT, screens),
                screen -> assertTrue(StartApp.bookMarker(server, "paid01", "P0103").contains("\"start_position\":\"4\"")), screens);
        StartApp.eventually(markerScreen(page), screen -> {
            Spanned shown = (Spanned) ((TextView) screen.findViewById(R.id.tv_body_hide)).getText();
            BackgroundColorSpan[] spans = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
            assertEquals(1, spans.length);
            assertEquals("storm", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        }, screens);
    }

    @Test
    public void tagSearchListsThePagesWithTheTag() throws Exception {
        Activity top = bookDatabase();
        // the top's first tag genre (Places), its first tag (Harbour): the pages tagged so
        StartApp.touch(loadedRow(top, R.id.rv_tag_button, 0).findViewById(R.id.item_genre));
        Activity tags = StartApp.until(top, HumanDbTagListActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(loadedRow(tags, R.id.rv_list_tag, 0).findViewById(R.id.textitem_news));
        StartApp.eventually(StartApp.until(tags, HumanDbSearchTagActivity.class::isInstance, StartApp.WAIT, screens), results -> {
            List<String> texts = StartApp.texts(results);
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour", "2件",
                    "1.　The Harbour Years　Volume 1　Dawn　1ページ", "2.　The Harbour Years　Volume 1　Dawn　2ページ")));
        }, screens);
    }

    @Test
    public void pageViewedShowsInTheViewHistory() throws Exception {
        Activity top = bookDatabase();
        StartApp.touch(loadedRow(top, R.id.rv_human_db_recommend, 1).findViewById(R.id.container_28d));
        Activity page = StartApp.until(top, HumanDbPageDetailActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(page.findViewById(R.id.ln_header_back));
        top = StartApp.until(page, HumanRevolutionActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(top.findViewById(R.id.ln_header_mypageview));
        StartApp.eventually(StartApp.until(top, HumanDbMypageViewHistoryActivity.class::isInstance, StartApp.WAIT, screens),
                history -> assertTrue(StartApp.texts(history).toString(),
                        StartApp.texts(history).contains("The Harbour Years Volume 2 The Road North 1ページ")), screens);
    }

    @Test
    public void searchSettingsListEveryBook() throws Exception {
        Activity top = bookDatabase();
        StartApp.touch(top.findViewById(R.id.search_settings));
        StartApp.eventually(StartApp.until(top, HumanDbSearchSettingActivity.class::isInstance, StartApp.WAIT, screens),
                settings -> assertTrue(StartApp.texts(settings).toString(),
                        StartApp.texts(settings).containsAll(Arrays.asList("The Harbour Years", "Letters of Spring"))), screens);
    }
}

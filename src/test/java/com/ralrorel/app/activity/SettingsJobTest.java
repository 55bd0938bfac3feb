/*
 * Drives the app from its launcher intent, through a paid log-in, to the settings screen, and
 * checks that each setting changed there shows up later: the first screen, the regional edition,
 * video quality, article text size, paper quality and viewer zoom. Most tests change a setting,
 * call StartApp.close, launch again and check the result, so the setting has to outlive the close.
 * settingsAsPaidUser, openArticle and openLatestPaper are the shared entry paths. The inherited
 * screens list collects the class names of the activities reached, and server is asked for the
 * stored region and the paths it served.
 */
package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralrorel.app.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.viewer.ViewerFragment;
import jp.belralin.dxviewer.views.ViewerZoomController;

import standin.PaidJobFrame;
import standin.StartApp;

/** The settings, from the start against the stand-in server. */
public class SettingsJobTest extends PaidJobFrame {


    @Test
    public void startScreenSettingDecidesTheFirstScreen() throws Exception {
        Activity settings = settingsAsPaidUser();
        StartApp.touch(settings.findViewById(R.id.lnSetStartApp));
        Activity startApp = StartApp.until(settings, StartAppActivity.class::isInstance, StartApp.WAIT, screens);
        // layoutShimen is the choice checked below: after the relaunch the screen past the splash
        // must be TopActivity, the paper top.
        StartApp.touch(startApp.findViewById(R.id.layoutShimen));
        StartApp.touch(startApp.findViewById(R.id.start_app_back_button));
        StartApp.follow(startApp, 500, screens);

        // the app is started again: past the splash, the paper top
        StartApp.close();
        // Cleared so that the first entries of screens belong to the new launch, not to the run
        // above.
        screens.clear();
        // CategoryActivity is accepted as well so that the wait ends whichever screen comes first;
        // the assertion below then tells the two apart.
        StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens),
                screen -> screen instanceof TopActivity || screen instanceof CategoryActivity, StartApp.WAIT, screens);
        // Only the first two entries are compared, because more activities may be recorded while
        // waiting.
        assertEquals(List.of(SplashActivity.class.getName(), TopActivity.class.getName()), screens.subList(0, 2));
    }

    @Test
    public void regionalChoiceIsSentAndKept() throws Exception {
        Activity settings = settingsAsPaidUser();
        // The edition must be absent before the choice, so finding it after the return proves the
        // row changed.
        assertFalse(StartApp.texts(settings).contains("West Edition"));
        StartApp.touch(settings.findViewById(R.id.lnSettingArea));
        // The region list fills after the screen opens, so the check is passed to eventually and
        // not made once.
        Activity regional = StartApp.eventually(StartApp.until(settings, SelectRegionalActivity.class::isInstance, StartApp.WAIT, screens),
                screen -> assertTrue(StartApp.find(screen.getWindow().getDecorView(), "West Edition") != null), screens);
        StartApp.touch(StartApp.find(regional.getWindow().getDecorView(), "West Edition"));
        regional = StartApp.eventually(regional, screen -> {
            assertEquals("West", StartApp.regional(server, "paid01"));
            // find returns the label; its parent is the row that holds img_checked.
            View westRow = (View) StartApp.find(screen.getWindow().getDecorView(), "West Edition").getParent();
            assertEquals(View.VISIBLE, westRow.findViewById(R.id.img_checked).getVisibility());
        }, screens);

        // back in the settings, then the app started again: the news home's regional tab is the chosen page
        StartApp.touch(regional.findViewById(R.id.firstIcon));
        // The result that SelectRegionalActivity set is handed to the settings screen through its
        // shadow, so that the settings row can show the new edition.
        shadowOf(settings).receiveResult(new Intent(settings, SelectRegionalActivity.class),
                shadowOf(regional).getResultCode(), shadowOf(regional).getResultIntent());
        assertTrue(StartApp.texts(settings).contains("West Edition"));
        StartApp.close();
        // The relaunched news home has to name the edition, so the choice was kept across the
        // close.
        StartApp.eventually(StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens),
                CategoryActivity.class::isInstance, StartApp.WAIT, screens), home -> assertTrue(StartApp.texts(home).contains("West Edition")), screens);
    }

    /** The video quality chosen is the one the settings row names; the settings header's back leaves. */
    @Test
    public void videoQualityRowNamesTheChoiceAndHeaderBackLeaves() throws Exception {
        Activity settings = settingsAsPaidUser();
        StartApp.touch(settings.findViewById(R.id.lnSetQualityVideo));
        Activity quality = StartApp.until(settings, SelectQualityVideoActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(quality.findViewById(R.id.ctvHigh));
        StartApp.touch(quality.findViewById(R.id.firstIcon));
        // The result is delivered by hand, as in the regional test, so tvSetQualityVideo can show
        // the choice.
        shadowOf(settings).receiveResult(new Intent(settings, SelectQualityVideoActivity.class),
                shadowOf(quality).getResultCode(), shadowOf(quality).getResultIntent());
        // follow moves the app on from the quality screen and returns the screen now in front, the
        // settings again.
        settings = StartApp.follow(quality, 500, screens);
        assertEquals("High", ((TextView) settings.findViewById(R.id.tvSetQualityVideo)).getText().toString());

        // The "Settings" title shows that firstIcon here is the settings header's own button.
        assertTrue(StartApp.texts(settings).contains("Settings"));
        StartApp.touch(settings.findViewById(R.id.firstIcon));
        // isFinishing shows that the header button closes the screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void textSizeReachesTheArticleView() throws Exception {
        Activity article = openArticle();
        // Before any choice the body is written at 16px.
        assertTrue(articleHtml(article).contains("font-size:16px;'><span class='body-text'>The city council"));
        // The xxlarge choice must re-render the body at 26px.
        article = pickTextSize(article, R.id.display_font_size_setting_radio_xxlarge, "font-size:26px;'><span class='body-text'>The city council");

        // the app started again: the article keeps the size; the middle size again
        StartApp.close();
        article = openArticle();
        // Still 26px after a fresh launch, so the size was stored.
        assertTrue(articleHtml(article).contains("font-size:26px;'><span class='body-text'>The city council"));
        // Choosing large brings back the 16px of the first open, so large is the size the article
        // started at.
        pickTextSize(article, R.id.display_font_size_setting_radio_large, "font-size:16px;'><span class='body-text'>The city council");
    }

    @Test
    public void hdQualityMakesTheViewerFetchTheHdPaper() throws Exception {
        Activity settings = settingsAsPaidUser();
        StartApp.touch(settings.findViewById(R.id.lnSetQualityShimen));
        Activity quality = StartApp.until(settings, SelectShimenQualityActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(quality.findViewById(R.id.ctvShimenHd));
        // The screen is ended with finish, not with a header button, so the touch on ctvShimenHd
        // alone has to store the choice.
        quality.finish();

        // the app started again: the paper top's latest date opens in the viewer from the paper's HD folder
        StartApp.close();
        // Prefix of the tile paths under the paper's HD folder, for page 1 of S01 on the latest
        // date.
        String hdTiles = "shimen.paper-app.example/apl/hd/S01/20261218/p1/lv";
        // The wait ends only when the viewer is in front and the server has served at least one HD
        // tile.
        StartApp.until(openLatestPaper(), screen -> screen instanceof CustomActivity
                && StartApp.served(server).stream().anyMatch(path -> path.startsWith(hdTiles)), StartApp.WAIT, screens);
        // No tile may come from the standard folder of the same page.
        assertFalse(StartApp.served(server).stream().anyMatch(path -> path.startsWith("shimen.paper-app.example/apl/S01/20261218/p1/lv")));
    }

    @Test
    public void zoomSettingReachesTheViewer() throws Exception {
        Activity settings = settingsAsPaidUser();
        StartApp.touch(settings.findViewById(R.id.lnSetMagnification));
        Activity rate = StartApp.until(settings, ExpansionRateActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(rate.findViewById(R.id.txt_view_scal_1));
        StartApp.touch(rate.findViewById(R.id.header_btn_setup));

        // the app started again: the viewer's double tap zooms to the chosen step
        StartApp.close();
        // The viewer's pages must exist before defaultZoom is read, so the wait checks each link
        // of the chain for null.
        StartApp.until(openLatestPaper(), screen -> screen instanceof CustomActivity && ViewerFragment.instance != null
                && ViewerFragment.instance.viewerView != null && ViewerFragment.instance.viewerView.mPages != null, StartApp.WAIT, screens);
        // The chosen step must give a default zoom of exactly 6.0 (delta 0).
        assertEquals(6.0f, ViewerZoomController.defaultZoom, 0f);
    }

    /** From the launcher (logged in automatically): the paper top's latest date of the first paper. */
    private Activity openLatestPaper() throws Exception {
        // itemTwo opens the paper top; the read button is touched only once it is enabled, and the
        // paper top is returned, so callers wait for CustomActivity themselves.
        Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens),
                CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.itemTwo));
        front = StartApp.until(front, screen -> screen instanceof TopActivity && screen.findViewById(R.id.read_button) != null
                && screen.findViewById(R.id.read_button).isEnabled(), StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.read_button));
        return front;
    }

    /** From the launcher: the news home's first article. */
    private Activity openArticle() throws Exception {
        // The wait needs the article title among the screen's texts, because the list is filled
        // from the server after the screen opens.
        Activity home = StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens), screen -> screen instanceof CategoryActivity
                && StartApp.texts(screen).contains("Council passes the harbour budget"), StartApp.WAIT, screens);
        View row = StartApp.find(home.getWindow().getDecorView(), "Council passes the harbour budget");
        // find returns the title label; climbing stops at the first ancestor with a click
        // listener, the row. Some ancestor must have one, or the cast fails once the climb leaves
        // the view tree.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        StartApp.touch(row);
        // Returns the detail screen only once its HTML holds the article body.
        return StartApp.eventually(StartApp.until(home, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens),
                article -> assertTrue(articleHtml(article).contains("The city council")), screens);
    }

    /** The article footer's text size, then one of its sizes; the article shown again as that HTML. */
    private Activity pickTextSize(Activity article, int size, String html) throws Exception {
        StartApp.touch(article.findViewById(R.id.btn_footer_font_setting));
        // The size is the id of a radio button in the dialog that the footer button opened last.
        StartApp.touch(ShadowDialog.getLatestDialog().findViewById(size));
        return StartApp.eventually(article, screen -> assertTrue(articleHtml(screen).contains(html)), screens);
    }

    /** The HTML the article screen's web views show. */
    private static String articleHtml(Activity article) {
        // Joins the HTML last loaded into each shown web view, in view-tree order, so a single
        // contains call searches all of them.
        StringBuilder html = new StringBuilder();
        collectHtml(article.getWindow().getDecorView(), html);
        return html.toString();
    }

    private static void collectHtml(View view, StringBuilder html) {
        // isShown leaves out web views that are hidden or sit under a hidden parent.
        if (view instanceof WebView && view.isShown()) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            // A web view that was never given data adds nothing.
            html.append(data == null ? "" : data.data);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectHtml(((ViewGroup) view).getChildAt(i), html);
            }
        }
    }


    /** From the launcher: the log-in with the automatic log-in on, as the paid user, then the menu's settings. */
    private Activity settingsAsPaidUser() throws Exception {
        Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.imb_login));
        front = StartApp.until(front, LoginActivity.class::isInstance, StartApp.WAIT, screens);
        ToggleButton auto = front.findViewById(R.id.toggleButton);
        // Touching toggles, so it is touched only when off; the automatic log-in is what lets the
        // later launches start logged in.
        if (!auto.isChecked()) {
            StartApp.touch(auto);
        }
        assertTrue(auto.isChecked());
        ((EditText) front.findViewById(R.id.editTextId)).setText("paid01");
        ((EditText) front.findViewById(R.id.editTextPw)).setText("paid-pass");
        StartApp.touch(front.findViewById(R.id.btnLogin));
        front = StartApp.until(front, CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.imb_setting));
        // The menu is used only after untilMenuOpen reports it open.
        front = StartApp.untilMenuOpen(front, R.id.menu_slide, screens);
        ExpandableListView menu = front.findViewById(R.id.elist);
        // getChildAt counts only the rows now on screen, so subtracting the first visible position
        // turns list position 5 into a child index: with position 0 first it is child 5, scrolled
        // to position 2 it is child 3.
        StartApp.touch(menu.getChildAt(5 - menu.getFirstVisiblePosition()));
        return StartApp.until(front, SettingActivity.class::isInstance, StartApp.WAIT, screens);
    }
}

/*
 * Shows a swipeable pager of article-group detail pages built from the shared PlaybackState
 * article list, and keeps PlaybackState's current article id, position and page number in step
 * with the page on screen. Each page change, and each fragment that reports itself through
 * setCurrentFragment, updates the navigation title, the ruby toggle and the footer tool buttons;
 * those buttons are enabled from the article's "1"/"0" flags and the user type. The footer buttons
 * start chains of loader and TaskQueue callbacks. Clip runs a cookie check, a token request, then
 * clip registration; share runs a remaining-count check, a confirm dialog, a token request, a
 * share URL request, then the system chooser; voice runs a signature request, then playback. In
 * each of the three token or signature chains, the first auth failure triggers one automatic login
 * guarded by isAutoLoginAfterApiExecuted, and a second failure in a row logs the user out.
 */
package com.ralrorel.app.activity;

import app.download.ClipAddRemoveTask;
import app.download.LoginRequest;
import app.download.NetworkMonitor;

import app.ui.list.ArticlePagerAdapter;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.DisplayUtil;

import app.db.ActivityHelper;
import app.db.DisplayReadedDbHelper;
import app.db.LoginAutoListener;
import app.db.AutoLoginTask;

import app.loader.ResultLoader;
import app.loader.ApiLoader;
import app.loader.BundlingOptionLoader;
import app.loader.ApiTaskLoader;
import app.loader.ResultLoaderCallbacks;

import api.ApiException;
import api.LoadError;

import app.auth.ViewUtil;
import date.DateUtil;
import layout.LayoutUtils;

import prefs.PrefsStore;

import footer.FooterClickListener;
import app.ui.DownloadListener;
import app.ui.TaskQueue;
import app.ui.ViewerSettings;

import app.config.ScreenConfig;

import device.DeviceUtil;

import app.model.ApiResponse;
import app.model.NewsArticle;
import app.model.ClipRegisterResponse;
import app.model.DialogUtil;
import app.model.PageSize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.TutorialScreen;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.data.pojo.Audio;
import com.ralrorel.app.data.pojo.DisplayReaded;
import com.ralrorel.app.data.pojo.ShareArticleUrl;
import com.ralrorel.app.data.pojo.ShareCount;
import com.ralrorel.app.data.pojo.Signature;
import com.ralrorel.app.data.pojo.Token;
import com.ralrorel.app.data.pojo.ViewHistoryAdd;
import com.ralrorel.app.fragment.ListArticleDetailFragment;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.ServerInfoUtils;

import java.io.File;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * ListArticleActivity クリックからdetail表示
 */
public class ListArticleDetailViewPagerActivity extends BaseActivity implements ButtonClickListener {
    /**
     * Static and public, so every instance shares it; refreshFragment sets it to false and nothing
     * in this class sets it back to true.
     */
    public static boolean isShowLoading = true;
    /**
     * Topic IDs backing the pager, built once in initView and reused by removeAndCreateAdapter;
     * its indexes are the pager positions saved in PlaybackState.currentPosition.
     */
    List<String> list;
    /**
     * 各種変数宣言
     */
    private ViewPager mViewPager;
    /**
     * ナビゲーション
     */
    private TextView mNaviTitle;
    private ImageButton btnClose;
    private ImageButton btnHelp;
    private ImageButton imbRuby;
    /**
     * Font size in effect when the pages were last built; onResume compares it with
     * AppConfig.counter to detect a change made while this screen was in the background.
     */
    private int currentSettingFontSize;
    /**
     * Starts at 1 and is only read and written through getRemain and setRemain; nothing else in
     * this class uses it.
     */
    private int mRemain = 1;
    private LinearLayout ll_btnClose;
    private LinearLayout ll_btnHelp;
    /**
     * Records which groups have been displayed; onPageSelected writes to it only for articles
     * whose apiGroupStatus is "0".
     */
    private DisplayReadedDbHelper dbDisplayReadedProvider;
    private ArticlePagerAdapter listDetailAdapter;
    private ActivityHelper helper;
    /**
     * Each request type needs its own loader ID, because restartLoader replaces whatever loader
     * already holds that ID; together with the constants below this keeps view history, share
     * count, share URL, share token and signature apart.
     */
    private static final int LOADER_ID_VIEW_HISTORY_ADD = 1;
    /**
     * Set lazily by each loader-starting method, so whichever request runs first initialises it.
     */
    private android.app.LoaderManager mLoaderManager;
    private TextView txtRuby;
    private LinearLayout ruby_group_detail;
    /**
     * Page whose article drives the footer buttons and every click handler; onPageSelected sets it
     * whenever a tagged fragment is found, and setCurrentFragment sets it only once the fragment's
     * article has loaded.
     */
    private ListArticleDetailFragment currentFragment;
    private static final int GET_SHARE_COUNT_ID = 123;
    private static final int SHARE_ARTICLE_ID = 124;
    private static final int GET_TOKEN_SHARE_ID = 125;
    private static final int GET_SIGNATURE_ID = 126;
    /**
     * One-shot retry guard shared by the signature, clip-token and share-token flows: the first
     * auth failure sets it and starts an automatic login, and a further auth failure while it is
     * set logs the user out and clears it.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    /**
     * Remaining share count from the last share-count response; above zero it selects the
     * free-share wording in the confirm dialog and the token-carrying "t" mode in getUrlShare.
     */
    private int countShare;
    /**
     * Latest clip-token request and its parsed response, kept as fields so RequestTokenListener
     * can read the response's source and target values.
     */
    private LoginRequest requestTokenXmlRequest = null;
    private ApiResponse requestToken = null;
    /**
     * Local copy of PlaybackState.rubyOn; the ruby tap handler always writes both, so the shared
     * value never drifts from this one.
     */
    private Boolean ruby_on = false;
    /**
     * Handed to DialogUtil.showAlert as its callback; running it finishes this activity. Used when
     * there are no pages and when the clip-token request fails.
     */
    Runnable goBack = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_article_detail_view_pager);
        helper = new ActivityHelper(this);
        // Chained assignment: the stored font-size setting goes into both AppConfig.counter and
        // this field, so onResume sees no difference until something else changes
        // AppConfig.counter.
        this.currentSettingFontSize = AppConfig.counter = PrefUtil.getInt(2, "SETTING_FONTSIZE");
        dbDisplayReadedProvider = new DisplayReadedDbHelper(this);
        // PrefsStore.prefs must be assigned here because the close-button handler reads
        // PrefsStore.prefs directly.
        PrefsStore.prefs = getSharedPreferences(ViewerSettings.PREFS_NAME, Context.MODE_PRIVATE);
        ruby_on = PlaybackState.rubyOn;
        // Without an intent the previous PlaybackState.currentArticleId is kept; setNaviTitle and
        // setCurrentFragment compare against this id, and it is set before initView creates the
        // pager.
        if (getIntent() != null)
            PlaybackState.currentArticleId = getIntent().getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID");
        // initView reads ruby_on to draw the toggle, so it has to come after the ruby state is
        // copied above.
        this.initView();
        this.assignGlobalMenu();
        // Resets the requested_dialog preference each time this screen is created.
        PrefUtil.putBoolean("requested_dialog", false);

        // The tutorial opens automatically only while the GROUP_DETAIL preference is false; the
        // help button opens the same tutorial on demand.
        if (!PrefUtil.getBoolean("GROUP_DETAIL")) {
            Intent tutorial = new Intent(getApplicationContext(), TutorialHelperActivity.class);
            tutorial.putExtra("TUTORIAL", TutorialScreen.GROUP_DETAIL);
            startActivity(tutorial);
            // アクティビティのアニメーション消去
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A mismatch means AppConfig.counter changed since the pages were last built, so the pages
        // are refreshed; refreshFragment also records the new size so this runs once per change.
        if(currentSettingFontSize != AppConfig.counter) {
            //set flag refresh all fragment
            refreshFragment(false);
        }
        // Re-syncs the shared article id to the page held here each time the activity returns to
        // the foreground.
        if (currentFragment != null) {
            PlaybackState.currentArticleId = currentFragment.articleId;
        }
    }

    private void assignGlobalMenu() {
        // Footer navigation: buttons one, two, four and five hand off through
        // helper.startActivityAndFinish, while button three only starts its activity and leaves
        // this one on the back stack.
        helper.bindFooter(new FooterClickListener() {

            @Override
            public void onClickTwo() {
                Intent intent = new Intent(ListArticleDetailViewPagerActivity.this, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                helper.startActivityAndFinish(intent, false);
            }

            @Override
            public void onClickThree() {
                Intent intent = new Intent(ListArticleDetailViewPagerActivity.this, HumanRevolutionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onClickOne() {
                // Only the category screen passes true to startActivityAndFinish, and it also
                // disables that screen's header back button.
                Intent intent = new Intent(ListArticleDetailViewPagerActivity.this, CategoryActivity.class);
                intent.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                helper.startActivityAndFinish(intent, true);
            }

            @Override
            public void onClickFour() {
                // Audio distribution requires helper.isAuthorizedUser(); otherwise a message is
                // shown and the no-permission dialog event is logged.
                if (helper.isAuthorizedUser()) {
                    Intent intent = new Intent(ListArticleDetailViewPagerActivity.this,
                            AudioDistributionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    helper.startActivityAndFinish(intent, false);
                    overridePendingTransition(0, 0);
                } else {
                    helper.showMessage(getString(R.string.paper_not_available_message));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                }
            }

            @Override
            public void onClickFive() {
                // The network check comes before the subscription check, so an offline user sees
                // the network message even without a subscription.
                if (DeviceUtil.isNetworkUnavailable()) {
                    helper.showMessage(getString(R.string.no_network_message));
                    return;
                }
                if (helper.isSubscribedUser()) {
                    Intent intent = new Intent(ListArticleDetailViewPagerActivity.this, MyClipActivity.class);
                    intent.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    helper.startActivityAndFinish(intent, false);
                } else {
                    helper.showMessage(getString(R.string.paper_not_available_message));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                }
            }
        });
    }

    /**
     * 画面を作成
     */
    private void initView() {
        /**
         * ナビゲーション
         */
        ll_btnClose = (LinearLayout) findViewById(R.id.linearCloseArticle);
        ll_btnHelp = (LinearLayout) findViewById(R.id.linear_btn_help);
        mNaviTitle = (TextView) findViewById(R.id.txviNaviTitle);
        ruby_group_detail = (LinearLayout) findViewById(R.id.ruby_group_detail);
        txtRuby = (TextView) findViewById(R.id.textView2);
        imbRuby = (ImageButton) findViewById(R.id.btnRuby);
        // Starts invisible but still taking layout space, and becomes visible only when
        // setRubyButton finds ruby for the selected article.
        ruby_group_detail.setVisibility(View.INVISIBLE);
        imbRuby.setImageResource((ruby_on) ? R.drawable.ic_ruby_on : R.drawable.ic_ruby_off);
        txtRuby.setTextColor(
                (ruby_on) ? getResources().getColor(R.color.detail_tool_text_enabled) : getResources().getColor(R.color.detail_tool_text_disabled));
        ruby_group_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the current page has no article; currentFragment must
                // already be set by a page selection.
                NewsArticle article = currentFragment.getCurrentArticle();
                if (article == null) return;

                // The toggle is disabled and the page's progress dialog shown before the refresh;
                // it stays disabled until setRubyButtonEnable(true) is called.
                setRubyButtonEnable(false);
                currentFragment.showProgressDialog();
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),
                        "グループ詳細画面_ルビ_ONOFF",
                        article.mediaId,
                        ViewUtil.reformatDate(article.publishDate, "yyyy-MM-dd+hh:mm"),
                        article.menName,
                        article.titleHeadline, null, article.newsCategoryNameLv1, article.newsCategoryNameLv2, null);

                // Flips local and shared ruby state together, redraws icon and label colour, then
                // refreshFragment(false) notifies the adapter so the pages redraw with the new
                // setting.
                ruby_on = !ruby_on;
                PlaybackState.rubyOn = ruby_on;
                imbRuby.setImageResource((ruby_on) ? R.drawable.ic_ruby_on : R.drawable.ic_ruby_off);
                txtRuby.setTextColor((ruby_on) ? getResources().getColor(R.color.detail_tool_text_enabled) : getResources().getColor(R.color.detail_tool_text_disabled));
                refreshFragment(false);
            }
        });
        /**
         * Viewpager
         */
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Only items with a non-empty topicID become pages: three items with topicIDs "a", "" and
        // "b" give a two-page pager of "a" and "b".
        list = new ArrayList<>();
        for (int i = 0; i < PlaybackState.articleList.size(); i++) {
            if (!((ItemData) PlaybackState.articleList.get(i)).topicID.equals("")) list.add(((ItemData) PlaybackState.articleList.get(i)).topicID);
        }
        // With no pages an alert is shown whose callback finishes the activity; the adapter is
        // still created over the empty list below.
        if (list.size() == 0) {
            DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", getString(R.string.no_data_message), goBack);
        }

        listDetailAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), list);
        listDetailAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(listDetailAdapter);
        // Restores the page last recorded in PlaybackState.currentPosition.
        mViewPager.setCurrentItem(PlaybackState.currentPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // get fragment
				ListArticleDetailFragment mCurrent_Fragment = (ListArticleDetailFragment) getSupportFragmentManager().findFragmentByTag(
						"android:switcher:" + R.id.viewpager + ":" + arg0);

				// The fragment is looked up by the tag "android:switcher:" plus the pager id and
				// position; if no fragment carries that tag, nothing about the selection is
				// recorded.
				if (mCurrent_Fragment == null) return;

				// Only groups with apiGroupStatus "0" are stored as displayed, keyed by group id
				// and display date.
				if (null != mCurrent_Fragment.mArticle && mCurrent_Fragment.mArticle.apiGroupStatus.equals("0")) {
					dbDisplayReadedProvider.insertDisplayReaded(
							new DisplayReaded(mCurrent_Fragment.mArticle.groupId, mCurrent_Fragment.mArticle.publishDateDisplay));
				}
                // save article ID
                PlaybackState.currentPosition = arg0;
                PlaybackState.currentArticleId = mCurrent_Fragment.articleId;
                // pageNumber must be a numeric string for Integer.parseInt; the page is also
                // remembered in ScreenConfig.settingsMap under the current language followed by
                // the fragment's magazine id.
                PlaybackState.currentPageNumber = Integer.parseInt(mCurrent_Fragment.pageNumber);
				ScreenConfig.settingsMap.put(ScreenConfig.currentLanguage + mCurrent_Fragment.strMagazineID,
						PlaybackState.currentPageNumber);

                currentFragment = mCurrent_Fragment;
                String authorName = "";
                // Clearing the title is required because setNaviTitle writes only into an empty
                // title; otherwise the previous page's title would stay.
                mNaviTitle.setText("");

				mNaviTitle.setMaxLines(1);
				NewsArticle temp = mCurrent_Fragment.mArticle;
				if (null != temp) {
					// Author rule: menName for articles that are not digital originals; for
					// digital originals only when pastDataFlag is "1". A digitalOriginalFlag of
					// "1" with pastDataFlag "0" gives a title of date and edition suffix only.
					if (!temp.digitalOriginalFlag.equals("1")) {
						authorName = mCurrent_Fragment.mArticle.menName;

                    } else {
                        authorName = mCurrent_Fragment.mArticle.pastDataFlag.equals("1")
                                ? mCurrent_Fragment.mArticle.menName
                                : "";
                    }
                    setNaviTitle(mCurrent_Fragment.articleId,
                            ViewUtil.formatMonthDay(ListArticleDetailViewPagerActivity.this, mCurrent_Fragment.mArticle),
                            authorName);
                    // set status footer menu button
                    setStatusFooterButton(mCurrent_Fragment.mArticle);
                    // Footer and ruby controls are recalculated for every selected page, because
                    // their state depends on that article's flags.
                    setRubyButton(mCurrent_Fragment.mArticle);
					NewsArticle article = mCurrent_Fragment.mArticle;
					AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "グループ詳細画面",
							article.mediaId,
							mCurrent_Fragment.strMagazineID, article.menName, article.titleHeadline, null, article.newsCategoryNameLv1,
							article.newsCategoryNameLv2, null);
					// Every selection is reported to the view-history API and analytics, so
					// swiping back to a page reports it again.
					doCallApiViewHistoryAdd(mCurrent_Fragment.articleId);

					// Updates the user profile with the latest group title and time, and marks
					// digital-original exposure only for digitalOriginalFlag "1".
					AnalyticsTracker.setReproStringProfile("last_group", mCurrent_Fragment.mArticle.titleHeadline);
					AnalyticsTracker.setReproDateProfile("last_group_date", new Date(System.currentTimeMillis()));
					if (mCurrent_Fragment.mArticle.digitalOriginalFlag.equals("1")) {
						AnalyticsTracker.setReproStringProfile("exp_digital", "有");
					}

					// Double-brace initialisation builds the event map as an anonymous HashMap
					// subclass holding media, magazine id, edition name, group id, title and
					// second-level category.
					AnalyticsTracker.trackReproEvent("グループ詳細画面",
							new HashMap<String, Object>() {
								{
									put("media_name", mCurrent_Fragment.mArticle.mediaId);
									put("publish_date", mCurrent_Fragment.strMagazineID);
									put("men_name", mCurrent_Fragment.mArticle.menName);
									put("group_id", mCurrent_Fragment.articleId);
									put("group_title", mCurrent_Fragment.mArticle.titleHeadline);
									put("category", mCurrent_Fragment.mArticle.newsCategoryNameLv2);
								}
							});
				}
			}
		});

		/**
		 * event for close button
		 */
        ll_btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Writes back the current IS_SHOW_ARTICLE value, or false when it is absent,
                // before closing the screen.
                PrefsStore.putBoolean("IS_SHOW_ARTICLE",
						PrefsStore.prefs.getBoolean("IS_SHOW_ARTICLE", false));
                finish();
            }
        });

        ll_btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent tutorial = new Intent(getApplicationContext(), TutorialHelperActivity.class);
                tutorial.putExtra("TUTORIAL", TutorialScreen.GROUP_DETAIL);
                startActivity(tutorial);
                // アクティビティのアニメーション消去
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * 表示中のフラグメントを設定
     */
    public void setCurrentFragment(ListArticleDetailFragment fragment, Boolean isTracking) {
        // Accepts only the fragment whose articleId equals PlaybackState.currentArticleId, so
        // reports from any other page are ignored.
        if (fragment == null) return;
        if (!PlaybackState.currentArticleId.equals(fragment.articleId)) return;
        // The page number is stored even when the article has not loaded yet; everything after the
        // next check needs mArticle.
        PlaybackState.currentPageNumber = Integer.parseInt(fragment.pageNumber);
        if (fragment.mArticle == null) return;
        currentFragment = fragment;
        String authorName = "";
        // Same author rule as onPageSelected; because setNaviTitle writes only into an empty
        // title, whichever of the two runs first after a page change sets it.
        if (!fragment.mArticle.digitalOriginalFlag.equals("1")) {
            authorName = fragment.mArticle.menName;
        } else {
            authorName = fragment.mArticle.pastDataFlag.equals("1") ? fragment.mArticle.menName : "";
        }
        setNaviTitle(fragment.articleId, ViewUtil.formatMonthDay(this, fragment.mArticle), authorName);
        // set status footer menu button
        setStatusFooterButton(fragment.mArticle);
        setRubyButton(fragment.mArticle);

        // isTracking lets a caller refresh the title and toolbar without sending analytics and
        // view-history events a second time.
        if (isTracking) {
            AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "グループ詳細画面", fragment
                            .mArticle.mediaId,
                    fragment.strMagazineID, fragment.mArticle.menName,
                    fragment.mArticle.titleHeadline, null, fragment.mArticle.newsCategoryNameLv1,
                    fragment.mArticle.newsCategoryNameLv2, null);

            AnalyticsTracker.trackReproEvent("グループ詳細画面", new HashMap<String, Object>() {
                {
                    put("media_name", fragment.mArticle.mediaId);
                    put("publish_date", fragment.strMagazineID);
                    put("men_name", fragment.mArticle.menName);
                    put("group_id", fragment.articleId);
                    put("group_title", fragment.mArticle.titleHeadline);
                    put("category", fragment.mArticle.newsCategoryNameLv2);
                }
            });

            doCallApiViewHistoryAdd(fragment.articleId);
            AnalyticsTracker.setReproStringProfile("last_group", fragment.mArticle.titleHeadline);
            AnalyticsTracker.setReproDateProfile("last_group_date", new Date(System.currentTimeMillis()));
            if (fragment.mArticle.digitalOriginalFlag.equals("1")) {
                AnalyticsTracker.setReproStringProfile("exp_digital", "有");
            }
        }
    }

    /**
     * ナビゲーションタイトルをセット
     */
    public void setNaviTitle(String articleId, String date, String name) {
        // Writes only for the current article and only into an empty title. With date D and name N
        // the title is D, the edition suffix, two spaces, then N; an empty name drops the spaces
        // and name, and a null date or name gives an empty title.
        if (articleId == null) return;
        if (articleId.equals(PlaybackState.currentArticleId)) {
            if (mNaviTitle.getText().length() == 0) {
                String title = "";
                if (date != null && name != null) {
                    if (name.isEmpty()) title = date + getString(R.string.edition_suffix);
                    else title = date + getString(R.string.edition_suffix) + "  " + name;
                }
                mNaviTitle.setText(title);
                // The two spaces are the separator that dispNaviTitle swaps for a line break when
                // the title needs two lines.
                dispNaviTitle();
            }
        }
    }

    /**
     * Accessor pair for mRemain; this class only initialises it to 1.
     */
    public int getRemain() {
        return mRemain;
    }

    public void setRemain(int remain) {
        this.mRemain = remain;
    }
    /**
     * フォントサイズ調整後などに呼ばれるFragment再表示
     */
    public void refreshFragment(boolean showLoading) {
        // Turns the shared loading flag off and records the font size so onResume stops
        // refreshing; the argument is stored on the adapter's rubyVisible field before the adapter
        // is told its data changed.
        isShowLoading = false;
        currentSettingFontSize = AppConfig.counter;
        listDetailAdapter.rubyVisible = showLoading;
        listDetailAdapter.notifyDataSetChanged();
    }
    /**
     * Adapterを作成し直すメソッド
     */
    public void removeAndCreateAdapter() {
        // Attaches a new adapter over the same topic list, then reselects
        // PlaybackState.currentPosition, because a freshly set adapter starts from the first page.
        listDetailAdapter = null;
        listDetailAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), list);
        listDetailAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(listDetailAdapter);
        mViewPager.setCurrentItem(PlaybackState.currentPosition);
    }

    private void dispNaviTitle() {
        // The line layout is decided on the next layout pass, when the ellipsis state of the text
        // is known; the listener removes itself so it runs once per call.
        mNaviTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                String title = mNaviTitle.getText().toString();
                // Landscape always uses one line with the two-space separator. Portrait switches
                // to two lines, turning every double space into a newline, only when one line ends
                // up ellipsized: "D suffix  N" becomes "D suffix" above "N".
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mNaviTitle.setMaxLines(1);
                    title = title.replace("\n", "  ");
                } else {
                    if (ViewUtil.isEllipsized(mNaviTitle)) {
                        mNaviTitle.setMaxLines(2);
                        title = title.replace("  ", "\n");
                    } else {
                        mNaviTitle.setMaxLines(1);
                        title = title.replace("\n", "  ");
                    }
                }
                mNaviTitle.setText(title);
                mNaviTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

	private void doCallApiViewHistoryAdd(String article_id) {
		// Builds the view-history request from the user's ga map: missing keys become empty
		// strings, and ga01 to ga05 are sent as sex, age, location, userid and rank respectively.
		HashMap<String, String> gaData = PrefUtil.getUserObject().getGaHashMap();
		Bundle args = new Bundle();
		HashMap<String, String> request = new HashMap<String, String>();
		// contentkind is always "1" for these requests; groupid is the page's article id.
		String mContentkind = "1";
		request.put("contentkind", mContentkind);
		request.put("groupid", article_id);

		String age = "";
		String ga02 = "";
		String ga03 = "";
		String ga04 = "";
		String ga05 = "";
		String ga01 = "";
		if (gaData.get("ga01") != null) ga01 = gaData.get("ga01");
		if (gaData.get("ga02") != null) ga02 = gaData.get("ga02");
		if (gaData.get("ga03") != null) ga03 = gaData.get("ga03");
		if (gaData.get("ga04") != null) ga04 = gaData.get("ga04");
		if (gaData.get("ga05") != null) ga05 = gaData.get("ga05");
		age = ga02;
		request.put("userid", ga04);
		request.put("age", age);
		request.put("sex", ga01);
		request.put("location", ga03);
		request.put("rank", ga05);
		// The map travels in the Bundle so onCreate can rebuild the loader from args.
		args.putSerializable("request_info", request);

		if (mLoaderManager == null) {
			mLoaderManager = getLoaderManager();
		}
		// restartLoader replaces any earlier loader under LOADER_ID_VIEW_HISTORY_ADD, so quick
		// swiping leaves only the latest request; results and errors are ignored.
		mLoaderManager.restartLoader(LOADER_ID_VIEW_HISTORY_ADD, args, new ResultLoaderCallbacks<ViewHistoryAdd>() {
			@Override
			public ResultLoader<ViewHistoryAdd> onCreate(int id, Bundle args) {
                HashMap<String, String> request = (HashMap<String, String>) args.getSerializable("request_info");
				return new BundlingOptionLoader(getApplicationContext(),
						request, 3);
			}

			@Override
			public void onError(Exception e) {
			}

			@Override
			public void onReset(ResultLoader<ViewHistoryAdd> loader) {
			}

			public void onComplete(ViewHistoryAdd wrapper) {
			}
		});
	}

    private void setRubyButton(NewsArticle pMArticle) {
        if (pMArticle == null) {
            return;
        }
        // Visible only when ServerInfoUtils.hasRuby accepts the article; INVISIBLE rather than
        // GONE keeps the header layout stable between pages.
        if (ServerInfoUtils.hasRuby(pMArticle)) {
            ruby_group_detail.setVisibility(View.VISIBLE);
        } else {
            ruby_group_detail.setVisibility(View.INVISIBLE);
        }
    }

    public void setRubyButtonEnable(Boolean enable) {
        // The only call in this class passes false, from the ruby tap handler.
        ruby_group_detail.setEnabled(enable);
    }

    /**
     * ステータスに合わせたフッターメニューに切り替え
     */
    private void setStatusFooterButton(NewsArticle pMArticle) {
        // Returns without changes when there is no user object, when the footer container is
        // missing, or when it is not visible, leaving the buttons as they were.
        UserObject userInfo = PrefUtil.getUserObject();
        if (userInfo == null) {
            return;
        }
        // フッター表示部分の見つけ出し
        View containerFooterMenu = (LinearLayout) findViewById(R.id.group_footer_menu);
        if (containerFooterMenu == null) {
            return;
        }
        if (containerFooterMenu.getVisibility() != View.VISIBLE) {
            return;
        }
        // クリップ
        LinearLayout btnClip = (LinearLayout) findViewById(R.id.btn_footer_clip);
        ImageView btnClipIcon = (ImageView) findViewById(R.id.keki_footer_clip);
        TextView btnClipText = (TextView) findViewById(R.id.txt_footer_clip);
        // 紙面を見る
        LinearLayout btnPaper = (LinearLayout) findViewById(R.id.footer_article_detail_show_paper);
        ImageView btnPaperIcon = (ImageView) findViewById(R.id.keki_footer_article_detail_show_paper);
        TextView btnPaperText = (TextView) findViewById(R.id.txt_footer_article_detail_show_paper);
        // フォント変更
        LinearLayout btnFont = (LinearLayout) findViewById(R.id.btn_footer_font_setting);
        // 音声読み上げ
        LinearLayout btnVoice = (LinearLayout) findViewById(R.id.btn_footer_voice);
        ImageView btnVoiceIcon = (ImageView) findViewById(R.id.keki_footer_voice);
        TextView btnVoiceText = (TextView) findViewById(R.id.txt_footer_voice);
        // シェア
        LinearLayout btnShare = (LinearLayout) findViewById(R.id.btn_footer_share);
        ImageView btnShareIcon = (ImageView) findViewById(R.id.keki_footer_share);
        TextView btnShareText = (TextView) findViewById(R.id.txt_footer_share);
        // 既読か既読じゃないかを取得
        boolean isClipAvailable;
        boolean isReadVoiceAvailable;
        boolean isPaperAvailable;
        boolean isAudioAvaiable;
        boolean isDigitalAvaiable;
        boolean isShowButtonShowPaper;
        boolean isFreePayment;
        boolean isDateMatch;
        boolean isShareAvailable;
		// Flags are "1"/"0" strings: audio when voiceFlag is "1", clip availability when
		// apiGroupStatus is "0", digital original when digitalOriginalFlag is "1"; clip
		// availability also gates voice, paper and share below.
		isAudioAvaiable = pMArticle.voiceFlag != null && pMArticle.voiceFlag.equals("1");
		isClipAvailable = pMArticle.apiGroupStatus != null && pMArticle.apiGroupStatus.equals("0");
		String hasPages = pMArticle.pastDataFlag;
		String digital = pMArticle.paperPublishExpiredFlag;
		isDigitalAvaiable = pMArticle.digitalOriginalFlag != null && pMArticle.digitalOriginalFlag.equals("1");

		// publishDatetimeStart is expected in the form yyyy-MM-dd'T'HH:mm:ss.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
		String productCode = pMArticle.menId;
		// Only edition ids P1 and J1 count as free. For them isDateMatch is true when the start
		// date's yyyyMMdd equals today's on the device clock, and a parse failure counts as no
		// match; every other edition gets false for both.
		if (!productCode.isEmpty() && (productCode.equals("P1") || productCode.equals("J1"))) {
			isFreePayment = true;
			try {
				Date publicationDate = format.parse(pMArticle.publishDatetimeStart);
				Date datetimeGmt = Calendar.getInstance().getTime();
				SimpleDateFormat formatDateOnly = new SimpleDateFormat("yyyyMMdd");
				isDateMatch = formatDateOnly.format(publicationDate).equals(formatDateOnly.format(datetimeGmt));
			} catch (ParseException e) {
				e.printStackTrace();
				isDateMatch = false;
			}
		} else {
			isFreePayment = false;
			isDateMatch = false;
		}

		// Without audio the voice button is hidden below anyway, so availability defaults to true;
		// with audio it follows clip availability.
		if (isAudioAvaiable) {
            isReadVoiceAvailable = isClipAvailable;
		} else {
			isReadVoiceAvailable = true;
		}

        // The paper button is hidden when paperPublishExpiredFlag is "1", or for digital originals
        // whose pastDataFlag isn't "1"; the user-type rules below can hide it further but never
        // show it again.
        if ((digital != null && digital.equals("1"))
                || (isDigitalAvaiable && !hasPages.equals("1"))) isShowButtonShowPaper = false;
        else isShowButtonShowPaper = true;

        // Paper access by user type: GUEST never; FREE and NON_PAID need clip availability and a
        // same-day P1 or J1 article, and a missing date match also hides the button; PAID and
        // PREVIEW_PAID always; PREVIEW_FREE needs clip availability and a P1 or J1 edition; any
        // other type disables and hides it. A FREE user on a J1 article with apiGroupStatus "0"
        // that started the day before gets a hidden button.
        UserObject.Type user_status = userInfo.getUserType();
        if (user_status == UserObject.Type.GUEST) {
            isPaperAvailable = false;
        } else if (user_status == UserObject.Type.FREE || user_status == UserObject.Type.NON_PAID) {
            // 紙面を見るは当日のみ
            if (!isClipAvailable) {
                isPaperAvailable = false;
            } else if (!isDateMatch) {
                isPaperAvailable = false;
                isShowButtonShowPaper = false;
            } else {
                isPaperAvailable = true;
            }
        } else if (user_status == UserObject.Type.PAID) {
            isPaperAvailable = true;
        } else if (user_status == UserObject.Type.PREVIEW_FREE) {
            if (!isClipAvailable) {
                isPaperAvailable = false;
            } else if (!isFreePayment) {
                isPaperAvailable = false;
                isShowButtonShowPaper = false;
            } else {
                isPaperAvailable = true;
            }
        } else if (user_status == UserObject.Type.PREVIEW_PAID) {
            isPaperAvailable = true;
        } else {
            isPaperAvailable = false;
            isShowButtonShowPaper = false;
        }

        /** ボタンの状態を確定させる **/
        // シェア機能はプレビューユーザーでは使えない
        isShareAvailable = user_status != UserObject.Type.PREVIEW_PAID && user_status != UserObject.Type.PREVIEW_FREE
                && isClipAvailable;
        // クリップ
        btnClip.setEnabled(isClipAvailable);
        btnClipIcon.setImageResource(isClipAvailable ? R.drawable.ic_tool_clip_enable : R.drawable.ic_tool_clip_disable);
        btnClipText.setTextColor(
                isClipAvailable ? getResources().getColor(R.color.detail_tool_text_enabled) : getResources().getColor(R.color.detail_tool_text_disabled));
        // 音声読み上げ
        btnVoice.setVisibility(isAudioAvaiable ? View.VISIBLE : View.GONE);
        btnVoice.setEnabled(isReadVoiceAvailable);
        btnVoiceIcon.setImageResource(isReadVoiceAvailable ? R.drawable.ic_tool_read_enable : R.drawable.ic_tool_read_disable);
        btnVoiceText.setTextColor(
                isReadVoiceAvailable ? getResources().getColor(R.color.detail_tool_text_enabled) : getResources().getColor(R.color.detail_tool_text_disabled));

        // 紙面を見る
        btnPaper.setVisibility(isShowButtonShowPaper ? View.VISIBLE : View.GONE);
        btnPaper.setEnabled(isPaperAvailable);
        btnPaperIcon.setImageResource(isPaperAvailable ? R.drawable.ic_tool_paper_enable : R.drawable.ic_tool_paper_disable);
        btnPaperText.setTextColor(
                isPaperAvailable ? getResources().getColor(R.color.detail_tool_text_enabled) : getResources().getColor(R.color.detail_tool_text_disabled));
        // シェア
        btnShare.setEnabled(isShareAvailable);
        btnShareIcon.setImageResource(isShareAvailable ? R.drawable.ic_tool_share_enable : R.drawable.ic_tool_share_disable);
        btnShareText.setTextColor(
                isShareAvailable ? getResources().getColor(R.color.detail_tool_text_enabled) : getResources().getColor(R.color.detail_tool_text_disabled));

        // Listeners are replaced on every call and act on whatever currentFragment and
        // PlaybackState hold at tap time. When UserRank.isRank101() is true, the count check and
        // confirm dialog are skipped and the share URL is requested directly in "n" mode.
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (UserRank.isRank101()) {
					getUrlShare(false, currentFragment.articleId);
                } else {
                    checkShareCount();
                }
            }
        });

        // クリップボタン
        btnClip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clipping is refused with a no-permission alert when UserRank.isRank101() is true
                // or PrefsStore.loginType is 1; offline users get the offline clip message instead
                // of a request.
                if (UserRank.isRank101() || PrefsStore.loginType == 1) {
                    DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "",
                            getResources().getString(2131886471), null);
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                    return;
                }
                if (NetworkMonitor.isOnline(ListArticleDetailViewPagerActivity.this)) {
                    startDownloadListArticleDetailDataForClip(PlaybackState.currentArticleId);
                } else {
                    DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this,
                            getResources().getString(R.string.offline_clip_message), null);
                }
            }
        });

        // 紙面を見る
        btnPaper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the viewer at once when PrefUtil.isDateBlocked accepts the article date in
                // yyyyMMdd form or the current page number is 1; otherwise only users for whom
                // UserRank.isRank104() is true may open it, and the rest see a no-permission
                // alert.
                NewsArticle article = currentFragment.getCurrentArticle();
                if (article == null) {
                    return;
                }
                // クリックログ送信
                String formattedPubDate = ViewUtil.reformatDate(article.publishDate, "yyyy-MM-dd+hh:mm");
				AnalyticsTracker.trackFirebaseEvent(ListArticleDetailViewPagerActivity.this,
						"グループ詳細画面_紙面を見るボタンタップ", article.mediaId, formattedPubDate,
						article.menName, article.titleHeadline, null, article.newsCategoryNameLv1, article.newsCategoryNameLv2, null);
				String date = ViewUtil.reformatDate(article.publishDate, "yyyy-MM-dd+hh:mm");
				if (PrefUtil.isDateBlocked(date, "yyyyMMdd") ||
						"1".equals(String.valueOf(PlaybackState.currentPageNumber))) {
					// 当日の記事、タイトル
					openDxViewer(date, PlaybackState.currentArticleId, currentFragment.pageNumber);
				} else {
					// 当日以外の記事、ユーザ権限
					if (!UserRank.isRank104()) {
						DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "",
								getResources().getString(2131886469), null);
						AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
					} else {
						openDxViewer(date, PlaybackState.currentArticleId, currentFragment.pageNumber);
					}
				}
			}
		});

        // フォント変更
        btnFont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openChangeFontSizeDialog();
            }
        });

        // 音声読み上げ
        btnVoice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
		        // Checks run in the order network, fragment, article; an article without a
		        // voiceUrl is silently ignored, and playback starts only after the signature
		        // request succeeds.
		        if (DeviceUtil.isNetworkUnavailable()) {
					String title = getResources().getString(R.string.playback_blocked_message);
					DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "エラー", title, null);
					return;
				}
                if (currentFragment == null) {
                    String title = getResources().getString(R.string.article_load_failed);
                    DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "エラー", title, null);
                    return;
                }
                NewsArticle article = currentFragment.getCurrentArticle();
                if (article == null) {
                    String title = getResources().getString(R.string.article_load_failed);
                    DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "エラー", title, null);
                    return;
                }
                if (article.voiceUrl != null && !article.voiceUrl.isEmpty()) {
                    // クリックログ送信
                    String formattedPubDate = ViewUtil.reformatDate(article.publishDate, "yyyy-MM-dd+hh:mm");
					AnalyticsTracker.trackFirebaseEvent(ListArticleDetailViewPagerActivity.this,
							"グループ詳細画面_音声読み上げボタンタップ", article.mediaId, formattedPubDate,
							article.menName, article.titleHeadline, null, article.newsCategoryNameLv1, article.newsCategoryNameLv2, null);
                    AnalyticsTracker.setReproStringProfile("exp_voice", "有");
					startPlayAudioWithgetSignature();
                }
            }
        });
    }

    private void openChangeFontSizeDialog() {
        DisplayUtil util = new DisplayUtil(this);
        util.show();
    }

    public void openDxViewer(String date, String articleId, String pageNumber) {
		// A null page number opens page 1; -1 means the page isn't in the paper and stops with an
		// alert before the fragment check.
		int m_nStartPage = pageNumber != null ? Integer.parseInt(pageNumber) : 1;
		if (m_nStartPage == -1) {
			DialogUtil.showAlert(this, "", getResources().getString(R.string.page_not_in_paper), null);
			return;
		}
		if (currentFragment == null) {
			DialogUtil.showAlert(this, "", getResources().getString(R.string.page_not_in_paper), null);
			return;
		}
		// All viewer extras come from the current fragment's article, which must already be loaded
		// here.
		String mediaId = currentFragment.getCurrentArticle().mediaId;
		String publishDate = ViewUtil.reformatDate(currentFragment.getCurrentArticle().publishDate, "yyyy-MM-dd+hh:mm");
		String menId = currentFragment.getCurrentArticle().menId;
		String articleId_b = currentFragment.articleId;
		ArrayList<PageSize> pageSizes = currentFragment.pagesSize;
		Intent bundle = new Intent(this, CustomActivity.class);
		bundle.putExtra("MEDIA_ID", mediaId);
		bundle.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 2);
		bundle.putExtra("ViewerMagazineID", publishDate);
		bundle.putExtra("PUBLISH_DATE", currentFragment.getCurrentArticle().publishDate);
		bundle.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", m_nStartPage);
		bundle.putExtra("jp.belralin.dxviewer.intent.extra.MENID", menId);
		bundle.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", articleId_b);
		bundle.putExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_ARTICLE_LIST", true);
		bundle.putExtra("SELECT_DATE_FORMAT", "yyyy-MM-dd+hh:mm");
		bundle.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ScreenConfig config = ScreenConfig.instance;
		bundle.putExtra("viewer_size_of_list_page", pageSizes);
		bundle.putExtra("viewer_show_article_detail_key", false);
		// The list screen instance is finished before launching, and this activity finishes after
		// the viewer starts, so the viewer replaces both.
		if (ListArticleActivity.getInstance() != null) {
			ListArticleActivity.getInstance().finish();
		}
		// The selected course id is the media id followed by the publish date converted from
		// yyyy-MM-dd+hh:mm to yyyyMMdd, stored in both ScreenConfig and PrefsStore; the same
		// converted date feeds createContentUrl.
		PrefsStore.setCourseId(config.selectedCourseId = mediaId + DateUtil.convertFormat(publishDate, "yyyy-MM-dd+hh:mm", "yyyyMMdd"));
		String contentDate = DateUtil.convertFormat(publishDate, "yyyy-MM-dd+hh:mm", "yyyyMMdd");
		bundle.putExtra("jp.belralin.dxviewer.intent.extra.CONTENT_URL", createContentUrl(mediaId, contentDate));
		// Stores the current page number under the key LayoutUtils.combine builds from media id
		// and formatted publish date.
		ScreenConfig.settingsMap.put(LayoutUtils.combine(mediaId, publishDate), PlaybackState.currentPageNumber);

		// The offline launch differs from the online one only by the CALL_FROM_LOCAL_PAGE extra.
		boolean isOfflineMode = DeviceUtil.isNetworkUnavailable();
		if (isOfflineMode) {
			// オフラインモード
			bundle.putExtra("CALL_FROM_LOCAL_PAGE", true);

			startActivity(bundle);
		} else {
			startActivity(bundle);
		}
		finish();
	}

    private String createContentUrl(String mediaID, String publishDate) {
        String separator = File.separator;
        // Joins base URL, media id and date with File.separator and repeats the date as the file
        // name: media M and date D give base/M/D/D.xml, since the separator is "/" on Android.
        return AppConfig.shimenAppBaseUrl + separator + mediaID + separator + publishDate + separator + publishDate
                + ".xml";
    }

    private void startPlayAudio(NewsArticle pMItem) {
        // Replaces the shared playlist with this single article and resets the index to 0; the
        // cookie stored under AppConfig.host travels with the audio.
        PlaybackState.playlistIndex = 0;
        ArrayList<Audio> audios = PlaybackState.playlist;
        audios.clear();

        Audio audio = new Audio();
        audio.setUrl(pMItem.voiceUrl);
        audio.setTitle(pMItem.titleHeadline);
		audio.setCookies(PrefUtil.getString(AppConfig.host, null));
        audios.add(audio);
        showDialogAudioPlayer(false);
    }

	/**
	 * 認証の取得
	 */
	private void startPlayAudioWithgetSignature() {
		// Progress is shown before the request; each retry through doAutoLoginForSignature calls
		// this method again and shows it again.
		helper.showProgress();
		if (mLoaderManager == null) {
			mLoaderManager = getLoaderManager();
		}
		mLoaderManager.restartLoader(GET_SIGNATURE_ID, null, new ResultLoaderCallbacks<Signature>() {
			@Override
			public ResultLoader<Signature> onCreate(int id, Bundle args) {
				return new ApiLoader(getApplicationContext(), 12);
			}

			@Override
			public void onComplete(Signature signature) {
				// A successful signature clears the retry guard so a later auth failure gets its
				// own retry.
				isAutoLoginAfterApiExecuted = false;
				helper.dismissProgress();
				startPlayAudio(currentFragment.mArticle);
			}

			@Override
			public void onError(Exception e) {
				// An auth ApiException starts one automatic login that reruns this request, and a
				// second auth failure in a row logs out. Other ApiExceptions show their message,
				// and errors that are not ApiExceptions land in the ClassCastException branch,
				// which reads the message as a LoadError.
				AlertType alertType = AlertType.ERROR;
				try {
					ApiException ex = (ApiException) e;
					if (ex != null) {
						if (ex.isAuthError()) {
							if (!isAutoLoginAfterApiExecuted) {
								isAutoLoginAfterApiExecuted = true;
								doAutoLoginForSignature();
							} else {
								helper.dismissProgress();
								isAutoLoginAfterApiExecuted = false;
								helper.logout(getApplicationContext());
							}
						} else {
							helper.dismissProgress();
							String errorMessage = (e instanceof LoadError)
									? ((LoadError) e).getErrorMessage()
									: e.getMessage();
							helper.showSingleButtonAlert(alertType, errorMessage);
						}
					} else {
						helper.dismissProgress();
					}
				} catch (ClassCastException ec) {
					helper.dismissProgress();
					String errorMessage = ((LoadError) e).getErrorMessage();
					helper.showSingleButtonAlert(alertType, errorMessage);
				}
			}

			@Override
			public void onReset(ResultLoader<Signature> loader) {
			}
		});
	}

    /**
     * クリップ関連
     */
    public class ClipRegisterListener implements DownloadListener {

        private ClipRegisterListener() {
        }

        @Override
        public void onHavingData(final Object data) {
            // Receives the clip registration result; progress is dismissed first in every case.
            helper.dismissProgress();
            // A null result shows no_data_message and skips logging and token storage.
            if (data == null) {
                String title = getResources().getString(R.string.no_data_message);
                DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", title, null);
            } else {
                final ClipRegisterResponse clipRegisterData = (ClipRegisterResponse) data;
                // On status OK the confirmation dialog is posted through runOnUiThread, using the
                // server message when non-empty and clip_saved_message otherwise.
                if (clipRegisterData.status.equalsIgnoreCase("OK")) {
                    if (clipRegisterData.messages != null && clipRegisterData.messages.length() > 0) {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                clipRegisterDataDialog(clipRegisterData.messages);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String body = getResources().getString(R.string.clip_saved_message);
                                clipRegisterDataDialog(body);
                            }
                        });
                    }
                    // Logging needs the current article; without a fragment an article_not_ready
                    // alert is shown and the token below is not saved.
                    if (currentFragment == null) {
                        String message = getResources().getString(R.string.article_not_ready);
                        DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", message, null);
                        return;
                    }
                    // クリックログ送信
                    final NewsArticle article = currentFragment.getCurrentArticle();
                    if (article != null) {
                        String formattedPubDate = ViewUtil.reformatDate(article.publishDate, "yyyy-MM-dd+hh:mm");
						AnalyticsTracker.trackFirebaseEvent(ListArticleDetailViewPagerActivity.this, "グループ詳細画面_クリップボタンタップ",
										article.mediaId, formattedPubDate,
										article.menName, article.titleHeadline, null, article.newsCategoryNameLv1, article.newsCategoryNameLv2, null);
                        AnalyticsTracker.setReproStringProfile("exp_clip", "有");
                        AnalyticsTracker.trackReproEvent("グループ詳細画面_クリップ", new HashMap<String, Object>() {
							{
								put("media_name", article.mediaId);
								put("publish_date", ViewUtil.reformatDate(article.publishDate, "yyyy-MM-dd+hh:mm"));
								put("men_name", article.menName);
								put("group_id", article.groupId);
								put("group_title", article.titleHeadline);
								put("category", article.newsCategoryNameLv2);
							}
						});
					}
					// The returned token is kept under TOKEN_URL, the same key getUrlShare sends
					// in "t" mode and getTokenForShareSNS overwrites.
					PrefUtil.putString("TOKEN_URL", clipRegisterData.token);
				} else {
					// Failure handling order: any server message first, then code EARS1103 shows
					// clip_limit_reached, UIAS0015 shows clip_error_not_allowed, and any other
					// code shows article_not_ready.
					if (clipRegisterData.messages != null && clipRegisterData.messages.length() > 0) {
						DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "",
								clipRegisterData.messages, null);
					} else if (clipRegisterData.code.equalsIgnoreCase("EARS1103")) {
                        String message_a = getResources().getString(R.string.clip_limit_reached);
                        DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", message_a, null);
					} else if (clipRegisterData.code.equalsIgnoreCase("UIAS0015")) {
						String message_b = getResources().getString(R.string.clip_error_not_allowed);
						DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", message_b, null);
					} else {
						String message_b = getResources().getString(R.string.article_not_ready);
						DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", message_b, null);
					}
				}
			}
		}

		@Override
		public void onException(Exception e) {
			// Timeouts and every other error both end with offline_clip_message.
			helper.dismissProgress();
			if (e instanceof SocketTimeoutException) {
                String message = getResources().getString(R.string.offline_clip_message);
                DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", message, null);
			} else {
                String title = getResources().getString(R.string.offline_clip_message);
                DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", title, null);
			}
		}
	}

    public class RequestTokenListener implements DownloadListener {

        private RequestTokenListener() {
        }

        @Override
        public void onHavingData(Object data) {
            if (data == null) {
                // A null response clears the retry guard and ends the clip flow with
                // no_data_message.
                isAutoLoginAfterApiExecuted = false;
                helper.dismissProgress();
                String title = getResources().getString(R.string.no_data_message);
                DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", title, null);
                return;
            }
            requestToken = (ApiResponse) data;
            // A session error, as isSessionError decides it, gets one automatic login through
            // doAutoLoginForToken, which requests the token again; a second one in a row logs out.
            if (isSessionError((String) requestToken.source.first, (String) requestToken.source.second)) {
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLoginForToken();
                } else {
                    helper.dismissProgress();
                    isAutoLoginAfterApiExecuted = false;
                    helper.logout(ListArticleDetailViewPagerActivity.this);
                }
            } else if (requestToken.source.first.equals("NG")
                    && (requestToken.source.second.equals("EARC0001")
                    || requestToken.source.second.equals("EARC0003")
                    || requestToken.source.second.equals("EARC0005"))) {
                // NG with EARC0001, EARC0003 or EARC0005 shows the response's third source value,
                // or request_failed_message when it is empty. EARC0005 reaches this branch only
                // when UserRank.isRank101() is true, because otherwise isSessionError already
                // claimed it.
                helper.dismissProgress();
                String message = (String) requestToken.source.third;
                if (TextUtils.isEmpty(message))
                    message = getString(R.string.request_failed_message);
                helper.showSingleButtonAlert(AlertType.ERROR, message);
            } else {
                // Any other result clears the guard and, when target holds a token, registers the
                // clip with it.
                isAutoLoginAfterApiExecuted = false;
                if (requestToken.target == null) {
                    helper.dismissProgress();
                    String title = getResources().getString(R.string.no_data_message);
                    DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", title, null);
                    return;
                }
				String token = requestToken.target.token;
				registerClip(token);
			}
		}

		@Override
		public void onException(Exception e) {
			// Transport failures clear the guard, and the alert's goBack callback closes this
			// screen.
			isAutoLoginAfterApiExecuted = false;
			helper.dismissProgress();
			String title = getString(R.string.offline_clip_message);
			DialogUtil.showAlert(ListArticleDetailViewPagerActivity.this, "", title, goBack);
		}
	}

    private void registerClip(String token) {
        ClipAddRemoveTask requestClipRegister = new ClipAddRemoveTask(AppConfig.clipAddRemoveUrl);
        // Registers the clip for PlaybackState.currentArticleId with the token just received;
        // ClipRegisterListener handles the reply.
        requestClipRegister.sessionParam = PlaybackState.currentArticleId;
        requestClipRegister.token = token;
        requestClipRegister.keepOnError = false;
        requestClipRegister.addListener(new ClipRegisterListener());
        TaskQueue.instance.add(requestClipRegister, 101);
    }

    private boolean isSessionError(String result, String errorCode) {
        // With UserRank.isRank101() true there is never a session error. Otherwise && binds
        // tighter than ||, so the result is true for NG with EARC0005 or EARC0002, and also
        // whenever the session_cookie_exist preference is false, whatever the result value.
        if (UserRank.isRank101()) return false;
        if (result.equals("NG") && (errorCode.equals("EARC0005")
                || errorCode.equals("EARC0002")) || !PrefUtil.getBoolean("session_cookie_exist")) {
            return true;
        }
        return false;
    }

	public void clipRegisterDataDialog(String message) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Not cancelable by touching outside, so the user leaves through one of the three buttons
		// or the back key, which the key listener maps to dismiss.
		alertDialog.setCancelable(false);
		alertDialog.setTitle(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_show_how), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both navigation buttons record the current article as the clip article before
				// opening the clip screen with the memo or marker view and the tutorial flag.
				PlaybackState.clipArticleId = PlaybackState.currentArticleId;
                Intent clipMemoIntent = new Intent(ListArticleDetailViewPagerActivity.this, MyClipActivity.class);
                clipMemoIntent.putExtra("NEXTVIEW", "memo");
                clipMemoIntent.putExtra("tutorial", true);
                startActivity(clipMemoIntent);
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_later), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PlaybackState.clipArticleId = PlaybackState.currentArticleId;
                Intent clipMerkerIntent = new Intent(ListArticleDetailViewPagerActivity.this, MyClipActivity.class);
                clipMerkerIntent.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                clipMerkerIntent.putExtra("NEXTVIEW", "marker");
                clipMerkerIntent.putExtra("tutorial", true);
                startActivity(clipMerkerIntent);
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.button_close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) alertDialog.dismiss();
				// Returning false leaves the back key unconsumed after dismissing.
				return false;
			}
		});

		alertDialog.show();
		// getButton returns the buttons only after show(), so the weights are set here; one
		// LayoutParams object with weight 10 is shared by all three, giving them equal shares of
		// the row.
		View memoButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		View markerButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		View cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		LinearLayout.LayoutParams clipLayoutParams = (LinearLayout.LayoutParams) memoButton.getLayoutParams();
		clipLayoutParams.weight = 10;
		memoButton.setLayoutParams(clipLayoutParams);
		markerButton.setLayoutParams(clipLayoutParams);
		cancelButton.setLayoutParams(clipLayoutParams);
	}

	/**
	 * シェアのカウント
	 */
	private void checkShareCount() {
		if (mLoaderManager == null) {
			mLoaderManager = getLoaderManager();
		}
		// The remaining share count decides the confirm dialog's wording; an error shows a plain
		// dialog with a close button and ends the flow there.
		mLoaderManager.restartLoader(GET_SHARE_COUNT_ID, null, new ResultLoaderCallbacks<ShareCount>() {
			@Override
			public ResultLoader<ShareCount> onCreate(int id, Bundle args) {
				return new ApiLoader(ListArticleDetailViewPagerActivity.this, 11);
			}

			@Override
			public void onError(Exception e) {
				String errorMessage = (e instanceof LoadError) ? ((LoadError) e)
						.getErrorMessage() : e.getMessage();
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(ListArticleDetailViewPagerActivity.this);
				errorDialog.setMessage(errorMessage);
				errorDialog.setPositiveButton(getString(R.string.button_close), null);
				errorDialog.create().show();
			}

			@Override
			public void onReset(ResultLoader<ShareCount> loader) {

			}

			public void onComplete(ShareCount wrapper) {
				if (wrapper != null) {
					// countShare feeds both the confirm dialog's wording and the mode that
					// getTokenForShareSNS picks later.
					countShare = wrapper.getBody().getResponseInfo().getRemainShareCount();
					int countShare_X = wrapper.getBody().getResponseInfo().getRemainShareCount();

					showDialogConfirmShare();
				}
			}
		});
	}

	@Override
	public void onButtonClick(AlertType alertType, boolean positive) {
		// Only a positive answer to ALERT_MOVE_TO_LOGIN acts: preferences are cleared, auto login
		// on next start is turned off and the login screen opens without finishing after top.
		if (positive) {
			if (alertType == AlertType.ALERT_MOVE_TO_LOGIN) {
				PrefUtil.clear();
				PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				i.putExtra(LoginActivity.INTENT_ARGS_IS_FINISHED_AFTER_TOP, false);
				startActivity(i);
			}
		}
	}

	/**
	 * Dialogのシェアアラート
	 */
	private void showDialogConfirmShare() {
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
		String message;
		// A positive count is formatted into the free-share message; zero or less falls back to
		// the generic confirmation.
		if (countShare > 0)
			message = getString(R.string.confirm_share_article_free, countShare);
		else
			message = getString(R.string.confirm_share_article);
		confirmDialog.setMessage(message);
		confirmDialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				helper.showProgress();
				// Confirming starts progress and checks the cookie under AppConfig.host: if
				// present it is copied to Accept-Cookie and a share token is requested; if absent,
				// an automatic login runs when NEXT_START_DO_AUTO_LOGIN is set, otherwise the user
				// is logged out.
				String mAcceptCookie = PrefUtil.getString(AppConfig.host, null);
				if (TextUtils.isEmpty(mAcceptCookie)) {
					if (PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
						doAutoLogin();
					} else {
						helper.dismissProgress();
						helper.logout(ListArticleDetailViewPagerActivity.this);
					}
				} else {
					PrefUtil.putString("Accept-Cookie", mAcceptCookie);
					getTokenForShareSNS();
				}

			}
		});

		confirmDialog.setNegativeButton("キャンセル", null);
		Dialog dlg = confirmDialog.create();
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.show();
	}

	private void shareArticleLink(String link) {
		// Needs the current fragment; logs the share, then opens the system chooser with the link
		// as text and the headline as subject, dismissing progress after the chooser starts.
		if (this.currentFragment == null) return;
		// クリックログ送信
		AnalyticsTracker.trackFirebaseEvent(ListArticleDetailViewPagerActivity.this, "グループ詳細画面_シェアボタンタップ",
				currentFragment.getCurrentArticle().mediaId,
				ViewUtil.reformatDate(currentFragment.getCurrentArticle().publishDate, "yyyy-MM-dd+hh:mm"),
				currentFragment.getCurrentArticle().menName, currentFragment.getCurrentArticle().titleHeadline, null,
				currentFragment.getCurrentArticle().newsCategoryNameLv1, currentFragment.getCurrentArticle().newsCategoryNameLv2, null);
		AnalyticsTracker.trackReproEvent("グループ詳細画面_シェア", new HashMap<String, Object>(){
			{
				put("media_name", ListArticleDetailViewPagerActivity.this.currentFragment.getCurrentArticle().mediaId);
				put("publish_date", ViewUtil.reformatDate(ListArticleDetailViewPagerActivity.this.currentFragment.getCurrentArticle().publishDate, "yyyy-MM-dd+hh:mm"));
				put("men_name", ListArticleDetailViewPagerActivity.this.currentFragment.getCurrentArticle().menName);
				put("group_id", ListArticleDetailViewPagerActivity.this.currentFragment.getCurrentArticle().groupId);
				put("group_title", ListArticleDetailViewPagerActivity.this.currentFragment.getCurrentArticle().titleHeadline);
				put("category", ListArticleDetailViewPagerActivity.this.currentFragment.getCurrentArticle().newsCategoryNameLv2);
			}
		});
        AnalyticsTracker.setReproStringProfile("exp_share", "有");

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, link);
		share.putExtra(Intent.EXTRA_SUBJECT, currentFragment.getCurrentArticle().titleHeadline);
		startActivity(Intent.createChooser(share, getString(R.string.share_chooser_title)));
		helper.dismissProgress();
	}

	private void getUrlShare(boolean isShareLimit, String key) {
		if (mLoaderManager == null) {
			mLoaderManager = getLoaderManager();
		}
		// Mode "n" sends only mode and group id; with isShareLimit, mode "t" also sends the token
		// saved under TOKEN_URL, or an empty string when none is saved.
		String mode = "n";
		if (isShareLimit) {
			mode = "t";
		}
		Bundle args = new Bundle();
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("mode", mode);
		requestData.put("groupid", key);
		if (isShareLimit)
			requestData.put("token", PrefUtil.getString("TOKEN_URL", ""));
		args.putSerializable("request_info", requestData);
		mLoaderManager.restartLoader(SHARE_ARTICLE_ID, args, new ResultLoaderCallbacks<ShareArticleUrl>() {
			@Override
			public ResultLoader<ShareArticleUrl> onCreate(int id, Bundle args) {
                HashMap<String, String> request = (HashMap<String, String>) args
						.getSerializable("request_info");
				return new ApiTaskLoader(ListArticleDetailViewPagerActivity.this, request, 14);
			}

			@Override
			public void onError(Exception e) {
				// Errors dismiss progress and show the message in a plain dialog with a close
				// button.
				helper.dismissProgress();
				String errorMessage = (e instanceof LoadError) ? ((LoadError) e)
						.getErrorMessage() : e.getMessage();
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(ListArticleDetailViewPagerActivity.this);
				errorDialog.setMessage(errorMessage);
				errorDialog.setPositiveButton(getString(R.string.button_close), null);
				errorDialog.create().show();
			}

			@Override
			public void onReset(ResultLoader<ShareArticleUrl> loader) {

			}

			public void onComplete(ShareArticleUrl wrapper) {
				// The returned share URL goes straight to shareArticleLink.
				String url = wrapper.getBody().getResponseInfo().getShareUrl();
				shareArticleLink(url);
			}
		});
	}

	private void getTokenForShareSNS() {
		if (mLoaderManager == null) {
			mLoaderManager = getLoaderManager();
		}
		mLoaderManager.restartLoader(GET_TOKEN_SHARE_ID, null, new ResultLoaderCallbacks<Token>() {
			@Override
			public ResultLoader<Token> onCreate(int id, Bundle args) {
				return new ApiLoader(ListArticleDetailViewPagerActivity.this, 13);
			}

			@Override
			public void onError(Exception e) {
				helper.dismissProgress();
				// Progress is dismissed first; an auth ApiException gets one retry through
				// doAutoLogin, which requests the token again, a second in a row logs out, and
				// other errors show their message.
				ApiException ex = e instanceof ApiException ? (ApiException) e : null;
				if (e != null) {
					if (ex != null && ex.isAuthError()) {
						if (!isAutoLoginAfterApiExecuted) {
							isAutoLoginAfterApiExecuted = true;
							doAutoLogin();
						} else {
							isAutoLoginAfterApiExecuted = false;
							helper.logout(ListArticleDetailViewPagerActivity.this);
						}
					} else {
						String errorMessage = (e instanceof LoadError) ? ((LoadError) e)
								.getErrorMessage() : e.getMessage();
						helper.showSingleButtonAlert(AlertType.ERROR, errorMessage);
					}
				}
			}

			@Override
			public void onReset(ResultLoader<Token> loader) {

			}

			public void onComplete(Token wrapper) {
				if (wrapper != null) {
					// The fresh token overwrites TOKEN_URL before getUrlShare reads it; a positive
					// countShare selects "t" mode.
					PrefUtil.putString("TOKEN_URL", wrapper.getBody()
							.getResponseInfo().getToken());
					boolean isShareLimit = countShare > 0;
					getUrlShare(isShareLimit, currentFragment.articleId);
				}
			}
		});
	}

	private void startDownloadListArticleDetailDataForClip(String article_id) {
		// Same cookie gate as the share confirmation, but the auto-login path is
		// doAutoLoginForToken and a present cookie leads to getTokenForClip.
		helper.showProgress();
		String mAcceptCookie = PrefUtil.getString(AppConfig.host, null);
		if (TextUtils.isEmpty(mAcceptCookie)) {
			if (PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
				doAutoLoginForToken();
			} else {
				helper.dismissProgress();
				helper.logout(ListArticleDetailViewPagerActivity.this);
			}
		} else {
			PrefUtil.putString("Accept-Cookie", mAcceptCookie);
			getTokenForClip();
		}
	}

	private void getTokenForClip() {

		String url = AppConfig.tokenUrl;
		String strMagazineID = currentFragment.strMagazineID;
		// Requests a clip token for the current fragment's magazine id through TaskQueue;
		// RequestTokenListener receives the reply, and the request is kept in
		// requestTokenXmlRequest.
		requestTokenXmlRequest = new LoginRequest(strMagazineID, url);
		requestTokenXmlRequest.cacheOnly = false;
		requestTokenXmlRequest.keepOnError = false;
		requestTokenXmlRequest.wrapStream = false; // no required session check
		RequestTokenListener initLogin = new RequestTokenListener();
		requestTokenXmlRequest.addListener(initLogin);
		TaskQueue.instance.add(requestTokenXmlRequest, 90);
	}

	private void doAutoLogin() {
		new AutoLoginTask().start(this, getLoaderManager(), new LoginAutoListener() {
			@Override
			public void onLoginAutoSuccess() {
				// After a successful login an empty cookie still means logout; otherwise the share
				// token is requested again.
				String articleID = currentFragment.articleId;
				String cookie = PrefUtil.getString(AppConfig.host, null);
				if (TextUtils.isEmpty(cookie)) {
					helper.logout(ListArticleDetailViewPagerActivity.this);
				} else {
					getTokenForShareSNS();
				}
			}

			@Override
			public void onLoginAutoFailed(Exception e) {
				String articleID = currentFragment.articleId;
				// A failed login clears the guard, dismisses progress and logs out.
				isAutoLoginAfterApiExecuted = false;
				helper.dismissProgress();
				helper.logout(ListArticleDetailViewPagerActivity.this);
			}
		});
	}

	private void doAutoLoginForToken() {
		if (mLoaderManager == null) {
			mLoaderManager = getLoaderManager();
		}
		new AutoLoginTask().start(this, mLoaderManager, new LoginAutoListener() {
			@Override
			public void onLoginAutoSuccess() {
				String cookie = PrefUtil.getString(AppConfig.host, null);

				// When UserRank.isRank101() is true the clip token is requested even without a
				// cookie; otherwise an empty cookie clears the guard and logs out.
				if (!UserRank.isRank101() && TextUtils.isEmpty(cookie)) {
					isAutoLoginAfterApiExecuted = false;
					helper.dismissProgress();
					helper.logout(ListArticleDetailViewPagerActivity.this);
				} else {
					getTokenForClip();
				}
			}

			@Override
			public void onLoginAutoFailed(Exception e) {
				// A failed login clears the guard, dismisses progress and logs out.
				isAutoLoginAfterApiExecuted = false;
				helper.dismissProgress();
				helper.logout(ListArticleDetailViewPagerActivity.this);
			}
		});
	}

	private void doAutoLoginForSignature() {
		new AutoLoginTask().start(this, getLoaderManager(), new LoginAutoListener() {
			@Override
			public void onLoginAutoSuccess() {
				// On success with a cookie the whole signature request is rerun, which shows
				// progress again; an empty cookie logs out.
				String cookie = PrefUtil.getString(AppConfig.host, null);
				if (TextUtils.isEmpty(cookie)) {
					helper.logout(ListArticleDetailViewPagerActivity.this);
				} else {
					startPlayAudioWithgetSignature();
				}
			}

			@Override
			public void onLoginAutoFailed(Exception e) {
				String articleID = currentFragment.articleId;
				// A failed login clears the guard, dismisses progress and logs out.
				isAutoLoginAfterApiExecuted = false;
				helper.dismissProgress();
				helper.logout(ListArticleDetailViewPagerActivity.this);
			}
		});
	}
}

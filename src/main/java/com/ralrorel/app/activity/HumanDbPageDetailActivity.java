/*
 * Shows a swipeable set of page-detail fragments for either one page or the whole shared sorted
 * list, and keeps the shared PlaybackState fields in step with the page on screen. onCreate binds
 * views, reads intent flags, builds the pager, then wires the header and footer buttons, in that
 * order, because each step reads what the one before set. Page changes reach the screen either by
 * swiping, which fires onPageSelected, or by the arrow buttons, which change PlaybackState.sortKey
 * and the fragment's page state and then ask the adapter to rebuild. Each newly shown page is
 * logged to analytics and reported to a view-history request made through a LoaderManager loader.
 */
package com.ralrorel.app.activity;

import app.db.ActivityHelper;

import app.download.NetworkMonitor;

import app.loader.BundlingOptionLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import app.ui.list.PageFragmentAdapter;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;
import app.dialog.DisplayUtil;
import app.dialog.TextDetailDialog;

import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.Page;
import com.ralrorel.app.data.pojo.ViewHistoryAdd;
import com.ralrorel.app.fragment.HumanDbPageDetailFragment;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.view.LockableViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.model.DialogUtil;

public class HumanDbPageDetailActivity extends BaseActivity implements ButtonClickListener, HumanDbPageDetailFragment.ChangeStatusButtonListener {

    /**
     * Fixed loader id, so each restartLoader call for view history replaces the previous request
     * instead of adding a new loader.
     */
    private static final int LOADER_ID_VIEW_HISTORY_ADD = 9999999;

    /**
     * Passed to the alert shown when there are no pages, so dismissing it closes this screen.
     */
    Runnable goBack = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private LockableViewPager vpHumanDbPageDetail;
    private PageFragmentAdapter pageDetailAdapter;
    /**
     * Page ids in pager order; index i matches pager position i, which setCurrentFragment relies
     * on when it checks the selected position.
     */
    private List<String> pageIdList;
    public ActivityHelper helper;

    /**
     * header layout
     */
    private LinearLayout ln_header_back;
    private ImageView imgHumanDbRuby;
    private LinearLayout ln_header_ruby;
    private TextView txtHumanDbRuby;

    /**
     * footer footer
     */
    private ImageView imbArrowPrevious;
    private ImageView imbArrowNext;
    private RelativeLayout rl_footer_page_detail;

    /**
     * footer bookmark
     */
    private LinearLayout ln_bookmark_footer;
    private LinearLayout ln_bookmark_change_font_size;

    /**
     * footor marker and memo
     */
    private LinearLayout ln_footer_page_detail_marker;
    private LinearLayout ln_memo_human_db;
    private LinearLayout ln_marker_human_db;
    private LinearLayout ln_change_font_size;

    /**
     * Fragment the footer and header buttons act on; it stays null until onPageSelected or
     * setCurrentFragment accepts one, and every handler that uses it checks for null first.
     */
    private HumanDbPageDetailFragment currentFragment = null;
    /**
     * Read back through isReloadPage(); arrow taps set it to true, and refreshFragment overwrites
     * it with its argument.
     */
    private boolean isReloadPage;

    /**
     * These three flags come from the launching intent and stay false when the intent has no
     * extras.
     */
    private boolean isFromBookmarkList = false;
    private boolean isFromRecommendList = false;
    private boolean isFromPageDetail = false;

    /**
     * Font size value last applied to the pages; onResume compares it with AppConfig.counter to
     * decide whether the pages need a refresh.
     */
    private int currentSettingFontSize;

    /**
     * Set by changePageDetailFragment so the next setCurrentFragment call is accepted once even if
     * the fragment's page id differs from pageIdList at the selected position; cleared when that
     * call accepts a fragment.
     */
    private boolean next_previous_traking_flag = false;
    private LoaderManager mLoaderManager;

    /**
     * Builds the pager's page id list and adapter, restores PlaybackState.selectedPosition, and
     * installs the listener that syncs shared state on swipes.
     */
    private void addData() {
        pageIdList = new ArrayList<>();
        // Opened with IS_FROM_BOOKMARK_DETAIL, the pager holds just the page from the intent;
        // otherwise it holds every page id of PlaybackState.sortedList in list order.
        if (isFromPageDetail) {
            pageIdList.add(PlaybackState.sortKey);
        } else {
            for (int i = 0; i < PlaybackState.sortedList.size(); i++) {
                pageIdList.add(PlaybackState.sortedList.get(i).getPageId());
            }
        }
        // An empty list shows the alert with goBack, which finishes the activity when dismissed.
        if (pageIdList.size() == 0) {
            DialogUtil.showAlert(this, "", getString(R.string.page_not_allow_delete), goBack);
        }
        // Registered before the adapter exists so fragments the adapter creates can report back
        // through changeStatusButton.
        HumanDbPageDetailFragment.setListener(this);
        pageDetailAdapter = new PageFragmentAdapter(getSupportFragmentManager(), pageIdList);
        pageDetailAdapter.notifyDataSetChanged();
        vpHumanDbPageDetail.setAdapter(pageDetailAdapter);
        // Position comes from shared state, so it must already be valid for the list built above.
        vpHumanDbPageDetail.setCurrentItem(PlaybackState.selectedPosition);
        vpHumanDbPageDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Looks up the fragment by the tag the pager adapter gives it for this position;
                // if it is not created yet, the selection leaves shared state and buttons
                // untouched.
                HumanDbPageDetailFragment mCurrentFragment = (HumanDbPageDetailFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_human_db_page_detail + ":" + position);
                if (mCurrentFragment == null) {
                    return;
                }
                // filterKey holds the previous page id and nextPageId the next one; the arrow
                // handlers and setStatusButton read both.
                PlaybackState.selectedPosition = position;
                PlaybackState.sortKey = mCurrentFragment.getPage_id();
                PlaybackState.filterKey = mCurrentFragment.getPre_page_id();
                PlaybackState.nextPageId = mCurrentFragment.getNext_page_id();
                currentFragment = mCurrentFragment;

                // Arrow states follow the new page, and the view is logged and sent to view
                // history through tracking.
                int pageState = currentFragment.getPageState();
                setStatusButton(pageState);
                tracking(currentFragment.getPage());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Wires the marker, memo and two font-size buttons; all act on the current page from shared
     * state.
     */
    private void assignEvent() {
        ln_marker_human_db.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marker screen opens only when a page is current; request code 3021 is what
                // onActivityResult checks to reload markers.
                if (currentFragment != null) {
                    Intent intent = new Intent(HumanDbPageDetailActivity.this, HumanDbMarkerActivity.class);
                    intent.putExtra("PAGE_ID", PlaybackState.sortKey);
                    intent.putExtra("INTENT_PAGE_DETAIL", currentFragment.getPageData());
                    startActivityForResult(intent, 3021);
                    AnalyticsTracker.setReproStringProfile("exp_marker", "有");
                }
            }
        });
        ln_memo_human_db.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the current page's list entry has a non-empty memo, it is shown read-only;
                // otherwise, or if the page is not in sortedList, the memo screen opens.
                BookPageInfo pageInfo = findPageInfo(PlaybackState.sortKey);
                if (pageInfo != null && !TextUtils.isEmpty(pageInfo.getMemo())) {
                    showMemoDialog(pageInfo.getMemo());
                } else {
                    /**
                     * go to memo screen
                     */
                    openMemoScreen();
                }
                // The profile flag is set on every tap, whichever branch ran.
                AnalyticsTracker.setReproStringProfile("exp_memo", "有");
            }
        });

        ln_change_font_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangeFontSizeDialog();
            }
        });

        ln_bookmark_change_font_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangeFontSizeDialog();
            }
        });
    }

    /**
     * Linear search of PlaybackState.sortedList by page id, skipping null entries; returns the
     * first match or null when none matches.
     */
    private BookPageInfo findPageInfo(String pageId) {
        for (BookPageInfo info : PlaybackState.sortedList) {
            if (info != null && TextUtils.equals(info.getPageId(), pageId)) return info;
        }
        return null;
    }

    /**
     * Wires the arrow, bookmark, night mode and back buttons.
     */
    private void assignView() {
        imbArrowPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While under maintenance the arrow shows an error alert and the page does not
                // change.
                if (com.ralrorel.app.AppConfig.isUnderMaintenance()) {
                    helper.showSingleButtonAlert(AlertType.ERROR, getString(R.string.page_not_allow_delete));
                    return;
                }

                // Only users for whom isRank101 or isPremiumRank is true can step pages; others
                // get a message and an analytics event.
                if (UserRank.isRank101() || UserRank.isPremiumRank()) {
                    HumanDbPageDetailFragment currentFragment = (HumanDbPageDetailFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_human_db_page_detail + ":" + PlaybackState.selectedPosition);
                    if (currentFragment == null) {
                        return;
                    }
                    // Disabled at once so repeated taps cannot step again before setStatusButton
                    // runs for the new state.
                    imbArrowPrevious.setEnabled(false);
                    // The previous page id saved in onPageSelected becomes the page to load; the
                    // fragment's page state goes down by one, which setStatusButton compares
                    // against -repeatMode.
                    PlaybackState.sortKey = PlaybackState.filterKey;
                    currentFragment.setPageState(currentFragment.getPageState() - 1);
                    setReloadPage(true);
                    // Rebuilds the pager pages and sets the flag that lets the rebuilt fragment
                    // through setCurrentFragment.
                    changePageDetailFragment();
                } else {
                    getActivityHelper().showMessage(getString(R.string.page_alert_not_allow_premium));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }
        });
        imbArrowNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (com.ralrorel.app.AppConfig.isUnderMaintenance()) {
                    helper.showSingleButtonAlert(AlertType.ERROR, getString(R.string.page_not_allow_delete));
                    return;
                }

                if (UserRank.isRank101() || UserRank.isPremiumRank()) {
                    HumanDbPageDetailFragment currentFragment = (HumanDbPageDetailFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_human_db_page_detail + ":" + PlaybackState.selectedPosition);
                    if (currentFragment == null) return;
                    imbArrowNext.setEnabled(false);
                    // Mirrors the previous arrow: loads nextPageId and raises the page state by
                    // one, which setStatusButton compares against repeatMode.
                    PlaybackState.sortKey = PlaybackState.nextPageId;
                    currentFragment.setPageState(currentFragment.getPageState() + 1);
                    setReloadPage(true);
                    changePageDetailFragment();
                } else {
                    getActivityHelper().showMessage(getString(R.string.page_alert_not_allow_premium));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }
        });

        ln_bookmark_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserObject currentUser = PrefUtil.getUserObject();
                // Bookmarking needs isRank101 and a user type other than PREVIEW_PAID; failing
                // either shows the not-allowed alert. For example, a rank-101 user of type
                // PREVIEW_PAID is still refused.
                if (!UserRank.isRank101() || currentUser.getUserType() == UserObject.Type.PREVIEW_PAID) {
                    DialogUtil.showAlert(HumanDbPageDetailActivity.this, "", getString(R.string.bookmark_alert_not_allow_premium), null);
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }else{
                    // Allowed users need a network connection; offline shows an alert and the
                    // profile flag is still set.
                    if (NetworkMonitor.isOnline(HumanDbPageDetailActivity.this)) {
                        if (currentFragment != null) {
                            currentFragment.getTokenBookmark();
                        }
                    } else {
                        DialogUtil.showAlert(HumanDbPageDetailActivity.this, getResources().getString(R.string.data_cant_refresh_because_offline), null);
                    }
                    AnalyticsTracker.setReproStringProfile("exp_bookmark", "有");
                }
            }
        });

        ln_header_ruby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared flag is flipped first; the button's icon and text colour are then set
                // from its new value.
                PlaybackState.isNightMode = !PlaybackState.isNightMode;

                if (currentFragment == null) {
                    return;
                } else {
                    Page pageDetailInfo = currentFragment.getPageData();
                    // Four analytics event names cover night mode on or off crossed with
                    // bookmark-list entry or not; all send the same page fields.
                    if (PlaybackState.isNightMode) {
                        if (isFromBookmarkList) {
                            AnalyticsTracker.trackFirebaseEvent(HumanDbPageDetailActivity.this, "ブックマーク_ページ詳細_ルビONタップ", pageDetailInfo.getBookName(), null, "" + pageDetailInfo.getPageNumber(), pageDetailInfo.getBookName() + pageDetailInfo.getVolumeName() + pageDetailInfo.getChapterName() + pageDetailInfo.getPageNumber(), null, pageDetailInfo.getVolumeName(), pageDetailInfo.getChapterName(), null);
                        } else {
                            AnalyticsTracker.trackFirebaseEvent(HumanDbPageDetailActivity.this, "人間革命検索_ページ詳細_ルビONタップ", pageDetailInfo.getBookName(), null, "" + pageDetailInfo.getPageNumber(), pageDetailInfo.getBookName() + pageDetailInfo.getVolumeName() + pageDetailInfo.getChapterName() + pageDetailInfo.getPageNumber(), null, pageDetailInfo.getVolumeName(), pageDetailInfo.getChapterName(), null);
                        }
                    } else {
                        if (isFromBookmarkList) {
                            AnalyticsTracker.trackFirebaseEvent(HumanDbPageDetailActivity.this, "ブックマーク_ページ詳細_ルビOFFタップ", pageDetailInfo.getBookName(), null, "" + pageDetailInfo.getPageNumber(), pageDetailInfo.getBookName() + pageDetailInfo.getVolumeName() + pageDetailInfo.getChapterName() + pageDetailInfo.getPageNumber(), null, pageDetailInfo.getVolumeName(), pageDetailInfo.getChapterName(), null);
                        } else {
                            AnalyticsTracker.trackFirebaseEvent(HumanDbPageDetailActivity.this, "人間革命検索_ページ詳細_ルビOFFタップ", pageDetailInfo.getBookName(), null, "" + pageDetailInfo.getPageNumber(), pageDetailInfo.getBookName() + pageDetailInfo.getVolumeName() + pageDetailInfo.getChapterName() + pageDetailInfo.getPageNumber(), null, pageDetailInfo.getVolumeName(), pageDetailInfo.getChapterName(), null);
                        }
                    }

                    imgHumanDbRuby.setImageResource(PlaybackState.isNightMode ? R.drawable.ic_day : R.drawable.ic_night);

                    txtHumanDbRuby.setTextColor(PlaybackState.isNightMode ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
                    // Pages are refreshed without a full reload, then the page data read before
                    // the refresh is handed back to the current fragment.
                    refreshFragment(false, false);
                    currentFragment.setPageDetailInfo(pageDetailInfo);
                }
            }
        });

        ln_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reuses the same adapter and page list; only the flag and a data-set change notify drive the
     * switch to the new sortKey page.
     */
    private void changePageDetailFragment() {
        next_previous_traking_flag = true;
        pageDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a view-history request for the given group id, built from fixed content kind 2 plus
     * user values from the stored user object.
     */
    private void doCallApiViewHistoryAdd(String groupId) {
        HashMap<String, String> info = PrefUtil.getUserObject().getGaHashMap();

        /**
         * call api viewHistoryAdd
         */
        Bundle bundle = new Bundle();
        HashMap<String, String> requestInfo = new HashMap<>();
        requestInfo.put("contentkind", "2");
        requestInfo.put("groupid", groupId);

        // Keys ga01 to ga05 supply sex, age, location, user id and rank in that order; a missing
        // key becomes an empty string rather than null.
        String sex = info.get("ga01") != null ? info.get("ga01") : "";
        String age = info.get("ga02") != null ? info.get("ga02") : "";
        String location = info.get("ga03") != null ? info.get("ga03") : "";
        String userId = info.get("ga04") != null ? info.get("ga04") : "";
        String rank = info.get("ga05") != null ? info.get("ga05") : "";
        requestInfo.put("userid", userId);
        requestInfo.put("age", age);
        requestInfo.put("sex", sex);
        requestInfo.put("location", location);
        requestInfo.put("rank", rank);

        // The map travels in the loader bundle and is read back in onCreate of the callbacks.
        bundle.putSerializable("request_info", requestInfo);

        // The loader manager is fetched on first use and kept for later calls.
        if (mLoaderManager == null) mLoaderManager = getLoaderManager();
        mLoaderManager.restartLoader(LOADER_ID_VIEW_HISTORY_ADD, bundle, new ResultLoaderCallbacks<ViewHistoryAdd>() {
            @Override
            public ResultLoader<ViewHistoryAdd> onCreate(int id, Bundle args) {
                HashMap<String, String> headerInfo = (HashMap<String, String>) args.getSerializable("request_info");
                return new BundlingOptionLoader(getApplicationContext(), headerInfo, 3);
            }

            // Result, error and reset are not used by this screen.
            @Override
            public void onComplete(ViewHistoryAdd object) {
            }

            @Override
            public void onError(Exception ex) {
            }

            @Override
            public void onReset(ResultLoader<ViewHistoryAdd> loader) {
            }
        });
    }

    /**
     * Binds all view fields; must run before loadIntentData and the assign methods, which use
     * them.
     */
    private void initView() {

        ln_header_back = (LinearLayout) findViewById(R.id.ln_header_back);

        imbArrowPrevious = (ImageView) findViewById(R.id.imb_human_db_page_detail_arrow_previous);
        imbArrowNext = (ImageView) findViewById(R.id.imb_human_db_page_detail_arrow_next);

        vpHumanDbPageDetail = (LockableViewPager) findViewById(R.id.vp_human_db_page_detail);
        // The bookmark button is the view with id ln_page_detail_marker, while
        // ln_footer_page_detail_marker is the footer that holds it.
        ln_bookmark_footer = (LinearLayout) findViewById(R.id.ln_page_detail_marker);

        ln_header_ruby = (LinearLayout) findViewById(R.id.ln_human_db_footer_ruby);
        txtHumanDbRuby = (TextView) findViewById(R.id.txt_human_db_footer_ruby);
        imgHumanDbRuby = (ImageView) findViewById(R.id.img_human_db_footer_ruby);

        rl_footer_page_detail = (RelativeLayout) findViewById(R.id.rl_footer_page_detail);
        ln_footer_page_detail_marker = (LinearLayout) findViewById(R.id.ln_footer_page_detail_marker);

        ln_memo_human_db = (LinearLayout) findViewById(R.id.ln_memo_human_db);
        ln_marker_human_db = (LinearLayout) findViewById(R.id.ln_marker_human_db);

        ln_change_font_size = (LinearLayout) findViewById(R.id.ln_change_font_size);
        ln_bookmark_change_font_size = (LinearLayout) findViewById(R.id.ln_bookmark_change_font_size);
    }

    /**
     * Reads the launch extras into shared state and flags and sets footer visibility; with no
     * extras, sortKey and the flags keep their earlier values.
     */
    private void loadIntentData() {
        if (getIntent().getExtras() != null) {
            PlaybackState.sortKey = getIntent().getStringExtra("PAGE_ID");
            isFromBookmarkList = getIntent().getBooleanExtra("IS_FROM_BOOKMARK_LIST", false);
            isFromRecommendList = getIntent().getBooleanExtra("IS_FROM_RECOMMEND_LIST", false);
            isFromPageDetail = getIntent().getBooleanExtra("IS_FROM_BOOKMARK_DETAIL", false);

            // Opened from the bookmark list, the normal footer is hidden and the bookmark footer
            // shown; opened from the recommend list, swiping is turned off.
            rl_footer_page_detail.setVisibility(isFromBookmarkList ? View.GONE : View.VISIBLE);
            ln_footer_page_detail_marker.setVisibility(isFromBookmarkList ? View.VISIBLE : View.GONE);
            vpHumanDbPageDetail.touchEnabled = isFromRecommendList ? false : true;
        }
    }

    /**
     * open dialog setting fontsize
     */
    private void openChangeFontSizeDialog() {
        DisplayUtil displayUtil = new DisplayUtil(this);
        displayUtil.show();
    }

    /**
     * Alert button taps need no action here.
     */
    @Override
    public void onButtonClick(AlertType alertType, boolean tapYes) {

    }

    /**
     * Enables each arrow only if a neighbour page id exists and the page state is inside the
     * repeat range. For example, with repeatMode 3, previous is disabled at state -3 or lower and
     * next at state 3 or higher, so states -2 to 2 leave both enabled when neighbours exist.
     */
    private void setStatusButton(int pageState) {
        int repeat = PlaybackState.repeatMode;
        int nagetiveRepeat = repeat * -1;
        if (PlaybackState.filterKey == null) {
            imbArrowPrevious.setImageResource(R.drawable.ic_left_arrow_diable);
            imbArrowPrevious.setEnabled(false);
        } else {
            if (pageState <= nagetiveRepeat) {
                imbArrowPrevious.setImageResource(R.drawable.ic_left_arrow_diable);
                imbArrowPrevious.setEnabled(false);
            } else {
                imbArrowPrevious.setImageResource(R.drawable.ic_left_arrow_enable);
                imbArrowPrevious.setEnabled(true);
            }
        }

        if (PlaybackState.nextPageId == null) {
            imbArrowNext.setImageResource(R.drawable.ic_right_arrow_diable);
            imbArrowNext.setEnabled(false);
        } else {
            if (pageState >= repeat) {
                imbArrowNext.setImageResource(R.drawable.ic_right_arrow_diable);
                imbArrowNext.setEnabled(false);
            } else {
                imbArrowNext.setImageResource(R.drawable.ic_right_arrow_enable);
                imbArrowNext.setEnabled(true);
            }
        }
    }

    /**
     * show memo dialog when have memo on item
     *
     * @param memo
     */
    private void showMemoDialog(String memo) {
        TextDetailDialog memoDialog = new TextDetailDialog(this, memo);
        memoDialog.show();
    }

    /**
     * track page detail
     */
    private void tracking(final Page pageInfo) {
        if (pageInfo == null) return;
        if (isFromBookmarkList) {
            AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "ブックマーク_ページ詳細画面", pageInfo.getBookName(), null, "" + pageInfo.getPageNumber(), pageInfo.getBookName() + pageInfo.getVolumeName() + pageInfo.getChapterName() + pageInfo.getPageNumber(), null, pageInfo.getVolumeName(), pageInfo.getChapterName(), null);
            AnalyticsTracker.setReproStringProfile("last_page", pageInfo.getBookName() + " " + pageInfo.getVolumeName() + " " + pageInfo.getChapterName() + " " + pageInfo.getPageNumber());
            AnalyticsTracker.setReproDateProfile("last_page_date", new Date(System.currentTimeMillis()));
            AnalyticsTracker.trackReproEvent("人間革命検索ブックマークページ詳細画面", new HashMap<String, Object>() {{
                put("book", pageInfo.getBookName());
                put("volume", pageInfo.getVolumeName());
                put("chapter", pageInfo.getChapterName());
                put("page", pageInfo.getPageNumber());
            }});
        } else {
            AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "ページ詳細", pageInfo.getBookName(), null, "" + pageInfo.getPageNumber(), pageInfo.getBookName() + pageInfo.getVolumeName() + pageInfo.getChapterName() + pageInfo.getPageNumber(), null, pageInfo.getVolumeName(), pageInfo.getChapterName(), null);
            AnalyticsTracker.setReproStringProfile("last_page", pageInfo.getBookName() + " " + pageInfo.getVolumeName() + " " + pageInfo.getChapterName() + " " + pageInfo.getPageNumber());
            AnalyticsTracker.setReproDateProfile("last_page_date", new Date(System.currentTimeMillis()));
            AnalyticsTracker.trackReproEvent("人間革命検索ページ詳細画面", new HashMap<String, Object>() {{
                put("book", pageInfo.getBookName());
                put("volume", pageInfo.getVolumeName());
                put("chapter", pageInfo.getChapterName());
                put("page", pageInfo.getPageNumber());
            }});
        }

        /**
         * call api add viewhistory 履歴追加
         */
        doCallApiViewHistoryAdd(PlaybackState.sortKey);
    }

    /**
     * Called by the fragment through the listener set in addData so arrow states follow its page
     * state.
     */
    @Override
    public void changeStatusButton(int pageState) {
        setStatusButton(pageState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity helper is kept in a field; the arrow handlers use it for maintenance alerts.
        setContentView(R.layout.activity_humandb_page_detail);
        this.helper = getActivityHelper();
        // The stored font size is put into AppConfig.counter and also kept here, so onResume sees
        // no change until the counter is altered later.
        currentSettingFontSize = AppConfig.counter = PrefUtil.getInt(2,"SETTING_FONTSIZE");
        initView();
        loadIntentData();
        addData();
        assignView();
        assignEvent();

        // Every new screen starts with night mode off, whatever earlier screens left in shared
        // state.
        PlaybackState.isNightMode = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        BookPageInfo pageInfo = PlaybackState.selectedPosition < PlaybackState.sortedList.size() ? PlaybackState.sortedList.get(PlaybackState.selectedPosition) : null;
        // Refreshes pages only when the font size counter changed since creation or since the last
        // refreshFragment.
        if (currentSettingFontSize != AppConfig.counter) {
            refreshFragment(false, false);
        }
    }

    /**
     * open memo screen
     */
    public void openMemoScreen() {
        Intent intent = new Intent(this, MemoBookmarkActivity.class);
        startActivity(intent);
    }

    /**
     * reload the markers of the current fragment when returning from the marker screen
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Markers reload whenever the marker screen returns, whatever the result code.
        if (currentFragment != null && requestCode == 3021) {
            currentFragment.reloadMarker();
        }
    }

    public boolean isReloadPage() {
        return isReloadPage;
    }

    public void setReloadPage(boolean reloadPage) {
        isReloadPage = reloadPage;
    }

    /**
     * With reloadPage true the adapter is detached and reattached so the pager rebuilds its pages,
     * then the shared position is restored; otherwise the adapter's needsUpdate flag is set and a
     * data-set change is notified. Either way the font size is marked as applied.
     */
    public void refreshFragment(boolean reloadPage, boolean needUpdateContent) {
        isReloadPage = reloadPage;
        currentSettingFontSize = AppConfig.counter;
        if (reloadPage) {
            vpHumanDbPageDetail.setAdapter(null);
            vpHumanDbPageDetail.setAdapter(pageDetailAdapter);
            vpHumanDbPageDetail.setCurrentItem(PlaybackState.selectedPosition);
        } else {
            pageDetailAdapter.needsUpdate = needUpdateContent;
            pageDetailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Accepts a fragment as current only if its page id matches pageIdList at the selected
     * position, or once after an arrow step; accepted fragments are tracked.
     */
    public void setCurrentFragment(HumanDbPageDetailFragment fragment) {
        if (fragment == null) return;
        if (pageIdList.get(PlaybackState.selectedPosition).equals(fragment.getPage_id()) || next_previous_traking_flag) {
            next_previous_traking_flag = false;
            currentFragment = fragment;
            tracking(currentFragment.getPage());
        }
    }
}

/*
 * Runs a search screen over a paged book collection, with a keyword search, a page-number search
 * and a top view of tag buttons, a search word ranking, a page view ranking and recommended pages.
 * For PAID users, startup first requests a token, and the views are built in onCreateProcess only
 * after that request finishes. For other users the views are built at once. Every remote call goes
 * through the LoaderManager under a fixed loader id, so restarting an id replaces the earlier
 * callbacks for it. Searches go through loadTokenUserInfo, which stores a token before building
 * the request, and results collect in the shared searchResults list, with scroll-driven paging and
 * a null row marking the loading entry. When a session fails, doAutoLogin runs and then either
 * retries the pending search or reloads the book list. The isTopUI, isSearchKeywordUI and
 * isSearchPageUI flags decide which panels show and which list is handed to the detail screen
 * through PlaybackState.
 */
package com.ralrorel.app.activity;

import app.ui.list.BookClickListener;
import app.ui.list.BookInfoAdapter;
import app.ui.list.PageRankingAdapter;
import app.ui.list.BookPageClickListener;
import app.ui.list.BookPageSelectListener;
import app.ui.list.GenreAdapter;
import app.ui.list.GenreClickListener;
import app.ui.list.ItemClickListener;
import app.ui.list.ItemListAdapter;
import app.ui.list.OnBookPageClickListener;
import app.ui.list.PageSearchAdapter;
import app.ui.list.SelectionListAdapter;
import app.ui.list.VolumeClickListener;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiLoader;
import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import api.ApiException;
import api.LoadError;

import app.auth.ViewUtil;
import com.ralrorel.app.AppConfig;
import footer.FooterClickListener;
import app.compat.ColorUtil;
import app.ui.LoadingDialog;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.SpacingItemDecoration;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.Book;
import com.ralrorel.app.data.pojo.BookChecked;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.Chapter;
import com.ralrorel.app.data.pojo.ChapterChecked;
import com.ralrorel.app.data.pojo.Genre;
import com.ralrorel.app.data.pojo.HumanDbBook;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.data.pojo.HumanDbSearchPageInfo;
import com.ralrorel.app.data.pojo.PageViewRanking;
import com.ralrorel.app.data.pojo.SearchWordRanking;
import com.ralrorel.app.data.pojo.Token;
import com.ralrorel.app.data.pojo.Volume;
import com.ralrorel.app.data.pojo.VolumeChecked;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.view.AspectRatioImageView;
import com.ralrorel.app.view.GlobalFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HumanRevolutionActivity extends BaseActivity implements ButtonClickListener {

    /**
     * Loader ids, one per kind of request. restartLoader with an id that is already running drops
     * the older callbacks, so starting a new search of the same kind supersedes any unfinished
     * one. These ids are a separate namespace from the activity request codes below, so the shared
     * value 11 does not clash.
     */
    private static final int GET_RECOMMEND_LOADER_ID = 11;
    private static final int GET_TAG_SEARCH_LOADER_ID = 12;
    private static final int GET_BOOK_LIST_LOADER_ID = 13;
    private static final int SEARCH_KEYWORD_LOADER_ID = 14;
    private static final int SEARCH_PAGE_LOADER_ID = 15;
    /**
     * GET_TOKEN is used by loadTokenUserInfo before each search. GET_TOKEN_START is used by the
     * token request made in onCreate and onResume, so the two kinds of request do not replace each
     * other's callbacks.
     */
    private static final int GET_TOKEN = 16;
    private static final int GET_TOKEN_START = 17;
    private static final int GET_WORD_RANKING = 18;
    private static final int GET_PAGE_VIEW_RANKING = 19;

    /**
     * Request codes for startActivityForResult. onActivityResult tells the search-settings screen
     * apart from the keyword-input screen by these values.
     */
    private final int REQUEST_CODE_SEARCH_SETTINGS = 11;
    private final int REQUEST_CODE_INPUT_KEYWORD = 12;

    private GlobalFooter globalFooter;
    private DrawerLayout dl_top;
    private LinearLayout ln_search_keyword, ln_search_page, ln_search_menu,
            ln_search_result, ln_book_filter, ln_volume_filter, ln_maybe_word_list,
            ln_maybe_word, ln_recommend, ln_search_word, ln_page_view, ln_db_word,
            ln_db_page, ln_login_type, ln_tag_search, ln_header_back, ln_header_bookmark,
            ln_header_mypageview;
    private AspectRatioImageView imvHumanSearch;
    private RadioGroup radioGroupSearch;
    private RadioButton radioButtonSearchKeyword, radioButtonSearchPage;
    private RecyclerView rvSearchResult, rvBookFilter,
            rvVolumeFilter, rvHumanDb_Page, rvHumanDB_Recommend, rvHumanDB_Word, rvTagButton;
    private RelativeLayout rl_list_book_filter, rl_list_volume_filter;
    private EditText edtInputKeyword, edtSearchPage;
    private TextView txtSearchSettingCondition, txtCountSearchResult,text_time_page_ranking,
            text_time_word_ranking,txtBookFilter,txtVolumeFilter;
    private Button  btnSearchKeyword, btnSearchPage,imb_login;
    private ImageView imbDeleteSearchCondition;
    private ImageButton imbMenu;
    private TextView search_settings;// search setting at top

    private NestedScrollView nestedScrollView;

    /**
     * Screen state. setupStartUI and back_To_HumanDB_TOP_Screen set only isTopUI,
     * searchWithKeyword sets only isSearchKeywordUI and searchFilterPage sets only isSearchPageUI.
     * openPageDetail, doAutoLogin and loadTokenUserInfo read these flags to decide which list or
     * which search to use.
     */
    private boolean isTopUI, isSearchKeywordUI, isSearchPageUI;
    private PageSearchAdapter humanDbSearchAdapter;
    private BookInfoAdapter humanDbRecommendAdapter;
    private PageRankingAdapter humanDbPageViewRankingAdapter;
    private GenreAdapter tagButtonAdapter;
    private ItemListAdapter humanDbWordRankingAdapter;
    private ArrayList<String> humanDbWordRankingList, relatedWordList;
    private ArrayList<BookPageInfo> humanDbRecommendList, humanDbPageViewList;
    private ArrayList<Volume> volumeDisplayList, volumeFilterList;
    private ArrayList<Book> bookList, bookFilterList,mypageViewHistoryList;
    private ArrayList<Genre> genres;
    /**
     * Tree of book, volume and chapter checked states built from the saved search settings. It is
     * static, so every instance of this class shares it. setValueSearchCondition rebuilds it or
     * sets it to null, and makeParamsKeyword turns it into filter parameters.
     */
    public static ArrayList<BookChecked> bookCheckedList;
    private LoaderManager mLoaderManager = null;
    /**
     * Shared list backing the search adapter. It is cleared in place rather than replaced, so each
     * PageSearchAdapter built in the init methods keeps pointing at the same list. While a next
     * page is loading, its last element is a null placeholder.
     */
    private ArrayList<BookPageInfo> searchResults = new ArrayList<>();
    private Book bookSelected = null;
    private Volume volumeSelected = null;
    /**
     * Blocks the scroll listener from starting another page load. It is set when a search or a
     * page load starts and reset when a response or an error arrives. doAutoLogin also reads it to
     * tell whether a search is waiting for a retry.
     */
    private boolean isLoadingSearch = false;
    /**
     * pageSearch is the 1-based page that is sent and countSearch is the page size that is sent.
     * maxCountSearch and maxPageSearch are overwritten from each response's page info.
     * maxPageSearch starts at -1 so that the scroll check pageSearch < maxPageSearch stays false
     * until the first response arrives.
     */
    private int pageSearch = 1;
    private int countSearch = 50;
    private int maxCountSearch = 0;
    private int maxPageSearch = -1;
    /**
     * Set to false during the one-second delay in loadMoreResultSearch, so taps on result rows are
     * ignored while the placeholder row is being added.
     */
    private boolean isOpenSearchDetail = true;
    /**
     * True until the first response of a new search is handled. While true, the response sets the
     * hit count label and the result list visibility, and these are not touched again on later
     * pages.
     */
    private boolean isFirstSearchKeyword = true;
    private boolean isFirstSearchPage = true;
    /**
     * Picks the recommend-tap analytics event in openPageDetail and is passed to the detail screen
     * as IS_FROM_RECOMMEND_LIST.
     */
    private boolean isFromRecommendList = false;
    private UserObject userObject = null;

    private LoadingDialog mProgressDialog = null;
    private ActivityHelper helper;
    /**
     * isPageRanking decides whether openPageDetail hands over the page view ranking or the
     * recommended list while on the top view. isWordRanking makes the back action scroll to the
     * word ranking. isOpenFromPageDetail makes the back action close the screen.
     */
    private boolean isPageRanking;
    private boolean isWordRanking;
    private boolean isOpenFromPageDetail;
    private boolean isAutoLoginAfterApiExecuted = false;
    /**
     * Set in onCreate when the startup token request runs, so that the onResume which follows
     * right after creation does not send a second token request.
     */
    private boolean isTokenCalled = false;
    
    /**
     * Builds the screen. For a PAID user, onCreateProcess runs only once the GET_TOKEN_START
     * request completes or fails. The progress dialog shown by that loader stays up because
     * showProgressDialog does nothing while a dialog exists. It is dismissed later by the book
     * list loader that onCreateProcess starts. Other user types build the screen straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_human_revolution);

        mLoaderManager = getLoaderManager();
        helper = getActivityHelper();

        userObject = PrefUtil.getUserObject();
        if (userObject.getUserType() == UserObject.Type.PAID) {
            isTokenCalled = true;
            mLoaderManager.restartLoader(GET_TOKEN_START, null, new ResultLoaderCallbacks<Token>() {

                @Override
                public ResultLoader onCreate(int id, Bundle args) {
                    showProgressDialog();
                    return new ApiLoader(getApplicationContext(), 13);
                }

                @Override
                public void onComplete(Token result) {
                    // The token itself is not read here. onCreateProcess builds the views, and its
                    // loadBookList call dismisses the dialog when the list arrives.
                    onCreateProcess();
                }

                @Override
                public void onError(Exception exception) {
                    // onCreateProcess runs first even on failure, so the views exist before
                    // doAutoLogin's success path calls loadBookList.
                    onCreateProcess();
                    dismissProgressDialog();
                    // A non-auth failure while a session cookie is stored is shown as an alert,
                    // unless the helper reports that alerts are dismissed. Any auth failure, or a
                    // missing cookie, leads to a fresh login.
                    if (!helper.isAuthError(exception) && PrefUtil.getBoolean("session_cookie_exist")) {
                        String message = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                        if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                            helper.showSingleButtonAlert(AlertType.ERROR, message);
                        }
                    } else {
                        // onLoginAutoSuccess checks this host preference and logs out if it is
                        // still empty. Clearing it here means only a login that fills it again
                        // counts as a success.
                        PrefUtil.putString(AppConfig.host, "");
                        // Token request failed: log in again
                        doAutoLogin();
                    }
                }

                @Override
                public void onReset(ResultLoader loader2) {
                }
            });
        } else {
            onCreateProcess();
        }
        // Both analytics events fire on each creation, whatever the user type.
        AnalyticsTracker.trackFirebaseEvent(this, "人間革命検索TOP",null,null,null,null,null,null,null,null);
        AnalyticsTracker.trackReproEvent("人間革命検索TOP画面",null);
    }

    /**
     * Sends the token request again for PAID users each time the screen resumes, for example after
     * returning from the detail screen. The first resume after onCreate is skipped. The returned
     * token is not stored here. Completion and reset only dismiss the dialog, and failure follows
     * the same alert-or-relogin rule as in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userObject.getUserType() == UserObject.Type.PAID) {
            // The token was already requested in onCreate
            if (isTokenCalled) {
                // Cleared so that every later resume does send the request.
                isTokenCalled = false;
                return;
            }
            mLoaderManager.restartLoader(GET_TOKEN_START, null, new ResultLoaderCallbacks<Token>() {

                @Override
                public ResultLoader onCreate(int id, Bundle args) {
                    showProgressDialog();
                    return new ApiLoader(getApplicationContext(), 13);
                }

                @Override
                public void onComplete(Token result) {
                    dismissProgressDialog();
                }

                @Override
                public void onError(Exception exception) {
                    dismissProgressDialog();
                    if (!helper.isAuthError(exception) && PrefUtil.getBoolean("session_cookie_exist")) {
                        String message = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                        if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                            helper.showSingleButtonAlert(AlertType.ERROR, message);
                        }
                    } else {
                        PrefUtil.putString(AppConfig.host, "");
                        doAutoLogin();
                    }
                }

                @Override
                public void onReset(ResultLoader loader2) {
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Order matters here. initView must come first because every later step uses the bound views.
     * initSearchKeywordListResult creates the adapter before setListener adds the scroll listener
     * that uses it. The four display loaders and the book list loader run in parallel.
     * setValueSearchCondition runs before the book list arrives, and loadBookList runs it again on
     * completion. getIntentData may start a keyword search at once, so it runs after the UI is set
     * up.
     */
    private void onCreateProcess() {
        initView();
        initSearchKeywordListResult();
        addMenu();
        setStatusUserIsLogin();
        setListener();
        setupStartUI();
        loadTagSearchButton();// Display the tag buttons
        loadHumanDbWord();// Display the search word ranking
        loadHumanDbPage();// Display the page view ranking
        loadHumanDbRecommend();// Display the recommended pages
        loadBookList();// Get book list
        setValueSearchCondition();
        getIntentData();
        setStatusEditTextInputPage();
    }


    /**
     * Logs in again in the background. On success, a still-empty host means logout. If no search
     * is pending (isLoadingSearch false), it reloads the book list. Otherwise it retries the
     * search, with the retry flag set to true so that a second session failure logs out instead of
     * looping. Search error paths set isLoadingSearch to true just before calling this, and that
     * is how a pending search is told apart from a plain reload.
     */
    private void doAutoLogin() {
        new AutoLoginTask().start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                if (TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
                    getActivityHelper().logout(getApplicationContext());
                    return;
                }
                if (!isLoadingSearch) {
                    loadBookList();
                } else {
                	// The user type is reread because the login may have changed it. Preview users
                	// search without a token, and other users go through loadTokenUserInfo, which
                	// fetches one first.
                	userObject = PrefUtil.getUserObject();
                    if (userObject.getUserType() == UserObject.Type.PREVIEW_PAID) {
                        // isSearchKeywordUI picks the keyword search, otherwise the page search is
                        // retried.
                        if (isSearchKeywordUI) {
                            loadSearchKeywordData(true);
                        } else {
                            loadSearchPageData(true);
                        }
                    } else {
                        loadTokenUserInfo(true);
                    }
                }
            }

            @Override
            public void onLoginAutoFailed(Exception exception) {
                getActivityHelper().logout(getApplicationContext());
            }
        });
    }

    /**
     * A RELATED_WORD extra starts a keyword search with that word at once and hides the header
     * image. The flag set here makes the back action close the screen instead of returning to the
     * top view.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            String strIntent = getIntent().getStringExtra("RELATED_WORD");
            if (!strIntent.isEmpty()) {
                imvHumanSearch.setVisibility(View.GONE);
                edtInputKeyword.setText(strIntent);
                searchWithKeyword();
                // Opened from a page detail: going back closes this screen
                isOpenFromPageDetail = true;
            }
        }

    }

    /**
     * Binds the footer. Items one and two open their screens with CLEAR_TOP and finish this one.
     * Item four is allowed by isAuthorizedUser and item five by isSubscribedUser, and each first
     * refuses when offline. Refusals show a message and log the no-permission event.
     */
    private void assignGlobalMenu() {
        GlobalFooter footer = getActivityHelper().bindFooter(new FooterClickListener() {
            @Override
            public void onClickOne() {
                Intent intent =  new Intent(HumanRevolutionActivity.this, CategoryActivity.class);
                intent.putExtra("HEADER_BACK_BUTTON_DISABLE",false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                helper.startActivityAndFinish(intent, false);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onClickTwo() {
                Intent intent = new Intent(HumanRevolutionActivity.this, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                helper.startActivityAndFinish(intent, false);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onClickThree() {

            }

            @Override
            public void onClickFour() {
                if (AppConfig.isOffline()) {
                    helper.showMessage(getResources().getString(2131886466));
                    return;
                }
                if (helper.isAuthorizedUser()) {
                    Intent intent = new Intent(HumanRevolutionActivity.this, AudioDistributionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    helper.startActivityAndFinish(intent, false);
                    overridePendingTransition(0, 0);
                } else {
                    helper.showMessage(getString(2131886470));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }

            @Override
            public void onClickFive() {
                if (AppConfig.isOffline()) {
                    helper.showMessage(getString(2131886461));
                    return;
                }

                if (helper.isSubscribedUser()) {
                    Intent intent = new Intent(HumanRevolutionActivity.this, MyClipActivity.class);
                    intent.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    helper.startActivityAndFinish(intent, false);
                    overridePendingTransition(0, 0);
                } else {
                    helper.showMessage(getString(2131886470));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }
        });
        // Item three has an empty handler. Disabling it and giving it the selected colour marks it
        // as the current entry.
        footer.itemThree.setEnabled(false);
        footer.itemThree.setBackgroundColor(footer.getResources().getColor(R.color.footer_item_selected));
    }

    /**
     * Scales dp by densityDpi / 160 and truncates toward zero. For example, 20 dp at 480 dpi gives
     * 20 * 3 = 60 px, and 10 dp at 420 dpi gives 26.25, which becomes 26 px.
     */
    private int convertDpToPixel(int dp) {
        return (int) (dp * (getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Wires the inputs, filters, header buttons and result paging. Most actions are gated by
     * isPaidUser, and some also need the device to be online. A refusal shows a message and logs
     * the no-permission event.
     */
    private void setListener() {

        edtSearchPage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The search button is enabled only when the field has at least one character, and
                // its text colour and background follow that state. searchFilterPage also disables
                // the button for two seconds, and any edit in that time enables it again.
                boolean isEnabled = charSequence.toString().length() > 0;
                btnSearchPage.setEnabled(isEnabled);
                btnSearchPage.setTextColor(getResources().getColor(isEnabled ? R.color.search_button_text_enabled : R.color.detail_tool_text_disabled));
                Drawable background = isEnabled
                        ? ColorUtil.getDrawable(getApplicationContext(), R.drawable.bg_search_button_enable)
                        : ColorUtil.getDrawable(getApplicationContext(), R.drawable.bg_search_button_disable);
                btnSearchPage.setBackground(background);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        edtInputKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same rule for the keyword button. The keyword text normally arrives through
                // setText from the input screen, a ranking tap or a suggestion, and each of those
                // calls this watcher too.
                boolean isEnabled = charSequence.toString().length() > 0;
                btnSearchKeyword.setEnabled(isEnabled);
                btnSearchKeyword.setTextColor(getResources().getColor(isEnabled ? R.color.search_button_text_enabled : R.color.detail_tool_text_disabled));
                Drawable background = isEnabled
                        ? ColorUtil.getDrawable(getApplicationContext(), R.drawable.bg_search_button_enable)
                        : ColorUtil.getDrawable(getApplicationContext(), R.drawable.bg_search_button_disable);
                btnSearchKeyword.setBackground(background);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Starts the next page when no load is running, there are at least two results, more pages
        // remain, and the last fully visible row is one of the final two. For example, with 50
        // results, pageSearch 1 and maxPageSearch 3, it triggers once position 48 or 49 is fully
        // shown.
        rvSearchResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                ProgressBar pbLoading = findViewById(R.id.pb_load_more);
                boolean isVisible = isLoadingSearch;
                if (!isLoadingSearch && searchResults.size() > 1 && pageSearch < maxPageSearch) {
                    if (layoutManager != null) {
                        int lastItemVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (lastItemVisible >= searchResults.size() - 2) {
                            int number = layoutManager.findLastCompletelyVisibleItemPosition();
                            // loadMoreResultSearch runs only when no view with the pb_load_more id
                            // is found in the activity's hierarchy. isLoadingSearch is set right
                            // afterwards, so later scroll events do nothing until a response or
                            // error clears it.
                            if (pbLoading == null) {
                                loadMoreResultSearch();
                                isLoadingSearch = true;
                            }
                        }
                    }
                }
            }
        });

        ln_volume_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The volume list is built on first use from every book when no book has been
                // chosen yet. loadBookList usually builds it earlier.
                if (volumeFilterList == null) {
                    initVolumeFilterList(null, -1, false);
                    showVolumeFilter();
                } else {
                    showVolumeFilter();
                }
            }
        });

        ln_book_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The book picker opens only after loadBookList has built bookFilterList. Before
                // that, taps do nothing.
                if (bookFilterList != null) {
                    showBookFilter();
                }
            }
        });
        //Bookmark button list
        ln_header_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bookmark list needs a paid or preview user and a network connection.
                // openBookmarkList finishes this screen.
                if (isPaidUser()) {
                    if (AppConfig.isOnline()) {
                    	openBookmarkList();
                    } else {
                        getActivityHelper().showMessage(getString(2131886466));
                    }
                } else {
                    helper.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
                
            }
        });

        //Display history list
        ln_header_mypageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPaidUser()) {
                    if (AppConfig.isOnline()) {
                        openMypageViewHistoryList();
                    } else {
                        getActivityHelper().showMessage(getString(2131886466));
                    }
                } else {
                    helper.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }
        });

        ln_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the back-key logic, so the header back arrow and the system back behave
                // the same apart from the drawer check.
                back_To_HumanDB_TOP_Screen();
            }
        });
        imbDeleteSearchCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved condition is cleared and then reread. When no saved books come back,
                // setValueSearchCondition sets bookCheckedList to null and shows the "none" text,
                // so the next keyword request carries no filters.
                PrefUtil.clearSearchCondition();
                setValueSearchCondition();
            }
        });

        btnSearchKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPaidUser()) {
                    // Hides the header image and resets the adapter in keyword mode before running
                    // the search, so a new search never appends to the old results.
                    if (imvHumanSearch.getVisibility() == View.VISIBLE) {
                        imvHumanSearch.setVisibility(View.GONE);
                    }
                    initSearchKeywordListResult();
                    searchWithKeyword();
                } else {
                    helper.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }
        });

        btnSearchPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPaidUser()) {
                    if (imvHumanSearch.getVisibility() == View.VISIBLE) {
                        imvHumanSearch.setVisibility(View.GONE);
                    }
                    initSearchPageListResult();
                    searchFilterPage();
                } else {
                    helper.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }
        });

        search_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPaidUser()) {

                    // The settings screen receives bookList as an extra, so it is not opened until
                    // the list has loaded and is non-empty.
                    if (bookList == null || bookList.size() == 0){
                        return;
                    }
                    openSearchConditionSetting();
        
                } else {
                    helper.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }
        });

        edtSearchPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focusability follows the user type, so non-paid users cannot type a page number.
                // setStatusEditTextInputPage sets the first state.
                if (isPaidUser()) {
                    AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),"人間革命検索ページ番号入力画面",null,null,null,null,null,null,null,null);
                    edtSearchPage.setFocusable(true);
                } else {
                    edtSearchPage.setFocusable(false);
                    helper.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }
        });

        edtInputKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPaidUser()) {
                    // The keyword field is not edited in place. A separate input screen returns
                    // the text, and onActivityResult may then run the search.
                    openInputKeyword();
                } else {
                    helper.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }
        });

        radioGroupSearch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Non-paid users get a message and the method returns before the panels switch.
                // The radio selection itself has already changed by then.
                if (!isPaidUser()) {
                    helper.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                    return;
                }

                // Keyword mode shows the keyword panel. Page mode hides the suggestion row and the
                // keyword panel, shows the page panel, moves focus to the page field and scrolls
                // to the top. The analytics event depends on whether the top view is showing.
                switch (checkedId) {
                    case R.id.rdoSearchKeyword:
                        if (isTopUI){
                            AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),"人間革命検索_TOP画面_キーワード検索ラジオボタンタップ",null,null,null,null,null,null,null,null);
                        } else {
                            AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),"人間革命検索_検索結果_キーワード検索ラジオボタンタップ",null,null,null,null,null,null,null,null);
                        }
                        ln_search_keyword.setVisibility(View.VISIBLE);
                        ln_search_page.setVisibility(View.GONE);
                        imbDeleteSearchCondition.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rdoSearchPage:
                        if (isTopUI){
                            AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),"人間革命検索_TOP画面_ページ検索ラジオボタンタップ",null,null,null,null,null,null,null,null);
                        } else {
                            AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),"人間革命検索_検索結果_ページ検索ラジオボタンタップ",null,null,null,null,null,null,null,null);
                        }
                        ln_maybe_word_list.setVisibility(View.GONE);
                        ln_search_keyword.setVisibility(View.GONE);
                        ln_search_page.setVisibility(View.VISIBLE);
                        rvSearchResult.setFocusable(false);
                        edtSearchPage.requestFocus();
                        nestedScrollView.scrollTo(0, 0);
                        break;
                }

            }
        });

        imbMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(R.id.dl_top);
            }
        });

        // assignHamburgerMenu, which runs earlier inside initView, set a listener for this same
        // id. A View keeps a single OnClickListener, so the one set last is the one in effect.
        // Both open the general search screen and close the drawer.
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), R.id.ln_search_menu, new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                Intent intent =  new Intent(HumanRevolutionActivity.this, SearchActivity.class);
                intent.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                helper.startActivityAndFinish(intent, false);
                overridePendingTransition(0, 0);
                DrawerLayout dl_top = findViewById(R.id.dl_top);
                if(dl_top != null) {
                    dl_top.closeDrawer(Gravity.START);
                }
            }
        });
    }

    /**
     * Has three outcomes. Opened from a page detail, the screen closes. On a search view, the
     * search is cancelled and the top view is restored. On the top view, the screen closes.
     */
    private void back_To_HumanDB_TOP_Screen() {
         // If the state is "Search keyword or page screen",
        // display the Top
        if (isOpenFromPageDetail) {
            finish();
        } else if (!isTopUI) {
            // Stops and cancels any running keyword or page search loader, so a late response does
            // not append into the list cleared below. The load flag is reset so the scroll
            // listener is free again.
            if (mLoaderManager.getLoader(SEARCH_KEYWORD_LOADER_ID) != null) {
                mLoaderManager.getLoader(SEARCH_KEYWORD_LOADER_ID).stopLoading();
                mLoaderManager.getLoader(SEARCH_KEYWORD_LOADER_ID).cancelLoad();
                isLoadingSearch = false;
            }
            if (mLoaderManager.getLoader(SEARCH_PAGE_LOADER_ID) != null) {
                mLoaderManager.getLoader(SEARCH_PAGE_LOADER_ID).stopLoading();
                mLoaderManager.getLoader(SEARCH_PAGE_LOADER_ID).cancelLoad();
                isLoadingSearch = false;
            }
            if (searchResults != null) {
                searchResults.clear();
            }

            // Resetting both first-search flags makes the next search set its count label and list
            // visibility again.
            isFirstSearchKeyword = true;
            isFirstSearchPage = true;
            // Return to the word ranking when the search was started from it
            if (isWordRanking) {
                scrollToWordRanking();
                isWordRanking = false;
            } else {
                nestedScrollView.scrollTo(0, 0);
            }
            isTopUI = true;
            isSearchKeywordUI = false;
            isSearchPageUI = false;
            imbMenu.setVisibility(View.VISIBLE);
            ln_header_back.setVisibility(View.GONE);
            ln_tag_search.setVisibility(View.VISIBLE);
            ln_search_result.setVisibility(View.GONE);
            imbDeleteSearchCondition.setVisibility(View.VISIBLE);
            globalFooter.setVisibility(View.VISIBLE);
            imvHumanSearch.setVisibility(View.VISIBLE);
            ln_recommend.setVisibility(View.VISIBLE);
            ln_search_word.setVisibility(View.VISIBLE);
            ln_page_view.setVisibility(View.VISIBLE);
            ln_maybe_word_list.setVisibility(View.GONE);
            // The paging values go back to their initial values. With maxPageSearch at -1, scroll
            // paging stays off until the next search's first response.
            pageSearch = 1;
            countSearch = 50;
            maxCountSearch = 0;
            maxPageSearch = -1;
        } else {
            finish();
        }
    }

    /**
     * Binds every view field and then wires the footer and the drawer. Every other setup method
     * needs these fields, so this must run first in onCreateProcess.
     */
    private void initView() {

        globalFooter = findViewById(R.id.global_footer_view);
        imbMenu = findViewById(R.id.imb_menu);
        radioGroupSearch = (RadioGroup) findViewById(R.id.rdgSearch);
        radioButtonSearchKeyword = (RadioButton) findViewById(R.id.rdoSearchKeyword);
        radioButtonSearchPage = (RadioButton) findViewById(R.id.rdoSearchPage);
        ln_header_back = (LinearLayout)findViewById(R.id.ln_header_back);
        ln_search_keyword = (LinearLayout) findViewById(R.id.ln_search_keyword);
        ln_search_page = (LinearLayout) findViewById(R.id.ln_search_page);
        ln_tag_search = (LinearLayout) findViewById(R.id.ln_tag_search);
        rvTagButton = findViewById(R.id.rv_tag_button);
        rvHumanDB_Recommend = findViewById(R.id.rv_human_db_recommend);
        edtInputKeyword = (EditText) findViewById(R.id.edtInputKeyword);
        edtSearchPage = (EditText) findViewById(R.id.edtSearchPage);
        search_settings = (TextView) findViewById(R.id.search_settings);
        txtSearchSettingCondition = findViewById(R.id.txtInputSearchCondition);
        rvSearchResult = (RecyclerView) findViewById(R.id.rvSearchResult);
        imbDeleteSearchCondition = (ImageView) findViewById(R.id.imbDelete);
        ln_recommend = (LinearLayout) findViewById(R.id.ln_recommend);
        ln_search_result = (LinearLayout) findViewById(R.id.ln_search_result);
        btnSearchKeyword = findViewById(R.id.btnSearchKeyword);
        btnSearchPage = findViewById(R.id.btnSearchPage);
        txtCountSearchResult = (TextView) findViewById(R.id.txtCountSearchResult);
        ln_header_bookmark = findViewById(R.id.ln_header_bookmark);
        ln_header_mypageview = findViewById(R.id.ln_header_mypageview);
        rl_list_book_filter = (RelativeLayout) findViewById(R.id.rl_list_book_filter);
        rl_list_volume_filter = (RelativeLayout) findViewById(R.id.rl_list_volume_filter);
        rvBookFilter = (RecyclerView) findViewById(R.id.rv_book_filter);
        rvVolumeFilter = (RecyclerView) findViewById(R.id.rv_volumn_filter);
        ln_book_filter = (LinearLayout) findViewById(R.id.ln_book_filter);
        txtBookFilter = (TextView) findViewById(R.id.select_book_filter);
        ln_volume_filter = (LinearLayout) findViewById(R.id.ln_volume_filter);
        txtVolumeFilter = (TextView) findViewById(R.id.select_volume_filter);
        ln_maybe_word_list = (LinearLayout) findViewById(R.id.ln_maybe_word_list);
        ln_maybe_word = (LinearLayout) findViewById(R.id.ln_maybe_word);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        imvHumanSearch = (AspectRatioImageView) findViewById(R.id.imvStartDB2);
        text_time_word_ranking = findViewById(R.id.text_time_word_ranking);
        ln_db_word = findViewById(R.id.ln_db_word);
        text_time_page_ranking = findViewById(R.id.text_time_page_ranking);
        ln_db_page = findViewById(R.id.ln_db_page);
        ln_search_word = findViewById(R.id.ln_search_word);
        ln_page_view = findViewById(R.id.ln_page_view);
        rvHumanDB_Word = findViewById(R.id.rv_human_db_word);
        rvHumanDb_Page = findViewById(R.id.rv_human_db_page);

        assignGlobalMenu();
        assignHamburgerMenu();
    }

    /**
     * Binds the drawer views. The login button opens the login screen, finishes this one and
     * closes the drawer. The search menu entry opens the search screen. setListener later sets the
     * listener on that same entry again.
     */
    private void assignHamburgerMenu() {
    	dl_top = findViewById(R.id.dl_top);
    	imb_login = findViewById(R.id.btn_login);
    	ln_login_type = findViewById(R.id.ln_login_type);
		ln_search_menu = findViewById(R.id.ln_search_menu);

    	imb_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
                getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), LoginActivity.class), false);
				dl_top.closeDrawer(Gravity.START);
			}
		});

		ln_search_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(HumanRevolutionActivity.this, SearchActivity.class);
				intent.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				helper.startActivityAndFinish(intent, false);
				overridePendingTransition(0, 0);
				dl_top.closeDrawer(Gravity.START);
			}
		});
    }

    /**
     * Loads the recommended pages. A null response, a missing list, an empty list or an error
     * hides the section. The adapter is built only for a non-null list.
     */
    private void loadHumanDbRecommend() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_RECOMMEND_LOADER_ID, null, new ResultLoaderCallbacks<HumanDbList>() {
            @Override
            public ResultLoader onCreate(int id, Bundle bundle) {
                return new ApiLoader(getApplicationContext(), 4);
            }

            @Override
            public void onComplete(HumanDbList result) {
                if (result != null) {
                    humanDbRecommendList = new ArrayList<BookPageInfo>();
                    humanDbRecommendList = result.getBody().getResponseInfo().getPageList();
                    if (humanDbRecommendList != null) {
                        humanDbRecommendAdapter = new BookInfoAdapter(HumanRevolutionActivity.this, humanDbRecommendList);
                        rvHumanDB_Recommend.setHasFixedSize(true);
                        rvHumanDB_Recommend.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        rvHumanDB_Recommend.setAdapter(humanDbRecommendAdapter);
                        // Taps need a network connection. Selection mode in PlaybackState opens
                        // the detail for any user, and otherwise only paid or preview users may
                        // open it. isPageRanking is cleared so that openPageDetail hands over this
                        // list.
                        humanDbRecommendAdapter.clickListener = new BookPageSelectListener() {
                            @Override
                            public void onClickItem(BookPageInfo info, int pos) {
                                isPageRanking = false;
                                if (AppConfig.isOnline()) {
                                    if (PlaybackState.isSelectionMode) {
                                        isFromRecommendList = true;
                                        openPageDetail(info, pos);
                                    } else {
                                        if (isPaidUser()) {
                                            isFromRecommendList = true;
                                            openPageDetail(info, pos);
                                        } else {
                                            helper.showMessage(getString(2131886471));
                                            AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                                        }
                                    }
                                } else {
                                    helper.showMessage(getString(2131886466));
                                }
                            }
                        };
                        if (humanDbRecommendList.size() == 0) {
                            ln_recommend.setVisibility(View.GONE);
                        }
                    } else {
                        ln_recommend.setVisibility(View.GONE);
                    }
                } else {
                    ln_recommend.setVisibility(View.GONE);
                }
            }

            // An error hides the section and shows the message, using the LoadError text when the
            // exception is one, unless the helper reports that alerts are dismissed.
            @Override
            public void onError(Exception exception) {
                ln_recommend.setVisibility(View.GONE);
                String message = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                    if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                        getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                    }
            }

            @Override
            public void onReset(ResultLoader loader2) {

            }
        });
    }

    /**
     * Loads the page view ranking and its survey period. A null response, a missing list, an empty
     * list or an error collapses the container to a fixed 60 dp and hides the list.
     */
    private void loadHumanDbPage() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_PAGE_VIEW_RANKING, null, new ResultLoaderCallbacks<PageViewRanking>() {
            @Override
            public ResultLoader onCreate(int id, Bundle bundle) {
                return new ApiLoader(getApplicationContext(), 3);
            }

            @Override
            public void onComplete(PageViewRanking result) {
                if (result != null) {
                    humanDbPageViewList = new ArrayList<>();
                    humanDbPageViewList = result.getBody().getResponseInfo().getPageViewList();
                    if (humanDbPageViewList != null) {
                        String periodStart = result.getBody().getResponseInfo().getSurveyPeriodStart();
                        String periodEnd = result.getBody().getResponseInfo().getSurveyPeriodEnd();
                        // Period text after the label: with both dates S and E it is "S ~ E", with
                        // only S it is "S ~ ", with only E it is " ~ E", and with neither only the
                        // label shows.
                        String prefix = "";
                        if (periodEnd == null) {
                            periodEnd = "";
                        }
                        if (periodStart != null) {
                            prefix = periodStart + " ~ ";
                        } else if (!periodEnd.equals("")) {
                            periodEnd = " ~ " + periodEnd;
                        }
                        text_time_page_ranking.setText("集計期間: " + prefix + periodEnd);

                        humanDbPageViewRankingAdapter = new PageRankingAdapter(HumanRevolutionActivity.this, humanDbPageViewList);
                        humanDbPageViewRankingAdapter.notifyDataSetChanged();
                        rvHumanDb_Page.setHasFixedSize(true);
                        rvHumanDb_Page.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        rvHumanDb_Page.setAdapter(humanDbPageViewRankingAdapter);
                        humanDbPageViewRankingAdapter.clickListener = new BookPageClickListener() {
                            @Override
                            public void onClickItem(BookPageInfo page, int pos) {
                                // Taps need a network connection but no paid check. isPageRanking
                                // makes openPageDetail pass this ranking list, and the tap is
                                // logged with book, volume, chapter and page.
                                if (AppConfig.isOnline()) {
                                    isPageRanking = true;
                                    isFromRecommendList = false;
                                    openPageDetail(page, pos);
                                    AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),"人間革命検索_TOP画面_ページビューランキングタップ",page.getBookName(),null,page.getPageNumber()+"",page.getBookName()+page.getVolumeName()+page.getChapterName()+page.getPageNumber(),null,page.getVolumeName(),page.getChapterName(),null);
                                    AnalyticsTracker.trackReproEvent("人間革命検索TOP画面_ページビューランキングタップ", new HashMap<String, Object>() {{
                                        put("book", page.getBookName());
                                        put("volume", page.getVolumeName());
                                        put("chapter", page.getChapterName());
                                        put("page", page.getPageNumber());
                                    }});
                                } else {
                                    helper.showMessage(getString(2131886466));
                                }
                            }
                        };

                        if (humanDbPageViewList.size() == 0) {
                            ln_db_page.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(HumanRevolutionActivity.this, 60)));
                            rvHumanDb_Page.setVisibility(View.GONE);
                        }
                    } else {
                        ln_db_page.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(HumanRevolutionActivity.this, 60)));
                        rvHumanDb_Page.setVisibility(View.GONE);
                    }


                } else {
                    ln_db_page.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(HumanRevolutionActivity.this, 60)));
                    rvHumanDb_Page.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception exception) {
                ln_db_page.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(HumanRevolutionActivity.this, 60)));
                rvHumanDb_Page.setVisibility(View.GONE);
                String message = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                    if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                        getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                    }
            }

            @Override
            public void onReset(ResultLoader loader2) {

            }
        });
    }

    /**
     * Loads the search word ranking. The period label follows the same start/end rule as the page
     * ranking, and a missing, empty or failed list collapses the container to 60 dp.
     */
    private void loadHumanDbWord() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_WORD_RANKING, null, new ResultLoaderCallbacks<SearchWordRanking>() {
            @Override
            public ResultLoader onCreate(int id, Bundle bundle) {
                return new ApiLoader(getApplicationContext(), 6);
            }

            @Override
            public void onComplete(SearchWordRanking result) {
                if (result != null) {
                    humanDbWordRankingList = new ArrayList<>();
                    humanDbWordRankingList = result.getBody().getResponseInfo().getSearchWordList();
                    if (humanDbWordRankingList != null) {

                        String periodStart = result.getBody().getResponseInfo().getSurveyPeriodStart();
                        String periodEnd = result.getBody().getResponseInfo().getSurveyPeriodEnd();
                        String prefix = "";
                        if (periodEnd == null) {
                            periodEnd = "";
                        }
                        if (periodStart != null) {
                            prefix = periodStart + " ~ ";
                        } else if (!periodEnd.equals("")) {
                            periodEnd = " ~ " + periodEnd;
                        }
                        text_time_word_ranking.setText("集計期間: " + prefix + periodEnd);

                        humanDbWordRankingAdapter = new ItemListAdapter(HumanRevolutionActivity.this, humanDbWordRankingList);
                        humanDbWordRankingAdapter.notifyDataSetChanged();
                        rvHumanDB_Word.setHasFixedSize(true);
                        rvHumanDB_Word.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        rvHumanDB_Word.setAdapter(humanDbWordRankingAdapter);
                        humanDbWordRankingAdapter.itemClickListener = new ItemClickListener() {
                            @Override
                            public void onClickItem(String item) {
                                if (AppConfig.isOnline()) {
                                    // isWordRanking is set before the paid check, so it stays set
                                    // even when the search is refused.
                                    isWordRanking = true;
                                    if (isPaidUser()) {
                                        // Runs a keyword search with the tapped word.
                                        // searchWithKeyword sets isTopUI to false first, so the
                                        // radio switch that follows fires onCheckedChanged with
                                        // the search-result analytics event and shows the keyword
                                        // panel.
                                        edtInputKeyword.setText(item);
                                        if (imvHumanSearch.getVisibility() == View.VISIBLE) {
                                            imvHumanSearch.setVisibility(View.GONE);
                                        }
                                        initSearchKeywordListResult();
                                        searchWithKeyword();
                                        if (radioButtonSearchPage.isChecked()) {
                                            radioButtonSearchKeyword.setChecked(true);
                                        }
                                        AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),"人間革命検索_TOP画面_検索ワードランキングタップ",null,null,null,null,item,null,null,null);
                                        AnalyticsTracker.trackReproEvent("人間革命検索TOP画面_検索ワードランキングタップ", new HashMap<String, Object>() {{
                                            put("search_string", item);
                                        }});
                                    } else {
                                        helper.showMessage(getString(2131886471));
                                        AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                                    }
                                    
                                } else {
                                    helper.showMessage(getString(2131886466));
                                }
                            }
                        };

                        if (humanDbWordRankingList.size() == 0) {
                            ln_db_word.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(HumanRevolutionActivity.this, 60)));
                            rvHumanDB_Word.setVisibility(View.GONE);
                        }
                    } else {
                        ln_db_word.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(HumanRevolutionActivity.this, 60)));
                        rvHumanDB_Word.setVisibility(View.GONE);
                    }


                } else {
                    ln_db_word.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(HumanRevolutionActivity.this, 60)));
                    rvHumanDB_Word.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception exception) {
                ln_db_word.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(HumanRevolutionActivity.this, 60)));
                rvHumanDB_Word.setVisibility(View.GONE);
                String message = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                    if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                        getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                    }
            }

            @Override
            public void onReset(ResultLoader loader2) {

            }
        });
    }

    /**
     * Non-paid users never see tag buttons. For paid users the genres are laid out in a two-column
     * grid with 20 dp and 10 dp spacing, and a tap opens the tag result screen after
     * openSearchTagResultList checks the network and the user.
     */
    private void loadTagSearchButton() {
        if(!isPaidUser()){
            ln_tag_search.setVisibility(View.GONE);
            return;
        }

        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_TAG_SEARCH_LOADER_ID, null, new ResultLoaderCallbacks<HumanDbList>() {
            @Override
            public ResultLoader onCreate(int id, Bundle bundle) {
                return new ApiLoader(getApplicationContext(), 7);
            }

            @Override
            public void onComplete(HumanDbList result) {
                if (result != null) {
                    genres = new ArrayList<Genre>();
                    genres = result.getBody().getResponseInfo().getGenreList();
                    if (genres != null) {
                        final Context context = getApplicationContext();
                        tagButtonAdapter = new GenreAdapter(context, genres);
                        rvTagButton.setHasFixedSize(true);
                        rvTagButton.setLayoutManager(new GridLayoutManager(context, 2));
                        rvTagButton.addItemDecoration(new SpacingItemDecoration(convertDpToPixel(20), convertDpToPixel(10)));
                        rvTagButton.setAdapter(tagButtonAdapter);
                        tagButtonAdapter.listener = new GenreClickListener() {
                            @Override
                            public void onClickItem(Genre item, int position) {
                                AnalyticsTracker.trackReproEvent("人間革命検索カテゴリタグ一覧画面_タグジャンルタップ", new HashMap<String, Object>() {{
                                    put("category", item.getGenreName());
                                }});
                                openSearchTagResultList(item);
                            }
                        };
                    }
                }

            }

            @Override
            public void onError(Exception exception) {
                String message = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                if (!getActivityHelper().isAlertDismissed()) {
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                }

            }

            @Override
            public void onReset(ResultLoader loader2) {

            }
        });
    }

    /**
     * bookList is reset to an empty list before the paid check. Non-paid users keep it empty, so
     * the search-settings button returns early for them. On success it refreshes the condition
     * label, builds the book picker list when any books exist, and builds the volume list if it
     * does not exist yet.
     */
    private void loadBookList() {
        bookList = new ArrayList<>();
        if (!isPaidUser()) {
            return;
        }
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_BOOK_LIST_LOADER_ID, null, new ResultLoaderCallbacks<HumanDbList>() {
            @Override
            public ResultLoader onCreate(int id, Bundle bundle) {
                showProgressDialog();
                return new ApiLoader(getApplicationContext(), 1);
            }

            @Override
            public void onComplete(HumanDbList result) {
                // Dismisses the dialog left open by the startup token request or by this loader's
                // own onCreate.
                dismissProgressDialog();
                if (result != null) {
                    bookList = result.getBody().getResponseInfo().getBookList();
                    setValueSearchCondition();
                    if (bookList != null) {
                        if (bookList.size() > 0) {
                            initBookFilterList();
                        }
                        if (volumeFilterList == null) {
                            initVolumeFilterList(null, -1, false);
                        }
                    }

                }
            }

            @Override
            public void onError(Exception exception) {
                dismissProgressDialog();
                if (exception instanceof ApiException) {
                    if (exception != null) {
                        String message = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                        if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                            getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                        }
                    }
                } else {
                    String message = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                    if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                        getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                    }
                }
            }

            @Override
            public void onReset(ResultLoader loader2) {

            }
        });
    }

    /**
     * Shows the login button only to a guest who is not logged in. Anyone else sees the login
     * status panel.
     */
    private void setStatusUserIsLogin() {
         userObject = PrefUtil.getUserObject();
        if (!userObject.getLoginFlg() && userObject.getUserType() == UserObject.Type.GUEST) {
            //show button login
            imb_login.setVisibility(View.VISIBLE);
            ln_login_type.setVisibility(View.GONE);
        } else {
            //hide button login and show the login status
            imb_login.setVisibility(View.GONE);
            ln_login_type.setVisibility(View.VISIBLE);
            setStatusLogin();
        }
    }

    /**
     * Rebuilds the condition label from saved settings. Each saved entry marked checked is matched
     * by id against every chapter of every book. Matching chapters go to updateChecked, which runs
     * on a freshly built bookCheckedList. With saved settings but no books loaded, nothing
     * changes. With no saved settings, the static tree is dropped and the "none" text is shown.
     */
    private void setValueSearchCondition() {
        List<HumanDbBook> savedBooks = PrefUtil.getSearchSettingBooks();
        if (savedBooks != null) {
            ArrayList<Chapter> chapterList = new ArrayList<>();
            if (bookList != null && bookList.size() > 0) {
                addDataBookChecked(bookList);
                for (int i = 0; i < bookList.size(); i++) {
                    List<Volume> volumeList = bookList.get(i).getVolumeList();
                    for (int j = 0; j < volumeList.size(); j++) {
                        List<Chapter> chapters = volumeList.get(j).getChapterList();
                        for (int k = 0; k < chapters.size(); k++) {
                            Chapter chapter = chapters.get(k);
                            for (int savedIndex = 0; savedIndex < savedBooks.size(); savedIndex++) {
                                HumanDbBook dbBook = savedBooks.get(savedIndex);
                                if (dbBook.isChecked()) {
                                    if (dbBook.getId().equals(chapter.getChapterId())) {
                                        chapterList.add(chapter);
                                        savedBooks.remove(dbBook);
                                    }
                                }
                            }
                        }
                    }
                }
                updateChecked(chapterList);
            }
        } else {
            if (bookCheckedList!= null) {
                bookCheckedList = null;
            }
            txtSearchSettingCondition.setText(getResources().getString(R.string.search_condition_none));
        }
    }

    /**
     * Runs one keyword page request. The parameters are built now, so the current pageSearch and
     * token are the ones sent. isAfterGetTokenInfo is true only for the retry that doAutoLogin
     * makes after a fresh login, and then a second session failure logs out instead of logging in
     * again.
     */
    private void loadSearchKeywordData(boolean isAfterGetTokenInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("request_info", makeParamsKeyword());
        mLoaderManager.restartLoader(SEARCH_KEYWORD_LOADER_ID, bundle, new ResultLoaderCallbacks<HumanDbList>() {
            @Override
            public ResultLoader onCreate(int id, Bundle bundle) {
                isLoadingSearch = true;
                ArrayList taskList = (ArrayList) bundle.getSerializable("request_info");
                return new ApiTaskLoader(getApplicationContext(), taskList, 9);
            }

            @Override
            public void onComplete(HumanDbList result) {
                dismissProgressDialog();
                // Remove the loading row added by loadMoreResultSearch
                if (pageSearch > 1) {
                    int index = searchResults.size() - 1;
                    if (index >= 0 && index < searchResults.size()) {
                        searchResults.remove(index);
                        humanDbSearchAdapter.notifyItemRemoved(index);
                    } else {
                        return;
                    }
                }
                if (result != null) {
                    isLoadingSearch = false;
                    HumanDbSearchPageInfo info = result.getBody().getResponseInfo().getPageInfo();
                    if (info != null) {
                        // The server's paging info replaces the local counters. These feed the
                        // scroll listener's check and loadMoreResultSearch's bounds.
                        pageSearch = info.getPage();
                        countSearch = info.getCount();
                        maxCountSearch = info.getMaxCount();
                        maxPageSearch = info.getMaxPage();
                        if (isFirstSearchKeyword) {
                            txtCountSearchResult.setText(maxCountSearch + "件");
                            txtCountSearchResult.setVisibility(View.VISIBLE);
                        }
                    }
                    // The related words are kept for openPageDetail, which forwards them to the
                    // detail screen. Page searches leave them unchanged.
                    relatedWordList = result.getBody().getResponseInfo().getRelatedWordList();
                    searchResults.addAll(result.getBody().getResponseInfo().getBookPageInfoList());
                    List<String> mayBeWords = result.getBody().getResponseInfo().getMaybeWordList();
                    if (searchResults != null) {
                        int size = searchResults.size();
                        if (isFirstSearchKeyword) {
                            isFirstSearchKeyword = false;
                            // Visibility and the suggestion row are decided once per search, on
                            // its first page.
                            rvSearchResult.setVisibility(searchResults.size() > 0 ? View.VISIBLE : View.GONE);
                            if (ln_search_keyword.getVisibility() == View.VISIBLE) {
                                if (mayBeWords != null && mayBeWords.size() > 0) {
                                    ln_maybe_word_list.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    	if(searchResults.size() > 0) {
                        humanDbSearchAdapter.notifyDataSetChanged();
                    }
                    }
                    // Suggestions are rebuilt on every keyword page while the keyword panel is
                    // showing. showMaybeWordList hides the row when the list is empty.
                    if (ln_search_keyword.getVisibility() == View.VISIBLE && mayBeWords != null) {
                        showMaybeWordList(mayBeWords);
                    }

                }
            }

            // Any failure hides the result list and, on the first page, shows zero hits. A session
            // failure means an ApiException with the fixed error code, or no stored session
            // cookie. It clears the host and logs in again, or logs out when this was already the
            // retry. Other failures show an alert.
            @Override
            public void onError(Exception exception) {
                String re = exception.toString();
                rvSearchResult.setVisibility(View.GONE);
                isLoadingSearch = false;
                if (isFirstSearchKeyword) {
                    txtCountSearchResult.setText("0件");
                }
                ActivityHelper activityHelper = getActivityHelper();
                try {
                    if ((exception instanceof ApiException && ((ApiException) exception).errorCode.equals("EARC0005")) || !PrefUtil.getBoolean("session_cookie_exist")) {
                        PrefUtil.putString(AppConfig.host, "");
                        // Session expired: log in again, then retry the search
                        if (!isAfterGetTokenInfo) {
                            // Setting the load flag before doAutoLogin tells its success callback
                            // to retry the search instead of reloading the book list.
                            isLoadingSearch = true;
                            doAutoLogin();
                        } else {
                            dismissProgressDialog();
                            activityHelper.logout(getApplicationContext());
                        }
                    } else {
                        dismissProgressDialog();
                        String message = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                        if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                            activityHelper.showSingleButtonAlert(AlertType.ERROR, message);
                        }
                    }
                } catch (ClassCastException ex) {
                    ex.printStackTrace();
                    dismissProgressDialog();

                }
            }

            @Override
            public void onReset(ResultLoader loader2) {

            }
        });

    }

    /**
     * Runs one page-number request built from makeParamsPageNumber. Unlike the keyword search, it
     * clears isLoadingSearch as soon as any response arrives, before the placeholder check, and it
     * reads no related or suggested words.
     */
    private void loadSearchPageData(boolean isAfterGetTokenInfo) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("request_info", makeParamsPageNumber());
        mLoaderManager.restartLoader(SEARCH_PAGE_LOADER_ID, bundle, new ResultLoaderCallbacks<HumanDbList>() {
            @Override
            public ResultLoader onCreate(int id, Bundle bundle) {
                ArrayList taskList = (ArrayList) bundle.getSerializable("request_info");
                return new ApiTaskLoader(getApplicationContext(), taskList, 9);
            }

            @Override
            public void onComplete(HumanDbList result) {
                dismissProgressDialog();
                isLoadingSearch = false;
                // Remove the loading row added by loadMoreResultSearch
                if (pageSearch > 1) {
                    int index = searchResults.size() - 1;
                    if (index >= 0 && index < searchResults.size()) {
                        searchResults.remove(index);
                        humanDbSearchAdapter.notifyItemRemoved(index);
                    } else {
                        return;
                    }
                }
                if (result != null) {
                    HumanDbSearchPageInfo info = result.getBody().getResponseInfo().getPageInfo();
                    if (info != null) {
                        pageSearch = info.getPage();
                        countSearch = info.getCount();
                        maxCountSearch = info.getMaxCount();
                        maxPageSearch = info.getMaxPage();
                        if (isFirstSearchPage) {
                            txtCountSearchResult.setText(maxCountSearch + "件");
                            txtCountSearchResult.setVisibility(View.VISIBLE);
                        }
                    }
                    searchResults.addAll(result.getBody().getResponseInfo().getBookPageInfoList());
                    if (searchResults != null) {
                        int size = searchResults.size();
                        if (isFirstSearchPage) {
                            isFirstSearchPage = false;
                            rvSearchResult.setVisibility(searchResults.size() > 0 ? View.VISIBLE : View.GONE);
                        }
                        if(searchResults.size() > 0) {
                        humanDbSearchAdapter.notifyDataSetChanged();
                    }
                    }
                }
            }

            // Same session rule as the keyword search: a fixed error code or a missing cookie
            // leads to a fresh login, or a logout when this was already the retry.
            @Override
            public void onError(Exception exception) {
                String message = exception.toString();
                isLoadingSearch = false;
                rvSearchResult.setVisibility(View.GONE);
                if (isFirstSearchPage) {
                    txtCountSearchResult.setText("0件");
                }
                ActivityHelper activityHelper = getActivityHelper();
                try {
                    if ((exception instanceof ApiException && ((ApiException) exception).errorCode.equals("EARC0005")) || !PrefUtil.getBoolean("session_cookie_exist")) {
                        PrefUtil.putString(AppConfig.host, "");
                        // Session expired: log in again, then retry the search
                        if (!isAfterGetTokenInfo) {
                            isLoadingSearch = true;
                            doAutoLogin();
                        } else {
                            dismissProgressDialog();
                            activityHelper.logout(getApplicationContext());
                        }
                    } else {
                        dismissProgressDialog();
                        String messageError = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                        if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                            activityHelper.showSingleButtonAlert(AlertType.ERROR, messageError);
                        }
                    }
                } catch (ClassCastException ex) {
                    ex.printStackTrace();
                    dismissProgressDialog();

                }
            }

            @Override
            public void onReset(ResultLoader loader2) {

            }
        });
    }

    /**
     * Entry point for every search request, both first pages and later pages. Preview users search
     * at once without a token. Others fetch a token and store it under TOKEN_URL, then start the
     * search, so the parameter builder reads the new token. isRecallApiAfterGetToken is passed
     * through so that a retry that fails again logs out.
     */
    private void loadTokenUserInfo(boolean isRecallApiAfterGetToken) {
        userObject = PrefUtil.getUserObject();
        // Preview users search without requesting a token
        if (userObject.getUserType() == UserObject.Type.PREVIEW_PAID) {
            if (isSearchKeywordUI) {
                loadSearchKeywordData(isRecallApiAfterGetToken);
            } else {
                loadSearchPageData(isRecallApiAfterGetToken);
            }
            return;
        }

        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_TOKEN, null, new ResultLoaderCallbacks<Token>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 13);
            }

            @Override
            public void onComplete(Token result) {
                if (result != null) {
                    PrefUtil.putString("TOKEN_URL", result.getBody().getResponseInfo().getToken());
                    if (isSearchKeywordUI) {
                        loadSearchKeywordData(isRecallApiAfterGetToken);
                    } else {
                        loadSearchPageData(isRecallApiAfterGetToken);
                    }
                } else {
                    // A null token response ends the attempt with no search, and only the dialog
                    // is closed.
                    dismissProgressDialog();
                }
            }

            @Override
            public void onError(Exception exception) {
                // An auth error or a missing session cookie leads to a fresh login, or a logout on
                // a retry. Any other failure shows its message.
                if (helper.isAuthError(exception) || !PrefUtil.getBoolean("session_cookie_exist")) {
                    PrefUtil.putString(AppConfig.host, "");
                    // Token request failed: log in again, then retry the search
                    if (!isRecallApiAfterGetToken) {
                        isLoadingSearch = true;
                        doAutoLogin();
                    } else {
                        dismissProgressDialog();
                        helper.logout(getApplicationContext());
                    }
                } else {
                    dismissProgressDialog();
                    String message = exception instanceof LoadError ? ((LoadError) exception).getErrorMessage() : exception.getMessage();
                    if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                        helper.showSingleButtonAlert(AlertType.ERROR, message);
                    }
                }
            }

            @Override
            public void onReset(ResultLoader loader2) {
            }
        });
    }

    /**
     * Adds the placeholder row and blocks row taps. After one second it advances the page and
     * requests it only if that page is within maxPageSearch and fewer than maxCountSearch real
     * rows are loaded. For example, with 100 rows plus the placeholder, maxCountSearch 120 and a
     * new page of 3 against a maximum of 3, the request goes out. The Handler posts to the main
     * thread, where this runs.
     */
    private void loadMoreResultSearch() {
        // A null item shows the loading row at the end of the list
        searchResults.add(null);
        humanDbSearchAdapter.notifyItemInserted(searchResults.size() - 1);
        isOpenSearchDetail = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isOpenSearchDetail = true;
                pageSearch = pageSearch + 1;
                if (pageSearch <= maxPageSearch && searchResults.size() - 1 < maxCountSearch) {
                    loadTokenUserInfo(false);
                }
            }
        }, 1000);

    }

    /**
     * From keyword input: whenever data is returned, the text is copied, and a search runs only
     * when the result code is 1. From settings: the condition label is refreshed whatever the
     * result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_INPUT_KEYWORD && data != null) {
            edtInputKeyword.setText(data.getStringExtra("KEYWORD"));
            if (resultCode == 1) {
                if (imvHumanSearch.getVisibility() == View.VISIBLE) {
                    imvHumanSearch.setVisibility(View.GONE);
                }
                initSearchKeywordListResult();
                searchWithKeyword();
            }
        }
        if (requestCode == REQUEST_CODE_SEARCH_SETTINGS) {
            setValueSearchCondition();
        }

    }

    private void openInputKeyword() {
        Intent intent = new Intent(getApplicationContext(), HumanDBInputKeywordActivity.class);
        intent.putExtra("INTENT_KEY", "KEYWORD");
        intent.putExtra("KEYWORD", edtInputKeyword.getText().toString());
        startActivityForResult(intent, REQUEST_CODE_INPUT_KEYWORD);
    }

    /**
     * A positive answer on the alert type whose ordinal is 10 wipes the preferences, turns off
     * auto-login for the next start and opens login in a new task that clears this one.
     */
    @Override
    public void onButtonClick(AlertType alertType, boolean isPositive) {
        if (isPositive && alertType.ordinal() == 10) {
            PrefUtil.clear();
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
    
    /**
     * An open drawer is closed first. Otherwise the back action follows the same rules as the
     * header back arrow.
     */
    @Override
    public void onBackPressed() {
        if (isShowMenu(R.id.dl_top)) {
            closeMenu(R.id.dl_top);
        } else {
            back_To_HumanDB_TOP_Screen();
        }

    }

    /**
     * Refreshes the condition label when the screen comes back from being stopped, so changes to
     * the saved search settings made meanwhile show up.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        setValueSearchCondition();
    }

    /**
     * Layout manager for the search results that swallows IndexOutOfBoundsException during layout,
     * so a layout pass that hits an index mismatch is skipped instead of crashing the screen.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Ignore index errors raised while laying out children
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Resets for a new keyword search. It hides the count and suggestions, reuses the cleared
     * shared list and builds a new adapter in keyword mode. onCreateProcess calls it before
     * setListener, so the scroll listener always finds an adapter.
     */
    private void initSearchKeywordListResult() {
        txtCountSearchResult.setVisibility(View.INVISIBLE);
        ln_maybe_word_list.setVisibility(View.GONE);
        isFirstSearchKeyword = true;
        if (searchResults == null) {
            searchResults = new ArrayList<>();
        } else {
            searchResults.clear();
        }
        humanDbSearchAdapter = new PageSearchAdapter(getApplicationContext(), searchResults, true);
        rvSearchResult.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        rvSearchResult.setAdapter(humanDbSearchAdapter);
        humanDbSearchAdapter.itemClickListener = new OnBookPageClickListener() {
            @Override
            public void onClickItem(BookPageInfo info, int pos) {
                // Row taps are ignored during loadMoreResultSearch's delay.
                if (isOpenSearchDetail) {
                    isFromRecommendList = false;
                    openPageDetail(info, pos);
                }
            }
        };
    }

    /**
     * Same reset for a page-number search, with the adapter in non-keyword mode. The suggestion
     * row is left alone here because switching to page mode already hides it.
     */
    private void initSearchPageListResult() {
        txtCountSearchResult.setVisibility(View.INVISIBLE);
        isFirstSearchPage = true;
        if (searchResults == null) {
            searchResults = new ArrayList<>();
        } else {
            searchResults.clear();
        }
        humanDbSearchAdapter = new PageSearchAdapter(getApplicationContext(), searchResults, false);
        rvSearchResult.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        rvSearchResult.setAdapter(humanDbSearchAdapter);
        humanDbSearchAdapter.itemClickListener = new OnBookPageClickListener() {
            @Override
            public void onClickItem(BookPageInfo info, int pos) {
                if (isOpenSearchDetail) {
                    isFromRecommendList = false;
                    openPageDetail(info, pos);
                }
            }
        };
    }

    /**
     * Hands the loaded book list to the bookmark screen and finishes this one.
     */
    private void openBookmarkList() {
        Intent intent = new Intent(this,HumanDbBookmarkActivity.class);
        intent.putExtra("BOOK_SETTING",bookList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        helper.startActivityAndFinish(intent, false);
        overridePendingTransition(0, 0);
    }

    private void openMypageViewHistoryList() {
        Intent intent = new Intent(this,HumanDbMypageViewHistoryActivity.class);
        intent.putExtra("MYPAGEVIEW_HISTORY",mypageViewHistoryList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        helper.startActivityAndFinish(intent, false);
        overridePendingTransition(0, 0);
    }

    /**
     * Starts a new page-number search. It cancels the previous page loader and disables the button
     * for two seconds against repeated taps. When online, it resets to page 1, switches to the
     * page search view, clears the results and sends the request through loadTokenUserInfo. The
     * load flag is set after the call, because the loader reports back asynchronously.
     */
    private void searchFilterPage() {
        if (mLoaderManager.getLoader(SEARCH_PAGE_LOADER_ID) != null) {
            mLoaderManager.getLoader(SEARCH_PAGE_LOADER_ID).stopLoading();
            mLoaderManager.getLoader(SEARCH_PAGE_LOADER_ID).cancelLoad();
            isLoadingSearch = false;
        }


        // Disable the button for 2 seconds to prevent repeated clicks

        btnSearchPage.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnSearchPage.setEnabled(true);
            }
        }, 2000);

        if (AppConfig.isOnline()) {
            pageSearch = 1;
            showProgressDialog();
            AnalyticsTracker.trackReproEvent("人間革命検索検索結果画面",null);
            isTopUI = false;
            isSearchKeywordUI = false;
            isSearchPageUI = true;
            imbMenu.setVisibility(View.GONE);
            ln_header_back.setVisibility(View.VISIBLE);
            ln_tag_search.setVisibility(View.GONE);
            ln_search_result.setVisibility(View.VISIBLE);

            globalFooter.setVisibility(View.GONE);
            ln_recommend.setVisibility(View.GONE);
            ln_search_word.setVisibility(View.GONE);
            ln_page_view.setVisibility(View.GONE);
            if (searchResults != null) {
                searchResults.clear();
            }
            loadTokenUserInfo(false);
            isLoadingSearch = true;
        } else {
            getActivityHelper().showMessage(getString(2131886466));
        }

    }

    /**
     * Always starts with an "all" entry whose id is "-1" and selects it. A chosen book at a
     * position above 0 lists only its own volumes. Position 0, the "all books" entry, or a call
     * not made from a book pick lists every book's volumes in volumeFilterList and shows only the
     * volumes of the book with the most. With books of 3, 5 and 5 volumes, the second book's 5 are
     * shown because the comparison is strict.
     */
    private void initVolumeFilterList(Book book, int pos, boolean bookChecked) {
        txtVolumeFilter.setText(getResources().getString(R.string.volume_all));
        volumeDisplayList = new ArrayList<>();
        volumeFilterList = new ArrayList<>();
        Volume volumAll = new Volume();
        volumAll.setVolumeId("-1");
        volumAll.setVolumeName(getResources().getString(R.string.volume_all));
        volumeSelected = volumAll;
        volumeDisplayList.add(volumAll);
        volumeFilterList.add(volumAll);
        if (bookChecked) {
            if (pos > 0) {
                ArrayList<Volume> volumeList = book.getVolumeList();
                if (volumeList != null) {
                    volumeDisplayList.addAll(volumeList);
                    volumeFilterList.addAll(volumeList);
                }
            } else {
                if (pos == 0) {
                    if (bookList != null) {
                        int max = 0;
                        Book bookMax = new Book();
                        for (int i = 0; i < bookList.size(); i++) {
                            Book bookVolume = bookList.get(i);
                            volumeFilterList.addAll(bookVolume.getVolumeList());
                            int size = bookVolume.getVolumeList().size();
                            if (size > max) {
                                bookMax = bookVolume;
                                max = size;
                            }

                        }
                        volumeDisplayList.addAll(bookMax.getVolumeList());
                    }
                }
            }
        } else {
            if (bookList != null) {
                int max = 0;
                Book bookMax = new Book();
                for (int i = 0; i < bookList.size(); i++) {
                    Book bookVolume = bookList.get(i);
                    volumeFilterList.addAll(bookVolume.getVolumeList());
                    int size = bookVolume.getVolumeList().size();
                    if (size > max) {
                        bookMax = bookVolume;
                        max = size;
                    }

                }
                volumeDisplayList.addAll(bookMax.getVolumeList());
            }
        }
    }

    /**
     * Position 0 is an "all books" entry with id "-1", followed by the loaded books, so picker
     * positions match initVolumeFilterList's pos rule and makeParamsPageNumber's "-1" checks.
     */
    private void initBookFilterList() {
        bookFilterList = new ArrayList<>();
        Book bookAll = new Book();
        bookAll.setBookId("-1");
        bookAll.setBookName(getResources().getString(R.string.book_all));
        bookFilterList.add(bookAll);
        bookFilterList.addAll(bookList);
    }

    /**
     * Starts a new keyword search. It cancels the previous keyword loader and blocks the button
     * for two seconds. When online, it resets to page 1, switches to the keyword result view, logs
     * the keyword and requests through loadTokenUserInfo. Offline, it shows a message and leaves
     * the view unchanged.
     */
    private void searchWithKeyword() {
        if (mLoaderManager.getLoader(SEARCH_KEYWORD_LOADER_ID) != null) {
            mLoaderManager.getLoader(SEARCH_KEYWORD_LOADER_ID).stopLoading();
            mLoaderManager.getLoader(SEARCH_KEYWORD_LOADER_ID).cancelLoad();
            isLoadingSearch = false;
        }


        // Disable the button for 2 seconds to prevent repeated clicks

        btnSearchKeyword.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnSearchKeyword.setEnabled(true);
            }
        }, 2000);
        if (AppConfig.isOnline()) {
            pageSearch = 1;
            showProgressDialog();
            AnalyticsTracker.trackFirebaseEvent(this,"検索結果画面",null,null,null,null,edtInputKeyword.getText().toString(),null,null,null);
            AnalyticsTracker.trackReproEvent("人間革命検索検索結果画面",null);
            isTopUI = false;
            isSearchKeywordUI = true;
            isSearchPageUI = false;
            imbMenu.setVisibility(View.GONE);
            ln_header_back.setVisibility(View.VISIBLE);
            imbDeleteSearchCondition.setVisibility(View.VISIBLE);
            ln_tag_search.setVisibility(View.GONE);
            ln_search_result.setVisibility(View.VISIBLE);

            globalFooter.setVisibility(View.GONE);
            txtCountSearchResult.setVisibility(View.INVISIBLE);
            ln_recommend.setVisibility(View.GONE);
            ln_search_word.setVisibility(View.GONE);
            ln_page_view.setVisibility(View.GONE);
            if (searchResults != null) {
                searchResults.clear();
            }
            loadTokenUserInfo(false);
            isLoadingSearch = true;
        } else {
            getActivityHelper().showMessage(getString(2131886466));
        }
    }

    /**
     * Sets the initial top view: the keyword panel is shown, the page panel, search results and
     * suggestions are hidden, and the tag, recommend, word ranking and page ranking sections are
     * shown.
     */
    private void setupStartUI() {
        isTopUI = true;
        isSearchKeywordUI = false;
        isSearchPageUI = false;
        imbMenu.setVisibility(View.VISIBLE);
        ln_header_back.setVisibility(View.GONE);
        ln_search_keyword.setVisibility(View.VISIBLE);
        imbDeleteSearchCondition.setVisibility(View.VISIBLE);
        ln_search_page.setVisibility(View.GONE);
        ln_tag_search.setVisibility(View.VISIBLE);
        ln_search_result.setVisibility(View.GONE);
        ln_maybe_word_list.setVisibility(View.GONE);
        ln_recommend.setVisibility(View.VISIBLE);
        ln_search_word.setVisibility(View.VISIBLE);
        ln_page_view.setVisibility(View.VISIBLE);
    }

    /**
     * Waits for the next layout pass, because the sections were just made visible, then removes
     * the listener so it runs once. It scrolls to the section's screen y minus 300 dp. For
     * example, y of 2000 px at a density of 3 gives 2000 - 900 = 1100.
     */
    private void scrollToWordRanking() {

        ln_search_word.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ln_search_word.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                //Get layout position
                int[] location = new int[2];
                ln_search_word.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                int heightParrent = y - ViewUtil.dpToPx(HumanRevolutionActivity.this, 300);
                nestedScrollView.scrollTo(x, heightParrent);
            }
        });
    }

    /**
     * A new adapter is made on each opening. Picking a book shows its name, closes the overlay and
     * rebuilds the volume list for that position, which resets the chosen volume to "all". Tapping
     * the overlay closes it without a choice.
     */
    private void showBookFilter() {
        SelectionListAdapter selectionListAdapter = new SelectionListAdapter(this, bookFilterList, 1);
        rvBookFilter.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        rvBookFilter.setAdapter(selectionListAdapter);
        rl_list_book_filter.setVisibility(View.VISIBLE);
        selectionListAdapter.listener = new BookClickListener() {
            @Override
            public void onClickItem(Book item, int pos) {
                bookSelected = item;
                txtBookFilter.setText(item.getBookName());
                rl_list_book_filter.setVisibility(View.GONE);
                initVolumeFilterList(item, pos, true);
            }
        };
        rl_list_book_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_list_book_filter.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows volumeDisplayList. A pick stores the volume and shows its name, and tapping the
     * overlay closes it.
     */
    private void showVolumeFilter() {
        SelectionListAdapter selectionListAdapter = new SelectionListAdapter(this, volumeDisplayList, 2);
        rvVolumeFilter.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        rvVolumeFilter.setAdapter(selectionListAdapter);
        rl_list_volume_filter.setVisibility(View.VISIBLE);
        selectionListAdapter.listener = new VolumeClickListener() {
            @Override
            public void onClickItem(Volume item, int pos) {
                volumeSelected = item;
                txtVolumeFilter.setText(item.getVolumeName());
                rl_list_volume_filter.setVisibility(View.GONE);
            }
        };
        rl_list_volume_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_list_volume_filter.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the suggestion row with one tappable word per entry. Tapping a word puts it in the
     * keyword field and runs a new keyword search.
     */
    private void showMaybeWordList(List<String> mayBeWords) {
        ln_maybe_word_list.setVisibility(mayBeWords.size() > 0 ? View.VISIBLE : View.GONE);
        ln_maybe_word.removeAllViews();
        for (String word : mayBeWords) {
            TextView textView = new TextView(this);
            textView.setText(word);
            textView.setTextColor(getResources().getColor(R.color.suggest_word_text));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(convertDpToPixel(10), 0, 0, 0);
            textView.setLayoutParams(params);
            ln_maybe_word.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),"人間革命検索_検索結果_もしかしてタップ",null,null,null,null,null,null,null,null);
                    edtInputKeyword.setText(word);
                    initSearchKeywordListResult();
                    searchWithKeyword();
                }
            });
        }

    }

    /**
     * Rereads the stored user each time, so the check follows any login change. PAID and
     * PREVIEW_PAID both pass, and a null user fails.
     */
    private boolean isPaidUser() {
        UserObject userObject = PrefUtil.getUserObject();
        if (userObject == null) {
            return false;
        }
        return userObject.getUserType() == UserObject.Type.PAID
                || userObject.getUserType() == UserObject.Type.PREVIEW_PAID;
    }

    private void setStatusEditTextInputPage() {
        edtSearchPage.setFocusable(isPaidUser());
    }

    /**
     * The detail screen reads its list and position from PlaybackState. On the top view the list
     * is the page ranking or the recommended list, depending on isPageRanking, and on a search
     * view it is searchResults, which may end in the null placeholder. pos indexes into whichever
     * list is set.
     */
    private void openPageDetail(BookPageInfo bookPageInfo, int pos) {
        if (isFromRecommendList) {
         	AnalyticsTracker.trackFirebaseEvent(this,"人間革命検索_TOP画面_おすすめページタップ",bookPageInfo.getBookName(),null,bookPageInfo.getPageNumber()+"",bookPageInfo.getBookName()+bookPageInfo.getVolumeName()+bookPageInfo.getChapterName()+bookPageInfo.getPageNumber(),null,bookPageInfo.getVolumeName(),bookPageInfo.getChapterName(),null);
            AnalyticsTracker.trackReproEvent("人間革命検索TOP画面_おすすめページタップ", new HashMap<String, Object>() {{
                put("book", bookPageInfo.getBookName());
                put("volume", bookPageInfo.getVolumeName());
                put("chapter", bookPageInfo.getChapterName());
                put("page", bookPageInfo.getPageNumber());
            }});
        }
        Intent intent = new Intent(getApplicationContext(), HumanDbPageDetailActivity.class);
        // The detail screen reads the list and position from PlaybackState
        if (isTopUI) {
            if (isPageRanking) {
                PlaybackState.sortedList = humanDbPageViewList;
            } else {
                PlaybackState.sortedList = humanDbRecommendList;
            }
        } else {
            PlaybackState.sortedList = searchResults;
        }
        PlaybackState.selectedPosition = pos;
        intent.putExtra("IS_FROM_SEARCH_LIST_RESULT", isSearchKeywordUI || isSearchPageUI);
        intent.putExtra("IS_FROM_BOOKMARK_LIST", false);
        intent.putExtra("IS_FROM_RECOMMEND_LIST", isFromRecommendList);
        intent.putExtra("RELATED_WORD", relatedWordList);
        intent.putExtra("PAGE_ID", bookPageInfo.getPageId());
        startActivity(intent);
    }

    /**
     * The settings screen gets the current book list. Its result makes onActivityResult refresh
     * the condition label.
     */
    private void openSearchConditionSetting() {
        if (isTopUI){
         	AnalyticsTracker.trackFirebaseEvent(this,"人間革命検索_TOP画面_絞り込みボタンタップ",null,null,null,null,null,null,null,null);
        } else {
        	AnalyticsTracker.trackFirebaseEvent(this,"人間革命検索_検索結果_絞り込みボタンタップ",null,null,null,null,null,null,null,null);
        }
        Intent intent = new Intent(getApplicationContext(), HumanDbSearchSettingActivity.class);
        intent.putExtra("BOOK_SETTING", bookList);
        intent.putExtra("MOVE_FROM_HUMAN_DB_TOP", true);
        startActivityForResult(intent, REQUEST_CODE_SEARCH_SETTINGS);
        overridePendingTransition(0, 0);
    }

    /**
     * Online paid or preview users open the tag result screen for the genre. Others get the
     * no-permission message, with a separate PAID check when selection mode is on.
     */
    private void openSearchTagResultList(Genre genre) {
        if (AppConfig.isOnline()) {
            if (isPaidUser()) {
                Intent intent = new Intent(getApplicationContext(), HumanDbTagListActivity.class);
                intent.putExtra("TAG_LIST", genre);
                startActivity(intent);
            } else {
                if (PlaybackState.isSelectionMode){
                    UserObject userObject = PrefUtil.getUserObject();
                    if (userObject != null) {
                        switch (userObject.getUserType()) {
                            case PAID: {
                                Intent intent = new Intent(getApplicationContext(), HumanDbTagListActivity.class);
                                intent.putExtra("TAG_LIST", genre);
                                startActivity(intent);
                                return;
                            }
                            default:
                                break;
                        }
                    }
                    helper.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                } else {
                    helper.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ",null);
                }
            }
        } else {
            getActivityHelper().showMessage(getString(2131886466));
        }

    }

    /**
     * Replaces the static tree with a copy of the book, volume and chapter hierarchy, keeping ids
     * and names, so updateChecked can mark it.
     */
    private void addDataBookChecked(ArrayList<Book> bookList) {
        bookCheckedList = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i++) {
            Book book = bookList.get(i);
            BookChecked bookChecked = new BookChecked(book.getBookId(), book.getBookName());
            ArrayList<Volume> volumeList = book.getVolumeList();
            ArrayList<VolumeChecked> volumeCheckedList = new ArrayList<>();
            for (int j = 0; j < volumeList.size(); j++) {
                Volume volume = volumeList.get(j);
                ArrayList<Chapter> chapterList = volume.getChapterList();
                ArrayList<ChapterChecked> chapterCheckedList = new ArrayList<>();
                for (int k = 0; k < chapterList.size(); k++) {
                    Chapter chapter = chapterList.get(k);
                    ChapterChecked chapterChecked = new ChapterChecked(chapter.getChapterId(), chapter.getChapterName());
                    chapterCheckedList.add(chapterChecked);
                }
                VolumeChecked volumeChecked = new VolumeChecked(volume.getVolumeId(), volume.getVolumeName(), chapterCheckedList);
                volumeCheckedList.add(volumeChecked);
            }
            bookChecked.setVolumeList(volumeCheckedList);
            bookCheckedList.add(bookChecked);
        }

    }

    /**
     * Marks the tree from the matched chapters. A volume is checked when any of its chapters
     * match, and also selected when all of them match. A book is checked when any volume is
     * checked, and selected only when every volume is fully selected. For example, 2 of 4 chapters
     * matching give a volume that is checked but not selected.
     */
    private void updateChecked(List<Chapter> chapterList) {
        int count = 0;
        int count1 = 0;
        if (bookCheckedList.size() == 0) {
            return;
        }
        for (int i = 0; i < bookCheckedList.size(); i++) {
            BookChecked bookChecked = bookCheckedList.get(i);
            List<VolumeChecked> volumeCheckedList = bookChecked.getVolumeList();
            count = 0;
            count1 = 0;
            for (int j = 0; j < volumeCheckedList.size(); j++) {
                VolumeChecked volumeChecked = volumeCheckedList.get(j);
                List<ChapterChecked> chapterCheckedList = volumeChecked.getChapterList();
                int coutChapterChecked = 0;
                for (int k = 0; k < chapterCheckedList.size(); k++) {
                    ChapterChecked chapterChecked = chapterCheckedList.get(k);
                    for (Chapter chapter : chapterList
                    ) {
                        if (chapter.getChapterId().equals(chapterChecked.getId())) {
                            chapterChecked.setChecked(true);
                            coutChapterChecked = coutChapterChecked + 1;
                        }
                    }
                }
                if (coutChapterChecked > 0) {
                    if (coutChapterChecked == chapterCheckedList.size()) {
                        volumeChecked.setChecked(true);
                        volumeChecked.setSelected(true);
                        count1 = count1 + 1;
                    } else {
                        volumeChecked.setChecked(true);
                        volumeChecked.setSelected(false);
                    }
                    count = count + 1;
                } else {
                    volumeChecked.setChecked(false);
                    volumeChecked.setSelected(false);
                }
            }
            if (count > 0) {
                if (count == volumeCheckedList.size() && count1 == volumeCheckedList.size()) {
                    bookChecked.setChecked(true);
                    bookChecked.setSelected(true);
                } else {
                    bookChecked.setChecked(true);
                    bookChecked.setSelected(false);
                }
            } else {
                bookChecked.setChecked(false);
                bookChecked.setSelected(false);
            }
        }
        // Builds text such as "Book Vol c1, c2, " from the checked nodes and drops the last two
        // characters, giving "Book Vol c1, c2". An empty result shows the "none" text.
        StringBuilder stringBuilder = new StringBuilder();
        for (BookChecked bookChecked : bookCheckedList) {
            if (bookChecked.isChecked()) {
                stringBuilder.append(bookChecked.getName() + " ");
                for (VolumeChecked volumeChecked :bookChecked.getVolumeList()){
                    if (volumeChecked.isChecked()){
                        stringBuilder.append(volumeChecked.getName()+ " ");
                        for (ChapterChecked chapterChecked :volumeChecked.getChapterList()){
                            if (chapterChecked.isChecked()){
                                stringBuilder.append(chapterChecked.getName()+ ", ");
                            }
                        }
                    }
                }
            }

        }

        String value;
        if (stringBuilder.toString().length() > 2) {
            value = stringBuilder.substring(0, stringBuilder.toString().length() - 2);
        } else {
            value = stringBuilder.toString();
        }
        if (value.isEmpty()){
            value = getResources().getString(R.string.search_condition_none);
        }
        txtSearchSettingCondition.setText(value);
    }

    /**
     * The first map holds the token (not for preview users, and only when non-empty), devicetype,
     * page, count and the trimmed keyword if any. Each checked book then adds a book_id map when
     * isCheckdAllVolume is true. Otherwise each checked volume adds a volume_id map when all its
     * chapters are checked, or one chapter_id map per checked chapter. With no tree, no filter
     * maps are added.
     */
    private ArrayList<HashMap<String, String>> makeParamsKeyword() {
        ArrayList<HashMap<String, String>> mParams = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        String token = PrefUtil.getString("TOKEN_URL", "");
        userObject = PrefUtil.getUserObject();
        if (userObject.getUserType() != UserObject.Type.PREVIEW_PAID) {
            if (!token.isEmpty()) {
                map.put("token", token);
            }
        }
        //Add devicetype for human search
        map.put("devicetype", "a");
        map.put("page", String.valueOf(pageSearch));
        map.put("count", String.valueOf(countSearch));
        String keyword = edtInputKeyword.getText().toString().trim();
        if (!keyword.isEmpty()) {
            map.put("keyword", keyword);
        }

        mParams.add(map);

        if (bookCheckedList != null) {
            for (BookChecked bookChecked :  bookCheckedList) {
                if (bookChecked.isChecked()) {
                    if (bookChecked.isCheckdAllVolume()) {
                        HashMap<String, String> bookMap = new HashMap<>();
                        bookMap.put("book_id", bookChecked.getId());
                        mParams.add(bookMap);
                    } else {
                        List<VolumeChecked> volumeList = bookChecked.getVolumeList();
                        for (VolumeChecked volumeChecked : volumeList) {
                            if (volumeChecked.isChecked()) {
                                if (volumeChecked.isCheckdAllChapter()) {
                                    HashMap<String,String> volumeMap = new HashMap<>();
                                    volumeMap.put("volume_id",volumeChecked.getId());
                                    mParams.add(volumeMap);
                                } else {
                                    List<ChapterChecked> chapterList = volumeChecked.getChapterList();
                                    for (ChapterChecked chapterChecked : chapterList) {
                                        if (chapterChecked.isChecked()) {
                                            HashMap<String,String>  chapterMap = new HashMap<>();
                                            chapterMap.put("chapter_id",chapterChecked.getId());
                                            mParams.add(chapterMap);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }


        return mParams;
    }

    /**
     * The first map is built as for a keyword search, but with the trimmed page number under
     * bookpage. Filters match by name in bookFilterList. A chosen book with a chosen volume adds
     * that book's volume ids with the same name. A chosen book alone adds its book_id. "All books"
     * with a chosen volume adds every same-named volume across books, so volume "V1" in two books
     * adds two volume_id maps.
     */
    private ArrayList<HashMap<String, String>> makeParamsPageNumber() {
        ArrayList<HashMap<String, String>> mParams = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        String token = PrefUtil.getString("TOKEN_URL", "");
        userObject = PrefUtil.getUserObject();
        if (userObject.getUserType() != UserObject.Type.PREVIEW_PAID) {
            if (!token.isEmpty()) {
                map.put("token", token);
            }
        }
        //Add devicetype for human search
        map.put("devicetype", "a");
        map.put("page", String.valueOf(pageSearch));
        map.put("count", String.valueOf(countSearch));
        map.put("bookpage", edtSearchPage.getText().toString().trim());
        mParams.add(map);
        if (bookSelected != null && !bookSelected.getBookId().equals("-1")) {
            if (volumeSelected != null && !volumeSelected.getVolumeId().equals("-1")) {
                for (Book book : bookFilterList) {
                    if (book.getBookName().equals(bookSelected.getBookName())) {
                        List<Volume> volumeList = book.getVolumeList();
                        for (Volume volume : volumeList) {
                            if (volume.getVolumeName().equals(volumeSelected.getVolumeName())) {
                                HashMap<String, String> bookMap = new HashMap<>();
                                bookMap.put("volume_id", volume.getVolumeId());
                                mParams.add(bookMap);
                            }
                        }
                    }
                }
            } else {
                for (Book book : bookFilterList) {
                    if (book.getBookName().equals(bookSelected.getBookName())) {
                        HashMap<String, String> bookMap = new HashMap<>();
                        bookMap.put("book_id", book.getBookId());
                        mParams.add(bookMap);
                    }
                }
            }
        } else {
            if (volumeSelected != null && !volumeSelected.getVolumeId().equals("-1")) {
                for (Book book : bookFilterList) {
                    if (!book.getBookId().equals("-1")) {
                        List<Volume> volumeList = book.getVolumeList();
                        for (Volume volume : volumeList) {
                            if (volume.getVolumeName().equals(volumeSelected.getVolumeName())) {
                                HashMap<String, String> bookMap = new HashMap<>();
                                bookMap.put("volume_id", volume.getVolumeId());
                                mParams.add(bookMap);
                            }
                        }
                    }
                }
            }
        }
        return mParams;
    }

    /**
     * At most one dialog exists at a time, and repeated calls do nothing while one is shown. The
     * dialog cannot be cancelled by the user, so it stays until dismissProgressDialog runs.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * The field is reset to null so that the next showProgressDialog call creates and shows a new
     * dialog.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * A touch that starts outside the focused EditText clears its focus and hides the soft
     * keyboard. The event is still dispatched as normal afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}

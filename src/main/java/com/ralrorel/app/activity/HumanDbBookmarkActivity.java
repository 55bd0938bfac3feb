/*
 * Shows the user's bookmarks for two fixed books as tabs of a ViewPager, one
 * HumanDbBookmarkFragment per book id, and lets the user search by keyword, filter by volume, show
 * only starred entries and delete checked entries. onCreate builds the views and tabs, then
 * loadBookmarkList fetches the whole list through a loader into mBookPageInfoList, copies each
 * entry's marker data into the local database and refreshes the visible fragment. Deletion runs
 * from prepareCallBookmarkDelete to a token request on TaskQueue, then a loader call, then local
 * removal in doDeleteBookmark. When the session cookie is missing or a session error comes back,
 * the code mostly retries once through doAutoLogin, and the isAfterAutoLogin flags make a second
 * failure log out instead. Filter, sort and tab position are shared through static PlaybackState
 * fields, which onDestroy partly resets.
 */
package com.ralrorel.app.activity;

import app.download.LoginRequest;

import token.TokenResponse;

import app.ui.list.DateSpinnerAdapter;
import app.ui.list.FragmentTabAdapter;

import com.ralrorel.app.dialog.AlertType;

import app.dialog.ButtonClickListener;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.HumanMarkerDbHelper;
import app.db.LoginAutoListener;

import app.loader.ApiLoader;
import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.BundlingOptionLoader;
import app.loader.ResultLoaderCallbacks;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.MakerObject;
import com.ralrorel.app.data.MarkerModel;
import com.ralrorel.app.data.caches.MyClipCache;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.Book;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.HumanDBBookmarkAddRemove;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.data.pojo.Token;
import com.ralrorel.app.data.pojo.Volume;
import com.ralrorel.app.fragment.CheckNotifyDialogFragment;
import com.ralrorel.app.fragment.HumanDbBookmarkFragment;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.util.JsonSerializer;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;

import com.ralrorel.app.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.ui.DownloadListener;
import app.ui.TaskQueue;

import app.model.ApiResponse;
import app.model.DialogUtil;

import api.LoadError;

import app.json.JsonParseException;

/**
 * 人間革命ブックマーク一覧
 */
public class HumanDbBookmarkActivity extends BaseActivity implements ButtonClickListener,
        CheckNotifyDialogFragment.OnCheckNotifyDialogClickListener, TabLayout.OnTabSelectedListener {

    /**
     * Loader ids. Each distinct id keeps its own loader, so a list load and a delete call do not
     * restart each other; loadTokenUserInfo also uses id 11.
     */
    private static final int LOADER_ID_BOOKMARK = 3; /*ブック人間革命ブックマーク一覧*/
    private static final int LOADER_ID_BOOKMARK_ADD_REMOVE = 2; /*ブック人間革命ブックマーク削除*/
    private static final int LOADER_ID_BOOKMARK_UPDATE_STAR = 4; /*ブック人間革命ブックマーク更新（スター）*/


    /**
     * Intent extra key read in onCreate into nextview; the two value constants below are the
     * strings a caller may pass under it.
     */
    public static final String PARAM_NEXTVIEW = "NEXTVIEW";
    public static final String PARAM_NEXTVIEW_VALUE_MEMO = "memo";
    public static final String PARAM_NEXTVIEW_VALUE_MARKER = "marker";

    /**
     * Kept in a field so the OK button's listener in doCallApiBookmarkDelete can dismiss the
     * dialog it belongs to; each delete response that carries a message replaces it.
     */
    private AlertDialog alertDialog;
    /**
     * Sort values equal the row index in arrSortOptions: 0 shows all entries, 1 only starred ones.
     * The chosen row index is stored directly as sortType.
     */
    private static final int SORT_TYPE_ALL = 0;
    private static final int SORT_TYPE_ONLY_STAR = 1;

    private LinearLayout ln_header_search, ln_header_delete, ln_header_back, ln_checked_all, ln_un_checked_all;
    private LinearLayout ln_delete_bookmark;
    private TabLayout tabBookmark;
    private ViewPager vpBookmark;
    private List<BookPageInfo> mBookPageInfoList;
    private RelativeLayout ln_search;
    private TextView tvKeyword;
    private LinearLayout footer_bookmark_delete;
    private ImageView imgSearchDelete;
    private boolean isTitleBtnDisable;
    private LoginRequest requestTokenXmlRequest = null;
    /**
     * Carries the isAfterAutoLogin argument of prepareCallBookmarkDelete across the asynchronous
     * token request, so RequestTokenListener can tell whether a session error should log out or
     * try auto-login.
     */
    public boolean isAfterAutoLoginPulic = false; /*ログイン後のページ処理*/
    /**
     * mToken is set by loadTokenUserInfo and written back to the TOKEN_URL preference after a
     * successful delete; nextview holds the PARAM_NEXTVIEW extra.
     */
    private String mToken, nextview = "";
    /**
     * isTopUI is true while the header shows search and delete. It is false in delete mode, so the
     * back press leaves delete mode instead of finishing.
     */
    private boolean isTopUI, isSearched = false;
    private int currentTab = 0;
    /**
     * Null until a search is made, and the empty string after the clear icon is tapped. It is only
     * sent to the server when loadBookmarkList runs with isKeyword true and the value is
     * non-empty.
     */
    private String mSearchKeywords = null;
    private HumanMarkerDbHelper dbMarkerHumanDBProvider;
    ActivityHelper mHelper;
    private LoaderManager mLoaderManager;
    /**
     * mAdapter is the adapter set on vpBookmark in initFirstView, so vpBookmark.getAdapter()
     * elsewhere returns this same instance.
     */
    private FragmentTabAdapter mAdapter, humanDbBookmarkTabAdapter;

    private LinearLayout rlFilter, rlSort;
    private View viewFilter, viewSortStar;
    private TextView tvFilterType;
    private ImageView imgStar;
    private ListView lvFilterOptions, lvSortOptions;
    /**
     * Together these pick the list type. getListType returns 2 while deleting, else 1 while
     * searching, else 0, and the same numbers are passed to setTypeView.
     */
    private boolean isShowDeleting = false;
    private boolean isShowSearching = false;

    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    private ArrayList<Book> bookList;
    // filter options
    private int filterType = 0, sortType = 0, sortPos, filterPos;
    /**
     * Parallel lists rebuilt by getFilterOptionsData. Index 0 is the All entry, so a filter row
     * index maps to the volume id at the same index. filterType and sortType above hold the
     * applied choice; filterPos and sortPos hold the chosen row, which can wait for onOKClicked.
     */
    private ArrayList<String> arrFilterOptionsID = new ArrayList<>(), arrFilterOptionsName = new ArrayList<>(), arrSortOptions;
    /**
     * Fixed tab list: index 0 is B01 and index 1 is B02. The tab index stored in
     * PlaybackState.shuffleModeEnabled indexes this list in getFilterOptionsData.
     */
    private List<Book> mBook;

    /**
     * Fills the sort labels and the two books here so they exist before initFirstView builds the
     * tabs from mBook.
     */
    public HumanDbBookmarkActivity() {
        arrSortOptions = new ArrayList<>(Arrays.asList("すべて", "スター付き"));
        mBook = new ArrayList<>(Arrays.asList(new Book("B01", "人間革命", null), new Book("B02", "新・人間革命", null)));
    }

    /**
     * Looks up the header, tab, pager, footer and search views. It must run after setContentView
     * and before assignView, which attaches listeners to these fields. The screen starts in the
     * top state with the delete footer hidden.
     */
    private void initView() {
        ln_header_search = findViewById(R.id.ln_header_search);
        ln_header_delete = findViewById(R.id.ln_header_delete);
        ln_header_back = findViewById(R.id.ln_header_back);
        tabBookmark = findViewById(R.id.tl_bookmark_tab);
        vpBookmark = findViewById(R.id.vp_bookmark);
        footer_bookmark_delete = findViewById(R.id.footer_bookmark_delete);
        ln_checked_all = findViewById(R.id.checked_all);
        ln_un_checked_all = findViewById(R.id.un_checked_all);
        ln_delete_bookmark = findViewById(R.id.ln_delete_bookmark);
        ln_search = findViewById(R.id.ln_search);
        tvKeyword = findViewById(R.id.tv_keyword);
        imgSearchDelete = findViewById(R.id.img_search_delete);
        isTopUI = true;
        footer_bookmark_delete.setVisibility(View.GONE);
    }

    /**
     * Wires the click listeners. Each handler gets the fragment of the visible page through the
     * adapter, so these actions only touch the tab on screen.
     */
    private void assignView() {
        ln_delete_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged before any check, so it is recorded even when
                // offline or when nothing is checked.
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e00\u89a7\u753b\u9762_\u524a\u9664\u753b\u9762\u3067\u524a\u9664\u30dc\u30bf\u30f3\u30bf\u30c3\u30d7", null, null, null, null, null, null, null, null);

                // 以下メッセージ表示
                ActivityHelper ah = getActivityHelper();
                // Offline shows an error at once. Online, the confirm dialog only appears when the
                // current tab has at least one checked bookmark, and its OK answer arrives in
                // onButtonClick as CONFIRM_DELETE_HUMAN_DB_BOOKMARK.
                if (AppConfig.isOffline()) {
                    ah.showSingleButtonAlert(AlertType.ERROR, getString(R.string.message_offline));
                } else {
                    FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                    HumanDbBookmarkFragment fm = (HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem());
                    if (fm.getCheckedBookmarkList().size() > 0) {

                        ah.showConfirm(AlertType.CONFIRM_DELETE_HUMAN_DB_BOOKMARK, getString(R.string.label_delete_bookmark_list), getString(R.string.human_db_bookmark_delete_mgs));
                    }
                }
            }
        });

        // Checks every row of the visible tab. setSelectButtonsEnable attaches an equivalent
        // listener again later.
        ln_checked_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                fm.onAllCheckedChange(true);
            }
        });

        ln_un_checked_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                fm.onAllCheckedChange(false);
            }
        });

        // Both the header search button and the keyword bar open the same keyword input screen.
        ln_header_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e00\u89a7\u753b\u9762_\u691c\u7d22\u30dc\u30bf\u30f3\u30bf\u30c3\u30d7", null, null, null, null, null, null, null, null);
                openSearchInputKeyword();
            }
        });

        ln_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchInputKeyword();
            }
        });

        // Enters delete mode. It shows the footer, hides the search and delete headers, and sets
        // isTopUI false so back returns here. The visible fragment switches to list type 2 before
        // its list is refreshed and its search re-run.
        ln_header_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e00\u89a7\u753b\u9762_\u524a\u9664\u30dc\u30bf\u30f3\u30bf\u30c3\u30d7", null, null, null, null, null, null, null, null);
                footer_bookmark_delete.setVisibility(View.VISIBLE);
                ln_header_delete.setVisibility(View.GONE);
                ln_header_search.setVisibility(View.GONE);
                isTopUI = false;
                isShowDeleting = true;

                FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                fm.setTypeView(2);
                fm.refreshList();
                fm.searchList();

                setSelectButtonsEnable(true);
            }
        });

        // In delete mode this restores the top header and list type 0 instead of leaving; on the
        // top screen it finishes the activity. onBackPressed does the same but does not re-run
        // searchList.
        ln_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTopUI) {
                    finish();
                } else {
                    footer_bookmark_delete.setVisibility(View.GONE);
                    ln_header_delete.setVisibility(View.VISIBLE);
                    ln_header_search.setVisibility(View.VISIBLE);
                    isTopUI = true;
                    isShowDeleting = false;

                    FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                    HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                    fm.setTypeView(0);
                    fm.refreshList();
                    fm.searchList();
                }
            }
        });

        // Clearing sets the keyword to the empty string, not null, and re-runs the fragment's
        // search on the data already loaded. No new server request is made here.
        imgSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchKeywords = "";
                tvKeyword.setText("");
                FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                fm.searchList();
            }
        });
    }

    /**
     * Passes the current keyword, which may be null, so the input screen can prefill it. The
     * result returns to onActivityResult under SEARCH_BOOKMARK_REQUEST.
     */
    private void openSearchInputKeyword() {
        Intent intent = new Intent(this, HumanDBBookmarkInputKeywordActivity.class);
        intent.putExtra("KEYWORD", mSearchKeywords);
        startActivityForResult(intent, SEARCH_BOOKMARK_REQUEST);
    }

    /**
     * First step of deletion. It checks the network, shows progress and looks for the session
     * cookie stored under AppConfig.host. With a cookie it records isAfterAutoLogin and starts the
     * token request. Without one it either auto-logs in, which re-enters here with true, or logs
     * out.
     */
    private void prepareCallBookmarkDelete(final boolean isAfterAutoLogin) {
        // ネットワーク接続チェック
        ActivityHelper ah = getActivityHelper();
        if (AppConfig.isOffline()) {

            // The offline alert is posted with a 500 ms delay through a Handler instead of being
            // shown directly.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, getString(R.string.message_offline));
                }
            }, 500);

        } else {
            // プログレス表示
            ah.showProgress();

            // ログイン状態チェック
            String cookie = PrefUtil.getString(AppConfig.host, null);
            if (TextUtils.isEmpty(cookie)) {
                //セッションCookieなし
                // ログイン時リクエスト済み判定
                if (PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                    // 自動ログイン
                    doAutoLogin(true);
                } else {
                    // Logout runs after 1000 ms; the progress shown above stays up until then.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // ログアウト
                            getActivityHelper().logout(getApplicationContext());
                        }
                    }, 1000);
                }
            } else {
                // Must be set before startDownloadRequestToken, because the listener reads this
                // field only when the token response arrives.
                isAfterAutoLoginPulic = isAfterAutoLogin;
                startDownloadRequestToken();
            }
        }
    }

    /**
     * Rank 101 users never count as session errors. Otherwise it returns true when the status is
     * NG with code EARC0005 or EARC0002, or when the session_cookie_exist flag is false. For
     * example, status OK with the flag false still returns true, while status NG with another code
     * and the flag true returns false.
     */
    private boolean isSessionError(String resultStatus, String errorCode) {
        if (UserRank.isRank101()) {
            return false;
        }
        if (resultStatus.equals("NG") && (errorCode.equals("EARC0005")
                || errorCode.equals("EARC0002")) ||
                !PrefUtil.getBoolean("session_cookie_exist")) {
            // セッションがない
            return true;
        }
        return false;
    }

    /**
     * Runs AutoLoginTask on mLoaderManager. On success it repeats the interrupted call with
     * isAfterAutoLogin true, so a second authentication failure logs out instead of looping.
     * isBookmarkDelete chooses between restarting deletion and reloading the list. Any failure
     * logs out.
     */
    private void doAutoLogin(final boolean isBookmarkDelete) {
        new AutoLoginTask().start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {

            @Override
            public void onLoginAutoFailed(Exception e) {
                getActivityHelper().logout(getApplicationContext());
            }

            @Override
            public void onLoginAutoSuccess() {
                ActivityHelper ah = getActivityHelper();

                // 利用権限なしの場合エラーメッセージ表示
                if (!ah.isSubscribedUser()) {
                    // プログレス非表示
                    ah.dismissProgress();
                    // エラーメッセージ表示
                    ah.showMessage(getString(R.string.unpermmit_user_subscription));
                    AnalyticsTracker.trackReproEvent("\u5229\u7528\u6a29\u9650\u306a\u3057\u30c0\u30a4\u30a2\u30ed\u30b0", null);

                } else {

                    // 自動ログイン成功の場合、対象のAPIをもう１回コールする
                    String cookie = PrefUtil.getString(AppConfig.host, null);
                    // Auto-login is expected to have stored a new cookie. If it is still empty,
                    // the code logs out rather than retry again.
                    if (TextUtils.isEmpty(cookie)) {
                        getActivityHelper().logout(getApplicationContext());
                    } else {
                        if (isBookmarkDelete) {
                            prepareCallBookmarkDelete(true);
                        } else {
                            loadBookmarkList(true, false);
                        }

                    }

                }

            }
        });
    }

    /**
     * Requests a one-time token before the delete call. Without a cookie it auto-logs in or logs
     * out, like prepareCallBookmarkDelete. With one, it copies the cookie to the Accept-Cookie
     * preference and queues a LoginRequest with RequestTokenListener on TaskQueue, passing 90 as
     * the second argument.
     */
    private void startDownloadRequestToken() {

        String cookie = PrefUtil.getString(AppConfig.host, null);
        if (TextUtils.isEmpty(cookie)) {
            // ログイン時リクエスト済み判定
            if (!PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                // ログアウト
                new ActivityHelper(this).logout(getApplicationContext());
            } else {
                // 自動ログイン
                doAutoLogin(true);
            }

        } else {
            String url = AppConfig.tokenUrl;
            PrefUtil.putString("Accept-Cookie", cookie);

            // A new LoginRequest is built for each delete attempt and kept in
            // requestTokenXmlRequest; its listener is attached before it is queued.
            requestTokenXmlRequest = new LoginRequest("S01", url);
            requestTokenXmlRequest.cacheOnly = false;
            requestTokenXmlRequest.keepOnError = false;
            requestTokenXmlRequest.wrapStream = false;
            RequestTokenListener requestTokenlistener = new RequestTokenListener();
            requestTokenXmlRequest.addListener(requestTokenlistener);
            TaskQueue.instance.add(requestTokenXmlRequest, 90);
        }
    }

    /**
     * Receives the token download result. On success it saves the token under TOKEN_URL, which
     * makeBookmarkDeleteParams reads, and then makes the delete call. The private constructor
     * means only this activity creates it.
     */
    public class RequestTokenListener implements DownloadListener {

        private RequestTokenListener() {
        }

        @Override
        public void onHavingData(Object output) {
            // A null output counts as a communication error: progress is dismissed on the UI
            // thread and the generic alert is shown.
            if (output == null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // プログレス非表示
                        ActivityHelper ah = getActivityHelper();
                        ah.dismissProgress();

                    }
                });
                DialogUtil.showAlert(HumanDbBookmarkActivity.this, "", HumanDbBookmarkActivity.this.getResources().getString(R.string.message_communication_error), null);

            } else {
                ApiResponse result = (ApiResponse) output;

                // The first and second values of result.source go to isSessionError as status and
                // error code. A session error clears the stored cookie, then logs out if this
                // attempt already followed an auto-login, or otherwise tries auto-login with
                // deletion as the target.
                if (isSessionError((String) result.source.first, (String) result.source.second)) {
                    PrefUtil.putString(AppConfig.host, "");
                    if (isAfterAutoLoginPulic) {
                        getActivityHelper().logout(getApplicationContext());

                    } else {
                        doAutoLogin(true);
                    }
                } else if (!((String) result.source.first).equals("OK")) {
                    // プログレス非表示
                    ActivityHelper ah = getActivityHelper();
                    ah.dismissProgress();

                    // エラーのダイアログを発行
                    DialogUtil.showAlert(HumanDbBookmarkActivity.this, "", HumanDbBookmarkActivity.this.getResources().getString(R.string.message_communication_error), null);
                } else {
                    TokenResponse tokenResponse = result.target;

                    if (tokenResponse == null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // プログレス非表示
                                ActivityHelper ah = getActivityHelper();
                                ah.dismissProgress();

                            }
                        });
                        // エラーのダイアログを発行
                        DialogUtil.showAlert(HumanDbBookmarkActivity.this, "", HumanDbBookmarkActivity.this.getResources().getString(R.string.message_communication_error), null);
                    } else {
                        // Stored before the call because makeBookmarkDeleteParams reads TOKEN_URL
                        // from preferences instead of taking the token as an argument.
                        PrefUtil.putString("TOKEN_URL", tokenResponse.token);

                        doCallApiBookmarkDelete(isAfterAutoLoginPulic);

                    }
                }
            }
        }

        /**
         * Any download exception ends the flow with progress dismissed and the generic
         * communication error; there is no retry.
         */
        @Override
        public void onException(Exception e) {
            // プログレス非表示
            ActivityHelper ah = getActivityHelper();
            ah.dismissProgress();

            // エラーのダイアログを発行
            DialogUtil.showAlert(HumanDbBookmarkActivity.this, "", HumanDbBookmarkActivity.this.getResources().getString(R.string.message_communication_error), null);
        }
    }

    /**
     * Sends the delete through a loader. The parameters travel in the Bundle under request_info,
     * and onCreate rebuilds an ApiTaskLoader from them with 6 as the last argument. restartLoader
     * with the fixed id starts a new loader for each press, built from the ids checked at that
     * moment.
     */
    private void doCallApiBookmarkDelete(final boolean isAfterAutoLogin) {

        Bundle bundle = new Bundle();
        ArrayList<HashMap<String, String>> params = makeBookmarkDeleteParams();
        bundle.putSerializable("request_info", params);

        // mLoaderManager is normally set in initFirstView; this fills it if it is still null.
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }

        mLoaderManager.restartLoader(LOADER_ID_BOOKMARK_ADD_REMOVE, bundle, new ResultLoaderCallbacks<HumanDBBookmarkAddRemove>() {

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                ArrayList<HashMap<String, String>> params = (ArrayList<HashMap<String, String>>) args.getSerializable("request_info");
                return new ApiTaskLoader(getApplicationContext(), params, 6);
            }

            @Override
            public void onError(Exception e) {
                ActivityHelper ah = getActivityHelper();
                ah.dismissProgress();

                // 通信エラーメッセージ表示
                String errorMessage = "";
                // LoadError carries its own error message; other exceptions fall back to
                // getMessage.
                if (e instanceof LoadError) {
                    errorMessage = ((LoadError) e).getErrorMessage();
                } else {
                    errorMessage = e.getMessage();
                }
                ah.showSingleButtonAlert(AlertType.ERROR, errorMessage);
            }

            @Override
            public void onComplete(HumanDBBookmarkAddRemove result) {
                ActivityHelper ah = getActivityHelper();
                ah.dismissProgress();

                // Success is judged by the session_cookie_exist flag, not the result body. If the
                // flag is set, the checked entries are removed locally and TOKEN_URL is
                // overwritten with mToken. If not, the cookie is cleared and auto-login or logout
                // follows.
                if (PrefUtil.getBoolean("session_cookie_exist")) {
                    doDeleteBookmark();
                    PrefUtil.putString("TOKEN_URL", mToken);

                    // A non-empty server message is shown in a plain one-button dialog after the
                    // local removal.
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        alertDialog = new AlertDialog.Builder(HumanDbBookmarkActivity.this).create();
                        alertDialog.setMessage(result.getMessage());
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    PrefUtil.putString(AppConfig.host, "");

                    // 引数判定
                    if (isAfterAutoLogin) {
                        getActivityHelper().logout(getApplicationContext());
                    } else {
                        doAutoLogin(true);
                    }
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }
        });
    }

    /**
     * Builds a list of maps. The first map holds the token and mode d, followed by one map per
     * checked page id of the visible tab. For example, checked ids P1 and P2 give three maps:
     * token and mode, page_id P1, page_id P2. With nothing checked, only the first map is built.
     */
    private ArrayList<HashMap<String, String>> makeBookmarkDeleteParams() {

        ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("token", PrefUtil.getString("TOKEN_URL", ""));
        param.put("mode", "d");

        params.add(param);

        FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
        HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
        ArrayList<String> listIDS = fm.getCheckedIdsList();

        for (String id : listIDS) {
            HashMap<String, String> paramIDS = new HashMap<String, String>();
            paramIDS.put("page_id", id);
            params.add(paramIDS);
        }
        return params;
    }

    /**
     * Mirrors the server deletion locally. It drops every checked entry from mBookPageInfoList,
     * calls MyClipCache.removeCheckedClip, notifies the adapter and keeps the visible fragment in
     * delete mode, type 2. An emptied list disables the select buttons.
     */
    private void doDeleteBookmark() {

        removeData(mBookPageInfoList);
        MyClipCache.removeCheckedClip();
        mAdapter.notifyDataSetChanged();
        FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
        HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
        fm.setTypeView(2);
        fm.refreshList();
        fm.searchList();

        if (mBookPageInfoList.size() == 0) {
            showBookmarkEmptyScreen();
        }
    }

    /**
     * Fetches a token with loader id 11 and an ApiLoader built with 13, stores it in mToken, then
     * loads the bookmark list. An error still loads the list, but a null result stops without
     * loading.
     */
    private void loadTokenUserInfo(final boolean isAfterAutoLogin) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }

        mLoaderManager.restartLoader(11, null, new ResultLoaderCallbacks<Token>() {

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 13);
            }

            @Override
            public void onError(Exception e) {
                loadBookmarkList(isAfterAutoLogin, false);
            }

            @Override
            public void onComplete(Token result) {

                if (result != null) {
                    mToken = result.getBody().getResponseInfo().getToken();

                    loadBookmarkList(isAfterAutoLogin, false);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }
        });
    }

    /**
     * Loads the whole list in one page: page 1, count 10000 and devicetype a, plus the keyword
     * when isKeyword is true and a keyword is set. Offline shows an error and leaves the current
     * list as it is.
     */
    private void loadBookmarkList(final boolean isAfterAutoLogin, final boolean isKeyword) {

        ActivityHelper ah = getActivityHelper();
        if (AppConfig.isOffline()) {
            ah.showSingleButtonAlert(AlertType.ERROR, getString(R.string.message_offline));
        } else {
            // 人間革命ブックマーク一覧API リクエスト

            // ログイン状態チェック
            String cookie = PrefUtil.getString(AppConfig.host, null);
            // Same cookie check as deletion, but it calls doAutoLogin with false so the retry
            // reloads the list.
            if (TextUtils.isEmpty(cookie)) {
                //セッションCookieなし
                // ログイン時リクエスト済み判定
                if (PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                    doAutoLogin(false);
                } else {
                    // ログアウト
                    getActivityHelper().logout(getApplicationContext());
                }
            } else {

                // The list is replaced by a new empty one before the request, so
                // getBookPageInfoList returns an empty list until onComplete adds the results.
                mBookPageInfoList = new ArrayList<BookPageInfo>();
                if (mLoaderManager == null) {
                    mLoaderManager = getLoaderManager();
                }

                final HashMap<String, String> params = new HashMap<String, String>();

                if (isKeyword && !TextUtils.isEmpty(mSearchKeywords)) {
                    params.put("keyword", mSearchKeywords);
                }

                params.put("page", "1");
                params.put("count", "10000");
                params.put("devicetype", "a");

                // The Bundle is null; the params map reaches the loader because onCreate captures
                // the final local variable.
                mLoaderManager.restartLoader(LOADER_ID_BOOKMARK, null, new ResultLoaderCallbacks<HumanDbList>() {

                    @Override
                    public ResultLoader onCreate(int id, Bundle args) {
                        return new BundlingOptionLoader(getApplicationContext(), params, 1);
                    }

                    @Override
                    public void onError(Exception e) {

                        ActivityHelper ah = getActivityHelper();
                        // Auth errors or a missing session flag clear the cookie and retry once
                        // through auto-login. Other errors dismiss progress, disable the select
                        // buttons and show the error text.
                        if (ah.isAuthError(e) || !PrefUtil.getBoolean("session_cookie_exist")) {

                            PrefUtil.putString(AppConfig.host, "");

                            // 引数判定
                            if (isAfterAutoLogin) {
                                getActivityHelper().logout(getApplicationContext());
                            } else {
                                doAutoLogin(false);
                            }

                        } else {
                            ah.dismissProgress();
                            showBookmarkEmptyScreen();
                            // 通信エラーメッセージ表示
                            String errorMessage = "";
                            if (e instanceof LoadError) {
                                errorMessage = ((LoadError) e).getErrorMessage();
                            } else {
                                errorMessage = e.getMessage();
                            }
                            ah.showSingleButtonAlert(AlertType.ERROR, errorMessage);
                        }
                    }

                    @Override
                    public void onComplete(HumanDbList result) {
                        // セッションCookie状態チェック（認証エラー）
                        if (!PrefUtil.getBoolean("session_cookie_exist")) {
                            PrefUtil.putString(AppConfig.host, "");

                            // 引数判定
                            if (isAfterAutoLogin) {
                                getActivityHelper().logout(getApplicationContext());
                            } else {
                                doAutoLogin(false);
                            }
                            return;
                        }

                        if (result != null) {
                            List<BookPageInfo> homeTabContentInfoList = result.getBody().getResponseInfo().getBookPageInfoList();

                            if (homeTabContentInfoList != null) {
                                // Each entry is also written to the local marker table so its
                                // stored markers match the server copy. The filter options are
                                // then rebuilt for the current tab.
                                mBookPageInfoList.addAll(homeTabContentInfoList);

                                for (BookPageInfo bookmark : homeTabContentInfoList) {
                                    insertDataBase(bookmark);
                                }
                                getFilterOptionsData();
                            }
                        }
                        // Restores the tab index kept in PlaybackState.shuffleModeEnabled, which
                        // onPageSelected updates and the search and pull-to-refresh paths reset to
                        // 0. It then flags that fragment to refresh before notifying the adapter.
                        vpBookmark.setCurrentItem(PlaybackState.shuffleModeEnabled);
                        HumanDbBookmarkFragment currentFragment = (HumanDbBookmarkFragment) ((FragmentTabAdapter) vpBookmark.getAdapter()).getItem(vpBookmark.getCurrentItem());
                        currentFragment.setIsRefresh(true);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onReset(ResultLoader loader) {
                    }
                });
            }
        }
    }

    /**
     * Replaces one page's markers in the local database. All maker rows for the page id are
     * deleted first, so a page without a marker string ends up with none. The marker text has its
     * CDATA wrappers stripped and is parsed as JSON into MakerObject; a parse failure is ignored
     * and the page keeps no markers.
     */
    private void insertDataBase(BookPageInfo bookmark) {

        //メモ・マーカー
        HumanMarkerDbHelper mHelper = new HumanMarkerDbHelper(this);

        //delete data by page id.
        String[] args = new String[]{bookmark.getPageId()};
        // A new helper is created for each entry, and the writable database is closed after the
        // delete, before insertMarker runs.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("maker", "page_id = ?", args);
        db.close();
        String html = bookmark.getMarker();
        if (TextUtils.isEmpty(html)) {
            return;
        }
        String result = html.replace("<![CDATA[", "");
        result = result.replace("]]>", "");

        Object object = null;

        try {
            object = new JsonSerializer().fromJson(MakerObject.class, result);
        } catch (JsonParseException e) {

        }

        if (object != null) {
            MakerObject markerObject = (MakerObject) object;

            if (markerObject.getMarkers() != null) {
                for (MakerObject.Markers markers : markerObject.getMarkers()) {
                    MarkerModel markerModel = new MarkerModel();
                    // Markers are stored with the bookmark's page id as their article id.
                    markerModel.setArticleId(bookmark.getPageId());
                    markerModel.setIndexStart(Integer.parseInt(markers.getStart_position()));
                    // The end index is start plus length, so start 12 with length 5 gives 12 to
                    // 17. Integer.parseInt throws on non-numeric fields, and nothing here catches
                    // it.
                    markerModel.setIndexEnd(Integer.parseInt(markers.getStart_position()) + Integer.parseInt(markers.getLength()));
                    markerModel.setColor(Integer.parseInt(markers.getMarker_color()));
                    markerModel.setTextType(markers.getText_type());
                    mHelper.insertMarker(markerModel);
                }
            }
        }

    }

    /**
     * Removes the checked entries in place through the iterator, which avoids a
     * ConcurrentModificationException while looping. Null or empty lists are left alone.
     */
    private void removeData(List<BookPageInfo> homeTabContentInfoList) {

        if (homeTabContentInfoList != null && homeTabContentInfoList.size() > 0) {
            Iterator<BookPageInfo> it = homeTabContentInfoList.iterator();
            while (it.hasNext()) {
                BookPageInfo bi = it.next();
                if (bi.isChecked) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Deleting wins over searching: when both flags are true, the result is still 2.
     */
    public int getListType() {
        return isShowDeleting ? 2 : isShowSearching ? 1 : 0;
    }

    public String getKeywords() {
        return mSearchKeywords;
    }

    public String getToken() {
        return mToken;
    }

    public int getSortType() {
        return sortType;
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * Returns the field itself, so callers see local removals and the reset to an empty list at
     * the start of each load.
     */
    public List<BookPageInfo> getBookPageInfoList() {
        return mBookPageInfoList;
    }

    /**
     * Only OK answers act. The delete confirmation starts deletion with isAfterAutoLogin false.
     * The move-to-login alert clears all preferences, then sets NEXT_START_DO_AUTO_LOGIN false, an
     * order that matters because the clear would erase it. It then opens login with the task
     * cleared.
     */
    @Override
    public void onButtonClick(AlertType alertType, boolean isOk) {

        if (isOk) {
            switch (alertType) {

                case CONFIRM_DELETE_HUMAN_DB_BOOKMARK:

                    prepareCallBookmarkDelete(false);

                    break;

                case ALERT_MOVE_TO_LOGIN:

                    PrefUtil.clear();

                    PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);

                    getActivityHelper().navigateToLoginClearTask();
                    break;
            }
        }
    }

    /**
     * Request code shared by openSearchInputKeyword and onActivityResult.
     */
    private static final int SEARCH_BOOKMARK_REQUEST = 1000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data is present. An empty keyword only hides the
        // keyword bar without reloading. A non-empty one shows the bar and runs
        // searchBookmarkKeyword, which resets filter and sort and reloads from the server.
        if (requestCode == SEARCH_BOOKMARK_REQUEST && data != null) {

            mSearchKeywords = data.getStringExtra("KEYWORD");
            if (mSearchKeywords.isEmpty()) {
                ln_search.setVisibility(View.GONE);
            } else {
                ln_search.setVisibility(View.VISIBLE);
                tvKeyword.setText(mSearchKeywords);

                searchBookmarkKeyword();
            }
        }
    }

    /**
     * Reads the extras first, then sets the layout. initView, assignView and initFirstView must
     * run in this order before loadBookmarkList, which uses mLoaderManager, tvFilterType and the
     * pager adapter they set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // HEADER_BACK_BUTTON_DISABLE defaults to false when absent.
            isTitleBtnDisable = intent.getBooleanExtra("HEADER_BACK_BUTTON_DISABLE", false);
            nextview = intent.getStringExtra(PARAM_NEXTVIEW);
            // BOOK_SETTING supplies the volume lists used by getFilterOptionsData. Without it, the
            // volume filter offers only the All entry.
            bookList = (ArrayList<Book>) intent.getSerializableExtra("BOOK_SETTING");
        }

        setContentView(R.layout.human_db_bookmark_activity);

        dbMarkerHumanDBProvider = new HumanMarkerDbHelper(this);

        initView();
        assignView();
        initFirstView();
        loadBookmarkList(false, false);
    }

    /**
     * Sets up the filter and sort panels, the tab and page listeners, and the fragment adapter,
     * then applies any filter and sort saved in PlaybackState.
     */
    private void initFirstView() {
        viewFilter = findViewById(R.id.view_filter);
        viewSortStar = findViewById(R.id.view_sort_star);
        mLoaderManager = getLoaderManager();

        tvFilterType = findViewById(R.id.tv_filter_type);
        imgStar = findViewById(R.id.img_star);

        rlFilter = findViewById(R.id.rl_filter);
        rlFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupListFilterOption();
            }
        });

        rlSort = findViewById(R.id.rl_sort);
        rlSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupListSortOption();
            }
        });

        tabBookmark.addOnTabSelectedListener(this);

        vpBookmark.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Stores the page index in PlaybackState.shuffleModeEnabled before calling
            // getFilterOptionsData, which reads it to pick the book. The new fragment then gets
            // the current list type, a refreshed list and a re-run search.
            @Override
            public void onPageSelected(int position) {
                PlaybackState.shuffleModeEnabled = position;
                FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                if (isShowDeleting) {
                    fm.setTypeView(2);
                } else if (isShowSearching) {
                    fm.setTypeView(1);
                } else {
                    fm.setTypeView(0);
                }
                fm.refreshList();
                getFilterOptionsData();
                fm.searchList();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    // Starting a drag in delete mode asks whether to discard the checks;
                    // onCancelClicked can return to the previous page.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (isShowDeleting) {
                            moveCheckNotify();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        tabBookmark.setupWithViewPager(vpBookmark);

        mAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        List<Book> list = mBook;
        ArrayList<Fragment> fragmentList = mAdapter.fragments;
        // Both adapter lists are cleared first so each book gets exactly one fragment and one
        // title at the same index.
        fragmentList.clear();

        ArrayList<String> titleList = mAdapter.titles;
        titleList.clear();

        for (int i = 0; i < list.size(); i++) {
            Book item = list.get(i);
            fragmentList.add(HumanDbBookmarkFragment.newInstance(item.getBookId()));
            titleList.add(item.getBookName());
        }
        vpBookmark.setAdapter(mAdapter);


        //use filter and sort filter
        if (PlaybackState.highlightStart != -1) {
            filterType = PlaybackState.highlightStart;
        }
        if (PlaybackState.highlightEnd != -1) {
            sortType = PlaybackState.highlightEnd;
        }
    }

    /**
     * The empty state only disables the select-all and unselect-all buttons.
     */
    private void showBookmarkEmptyScreen() {
        setSelectButtonsEnable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFirebaseEvent(this, "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e00\u89a7\u753b\u9762", null, null, null, null, null, null, null, null);
        AnalyticsTracker.trackReproEvent("\u4eba\u9593\u9769\u547d\u691c\u7d22\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e00\u89a7\u753b\u9762", null);
    }

    /**
     * Shows CheckNotifyDialogFragment for the current page only when that tab has checked ids and
     * no dialog with the same tag exists, so repeated drag or tab events open at most one dialog.
     */
    private void moveCheckNotify() {
        //check notify
        FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
        HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
        if (fm.getCheckedIdsList().size() > 0 && getSupportFragmentManager().findFragmentByTag("CheckNotifyDialogFragment") == null) {
            CheckNotifyDialogFragment.newInstance(vpBookmark.getCurrentItem()).show(getSupportFragmentManager(), "CheckNotifyDialogFragment");
        }
    }

    /**
     * Confirms discarding the checks. It clears isChecked on every entry in all tabs, then applies
     * the pending sortPos and filterPos; filterType becomes 1 for any volume row and 0 for row 0.
     * PlaybackState only takes the new values when its field is still -1. Open panels are closed
     * and their label and icon updated.
     */
    @Override
    public void onOKClicked(int whichTabClick) {
        if (mBookPageInfoList != null) {
            for (BookPageInfo bi : mBookPageInfoList) {
                bi.isChecked = false;
            }
            mAdapter.notifyDataSetChanged();

            if (PlaybackState.highlightEnd != -1) {
                sortType = sortPos;
            } else {
                sortType = sortPos;
                PlaybackState.highlightEnd = sortType;
            }
            if (PlaybackState.highlightStart != -1) {
                if (filterPos != 0) {
                    filterType = 1;
                } else {
                    filterType = 0;
                }
            } else {
                if (filterPos != 0) {
                    filterType = 1;
                } else {
                    filterType = 0;
                }
                PlaybackState.highlightStart = filterType;
            }
            if (isShowDeleting) {
                FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                fm.setTypeView(2);
                fm.refreshList();
            }
            // filter and sort not show
            if (viewSortStar.isShown()) {
                viewSortStar.setVisibility(View.GONE);
                imgStar.setImageResource(sortType == SORT_TYPE_ALL ? R.drawable.svg_ic_human_list_all : R.drawable.svg_ic_human_list_star);
                lvSortOptions.setSelection(sortPos);
            }
            if (viewFilter.isShown()) {
                viewFilter.setVisibility(View.GONE);
                // filterPos indexes arrFilterOptionsName, so the label shows the pending volume
                // name.
                tvFilterType.setText(arrFilterOptionsName.get(filterPos));
                imgStar.setImageResource(sortType == SORT_TYPE_ALL ? R.drawable.svg_ic_human_list_all : R.drawable.svg_ic_human_list_star);
                lvFilterOptions.setSelection(filterPos);
            }
        }
    }

    /**
     * Returns to the page index recorded when the dialog was opened, which undoes the swipe or tab
     * change.
     */
    @Override
    public void onCancelClicked(final int prevItem) {
        vpBookmark.setCurrentItem(prevItem);
    }

    // set up listview sort options
    private void setupListSortOption() {
        // Rebuilds the sort panel on each open. If any entry in any tab is checked, the row is
        // only stored in sortPos and the discard dialog is requested, and sortType changes later
        // in onOKClicked. Otherwise the icon, sortType, sortPos and PlaybackState.highlightEnd
        // take the row index, and the visible fragment refreshes and re-runs its search.
        lvSortOptions = viewSortStar.findViewById(R.id.lv_option);
        DateSpinnerAdapter movieSpinnerAdapter = new DateSpinnerAdapter(this, arrSortOptions);
        lvSortOptions.setAdapter(movieSpinnerAdapter);
        lvSortOptions.setSelection(sortType);
        lvSortOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int statePos, long id) {
                for (final BookPageInfo bi : mBookPageInfoList) {
                    if (bi.isChecked) {
                        sortPos = statePos;
                        moveCheckNotify();
                        return;
                    }
                }
                viewSortStar.setVisibility(View.GONE);
                // set up tracking event
                if (statePos == SORT_TYPE_ONLY_STAR) {
                    AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e00\u89a7\u753b\u9762_\u30b9\u30bf\u30fc\u7d5e\u308a\u8fbc\u307f", null, null, null, null, null, null, null, null);
                }
                // change icon
                imgStar.setImageResource(statePos == SORT_TYPE_ALL ? R.drawable.svg_ic_human_list_all : R.drawable.svg_ic_human_list_star);
                sortType = statePos;
                sortPos = statePos;
                PlaybackState.highlightEnd = sortType;
                FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                fm.refreshList();
                fm.searchList();
            }
        });
        viewSortStar.setVisibility(View.VISIBLE);
        viewSortStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewSortStar.setVisibility(View.GONE);
            }
        });
    }

    // set up listview filter options
    private void setupListFilterOption() {
        // Row 0 means all volumes, filterType 0. Any other row sets filterType 1 and
        // PlaybackState.searchFilterB to the id at the same index in arrFilterOptionsID; with
        // volumes V1 and V2 loaded, row 2 selects V2. Checked entries defer the choice to
        // onOKClicked, as in the sort panel.
        lvFilterOptions = viewFilter.findViewById(R.id.lv_option);

        DateSpinnerAdapter movieSpinnerAdapter = new DateSpinnerAdapter(HumanDbBookmarkActivity.this, arrFilterOptionsName);
        lvFilterOptions.setAdapter(movieSpinnerAdapter);
        lvFilterOptions.setSelection(filterPos);
        lvFilterOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int statePos, long id) {
                for (BookPageInfo bi : mBookPageInfoList) {
                    if (bi.isChecked) {
                        filterPos = statePos;
                        moveCheckNotify();
                        return;
                    }
                }

                viewFilter.setVisibility(View.GONE);
                // Both analytics calls pass the chosen volume name.
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e00\u89a7\u753b\u9762_\u5dfb\u7d5e\u308a\u8fbc\u307f", null, null, null, null, null, arrFilterOptionsName.get(statePos), null, null);
                AnalyticsTracker.trackReproEvent("\u4eba\u9593\u9769\u547d\u691c\u7d22\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e00\u89a7\u753b\u9762_\u5dfb\u7d5e\u308a\u8fbc\u307f", new HashMap<String, Object>() {
                    {
                        put("volume", arrFilterOptionsName.get(statePos));
                    }
                });
                tvFilterType.setText(arrFilterOptionsName.get(statePos));
                filterPos = statePos;
                if (statePos != 0) { // 全て
                    filterType = 1;
                    PlaybackState.highlightStart = 1;
                    PlaybackState.searchFilterB = arrFilterOptionsID.get(statePos);
                } else {
                    filterType = 0;
                    PlaybackState.highlightStart = 0;
                }
                FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                fm.refreshList();
                fm.searchList();
            }
        });
        viewFilter.setVisibility(View.VISIBLE);
        viewFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFilter.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the parallel option lists. Index 0 is All with the localized label, followed by
     * each volume of the BOOK_SETTING book whose id matches the current tab's book in mBook. If
     * the label on screen equals a volume name, searchFilterB is set to that volume's id. The loop
     * stops after the first matching book.
     */
    private void getFilterOptionsData() {
        arrFilterOptionsID.clear();
        arrFilterOptionsID.add("All");
        arrFilterOptionsName.clear();
        arrFilterOptionsName.add(getResources().getString(R.string.label_human_db_filter_search));

        // Evaluated before the null check, so the stored tab index must be 0 or 1 to stay within
        // mBook.
        String tabSelected = mBook.get(PlaybackState.shuffleModeEnabled).getBookId();
        ArrayList<Book> bookList = this.bookList;
        if (bookList == null) {
            return;
        }
        for (Book book : bookList) {
            if (tabSelected.equals(book.getBookId())) {
                for (Volume volume : book.getVolumeList()) {
                    arrFilterOptionsID.add(volume.getVolumeId());
                    arrFilterOptionsName.add(volume.getVolumeName());
                    if (tvFilterType.getText().toString().equals(volume.getVolumeName())) {
                        PlaybackState.searchFilterB = volume.getVolumeId();
                    }
                }
                break;
            }
        }
    }

    /**
     * Public so the delete button's state can be set from outside. It looks up the views on every
     * call and switches the icon and the title colour together.
     */
    public void setDeleteButtonEnable(boolean enable) {
        LinearLayout ln_edit = findViewById(R.id.ln_delete_bookmark);
        ImageView imgEdit = findViewById(R.id.imgIconEdit);
        TextView tvTitle = findViewById(R.id.title_edit);

        if (ln_edit != null) {
            ln_edit.setEnabled(enable);
            imgEdit.setImageResource(enable ? R.drawable.svg_ic_human_list_delete_enable : R.drawable.svg_ic_human_list_delete_disable);
            tvTitle.setTextColor(enable ? getResources().getColor(R.color.color_red) : getResources().getColor(R.color.color_small_gray));
        }
    }

    /**
     * Enables or disables the select buttons and re-attaches the same select-all and unselect-all
     * handlers that assignView set.
     */
    private void setSelectButtonsEnable(boolean enable) {
        LinearLayout ln_checked = findViewById(R.id.checked_all);
        if (ln_checked != null) {
            ln_checked.setEnabled(enable);
        }
        LinearLayout ln_unchecked = findViewById(R.id.un_checked_all);
        if (ln_unchecked != null) {
            ln_unchecked.setEnabled(enable);
        }

        ln_checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                fm.onAllCheckedChange(true);
            }
        });

        ln_unchecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
                HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
                fm.onAllCheckedChange(false);
            }
        });

    }

    /**
     * Resets filter and sort, moves to the first tab and reloads from the server with the keyword.
     * The two analytics calls record the search string.
     */
    public void searchBookmarkKeyword() {
        refreshFilterSort();
        currentTab = 0;
        PlaybackState.shuffleModeEnabled = 0;

        loadBookmarkList(false, true);

        AnalyticsTracker.trackReproEvent("\u4eba\u9593\u9769\u547d\u691c\u7d22\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e00\u89a7\u753b\u9762_\u691c\u7d22\u5b9f\u884c", new HashMap<String, Object>() {
            {
                put("search_string", mSearchKeywords);
            }
        });

        AnalyticsTracker.trackSearch(mSearchKeywords);
    }

    //Bookmark pull to Refresh and search.
    public void pullToRefreshList() {

        // Pull-to-refresh resets filter, sort and tab like a new search, then sets the keyword to
        // null and hides the keyword bar before reloading without a keyword.
        refreshFilterSort();
        currentTab = 0;
        PlaybackState.shuffleModeEnabled = 0;

        mSearchKeywords = null;
        if (ln_search.getVisibility() == View.VISIBLE) {
            ln_search.setVisibility(View.GONE);
        }

        isSearched = false;

        loadBookmarkList(false, false);
    }

    /**
     * Returns to the defaults: all volumes, all entries, row 0 in both lists, and -1 in the
     * PlaybackState fields so no saved choice is reused. The icon test reads sortPos, which was
     * just set to 0, so it always shows the all icon.
     */
    private void refreshFilterSort() {
        filterType = 0;
        sortType = SORT_TYPE_ALL;
        sortPos = 0;
        filterPos = 0;
        PlaybackState.highlightStart = -1;
        PlaybackState.highlightEnd = -1;
        tvFilterType.setText(getResources().getString(R.string.label_human_db_filter_search));
        imgStar.setImageResource(sortPos == SORT_TYPE_ALL ? R.drawable.svg_ic_human_list_all : R.drawable.svg_ic_human_list_star);
    }

    @Override
    public void onBackPressed() {

        // Same as the header back button, except that the fragment's search is not re-run.
        if (isTopUI) {
            finish();
        } else {
            footer_bookmark_delete.setVisibility(View.GONE);
            ln_header_delete.setVisibility(View.VISIBLE);
            ln_header_search.setVisibility(View.VISIBLE);
            isTopUI = true;
            isShowDeleting = false;

            FragmentTabAdapter adapter = (FragmentTabAdapter) vpBookmark.getAdapter();
            HumanDbBookmarkFragment fm = ((HumanDbBookmarkFragment) adapter.getItem(vpBookmark.getCurrentItem()));
            fm.setTypeView(0);
            fm.refreshList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the shared filter and sort state so the next bookmark screen starts unfiltered;
        // the tab index in PlaybackState.shuffleModeEnabled is left unchanged.
        PlaybackState.highlightStart = -1;
        PlaybackState.highlightEnd = -1;
        PlaybackState.searchFilterB = "";
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Leaving a tab while in delete mode may ask whether to discard the checked items.
        if (isShowDeleting) {
            moveCheckNotify();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Public entry that shows a single-button error alert with the given text.
     */
    public void showErrorMessage(String error) {
        ActivityHelper ah = getActivityHelper();
        // 通信エラーメッセージ表示
        ah.showSingleButtonAlert(AlertType.ERROR, error);
    }

    private void sendGaEventWithClipDelete(ArrayList<Article> selectedArticles) {

    }
}

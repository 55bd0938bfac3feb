/*
 * Shows a paged list of book pages that match a tag from the launching intent, optionally narrowed
 * by a keyword and by a saved book, volume and chapter selection. On create it binds the views,
 * reads the tag, and starts two loaders. One fetches the book list (id 33). The other chain
 * fetches an access token (GET_TOKEN) unless the user is preview-paid, then runs the search (id
 * 133) with parameters built by makeParams. Paging state (pageSearchTag, maxPageSearchTag,
 * isLoadingSearchTag) is shared between the scroll listener, loadMoreResult and the search
 * callbacks, and the list instance is shared with the adapter. The static bookCheckedList is
 * rebuilt from bookList and marked from saved preferences, then read when building search
 * parameters. Auth failures trigger one auto-login, after which either the book list or the token
 * request is replayed depending on isLoadingSearchTag; a second failure logs the user out.
 */
package com.ralrorel.app.activity;

import app.ui.list.OnBookPageClickListener;
import app.ui.list.PageSearchAdapter;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import app.db.ActivityHelper;
import app.db.LoginAutoListener;
import app.db.AutoLoginTask;

import auth.LoginState;

import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.loader.ApiLoader;
import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import api.ApiException;
import api.LoadError;

import app.ui.LoadingDialog;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.Book;
import com.ralrorel.app.data.pojo.BookChecked;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.Chapter;
import com.ralrorel.app.data.pojo.ChapterChecked;
import com.ralrorel.app.data.pojo.HumanDbBook;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.data.pojo.HumanDbSearchPageInfo;
import com.ralrorel.app.data.pojo.Token;
import com.ralrorel.app.data.pojo.Volume;
import com.ralrorel.app.data.pojo.VolumeChecked;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ButtonClickListener so alerts raised through the activity helper report button
 * presses back to onButtonClick.
 */
public class HumanDbSearchTagActivity extends BaseActivity implements ButtonClickListener{
    private LinearLayout ln_header_bookmark, ln_header_back,
                                        ln_header_mypageview, ln_maybe_word_list, ln_maybe_word;
    /**
     * Loader ids are kept distinct (11 here, 33 for the book list, 133 for the search) so
     * restarting one loader never replaces another's callbacks.
     */
    private static final int GET_TOKEN = 11;

    private TextView top_header_title, txtCountSearchResult, search_settings, txtSearchSettingCondition;
    private RecyclerView rvSearchResult;

    private PageSearchAdapter humanDbSearchAdapter;
    /**
     * Same list instance the adapter was built with in initSearchListResult, so adding or removing
     * here followed by a notify call updates the screen; during paging a trailing null entry is
     * appended by loadMoreResult and removed in onComplete.
     */
    private ArrayList<BookPageInfo> searchResults;
    /**
     * Both come from intent extras and are sent joined as "genreId|tag" in the pagetag parameter;
     * they stay null if the intent has no extras.
     */
    private String tagGenreId, tagSearch;
    /**
     * Taken from the latest search response and handed to the detail screen in openPageDetail.
     */
    private ArrayList<String> relatedWordList;
    //logic pagingation
    private boolean isLoadingSearchTag = false;
    /**
     * Cleared for the one-second delay in loadMoreResult so result taps are ignored while a page
     * is being fetched.
     */
    private boolean isOpenSearchTagDetail = true;//for tap many times
    /**
     * Page is 1-based and count is the page size sent; the max values start at -1, so the scroll
     * check pageSearchTag < maxPageSearchTag is false until the first response supplies page info.
     */
    private int pageSearchTag = 1, countSearchTag = 50, maxCountSearchTag = -1,
                                        maxPageSearchTag = -1;
    private UserObject userObject = null;
    private LoaderManager mLoaderManager = null;
    /**
     * Used only by the book list loader to allow a single auto-login retry; it is reset after the
     * second auth failure so a later attempt can retry again.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    /**
     * Static, so it outlives this activity; null means no saved selection, in which case
     * makeParams sends only the common parameters.
     */
    public static ArrayList<BookChecked> bookCheckedList;
    private EditText edtSearchKeyword;
    private Button btnSearchKeywordTag;
    private ImageView imbDeleteSearchCondition;
    private LoadingDialog mProgressDialog;
    /**
     * Replaced with an empty list at the start of loadBookList, so size checks see 0 until the
     * book list response arrives.
     */
    private ArrayList<Book> bookList;
    private final int REQUEST_CODE_SEARCH_KEYWORD = 223;
    private final int REQUEST_CODE_SEARCH_SETTINGS = 224;
    /**
     * Set per search-button press from whether a keyword was typed; decides whether the suggestion
     * row may be shown after a search.
     */
    private boolean showMaybeWordList = false;

    /**
     * Builds a parallel tree of checked wrappers (book, volume, chapter) that copies only ids and
     * names and keeps the source order. It replaces bookCheckedList outright, so any check state
     * from an earlier build is discarded before updateChecked marks the new one.
     */
    private void addDataBookChecked(ArrayList<Book> bookList) {
        bookCheckedList = new ArrayList<>();
        for (int j = 0; j < bookList.size(); j++) {
            Book bookParents = bookList.get(j);
            BookChecked bookChecked = new BookChecked(bookParents.getBookId(),
                    bookParents.getBookName());
            ArrayList<Volume> listVolume = bookParents.getVolumeList();
            ArrayList<VolumeChecked> listVolumeChecked = new ArrayList<>();
            for (int l = 0; l < listVolume.size(); l++) {
                Volume volumeParent = listVolume.get(l);
                ArrayList<Chapter> chapterList = volumeParent.getChapterList();

                ArrayList<ChapterChecked> listChapterChecked = new ArrayList<>();
                for (int m = 0; m < chapterList.size(); m++) {
                    Chapter chapterParent = chapterList.get(m);
                    ChapterChecked chapterChecked = new ChapterChecked(chapterParent.getChapterId(),
                            chapterParent.getChapterName());
                    listChapterChecked.add(chapterChecked);
                }
                VolumeChecked volumeChecked = new VolumeChecked(volumeParent.getVolumeId(),
                        volumeParent.getVolumeName(), listChapterChecked);
                listVolumeChecked.add(volumeChecked);
            }
            bookChecked.setVolumeList(listVolumeChecked);
            bookCheckedList.add(bookChecked);
        }
    }

    /**
     * Wires every listener and so must run after initView has bound the fields.
     */
    private void assignView() {
        //logic paging
        rvSearchResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                LinearLayoutManager mManager = (LinearLayoutManager) rv.getLayoutManager();
                // Paging only starts when no request is in flight and pages remain, for example
                // page 1 of maxPage 3.
                if (!isLoadingSearchTag && pageSearchTag < maxPageSearchTag) {
                    // Fires when the last fully visible row is the second-to-last entry or later;
                    // with 50 results that is position 48 or 49.
                    if (mManager != null && searchResults.size() > 1 && mManager.findLastCompletelyVisibleItemPosition() >= searchResults.size() - 2) {
                        loadMoreResult();
                        // Set right after scheduling so further scroll events do nothing until a
                        // search callback or loadMoreResult's else branch clears it.
                        isLoadingSearchTag = true;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        btnSearchKeywordTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoadingSearchTag) {
                    return;
                }
                // The dialog opened here is closed by the search callbacks or by the error and
                // logout paths.
                showProgressDialog();
                String keyword = edtSearchKeyword.getText().toString().trim();
                // The suggestion row is only wanted for keyword searches.
                showMaybeWordList = !keyword.isEmpty();
                // A new search restarts at page 1, which makeParams reads when the request is
                // built.
                pageSearchTag = 1;
                // The button is disabled for five seconds whatever the outcome, to absorb repeated
                // taps.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnSearchKeywordTag.setEnabled(true);
                    }
                }, 5000);
                // The old results are dropped and initSearchListResult installs a fresh list and
                // adapter so the new search starts empty.
                if (searchResults != null) {
                    searchResults.clear();
                }
                initSearchListResult();
                //get token
                loadTokenUserInfo(false);
                // Set after starting the request; while true the button handler above returns at
                // once and doAutoLogin takes the token path.
                isLoadingSearchTag = true;
            }
        });
        imbDeleteSearchCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, the saved condition is re-read so the label and bookCheckedList
                // match the stored state.
                PrefUtil.clearSearchCondition();
                setValueSearchCondition();
            }
        });
        search_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing happens until the book list has loaded, because the settings screen
                // receives bookList.
                if(bookList == null || bookList.size() == 0) return;
                ActivityHelper activityHelper = getActivityHelper();
                // A paid user per the cached userObject opens settings directly. In selection mode
                // the stored user is re-read and checked again. Everyone else gets the
                // no-authorization message and an analytics event.
                if (userObject.getUserType().equals(UserObject.Type.PAID))
                    openSearchConditionSetting();
                else if (PlaybackState.isSelectionMode) {
                    UserObject userObject = PrefUtil.getUserObject();
                    if (userObject != null) {
                        switch (userObject.getUserType()) {
                            case PAID:
                                openSearchConditionSetting();
                                return;
                            default:
                                break;
                        }
                    }
                    activityHelper.showMessage(getString(R.string.err_no_authen));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                } else {
                    activityHelper.showMessage(getString(R.string.err_no_authen));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                }
            }
        });

        edtSearchKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is edited on its own screen and comes back through onActivityResult
                // under the KEYWORD extra.
                Intent intent = new Intent(getApplicationContext(), HumanDBInputKeywordActivity.class);
                intent.putExtra("INTENT_KEY", "KEYWORD");
                intent.putExtra("KEYWORD", edtSearchKeyword.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_SEARCH_KEYWORD);
            }
        });
        ln_header_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires login and a PAID stored user; the target screen receives bookList, and
                // this activity is finished without a transition animation.
                if (LoginState.isLoggedIn()) {
                    ActivityHelper activityHelper = getActivityHelper();
                    UserObject userObject = PrefUtil.getUserObject();
                    if (userObject != null) {
                        switch (userObject.getUserType()) {
                            case PAID:
                                Intent intent = new Intent(HumanDbSearchTagActivity.this, HumanDbBookmarkActivity.class);
                                intent.putExtra("BOOK_SETTING", bookList);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activityHelper.startActivityAndFinish(intent, false);
                                overridePendingTransition(0, 0);
                                return;
                            default:
                                break;
                        }
                    }
                    activityHelper.showMessage(getString(R.string.err_no_authen));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                } else {
                    getActivityHelper().showMessage(getString(R.string.err_not_login));
                }
            }
        });
        ln_header_mypageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate and hand-off as the bookmark header, but opens the view-history screen
                // with bookList.
                if (LoginState.isLoggedIn()) {
                    ActivityHelper activityHelper = getActivityHelper();
                    UserObject userObject = PrefUtil.getUserObject();
                    if (userObject != null) {
                        switch (userObject.getUserType()) {
                            case PAID:
                                Intent intent = new Intent(HumanDbSearchTagActivity.this, HumanDbMypageViewHistoryActivity.class);
                                intent.putExtra("MYPAGEVIEW_HISTORY", bookList);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activityHelper.startActivityAndFinish(intent, false);
                                overridePendingTransition(0, 0);
                                return;
                            default:
                                break;
                        }
                    }
                    activityHelper.showMessage(getString(R.string.err_no_authen));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                } else {
                    getActivityHelper().showMessage(getString(R.string.err_not_login));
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
     * Scales by densityDpi / 160 and truncates the result; for example densityDpi 480 gives a
     * factor of 3, so 10 becomes 30.
     */
    private int convertDpToPixel(int pixels) {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        return (int) (pixels * (dpi / 160f));
    }

    /**
     * On failure the user is logged out. On success, an empty stored host is also treated as a
     * failure. Otherwise the interrupted work is replayed: the book list if no search was running,
     * or the token request with isAfterAutoLogin true so a second auth failure logs out instead of
     * looping.
     */
    private void doAutoLogin() {
        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoFailed(Exception e) {
                dismissProgressDialog();
                getActivityHelper().logout(getApplicationContext());
            }

            @Override
            public void onLoginAutoSuccess() {
                //check url host empty
                String urlHostVal = PrefUtil.getString(AppConfig.host, null);
                // The search and token error paths blank AppConfig.host before calling here, so an
                // empty value after a reported success ends in logout.
                if (TextUtils.isEmpty(urlHostVal)) {
                    dismissProgressDialog();
                    getActivityHelper().logout(getApplicationContext());
                } else {
                    if (!isLoadingSearchTag) {
                        //restart book list
                        loadBookList();
                    } else
                        //restart get token
                        loadTokenUserInfo(true);
                }
            }
        });
    }

    /**
     * Creates a new result list, an adapter bound to it and a vertical layout manager; it runs on
     * create and on every search-button press.
     */
    private void initSearchListResult() {
        searchResults = new ArrayList<>();
        humanDbSearchAdapter = new PageSearchAdapter(getApplicationContext(), searchResults, false);
        rvSearchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));
        rvSearchResult.setAdapter(humanDbSearchAdapter);
    }

    private void initView() {
        ln_header_back = (LinearLayout) findViewById(R.id.ln_header_back);
        ln_header_bookmark = (LinearLayout) findViewById(R.id.ln_header_bookmark);
        ln_header_mypageview = (LinearLayout) findViewById(R.id.ln_header_mypageview);
        top_header_title = (TextView) findViewById(R.id.top_header_title);
        txtCountSearchResult = (TextView) findViewById(R.id.txtCountSearchResult);
        rvSearchResult = (RecyclerView) findViewById(R.id.rvSearchResult);
        search_settings = (TextView) findViewById(R.id.search_settings);
        txtSearchSettingCondition = (TextView) findViewById(R.id.txtSearchSettingCondition);
        imbDeleteSearchCondition = (ImageView) findViewById(R.id.imbDeleteSearchCondition);
        edtSearchKeyword = (EditText) findViewById(R.id.edtSearchKeyword);
        btnSearchKeywordTag = (Button) findViewById(R.id.btnSearchKeywordTag);
        ln_maybe_word_list = findViewById(R.id.ln_maybe_word_list);
        ln_maybe_word = findViewById(R.id.ln_maybe_word);
    }

    /**
     * Loads the book list through loader 33 using ApiLoader type 1; the progress dialog is opened
     * when the loader is created.
     */
    private void loadBookList() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        bookList = new ArrayList<>();
        mLoaderManager.restartLoader(33, null,
                new ResultLoaderCallbacks<HumanDbList>() {
                    @Override
                    public ResultLoader onCreate(int id, Bundle args) {
                        showProgressDialog();
                        return new ApiLoader(getApplicationContext(), 1);
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissProgressDialog();
                        ApiException error = e instanceof ApiException ? (ApiException) e : null;
                        if (e != null) {
                            // On the first auth failure the flag is set and isLoadingSearchTag is
                            // cleared so doAutoLogin's success reloads the book list; on a second
                            // failure the flag is reset and the user is logged out.
                            if (error != null && error.isAuthError()) {
                                //retry once through auto login
                                if (!isAutoLoginAfterApiExecuted) {
                                    isAutoLoginAfterApiExecuted = true;
                                    isLoadingSearchTag = false;
                                    doAutoLogin();
                                } else {
                                    //auto login already tried and this block is executed->error
                                    isAutoLoginAfterApiExecuted = false;
                                    getActivityHelper().logout(getApplicationContext());
                                }
                            } else {
                                // Non-auth errors show the server message for LoadError,
                                // otherwise the exception's own message.
                                String message;

                                if (e instanceof LoadError) {
                                    LoadError messageError = (LoadError) e;
                                    message = messageError.getErrorMessage();
                                } else {
                                    message = e.getMessage();
                                }

                                getActivityHelper().showSingleButtonAlert(AlertType.ERROR,
                                        message);
                            }
                        }
                    }

                    @Override
                    public void onComplete(HumanDbList response) {
                        dismissProgressDialog();
                        if (response != null) {
                            // The condition is recomputed here because the call in onCreate runs
                            // while bookList is still empty.
                            bookList = response.getBody().getResponseInfo().getBookList();
                            setValueSearchCondition();
                        }

                    }

                    @Override
                    public void onReset(ResultLoader loader) {

                    }

                });
    }

    /**
     * The header title shows the tag text; with no extras, tagGenreId and tagSearch stay null.
     */
    private void loadIntentData() {
        Intent data = getIntent();
        if (data.getExtras() != null) {
            tagGenreId = data.getStringExtra("TAG_GENREID");
            tagSearch = data.getStringExtra("SEARCH_TAG");
            top_header_title.setText(tagSearch);
        }
    }

    //load more result fetch api
    private void loadMoreResult() {
        // A null entry is appended as the trailing row while the next page loads; onComplete
        // removes the last entry on pages after the first.
        searchResults.add(null);
        humanDbSearchAdapter.notifyItemInserted(searchResults.size() - 1);
        //fetch api
        isOpenSearchTagDetail = false;
        final Handler handler = new Handler();
        // After one second the page is advanced and fetched if it is within maxPageSearchTag and
        // the list, not counting the null row, is shorter than maxCountSearchTag. For example, from
        // page 1 with 51 entries and a max count of 120, page 2 is requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isOpenSearchTagDetail = true;
                pageSearchTag += 1;
                if (pageSearchTag <= maxPageSearchTag && searchResults.size() - 1 < maxCountSearchTag) {
                    //can load more list, load if finish api load token
                    loadTokenUserInfo(false);
                } else {
                    //release loadmore already
                    pageSearchTag -= 1;
                    int lastIndex = searchResults.size() - 1;
                    if (lastIndex >= 0 && searchResults.get(lastIndex) == null) {
                        searchResults.remove(lastIndex);
                        humanDbSearchAdapter.notifyItemRemoved(lastIndex);
                    }
                    isLoadingSearchTag = false;
                }
            }
        }, 1000);
    }

    /**
     * Runs the search through loader 133 with ApiTaskLoader type 9; isAfterAutoLogin carries the
     * retry state so only one auto-login is attempted per chain.
     */
    private void loadSearchData(final boolean isAfterAutoLogin) {
        Bundle args = new Bundle();
        // Parameters are built now, so they reflect the page number, keyword, token and
        // bookCheckedList at call time.
        args.putSerializable("request_info", makeParams());
        mLoaderManager.restartLoader(133, args,
                new ResultLoaderCallbacks<HumanDbList>() {
                    @Override
                    public ResultLoader onCreate(int id, Bundle args) {
                        ArrayList<HashMap<String, String>> params =
                                (ArrayList<HashMap<String, String>>) args.getSerializable("request_info");
                        return new ApiTaskLoader(getApplicationContext(), params, 9);
                    }

                    @Override
                    public void onError(Exception e) {
                        e.toString();
                        // Any search error hides the result list.
                        rvSearchResult.setVisibility(View.GONE);
                        isLoadingSearchTag = false;
                        ActivityHelper activityHelper = getActivityHelper();

                        try {
                            // Error code EARC0005, or a missing session cookie flag, counts as an
                            // auth failure: the host is blanked and one auto-login is tried, or
                            // the user is logged out if this is already the retry. Other errors
                            // show the server message, and a ClassCastException from either cast
                            // closes the dialog and shows the exception's own message.
                            if (((ApiException) e).errorCode.equals("EARC0005")
                                    || !PrefUtil.getBoolean("session_cookie_exist")) {
                                PrefUtil.putString(AppConfig.host, "");
                                if (!isAfterAutoLogin) {
                                    // Kept true so doAutoLogin's success replays the token request
                                    // rather than reloading the book list.
                                    isLoadingSearchTag = true;
                                    doAutoLogin();
                                } else {
                                    dismissProgressDialog();
                                    activityHelper.logout(getApplicationContext());
                                }
                            } else {
                                dismissProgressDialog();
                                isLoadingSearchTag = false;

                                String message = ((LoadError) e).getErrorMessage();
                                activityHelper.showSingleButtonAlert(AlertType.ERROR, message);
                            }
                        } catch (ClassCastException classCastException) {
                            dismissProgressDialog();
                            classCastException.printStackTrace();
                            activityHelper.showSingleButtonAlert(AlertType.ERROR, e.getMessage());
                        }

                    }

                    @Override
                    public void onComplete(HumanDbList response) {
                        isLoadingSearchTag = false;
                        // On later pages the last entry is the null row from loadMoreResult. After
                        // removing it, the new size equals its old index; for example, 51 entries
                        // gives remove(50) and notifyItemRemoved(50).
                        if (pageSearchTag > 1) {
                            int startIndexRemove = searchResults.size() - 1;
                            if (startIndexRemove >= 0 && searchResults.get(startIndexRemove) == null) {
                                //remove the loading item and notify adapter
                                searchResults.remove(startIndexRemove);
                                int itemCount = searchResults.size();
                                humanDbSearchAdapter.notifyItemRemoved(itemCount);
                            }
                        }
                        if (response != null) {
                            HumanDbSearchPageInfo pageInfo = response.getBody().getResponseInfo().getPageInfo();
                            if (pageInfo != null) {
                                //set count and max page value
                                pageSearchTag = pageInfo.getPage();
                                countSearchTag = pageInfo.getCount();
                                maxCountSearchTag = pageInfo.getMaxCount();
                                maxPageSearchTag = pageInfo.getMaxPage();
                                String countText = maxCountSearchTag + "件";
                                txtCountSearchResult.setText(countText);
                            }
                            relatedWordList = response.getBody().getResponseInfo().getRelatedWordList();
                            // Appends the new page; for page 1 the list was freshly created or
                            // cleared.
                            searchResults.addAll(response.getBody().getResponseInfo().getBookPageInfoList());
                            ArrayList<String> maybeWordList = response.getBody().getResponseInfo().getMaybeWordList();

                            if (searchResults != null) {
                                rvSearchResult.setVisibility(searchResults.size() > 0 ? View.VISIBLE : View.GONE);
                                if (searchResults.size() > 0) {
                                    String keyword = edtSearchKeyword.getText().toString().trim();
                                    // Neighbor text is shown only when the results come from a
                                    // keyword search.
                                    if (!keyword.isEmpty()) {
                                        humanDbSearchAdapter.showNeighborText = true;
                                    } else {
                                        humanDbSearchAdapter.showNeighborText = false;
                                    }
                                    humanDbSearchAdapter.notifyDataSetChanged();
                                    // The listener is reassigned on every successful load. Taps
                                    // need login and are ignored while isOpenSearchTagDetail is
                                    // false. Paid users per the cached userObject open the detail;
                                    // the no-authorization message is shown only in selection mode
                                    // after the stored user is re-checked.
                                    humanDbSearchAdapter.itemClickListener = new OnBookPageClickListener() {
                                        @Override
                                        public void onClickItem(BookPageInfo bookPageInfo, int position) {
                                            //check login and show popup if not login
                                            if (LoginState.isLoggedIn()) {
                                                ActivityHelper activityHelper = getActivityHelper();
                                                if (userObject.getUserType().equals(UserObject.Type.PAID)) {
                                                    if (isOpenSearchTagDetail)
                                                        openPageDetail(bookPageInfo, position);
                                                } else if (PlaybackState.isSelectionMode) {
                                                    UserObject userObject = PrefUtil.getUserObject();
                                                    if (userObject != null) {
                                                        switch (userObject.getUserType()) {
                                                            case PAID:
                                                                if (isOpenSearchTagDetail)
                                                                    openPageDetail(bookPageInfo, position);
                                                                return;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    activityHelper.showMessage(getString(R.string.err_no_authen));
                                                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                                                }
                                            } else {
                                                getActivityHelper().showMessage(getString(R.string.err_not_login));
                                            }
                                        }
                                    };
                                }
                            }
                            // Suggestions appear only for keyword searches whose response carries
                            // a list; for non-keyword searches the row is hidden.
                            if (showMaybeWordList) {
                                if (maybeWordList != null) {
                                    showMaybeWordList(maybeWordList);
                                }
                            } else {
                                ln_maybe_word_list.setVisibility(View.GONE);
                            }
                        }

                        // Reached after any non-null or null response, so the dialog always closes
                        // on completion.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onReset(ResultLoader loader) {

                    }

                });
    }

    /**
     * Refreshes userObject from preferences first. Preview-paid users skip the token and search
     * directly. Others fetch a token through ApiLoader type 13, store it, then search; a null
     * token response ends the chain there.
     */
    private void loadTokenUserInfo(final boolean isAfterAutoLogin) {
        userObject = PrefUtil.getUserObject();
        if (userObject.getUserType() == UserObject.Type.PREVIEW_PAID) {
            loadSearchData(isAfterAutoLogin);
            return;
        }
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_TOKEN, null,
                new ResultLoaderCallbacks<Token>() {
                    @Override
                    public ResultLoader onCreate(int id, Bundle args) {
                        return new ApiLoader(getApplicationContext(), 13);
                    }

                    @Override
                    public void onError(Exception e) {
                        ActivityHelper activityHelper = getActivityHelper();
                        // Same auth handling as the search error path: blank the host, auto-login
                        // once, then log out on the retry.
                        if (ActivityHelper.isAuthError(e) || !PrefUtil.getBoolean("session_cookie_exist")) {
                            PrefUtil.putString(AppConfig.host, "");
                            if (!isAfterAutoLogin) {
                                isLoadingSearchTag = true;
                                doAutoLogin();
                            } else {
                                dismissProgressDialog();
                                activityHelper.logout(getApplicationContext());
                            }
                        } else {
                            dismissProgressDialog();
                            isLoadingSearchTag = false;

                            String message;
                            if (e instanceof LoadError) {
                                LoadError messageError = (LoadError) e;
                                message = messageError.getErrorMessage();
                            } else {
                                message = e.getMessage();
                            }

                            activityHelper.showSingleButtonAlert(AlertType.ERROR, message);
                        }
                    }

                    @Override
                    public void onComplete(Token response) {
                        if (response == null) {
                            dismissProgressDialog();
                            isLoadingSearchTag = false;
                            return;
                        }
                        // The token is handed over through preferences because makeParams reads it
                        // back from TOKEN_URL.
                        PrefUtil.putString("TOKEN_URL", response.getBody().getResponseInfo().getToken());
                        loadSearchData(isAfterAutoLogin);
                    }

                    @Override
                    public void onReset(ResultLoader loader) {

                    }
                });
    }

    /**
     * Returns a list of maps. The first holds the common parameters, followed by one map per
     * selection at the coarsest fully selected level. For example, a book with all volumes
     * selected gives one book_id. A volume with all chapters selected gives one volume_id.
     * Otherwise each checked chapter gives its own chapter_id.
     */
    private ArrayList<HashMap<String, String>> makeParams() {
        ArrayList<HashMap<String, String>> listParams = new ArrayList<>();
        HashMap<String, String> paramCommon = new HashMap<>();
        String tokenWeb = PrefUtil.getString("TOKEN_URL", "");
        String tokenVal = "";
        //preview users search without a token
        userObject = PrefUtil.getUserObject();
        // Preview-paid users search without a token; an empty token is left out of the request
        // entirely.
        if (userObject.getUserType() != UserObject.Type.PREVIEW_PAID)
            tokenVal = tokenWeb;
        if (!tokenVal.isEmpty())
            paramCommon.put("token", tokenVal);
        paramCommon.put("devicetype", "a");
        // Page and count come from the shared paging fields, so loadMoreResult's increment is what
        // selects the next page.
        paramCommon.put("page", String.valueOf(pageSearchTag));
        paramCommon.put("count", String.valueOf(countSearchTag));
        String keyword = edtSearchKeyword.getText().toString().trim();
        if (!keyword.isEmpty()) {
            paramCommon.put("keyword", keyword);
        }
        // The tag is sent as genre id and tag text joined by a vertical bar.
        if (!tagSearch.isEmpty()) {
            paramCommon.put("pagetag", tagGenreId + "|" + tagSearch);
        }
        listParams.add(paramCommon);
        // With no saved selection only the common map is sent.
        if (bookCheckedList != null) {
            for (int i = 0; i < bookCheckedList.size(); i++) {
                BookChecked bookChecked = bookCheckedList.get(i);
                if (bookChecked.isChecked()) {
                    //true -> check all volume childs -> only add book_id
                    if (bookChecked.isCheckdAllVolume()) {
                        HashMap<String, String> paramBook = new HashMap<>();
                        paramBook.put("book_id", bookChecked.getId());
                        listParams.add(paramBook);
                    } else {
                        //check volume checked, then check chapter checked -> add
                        List<VolumeChecked> volumeCheckedList = bookChecked.getVolumeList();
                        for (int j = 0; j < volumeCheckedList.size(); j++) {
                            VolumeChecked volumeChecked = volumeCheckedList.get(j);
                            if (volumeChecked.isChecked()) {
                                // Same rule one level down: a fully selected volume is sent as
                                // volume_id, otherwise each checked chapter is sent.
                                if (volumeChecked.isCheckdAllChapter()) {
                                    HashMap<String, String> paramVolume = new HashMap<>();
                                    paramVolume.put("volume_id", volumeChecked.getId());
                                    listParams.add(paramVolume);
                                } else {
                                    List<ChapterChecked> chapterList = volumeChecked.getChapterList();
                                    for (int k = 0; k < chapterList.size(); k++) {
                                        ChapterChecked chapterChecked = chapterList.get(k);
                                        if (chapterChecked.isChecked()) {
                                            HashMap<String, String> paramChapter = new HashMap<>();
                                            paramChapter.put("chapter_id", chapterChecked.getId());
                                            listParams.add(paramChapter);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return listParams;
    }

    /**
     * The current result list and tapped position go through static PlaybackState rather than the
     * intent, so the detail screen reads this same list instance; the page id and related words go
     * as extras.
     */
    private void openPageDetail(BookPageInfo bookPageInfo, int position) {
        Intent intent = new Intent(getApplicationContext(), HumanDbPageDetailActivity.class);
        PlaybackState.sortedList = searchResults;
        PlaybackState.selectedPosition = position;
        intent.putExtra("IS_FROM_SEARCH_LIST_RESULT", true);
        intent.putExtra("RELATED_WORD", relatedWordList);
        intent.putExtra("PAGE_ID", bookPageInfo.getPageId());
        startActivity(intent);
    }

    /**
     * The settings screen receives bookList; on return onActivityResult re-reads the saved
     * condition whatever the result code.
     */
    private void openSearchConditionSetting() {
        Intent intent = new Intent(getApplicationContext(), HumanDbSearchSettingActivity.class);
        intent.putExtra("BOOK_SETTING", bookList);
        intent.putExtra("MOVE_FROM_HUMAN_DB_TOP", false);
        startActivityForResult(intent, REQUEST_CODE_SEARCH_SETTINGS);
    }

    /**
     * Matches checked entries from the saved preference list against chapter ids in bookList and
     * passes the matches to updateChecked. With no saved list, bookCheckedList is set to null and
     * the default label is shown. With an empty bookList nothing changes.
     */
    private void setValueSearchCondition() {
        List<HumanDbBook> listBookIdSelected = PrefUtil.getSearchSettingBooks();
        if (listBookIdSelected != null) {
            ArrayList<Chapter> listChapteradd = new ArrayList<>();
            if (bookList != null && bookList.size() > 0) {
                // The checked tree is rebuilt fresh before marking, so selections from an earlier
                // call do not carry over.
                addDataBookChecked(bookList);
                for (int j = 0; j < bookList.size(); j++) {
                    Book bookParents = bookList.get(j);
                    ArrayList<Volume> listVolume = bookParents.getVolumeList();
                    for (int l = 0; l < listVolume.size(); l++) {
                        Volume volumeParent = listVolume.get(l);
                        ArrayList<Chapter> listChapterParent = volumeParent.getChapterList();
                        for (int k = 0; k < listChapterParent.size(); k++) {
                            Chapter chapter = listChapterParent.get(k);
                            for (int m = 0; m < listBookIdSelected.size(); m++) {
                                HumanDbBook bookRequestInfo = listBookIdSelected.get(m);
                                // Only checked saved entries are compared, and only against
                                // chapter ids; each match is removed from listBookIdSelected.
                                if (bookRequestInfo.isChecked() && bookRequestInfo.getId().equals(chapter.getChapterId())) {
                                    listChapteradd.add(chapter);
                                    listBookIdSelected.remove(bookRequestInfo);
                                }
                            }
                        }
                    }
                }
                updateChecked(listChapteradd);
            }
        } else {
            // Null makes makeParams send no book, volume or chapter filter.
            if (bookCheckedList != null)
                bookCheckedList = null;
            txtSearchSettingCondition.setText(getResources().getString(R.string.search_setting_book));
        }
    }

    /**
     * Shows the row only when there are words and clears earlier suggestions. Each word becomes a
     * TextView with a 10dp left margin, and tapping one puts it in the keyword field and runs the
     * token-then-search chain.
     */
    private void showMaybeWordList(List<String> maybeWords) {
        ln_maybe_word_list.setVisibility(maybeWords.size() > 0 ? View.VISIBLE : View.GONE);
        ln_maybe_word.removeAllViews();
        for (final String word : maybeWords) {
            TextView textView = new TextView(this);
            textView.setText(word);
            textView.setTextColor(getResources().getColor(R.color.cyan_dark));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(convertDpToPixel(10), 0, 0, 0);
            textView.setLayoutParams(layoutParams);
            ln_maybe_word.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    edtSearchKeyword.setText(word);
                    pageSearchTag = 1;
                    searchResults.clear();
                    humanDbSearchAdapter.notifyDataSetChanged();
                    loadTokenUserInfo(false);
                }
            });
        }
    }

    /**
     * @param bookIdsSelected chapters to mark as checked
     */
    private void updateChecked(List<Chapter> bookIdsSelected) {
        // With no books the label is left unchanged.
        if (bookCheckedList.size() == 0) return;
        for (int i = 0; i < bookCheckedList.size(); i++) {
            // Per book: the count of volumes with any matched chapter, and the count of volumes
            // with all chapters matched.
            int i_selected_volume = 0, i_selected_all_chapter = 0;
            BookChecked bookChecked = bookCheckedList.get(i);
            List<VolumeChecked> listVolume = bookChecked.getVolumeList();
            for (int k = 0; k < listVolume.size(); k++) {
                // Reset per volume; compared against the volume's chapter count to decide full or
                // partial selection.
                int i_selected_chaper = 0;
                VolumeChecked volumeChecked = listVolume.get(k);
                List<ChapterChecked> listChapterVolume = volumeChecked.getChapterList();
                for (int j = 0; j < listChapterVolume.size(); j++) {
                    ChapterChecked chapterChecked = listChapterVolume.get(j);
                    //get chapter id need checked
                    for (Chapter chapterSelected : bookIdsSelected) {
                        if (chapterSelected.getChapterId().equals(chapterChecked.getId())) {
                            chapterChecked.setChecked(true);
                            i_selected_chaper = i_selected_chaper + 1;
                        }
                    }
                }
                //update checked state of the volume from its chapters
                if (i_selected_chaper > 0) {
                    if (i_selected_chaper == listChapterVolume.size()) {
                        i_selected_all_chapter = i_selected_all_chapter + 1;
                        volumeChecked.setChecked(true);
                        volumeChecked.setSelected(true);
                    } else {
                        volumeChecked.setChecked(true);
                        volumeChecked.setSelected(false);
                    }
                    i_selected_volume = i_selected_volume + 1;
                } else {
                    volumeChecked.setChecked(false);
                    volumeChecked.setSelected(false);
                }
            }
            if (i_selected_volume > 0) {
                if ((i_selected_volume == listVolume.size()) &&
                        (i_selected_all_chapter == listVolume.size())) {//all chapter -> allchapter size = volume size -> set checked all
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
        // The label lists each checked book, its checked volumes and their checked chapters, as in
        // "BookA Vol1 Ch1, Ch2, ".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bookCheckedList.size(); i++) {
            BookChecked bookChecked = bookCheckedList.get(i);
            if (bookChecked.isChecked()) {
                text.append(bookChecked.getName() + " ");
                List<VolumeChecked> listVolume = bookChecked.getVolumeList();
                for (int k = 0; k < listVolume.size(); k++) {
                    VolumeChecked volumeChecked = listVolume.get(k);
                    if (volumeChecked.isChecked()) {
                        text.append(volumeChecked.getName() + " ");
                        List<ChapterChecked> listChapterVolume = volumeChecked.getChapterList();
                        for (int j = 0; j < listChapterVolume.size(); j++) {
                            String chapterName = "";
                            ChapterChecked chapterChecked = listChapterVolume.get(j);
                            if (chapterChecked.isChecked()) {
                                chapterName = chapterChecked.getName();
                                text.append(chapterName + ", ");
                            }
                        }
                    }
                }
            }
        }
        String textDisplay;
        // Drops the last two characters, so "BookA Vol1 Ch1, Ch2, " becomes "BookA Vol1 Ch1, Ch2";
        // text of two characters or fewer is kept as is.
        if (text.toString().length() > 2) {
            textDisplay = text.substring(0, text.toString().length() - 2);
        } else {
            textDisplay = text.toString();
        }
        // If nothing is checked, the default condition label is shown.
        txtSearchSettingCondition.setText(textDisplay.isEmpty() ? getResources().getString(R.string.search_setting_book) : textDisplay);
    }

    /**
     * The null check lets callers on every path call this freely; the field is cleared so a second
     * call does nothing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH_KEYWORD && data != null) {
            edtSearchKeyword.setText(data.getStringExtra("KEYWORD"));
            pageSearchTag = 1;
            if (search_settings != null && searchResults.size() > 0) {
                searchResults.clear();
                humanDbSearchAdapter.notifyDataSetChanged();
            }
            loadTokenUserInfo(false);
        }
        if (requestCode == REQUEST_CODE_SEARCH_SETTINGS) {
            setValueSearchCondition();
        }
    }

    @Override
    public void onButtonClick(AlertType type, boolean leftButton) {
        // On the left button of that alert type, stored user data is cleared, auto-login is turned
        // off for the next start, and the login screen opens in a new cleared task.
        if (leftButton && type.ordinal() == 10) {
            PrefUtil.clear();
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
            Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
            intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentLogin);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        userObject = PrefUtil.getUserObject();
        initView();
        initSearchListResult();

        loadIntentData();
        assignView();
        loadBookList();
        setValueSearchCondition();
        loadTokenUserInfo(false);
    }

    @Override
    public void onResume() {
        // Screen analytics are sent on every resume with the tag from the intent.
        super.onResume();
        AnalyticsTracker.trackFirebaseEvent(this, "タグ結果画面", null, null, null, null,
                getIntent().getStringExtra("SEARCH_TAG"), null, null, null);
        AnalyticsTracker.trackReproEvent("人間革命検索検索結果画面", null);
    }

    /**
     * Each call creates a new non-cancelable dialog; the field keeps only the latest one, which is
     * the one dismissProgressDialog closes.
     */
    public void showProgressDialog() {
        mProgressDialog = new LoadingDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
}

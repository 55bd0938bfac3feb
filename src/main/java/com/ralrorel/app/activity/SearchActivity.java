/*
 * Runs a search screen: the user enters a keyword and optional detail conditions (AND/OR matching,
 * newest or oldest first, a date range, and category, region and option checkboxes), and results
 * are loaded page by page into a ListView. Every condition widget writes its state into static
 * fields of PlaybackState through saveSearchSetting, and loadSearchSetting copies it back when the
 * screen is built, so the conditions carry over between visits. A search starts from the keyboard
 * search action or the search button and goes through prepareSearch, which resets paging, then
 * doSearch, which builds the query from PlaybackState and restarts a SearchLoader. The loader
 * callbacks fill the adapter, and scrolling to the last row increments page and calls doSearch
 * again. The order of setup calls in onCreate matters, because later steps use views found by
 * earlier ones.
 */
package com.ralrorel.app.activity;


import callbacks.OptionCheckClickListener;
import callbacks.PageDownloadTask;

import app.ui.list.CategoryCheckListener;
import app.ui.list.CategoryCheckAdapter;
import app.ui.list.SearchResultAdapter;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;
import app.loader.SearchLoader;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.SearchResultData;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.data.pojo.AddContSimple;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.CategoryLv1Simple;
import com.ralrorel.app.data.pojo.SearchResult;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.view.KeyPreImeEditText;

import app.config.ScreenConfig;
import app.db.ActivityHelper;
import app.ui.LoadingDialog;

import listener.BackKeyListener;

import api.LoadError;

import app.auth.ViewUtil;

import date.DateUtil;

import com.ralrorel.app.AppConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SearchActivity extends com.ralrorel.app.activity.BaseActivity implements ButtonClickListener {

    private static final String BUNDLE_KEY_WHERE_STATEMENT  = "WHERE_STATEMENT";
    private static final String BUNDLE_KEY_WHERE_BIND_VALUE = "WHERE_BIND_VALUE";
    /**
     * Loader id passed to every restartLoader call, so each new search or page replaces the
     * previous loader instead of running beside it.
     */
    private static final int SEARCH = 0;
    private static final String TAG = "SearchActivity";
    /**
     * Milliseconds in one day (86,400,000). It fits in an int, so the constant expression cannot
     * overflow. showDatePicker divides epoch milliseconds by it to get whole-day counts.
     */
    public static final long ONE_DATE_TIME_MILLIS = 24 * 60 * 60 * 1000;

    private RecyclerView categoryRecyclerView;
    private CategoryCheckAdapter categoryAdapter;

    /**
     * keywordAnd being checked is stored as PlaybackState.isShuffle, which doSearch turns into the
     * "and" option. keywordOr stands for "or".
     */
    RadioButton keywordAnd;
    RadioButton keywordOr;

    RadioButton searchResultOrderOld;

    /**
     * searchResultOrderNew being checked is stored as PlaybackState.isRepeatEnabled, which
     * doSearch turns into "date_desc". The old-order button gives "date_asc".
     */
    RadioButton searchResultOrderNew;
    /**
     * Shows three states by combining checked and selected: checked and selected means every
     * category is chosen, checked but not selected means some are, and neither means none (see
     * updateMainCategory).
     */
    CheckBox mainCategoryCheckBox;
    /**
     * Mirrors PlaybackState.isAddContLoaded. When it is set, doSearch adds the literal id "0900"
     * to the category list.
     */
    CheckBox regionCategoryCheckBox;
    LinearLayout clearSelectLayout;
    LinearLayout selectAllLayout;
    LinearLayout llOptionSearchCategory;

    /**
     * Loading row appended under the results while more pages remain. getFooter creates it once
     * and then reuses it, because removeFooterView only matches the same View instance.
     */
    View mFooter;
    ScrollView searchConditionsHolderView;
    Button searchButton;
    Button clearConditionsButton;
    ImageView detailConditionsImageView;
    LinearLayout layout_detail_conditions;

    //or and
    //新しい順・古い順
    //本紙-すべて選択-すべて解除
    //各本紙

    private ListView mListView;
    /**
     * Created once by showPrepareSearchScreen. After that bindData only appends to it, so pages
     * accumulate until prepareSearch clears it.
     */
    private SearchResultAdapter mAdapter;
    private boolean isTitleBtnDisable;
    /**
     * Set from the search field when a search starts. The loader reads this field each time it is
     * created, so later pages reuse the keyword of the search that started them. The clear button
     * sets it to null.
     */
    private String mSearchKeyword;
    private LoaderManager mLoaderManager;
    private int mScreenId;

    /**
     * Set when the search field is tapped. keyboardHide only acts while it is set, and a search
     * clears it.
     */
    private boolean isKeyboardShown = false;
    /**
     * Non-null only while the dialog is showing. This lets showProgressDialog skip creating a
     * second dialog and lets dismissProgressDialog run safely more than once.
     */
    private LoadingDialog mProgressDialog = null;

    private ImageButton imbTopMenu;
    private Button imb_login;
    private LinearLayout ln_search_menu;
    private LinearLayout ln_login_type;
    private DrawerLayout dl_category;

    /**
     * One-based index of the last requested page. maxPage comes from each response, and paging
     * stops once page reaches it. prepareSearch resets both to 1.
     */
    int page = 1;
    int maxPage = 1;
    int maxCount = 0;
    int count = 0;

    /**
     * True from the moment the loader is created until onComplete or onError runs. The scroll
     * listener checks it so it does not request another page while one is still loading.
     */
    private Boolean isLoadingSearch = false;
    ImageButton clearFromTextButton;
    ImageButton clearToTextButton;

    EditText from_edit_text;
    EditText to_edit_text;

    /**
     * Hold the chosen from and to dates and seed the pickers' initial day. The references never
     * change; they are changed in place. showDatePicker compares them with == to tell which picker
     * it is opening.
     */
    final Calendar fromCalendar = Calendar.getInstance();
    final Calendar toCalendar   = Calendar.getInstance();

    /**
     * Option checkboxes in creation order. saveSearchSetting pairs index i of this list with index
     * i of PlaybackState.addContSimpleList.
     */
    ArrayList<CheckBox>  listOptionSearchCheckbox = new ArrayList<>();
    TextView searchBlankText;


    /**
     * Replaces the category selection with every id in PlaybackState.finishedQueue. Clearing first
     * means repeated calls never add duplicates.
     */
    private void addAllCategoryId() {
        PlaybackState.addContSimpleCache.clear();

        ArrayList<CategoryLv1Simple> defList = PlaybackState.finishedQueue;
        if (defList.size() > 0) {
            for (CategoryLv1Simple categoryLv1Simple : defList) {
                PlaybackState.addContSimpleCache.add(categoryLv1Simple.getCategoryId());
            }
        }
    }

    /**
     * Posts the work to a Handler on the current looper instead of running it inline. When called
     * from onCreate, it runs only after the current setup pass finishes, so nothing it adds exists
     * yet when assignSearchConditionsView returns.
     */
    private void addOptionSearchCategory(final String title, final Boolean isCheck) {
        final Handler handler = new Handler();
        handler.post(new PageDownloadTask(SearchActivity.this, isCheck, title, 2));
    }

    private void assignListHeaderView() {

        final KeyPreImeEditText headerEdt    = (KeyPreImeEditText) findViewById(R.id.searchEdtText);
        final ImageButton       clearTextBtn = (ImageButton) findViewById(R.id.clearTextButton);

        LinearLayout header_text = (LinearLayout) findViewById(R.id.text_header);
        // Tapping anywhere on the header row forwards a click to the search field, so its click
        // listener also marks the keyboard as shown.
        header_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerEdt.performClick();
            }
        });

        headerEdt.setClickable(true);

        // Sends the back key from the field to keyboardHide, which does nothing unless
        // isKeyboardShown is set.
        headerEdt.backKeyListener = new BackKeyListener() {
            @Override
            public void onBackKeyActionDown(int keyCode, KeyEvent event) {
                keyboardHide();
            }
        };

        headerEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. Any other action returns false so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchBlankText.setVisibility(View.GONE);

                    // On this path the offline alert is shown before the empty-condition check.
                    // The search button does the same two checks in the opposite order.
                    if (AppConfig.isOffline()) {
                        getActivityHelper().showSingleButtonAlert(AlertType.DEFAULT, getString(R.string.local_data_not_ready));
                        return true;
                    }
                    ViewUtil.hideKeyboard(com.ralrorel.app.activity.SearchActivity.this);

                    isKeyboardShown = false;

                    // A search is refused only when the from date, the to date and the keyword are
                    // all empty. Any one of them is enough, so a date-only search runs with an
                    // empty keyword. toString never returns null, so the extra null checks always
                    // pass.
                    if ((from_edit_text.getText() == null || from_edit_text.getText().toString() == null || from_edit_text.getText().toString().length() == 0)
                        && (to_edit_text.getText() == null || to_edit_text.getText().toString() == null || to_edit_text.getText().toString().length() == 0)
                        && (getSearchEditTxt() == null || getSearchEditTxt().getText() == null || getSearchEditTxt().getText().toString() == null || getSearchEditTxt().getText().toString().length() == 0)) {
                        getActivityHelper().showSingleButtonAlert(AlertType.DEFAULT, getString(R.string.result_zero_search_keyword));
                        return false;
                    }


                    // May be an empty string when only a date range was given. doSearch still
                    // passes it through to the loader.
                    mSearchKeyword = getSearchEditTxt().getText().toString();

                    prepareSearch(mSearchKeyword);

                    AnalyticsTracker.trackFirebaseEvent(com.ralrorel.app.activity.SearchActivity.this.getApplicationContext(), "検索画面_検索ボタンタップ", null, null, null, null, mSearchKeyword, null, null, null);
                    // Copied into a final local because the double-brace HashMap initializer below
                    // is an anonymous subclass that can only capture effectively final values.
                    final String finalKeyword = mSearchKeyword;
                    AnalyticsTracker.trackReproEvent("検索画面_検索実行", new HashMap<String, Object>() {
                        {
                            put("search_string", finalKeyword);
                        }
                    });
                    // Only the keyboard path sends these three analytics events. The search button
                    // calls prepareSearch without them.
                    AnalyticsTracker.trackSearch(mSearchKeyword);

                    return true;
                }
                return false;
            }
        });

        // Marking the keyboard as shown here lets the next touch anywhere on the screen hide it
        // through dispatchTouchEvent.
        headerEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isKeyboardShown = true;
            }
        });

        clearTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the keyword and the field are cleared. Results already in the list stay
                // until the next search.
                mSearchKeyword = null;
                headerEdt.getEditableText().clear();
            }
        });
    }

    private void assignListView() {
        imbTopMenu = (ImageButton) findViewById(R.id.imb_menu);
        imbTopMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                com.ralrorel.app.activity.SearchActivity.this.showMenu(R.id.drawer_view);
            }
        });

        mListView = (ListView)findViewById(R.id.search_listview);

        // Without the list view, the method returns before assignListHeaderView runs, so the
        // header field is left unwired.
        if (mListView == null) return;

        // set scrollListener - load more data if last item is reached.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // An empty list, such as before the first results arrive, never triggers paging.
                if (totalItemCount == 0)
                    return;

                // check if last item
                boolean lastItem = totalItemCount - visibleItemCount == firstVisibleItem;
                if (lastItem) {
                    // page is incremented before doSearch so the loader, which reads the page
                    // field when it is created, asks for the next page.
                    if (page < maxPage && !isLoadingSearch) {
                        page++;
                        doSearch();
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's own adapter wraps the results when a footer is present, and the
                // footer row returns null here, so tapping the loading row does nothing.
                SearchResultData data = (SearchResultData) mListView.getAdapter().getItem(position);
                if (data == null) return;
                // String concatenation of the media id and the magazine id.
                ScreenConfig.instance.selectedCourseId = data.getMediaId() + data.getMagazineID();

                AnalyticsTracker.trackFirebaseEvent(com.ralrorel.app.activity.SearchActivity.this.getApplicationContext(),"検索結果画面_見出しタップ", data.getMediaId(), data.getMagazineID(), data.getMenName(), data.getTitleHeadline(), null, data.getNewsCategoryNameLv1(), data.getNewsCategoryNameLv2(), null );
                // Dismisses the activity's own loading dialog before leaving the screen.
                com.ralrorel.app.activity.SearchActivity.this.dismissProgressDialog();

                // No header view is added to this list, so the clicked position indexes
                // mAdapter.items directly.
                gotoGroupListDetail(mAdapter.items, position);
            }
        });
        assignListHeaderView();
    }

    private void assignSearchConditionsView() {

        //3.2 詳細検索条件ボタンタップ
        layout_detail_conditions = (LinearLayout) findViewById(R.id.detail_conditions_button);
        layout_detail_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the conditions panel and the result list. INVISIBLE rather than
                // GONE keeps each view's layout space while it is hidden.
                if (searchConditionsHolderView.getVisibility() == View.VISIBLE){
                    searchConditionsHolderView.setVisibility(View.INVISIBLE);
                    mListView.setVisibility(View.VISIBLE);

                    // The blank-result text appears only when the list has no rows and the keyword
                    // is empty.
                    if (mListView.getAdapter().getCount() == 0
                            && (getSearchEditTxt().getText() == null || getSearchEditTxt().getText().toString() == null || getSearchEditTxt().getText().toString().length() == 0))
                        searchBlankText.setVisibility(View.VISIBLE);

                    detailConditionsImageView.setImageResource(R.drawable.ic_arrow_drop_down_black_18dp);
                }
                else {
                    searchConditionsHolderView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                    searchBlankText.setVisibility(View.GONE);
                    detailConditionsImageView.setImageResource(R.drawable.ic_arrow_drop_up_black_18dp);
                }
            }
        });

        detailConditionsImageView = (ImageView) findViewById(R.id.detail_conditions_imageview);

        searchConditionsHolderView = (ScrollView) findViewById(R.id.search_conditions_layout);

        searchButton = (Button) findViewById(R.id.search_button);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBlankText.setVisibility(View.GONE);

                // Same three-way empty check as the keyboard path, but here it runs before the
                // offline check.
                if (((from_edit_text.getText() == null || from_edit_text.getText().toString() == null || from_edit_text.getText().toString().length() == 0) &&
                        (to_edit_text.getText() == null || to_edit_text.getText().toString() == null || to_edit_text.getText().toString().length() == 0)) &&
                        (getSearchEditTxt() == null || getSearchEditTxt().getText() == null || getSearchEditTxt().getText().toString() == null || getSearchEditTxt().getText().toString().length() == 0)) {
                    getActivityHelper().showSingleButtonAlert(AlertType.DEFAULT, getString(R.string.result_zero_search_keyword));
                    return;
                }

                if (AppConfig.isOffline()) {
                    getActivityHelper().showSingleButtonAlert(AlertType.DEFAULT, getString(R.string.local_data_not_ready));
                    return;
                }
                ViewUtil.hideKeyboard(com.ralrorel.app.activity.SearchActivity.this);
                isKeyboardShown = false;

                mSearchKeyword = getSearchEditTxt().getText().toString();

                prepareSearch(mSearchKeyword);
            }
        });

        clearConditionsButton = (Button) findViewById(R.id.reset_button);
        clearConditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset restores AND matching, newest first, empty dates and calendars set to now,
                // with no categories. setupCategories(false) unchecks the main, region and option
                // boxes before saveSearchSetting reads them, so the option flags are saved as
                // unchecked too.
                keywordAnd.setChecked(true);
                searchResultOrderNew.setChecked(true);
                from_edit_text.setText("");
                to_edit_text.setText("");
                fromCalendar.setTime(new Date());
                toCalendar.setTime(new Date());

                PlaybackState.addContSimpleCache.clear();
                setupCategories(false);

                saveSearchSetting();
            }
        });

        from_edit_text = (EditText) findViewById(R.id.from_edit_text);
        to_edit_text = (EditText) findViewById(R.id.to_edit_text);

        clearFromTextButton = (ImageButton) findViewById(R.id.clear_from_date_text);
        clearFromTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar goes back to the current day so the next picker opens on today, not
                // on the cleared date.
                from_edit_text.setText("");
                fromCalendar.setTime(new Date());
                saveSearchSetting();
            }
        });

        clearToTextButton = (ImageButton) findViewById(R.id.clear_to_date_text);
        clearToTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                to_edit_text.setText("");
                toCalendar.setTime(new Date());
                saveSearchSetting();
            }
        });

        // monthOfYear is zero-based, which matches Calendar.MONTH. The calendar keeps its existing
        // time of day. The text uses the yyyy/MM/dd pattern that loadSearchSetting and doSearch
        // parse.
        DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
                from_edit_text.setText(dateFormat.format(fromCalendar.getTime()));

                saveSearchSetting();
            }
        };

        // The date fields open a picker on click instead of taking typed input. The listener
        // defined above is effectively final, so the anonymous class can capture it.
        from_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(fromCalendar, fromDateSetListener);
            }
        });

        DatePickerDialog.OnDateSetListener toDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
                to_edit_text.setText(dateFormat.format(toCalendar.getTime()));

                saveSearchSetting();
            }
        };

        to_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(toCalendar, toDateSetListener);
            }
        });

        // Each matching and order button saves on every click, so PlaybackState always matches the
        // widgets before the next search reads it.
        keywordAnd = (RadioButton) findViewById(R.id.keyword_and_radiobutton);
        keywordAnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearchSetting();
            }
        });

        keywordOr = (RadioButton) findViewById(R.id.keyword_or_radiobutton);
        keywordOr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearchSetting();
            }
        });

        searchResultOrderNew = (RadioButton) findViewById(R.id.search_result_order_new);
        searchResultOrderNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearchSetting();
            }
        });

        searchResultOrderOld = (RadioButton) findViewById(R.id.search_result_order_old);
        searchResultOrderOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearchSetting();
            }
        });

        // The selection set itself is the stored state, so this listener updates
        // PlaybackState.addContSimpleCache directly and does not call saveSearchSetting.
        // notifyDataSetChanged makes every category row redraw from the updated set.
        mainCategoryCheckBox = (CheckBox) findViewById(R.id.main_category);
        mainCategoryCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // チェックを外させない、UIの状態にだけ影響させる
                mainCategoryCheckBox.setSelected(true);

                //チェックをつける
                if(((CheckBox) v).isChecked()){
                    addAllCategoryId();
                }else{
                    //チェックを外す
                    PlaybackState.addContSimpleCache.clear();
                }

                // チェック数に応じて子に影響させる
                categoryAdapter.notifyDataSetChanged();
            }
        });

        regionCategoryCheckBox = (CheckBox) findViewById(R.id.region_category);
        regionCategoryCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearchSetting();
            }
        });

        // Adds one option row per entry of PlaybackState.addContSimpleList, each posted through
        // addOptionSearchCategory with the entry's saved check flag.
        llOptionSearchCategory = (LinearLayout) findViewById(R.id.option_search);
        ArrayList<AddContSimple> listaddContSimple = PlaybackState.addContSimpleList;
        if (listaddContSimple != null && !listaddContSimple.isEmpty()) {
            for (AddContSimple addContSimpleItem : listaddContSimple) {
                addOptionSearchCategory(addContSimpleItem.getBaitaiName(), addContSimpleItem.getIsCheck());
            }
        }

        categoryRecyclerView = (RecyclerView)findViewById(R.id.category_recycler_view);
        // Nested scrolling is off so the category list scrolls with the surrounding ScrollView
        // rather than on its own.
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryAdapter = new CategoryCheckAdapter(getApplicationContext());

        // レイアウト マネージャーを設定
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        categoryRecyclerView.setLayoutManager(layoutManager);

        categoryAdapter.notifyDataSetChanged();

        categoryRecyclerView.setAdapter(categoryAdapter);

        // size the category list to fit all rows
        mainCategoryCheckBox.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {
                    int checkBoxHeight = mainCategoryCheckBox.getHeight();
                    ViewGroup.LayoutParams layoutParams = categoryRecyclerView.getLayoutParams();
                    layoutParams.height = PlaybackState.finishedQueue.size() * checkBoxHeight + (PlaybackState.finishedQueue.size() * (int) com.ralrorel.app.activity.SearchActivity.convertDp2Px(16, getApplicationContext()));
                });


        // position indexes PlaybackState.finishedQueue, so the adapter's rows must follow that
        // list's order. After each change, updateMainCategory recomputes the parent checkbox's
        // three-state look.
        categoryAdapter.listener = new CategoryCheckListener() {
            @Override
            public void onClickCategory(boolean isChecked, int position) {
                CategoryLv1Simple _categoryLv1Simple = PlaybackState.finishedQueue.get(position);

                if (isChecked) {
                    PlaybackState.addContSimpleCache.add(_categoryLv1Simple.getCategoryId());
                } else {
                    PlaybackState.addContSimpleCache.remove(_categoryLv1Simple.getCategoryId());
                }

                updateMainCategory();
            }
        };

        // Unchecks everything: the selection set is emptied first, then setupCategories updates
        // the boxes, then the result is saved.
        clearSelectLayout = (LinearLayout) findViewById(R.id.clear_select);
        clearSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackState.addContSimpleCache.clear();
                setupCategories(false);

                saveSearchSetting();
            }
        });

        // Checks everything: every category id is added, then setupCategories also checks the
        // region box and every option box before saving.
        selectAllLayout = (LinearLayout) findViewById(R.id.select_all);
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAllCategoryId();
                setupCategories(true);

                saveSearchSetting();
            }
        });

        // Runs last, after every widget above has been found, because it writes their checked
        // state and text.
        loadSearchSetting();
    }



    private void assignSlideMenu(){
        //Find View
        dl_category = (DrawerLayout) findViewById(R.id.drawer_view);
        imb_login 			= (Button)findViewById(R.id.imb_login);
        ln_login_type 		= (LinearLayout)findViewById(R.id.ln_profile_profile);
        ln_search_menu 		= (LinearLayout)findViewById(R.id.ln_search_menu);

        // The login button hands an intent for LoginActivity to startActivityAndFinish and closes
        // the drawer. The search menu entry only closes the drawer, since this screen is already
        // showing.
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), imb_login.getId(), new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View arg0) {
                //click login
                com.ralrorel.app.activity.SearchActivity.this.getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), LoginActivity.class), false);
                dl_category.closeDrawer(Gravity.START);
            }
        });
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), ln_search_menu.getId(), new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View arg0) {
                //hide menu slide
                dl_category.closeDrawer(Gravity.START);
            }
        });
    }

    /**
     * Multiplies dp by the display density. For example, 16 dp at density 2.0 gives 32.0 px.
     * Callers that cast the result to int drop the fraction.
     */
    public static float convertDp2Px(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * event listener option
     *
     */
    public static void handleOptionCheckClick(com.ralrorel.app.activity.SearchActivity mTarget, View view) {
        mTarget.onOptionCheckClick(view);
    }

    private void onOptionCheckClick(View view) {
        saveSearchSetting();
    }

    /*
     *
     * create checkbox on option search
     * @param isChecked, option search name
     */
    public static void addOptionSearchCheckBox(com.ralrorel.app.activity.SearchActivity mTarget, Boolean isChecked, String optionSearchName) {
        mTarget.createOptionSearchCheckBox(isChecked, optionSearchName);
    }

    private void createOptionSearchCheckBox(Boolean isChecked, String optionSearchName) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params. The row is then appended at the end with addView.
        View mRowView = layoutInflater.inflate(R.layout.option_check_box_layout, llOptionSearchCategory, false);

        CheckBox newCheckBox = (CheckBox) mRowView.findViewById(R.id.region_criter_category);
        if (newCheckBox != null) {
            // isChecked is a Boolean that is unboxed here, so a null value fails with a
            // NullPointerException.
            newCheckBox.setChecked(isChecked);
            newCheckBox.setText(optionSearchName);
            newCheckBox.setOnClickListener(new OptionCheckClickListener(SearchActivity.this, 5));
            // Kept in creation order, so it must match PlaybackState.addContSimpleList index for
            // index when saveSearchSetting runs.
            listOptionSearchCheckbox.add(newCheckBox);                  // add new checkbox to listOptionSearchCheckbox
        }

        llOptionSearchCategory.addView(mRowView);                           // add checkbox to llOptionSearchCategory
    }


    @Override
    public void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        setContentView(R.layout.ac_lv_search);

        Intent startIntent = getIntent();
        if (null != startIntent) {
            // Without these extras the defaults are false and -1.
            isTitleBtnDisable   = startIntent.getBooleanExtra("HEADER_BACK_BUTTON_DISABLE", false);
            mScreenId           = startIntent.getIntExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", -1);
        }

        mLoaderManager = getLoaderManager();

        // Must run before showPrepareSearchScreen, which sets the adapter on mListView.
        assignListView();

        // start with an empty result list
        showPrepareSearchScreen();
        addMenu();
        // Must run before setStatusUserIsLogin, which uses the login views found here.
        assignSlideMenu();
        setStatusUserIsLogin();
        assignSearchConditionsView();

        // The screen opens on the conditions panel with the list hidden, the reverse of what
        // prepareSearch shows.
        searchConditionsHolderView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);

        detailConditionsImageView.setImageResource(R.drawable.ic_arrow_drop_up_black_18dp);

        //no result text
        searchBlankText = (TextView) findViewById(R.id.searchBlankText);
        searchBlankText.setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        mLoaderManager = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the screen-view analytics events on every resume, not only on first creation.
        AnalyticsTracker.trackFirebaseEvent(this, "検索画面", null, null, null, null, null, null, null, null);
        AnalyticsTracker.trackReproEvent("検索画面", null);


    }



    private void gotoGroupListDetail(ArrayList<SearchResultData> items, int position) {

        Intent intent = new Intent(com.ralrorel.app.activity.SearchActivity.this, ListArticleDetailViewPagerActivity.class);
        // Starts the viewer with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String articleId = items.get(position).getGroupId();
        // Keeps only the date part of the publish date, rewritten as yyyyMMdd. This is the same
        // derivation convertAdapterBindData uses for the magazine id.
        String magazineId = DateUtil.convertFormat(items.get(position).getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
        String mediaId = items.get(position).getMediaId();

        intent.putExtra("ViewerMediaID", mediaId);
        intent.putExtra("ViewerMagazineID", magazineId);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", "0");
        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", articleId);

        // Rebuilds the shared article list from every result in list order, with the offset reset
        // to 0. The tapped item's group id is stored as the current category id.
        PlaybackState.articleList.clear();
        PlaybackState.currentCategoryId = articleId;
        PlaybackState.articleOffset = 0;

        for(SearchResultData item : items) {
            ItemData comp = new ItemData();
            comp.setTopicID(item.getGroupId());
            comp.setPageNumber("0");
            comp.setMediaID(item.getMediaId());
            PlaybackState.articleList.add(comp);
        }

        startActivity(intent);
    }

    private void doSearch(){

        // "and" only when PlaybackState.isShuffle is true, otherwise "or". In the same way,
        // "date_desc" is used only when isRepeatEnabled is true.
        String optionState = "or";
        if (PlaybackState.isShuffle == true)
            optionState = "and";

        String sortOrder = "date_asc";
        if (PlaybackState.isRepeatEnabled == true)
            sortOrder = "date_desc";

        String fromDate = "";

        // An empty saved from date means no lower bound, sent as an empty string. An empty to date
        // below becomes today in yyyyMMdd.
        if (PlaybackState.userToken.length() != 0)
            fromDate = DateUtil.convertFormat(PlaybackState.userToken, "yyyy/MM/dd", "yyyyMMdd");

        String toDate;
        if (PlaybackState.userName.length() == 0) {
            Date d = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.JAPANESE);
            toDate = format.format(d);
        }
        else {
            toDate = DateUtil.convertFormat(PlaybackState.userName, "yyyy/MM/dd", "yyyyMMdd");
        }
        // True if any option entry is checked. It decides, together with the selection set and the
        // region flag, whether the filtered branch is used.
        Boolean isOptionCheck = false;
        for (AddContSimple addContSimple : PlaybackState.addContSimpleList) {
            if (addContSimple.getIsCheck()) {
                isOptionCheck = true;
                break;
            }
        }

        ArrayList<String> categoryId = new ArrayList<>();

        // With any selection, the ids are the selected categories, then "0900" if the region box
        // is set, then each checked option's id. With nothing selected, the else branch sends
        // every category, "0900" and every option id regardless of its flag.
        if ((PlaybackState.addContSimpleCache.size() != 0 || PlaybackState.isAddContLoaded == true || isOptionCheck)) {
            if (PlaybackState.addContSimpleCache.size() > 0) {
                for (String addContSimpleCache : PlaybackState.addContSimpleCache) {
                    categoryId.add(addContSimpleCache);
                }
            }
            if (PlaybackState.isAddContLoaded == true) {
                categoryId.add("0900");
            }
            for (AddContSimple addContSimpleItem : PlaybackState.addContSimpleList) {
                if (addContSimpleItem.getIsCheck()) {
                    categoryId.add(addContSimpleItem.getCategory1Id());
                }
            }
        } else {
            // nothing selected: search every category
            ArrayList<CategoryLv1Simple> defList = PlaybackState.finishedQueue;
            if (defList.size() > 0) {
                for (CategoryLv1Simple categoryLv1Simple : defList) {
                    categoryId.add(categoryLv1Simple.getCategoryId());
                }
            }
            categoryId.add("0900");
            for (AddContSimple addContSimpleItem : PlaybackState.addContSimpleList) {
                categoryId.add(addContSimpleItem.getCategory1Id());
            }
        }

        String fullCategoryId = "";
        // Joins the ids with "&categoryid1=" between them, with none before the first. For
        // example, A, B and C become "A&categoryid1=B&categoryid1=C". An empty list gives an empty
        // string.
        for(int i = 0; i < categoryId.size(); i++){
            fullCategoryId = fullCategoryId + categoryId.get(i);
            if(i <  categoryId.size() - 1){
                fullCategoryId = fullCategoryId + "&categoryid1=";
            }
        }

        // Final copies are captured by the anonymous callbacks. page and mSearchKeyword are not
        // copied; the loader reads those fields when it is created.
        final String finalOptionState = optionState;
        final String finalFromDate = fromDate;
        final String finalToDate = toDate;
        final String finalSortOrder = sortOrder;
        final String finalCategoryId = fullCategoryId;

        mLoaderManager.restartLoader(SEARCH, null, new ResultLoaderCallbacks() {

                    // The activity helper is taken once, when the callbacks object is created, and
                    // used by both the result and error paths.
                    ActivityHelper helper = SearchActivity.this.getActivityHelper();

                    @Override
                    public void onComplete(Object data) {
                        // Forwards the untyped result to the SearchResult overload below. Any
                        // other type fails with a ClassCastException.
                        onComplete((SearchResult) data);
                    }

                    @Override
                    public ResultLoader onCreate(int id, Bundle args) {
                        // Setting the flag when the loader is created is what blocks
                        // scroll-triggered paging until a result or an error clears it.
                        isLoadingSearch = true;
                        return new SearchLoader(getApplicationContext(), com.ralrorel.app.activity.SearchActivity.this.page, mSearchKeyword, finalOptionState, finalFromDate, finalToDate, finalSortOrder, finalCategoryId);
                    }

                    public void onComplete(SearchResult data) {
                        SearchActivity.this.dismissProgressDialog();
                        isLoadingSearch = false;
                        // The footer is removed on every completion. onReceivedSearchResult adds
                        // it back only if more pages remain, so at most one copy is ever attached.
                        mListView.removeFooterView(getFooter());

                        maxCount = data.getBody().getResponseInfo().getPageInfo().getMaxCount();
                        maxPage = data.getBody().getResponseInfo().getPageInfo().getMaxPage();
                        count = data.getBody().getResponseInfo().getPageInfo().getCount();

                        // A total of zero shows the empty-result message and leaves the cleared
                        // list empty.
                        if (maxCount == 0) {
                            helper.showMessage(getEmptyResultString());
                        } else {
                            ArrayList<Article> searchResult = data.getBody().getResponseInfo().getArticleList();
                            onReceivedSearchResult(convertAdapterBindData(searchResult));
                        }
                    }

                    @Override
                    public void onReset(ResultLoader loader) {
                    }

                    @Override
                    public void onError(Exception e) {
                        isLoadingSearch = false;
                        mListView.removeFooterView(getFooter());
                        SearchActivity.this.dismissProgressDialog();
                        // The error text is shown only when the error is not an authentication
                        // error and the session-cookie preference is set. Otherwise the preference
                        // stored under AppConfig.host is set to an empty string and no alert
                        // appears.
                        if (!ActivityHelper.isAuthError(e) && PrefUtil.getBoolean("session_cookie_exist")) {
                            // LoadError carries its own message, so it is used instead of
                            // getMessage.
                            String errMsg = !(e instanceof LoadError) ? e.getMessage() : ((LoadError)e).getErrorMessage();
                            helper.showSingleButtonAlert(AlertType.DEFAULT, errMsg);
                        } else {
                            PrefUtil.putString(AppConfig.host, "");
                        }


                    }

                }
        );

    }

    /**
     * Produces one SearchResultData per Article in the same order. The magazine id is derived from
     * the publish date, and the page number is always "0". An empty input gives an empty list.
     */
    private ArrayList<SearchResultData> convertAdapterBindData(ArrayList<Article> inArticels) {
        ArrayList<SearchResultData> datas = new ArrayList<>();
        for(Article a : inArticels) {
            SearchResultData data = new SearchResultData();
            data.setGroupId(a.getGroupId());
            data.setMediaId(a.getMediaId());
            data.setMenId(a.getMenId());
            data.setMenName(a.getMenName());
            data.setTitleHeadline(a.getTitleHeadline());
            data.setPublishDate(a.getPublishDate());

            String magazineID = DateUtil.convertFormat(a.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
            data.setMagazineID(magazineID);

            data.setPageNumber("0");
            data.setOtherHeadLine(a.getOtherHeadlineData());

            data.setNewsCategoryNameLv1(a.getNewsCategoryNameLv1());
            data.setNewsCategoryNameLv2(a.getNewsCategoryNameLv2());

            datas.add(data);
        }
        return datas;
    }

    /**
     * The first call creates and attaches the adapter. Later calls append, which is how each new
     * page adds to the rows already loaded.
     */
    private void bindData(ArrayList<SearchResultData> datas) {
        if(mAdapter == null) {
            mAdapter = new SearchResultAdapter(getApplicationContext(), datas);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(datas);
        }
    }

    /**
     * sets up the result list with no items.
     */
    private void showPrepareSearchScreen() {
        // Attaches an empty adapter so the list and mAdapter exist before any search. If the
        // adapter already exists, adding an empty list changes nothing.
        ArrayList<SearchResultData> datas = new ArrayList<>();
        if(mAdapter == null) {
            mAdapter = new SearchResultAdapter(getApplicationContext(), datas);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(datas);
        }
    }

    /**
     * called when user clicks Search button or enter from Edit Text Field.
     */
    private void prepareSearch(String inSearchKeyword) {
        ViewUtil.hideKeyboard(this);

        // Setting maxPage to 1 turns scroll paging off until the first response reports the real
        // page count.
        page = 1;
        maxPage = 1;

        // Clears the old rows and footer before the new search, so bindData's appends start from
        // an empty list.
        mAdapter.clear();
        mListView.removeFooterView(getFooter());
        mAdapter.notifyDataSetChanged();

        SearchActivity.this.showProgressDialog();

        searchConditionsHolderView.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.VISIBLE);
        detailConditionsImageView.setImageResource(R.drawable.ic_arrow_drop_down_black_18dp);

        // The parameter is not read here. doSearch takes the keyword from mSearchKeyword, which
        // both callers set just before calling.
        doSearch();
    }

    /**
     * called when data loaded from server is processed.
     * @param inData
     */
    private void onReceivedSearchResult(ArrayList<SearchResultData> inData) {
        AnalyticsTracker.trackFirebaseEvent(this, "検索結果画面", null, null, null, null, null, null, null, null);
        AnalyticsTracker.trackReproEvent("検索結果画面", null);

        ActivityHelper helper = getActivityHelper();
        // The helper's progress is separate from mProgressDialog, which onComplete has already
        // dismissed.
        helper.dismissProgress();

        if (inData.size() == 0)
            helper.showMessage(getEmptyResultString());
        else{
            bindData(inData);
            setVisibilityHeaderTxt(false);

            // For example, page 2 of 3 adds the footer so that scrolling to it loads page 3. On
            // page 3 of 3 it stays removed.
            if ( page < maxPage)   mListView.addFooterView(getFooter());
            else                        mListView.removeFooterView(getFooter());
        }

        // Returns focus to the search field after results arrive.
        setFocusableHeaderEditTxt();
    }

    @Override
    public void onButtonClick(AlertType inDialogType, boolean inBooleanValue) {
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer when it is open, and only leaves the screen when it is closed.
        if(isShowMenu(R.id.drawer_view))
            closeMenu(R.id.drawer_view);
        else
            super.onBackPressed();
    }


    /**
     * Reads the field's current text rather than mSearchKeyword, so the message shows whatever is
     * typed now.
     */
    private String getEditableSearchKeyword() {
        EditText headerEdtTxt = (EditText)findViewById(R.id.searchEdtText);
        return headerEdtTxt.getText().toString();
    }

    /**
     * The empty-result message is three string resources with the current keyword inserted after
     * the first.
     */
    private String getEmptyResultString() {
        String ret = getString(R.string.empty_search_result_text1);
        ret += getEditableSearchKeyword();
        ret += getString(R.string.empty_search_result_text2);
        ret += getString(R.string.empty_search_result_text3);
        return ret;
    }


    private void loadSearchSetting() {
        // Restores the matching and order buttons from the same flags saveSearchSetting writes.
        if (PlaybackState.isShuffle == true)
            keywordAnd.setChecked(true);
        else
            keywordOr.setChecked(true);

        if (PlaybackState.isRepeatEnabled == true)
            searchResultOrderNew.setChecked(true);
        else
            searchResultOrderOld.setChecked(true);

        // calendar
        Calendar calendar = Calendar.getInstance();
        Date limitDate = new Date(System.currentTimeMillis());
        calendar.setTime(limitDate);
        // Earliest allowed date is today minus 364 days when UserRank.isRank104 is true, otherwise
        // today minus 30 days. showDatePicker uses the same limit.
        if (UserRank.isRank104()) {
            calendar.add(Calendar.DATE, -364);
        } else {
            calendar.add(Calendar.DATE, -30);
        }
        Date minDate = (Date) calendar.getTime();

        // from
        if (PlaybackState.userToken!=null && PlaybackState.userToken.length() > 0) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);

            try {
                Date fromDate = dateFormat.parse(PlaybackState.userToken);
                // A saved from date earlier than the limit is clamped, and the clamped text is
                // written back so doSearch uses it too. For example, a date 45 days ago on the
                // 30-day limit becomes the date 30 days ago. If parsing fails, only the calendar
                // moves to the limit.
                if (fromDate.before(minDate)) {
                    fromCalendar.setTime(minDate);
                    PlaybackState.userToken = dateFormat.format(minDate);
                } else {
                    fromCalendar.setTime(fromDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                fromCalendar.setTime(minDate);
            }
        }

        // to
        if (PlaybackState.userName!=null && PlaybackState.userName.length() > 0) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);

            try {
                Date toDate = dateFormat.parse(PlaybackState.userName);
                toCalendar.setTime(toDate);
                // The to date is clamped the same way. If parsing fails, toCalendar keeps its
                // current value.
                if (toDate.before(minDate)) {
                    toCalendar.setTime(minDate);
                    PlaybackState.userName = dateFormat.format(minDate);
                } else {
                    toCalendar.setTime(toDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Writes the possibly clamped text into the fields, then rebuilds the main checkbox state
        // and the region box.
        from_edit_text.setText(PlaybackState.userToken);
        to_edit_text.setText(PlaybackState.userName);

        updateMainCategory();

        regionCategoryCheckBox.setChecked(PlaybackState.isAddContLoaded);

    }

    private void saveSearchSetting() {
        // Copies every condition widget into PlaybackState. This is the reverse of
        // loadSearchSetting and the only input doSearch reads.
        PlaybackState.isShuffle = keywordAnd.isChecked() ? true : false;
        PlaybackState.isRepeatEnabled = searchResultOrderNew.isChecked() ? true : false;
        PlaybackState.userToken = from_edit_text.getText().toString();
        PlaybackState.userName = to_edit_text.getText().toString();
        PlaybackState.isAddContLoaded = regionCategoryCheckBox.isChecked();


        // option search
        for(int i = 0; i < PlaybackState.addContSimpleList.size(); i++) {
            AddContSimple temp = PlaybackState.addContSimpleList.get(i);
            CheckBox tmpCheck = listOptionSearchCheckbox.get(i);
            temp.setIsCheck(tmpCheck.isChecked());
            PlaybackState.addContSimpleList.set(i, temp);
        }
    }

    private View getFooter() {
        // Inflated with no parent on first use and then reused, so addFooterView and
        // removeFooterView always get the same instance.
        if (mFooter == null) {
            mFooter = getLayoutInflater().inflate(R.layout.lv_loading_item, null);
        }
        return mFooter;
    }


    private void setStatusUserIsLogin(){
        UserObject user = PrefUtil.getUserObject();

        // The login button is shown only for a guest who is not logged in. Any other user sees the
        // profile area, and setStatusLogin fills it.
        if (!user.getLoginFlg() && user.getUserType() == UserObject.Type.GUEST){

            imb_login.setVisibility(View.VISIBLE);
            ln_login_type.setVisibility(View.GONE);
        }else{
            imb_login.setVisibility(View.GONE);
            ln_login_type.setVisibility(View.VISIBLE);
            setStatusLogin();
        }
    }


    /**
     * Looks the view up on every call instead of caching it.
     */
    private KeyPreImeEditText getSearchEditTxt() {
        return (KeyPreImeEditText) findViewById(R.id.searchEdtText);
    }

    private void setFocusableHeaderEditTxt() {
        View view = getSearchEditTxt();
        if (view != null) {
            // Makes the field focusable by touch and requests focus, so it takes input again after
            // a search or a keyboard hide.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setClickable(true);
            view.requestFocus();
        }
    }

    private void keyboardHide(){
        // Does nothing unless the field was tapped. It clears the flag first, so only the first
        // touch after the tap hides the keyboard.
        if(isKeyboardShown == true){
            isKeyboardShown = false;
            ViewUtil.hideKeyboard(this);
            setFocusableHeaderEditTxt();
            setVisibilityHeaderTxt(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){

        // Every touch anywhere passes through keyboardHide before normal dispatch. After the field
        // is tapped, the next touch hides the keyboard and is still delivered as usual.
        if(isKeyboardShown) {
            getSearchEditTxt();
        }
        keyboardHide();

        return super.dispatchTouchEvent( ev );
    }

    public void showDatePicker(Calendar calendar, final DatePickerDialog.OnDateSetListener dateSetListener) {
        // The picker opens on the day stored in the given calendar.
        DatePickerDialog dialog = new DatePickerDialog(
                this,
                dateSetListener,
                // set DatePicker initial date to selected date of EditText
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // cannot select a day after today
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        // limit date calendar
        Calendar calendar_limitDate = Calendar.getInstance();
        Date today = new Date(System.currentTimeMillis());
        calendar_limitDate.setTime(today);
        if (UserRank.isRank104()) {
            calendar_limitDate.add(Calendar.DATE, -364);
        } else {
            calendar_limitDate.add(Calendar.DATE, -30);
        }

        // from
        if (calendar == toCalendar) {
            // For the to picker with a from date set, time is the limit minus the from date in
            // whole days, truncated toward zero. It is negative when the from date is later.
            // Comparing the epoch-day numbers chooses whether the limit moves by time or by time
            // minus one. For example, a from date 20 days after the limit at the same clock time
            // gives time -20 and moves the limit 21 days forward.
            if (PlaybackState.userToken != null && PlaybackState.userToken.length() > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);

                long timeMinDate = calendar_limitDate.getTimeInMillis();
                long timeCompareDate = fromCalendar.getTimeInMillis();
                long time = (timeMinDate - timeCompareDate) / ONE_DATE_TIME_MILLIS;
                if (timeCompareDate / ONE_DATE_TIME_MILLIS == timeMinDate / ONE_DATE_TIME_MILLIS) {
                    calendar_limitDate.add(Calendar.DATE, (int) -time);
                } else {
                    calendar_limitDate.add(Calendar.DATE, (int) -(time - 1));
                }

                dialog.getDatePicker().setMinDate(timeMinDate);
            }
        }

        // to
        if (calendar == fromCalendar) {
            // For the from picker with a to date set, the latest pickable day becomes the to date.
            if (PlaybackState.userName != null && PlaybackState.userName.length() > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);

                long timeCompareDate = toCalendar.getTimeInMillis();
                long timeMinDate = calendar_limitDate.getTimeInMillis();
                dialog.getDatePicker().setMinDate(timeMinDate);
                dialog.getDatePicker().setMaxDate(timeCompareDate);
            }
        }

        // Runs last for every picker, so this limit is the minimum date that stays in effect.
        dialog.getDatePicker().setMinDate(calendar_limitDate.getTimeInMillis());
        dialog.show();
    }

    private void updateMainCategory() {
        // For example, with 5 categories and 2 selected the box is checked but not selected, which
        // is the partial look. When finishedQueue is empty and nothing is selected, the first
        // branch applies.
        int count = PlaybackState.addContSimpleCache.size();

        if (count == PlaybackState.finishedQueue.size()) {
            // all selected
            mainCategoryCheckBox.setSelected(true);
            mainCategoryCheckBox.setChecked(true);
        } else if  (count == 0){
            // none selected
            mainCategoryCheckBox.setSelected(false);
            mainCategoryCheckBox.setChecked(false);
        } else {
            // some selected
            mainCategoryCheckBox.setSelected(false);
            mainCategoryCheckBox.setChecked(true);
        }
    }

    /**
     * Sets the boxes only. Callers must clear or fill PlaybackState.addContSimpleCache first,
     * because the category rows redraw from that set when notified.
     */
    private void setupCategories (boolean isCheck) {
        // main Checkbox
        mainCategoryCheckBox.setChecked(isCheck);
        mainCategoryCheckBox.setSelected(isCheck);
        categoryAdapter.notifyDataSetChanged();

        // region Checkbox
        regionCategoryCheckBox.setChecked(isCheck);

        // option Checkbox
        for (CheckBox option : listOptionSearchCheckbox) {
            option.setChecked(isCheck);
        }

    }

    /**
     * mProgressDialog show
     */
    public void showProgressDialog() {
        // Creates and shows a non-cancelable dialog only when none is showing, so repeated calls
        // never stack dialogs.
        if (this.mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setCancelable(false);

            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
            // Clearing the reference lets the next showProgressDialog create a fresh dialog.
            this.mProgressDialog = null;
        }
    }

    private void setVisibilityHeaderTxt(boolean isVisible) {
        TextView searchResultTxt = (TextView) findViewById(R.id.searchResultTextView);

        // Showing the result header removes the list dividers. Hiding it restores a 1 dp divider.
        if (isVisible == true) {
            searchResultTxt.setVisibility(View.VISIBLE);
            mListView.setDividerHeight(0);
        } else {
            searchResultTxt.setVisibility(View.GONE);
            mListView.setDividerHeight(ViewUtil.dpToPx(getApplicationContext(), 1));
        }
    }
}

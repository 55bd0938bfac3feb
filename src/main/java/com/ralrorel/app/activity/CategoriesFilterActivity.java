/*
 * Shows an article list filtered in one of three ways, chosen by the intent's type: by category,
 * by "men" name, or by media id. Paid users can narrow the list by month or by volume option.
 * onCreate seeds the shared `parameter` map and calls loadData(TYPE), which adds the mode keys. It
 * then builds the filter entries in `listDate`, either through loadVolumeOptionList or through
 * loadMonthYearFilter, which uses the server time. Once that is done, loadGroupsData starts the
 * article loader for the type, and its callback appends to `list`, which the adapter shows. The
 * filter button and the adapter's "more" callback rebuild `parameter` and run the same path again.
 * The two "ApiCalled" flags make the entry list get built only once.
 */
package com.ralrorel.app.activity;

import app.ui.list.ArticleAdapter;
import app.ui.list.CategoryClickListener;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import api.LoadError;
import app.error.NetworkError;

import app.db.ActivityHelper;

import app.loader.BundlingOptionLoader;
import app.loader.ArticleLoader;
import app.loader.InfoLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.AppConstants;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.DialogCheckedModels;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.ArticleGroupsList;
import com.ralrorel.app.data.pojo.BundlingOption;
import com.ralrorel.app.data.pojo.BundlingOptionList;
import com.ralrorel.app.data.pojo.Men;
import com.ralrorel.app.data.pojo.Server;
import com.ralrorel.app.util.PrefUtil;

import date.DateUtil;

import com.ralrorel.app.AppConfig;

import app.filter.DateSelectListener;

import dialog.DateFilterDialogBuilder;

import app.auth.ViewUtil;

import com.ralrorel.app.activity.MyClipActivity.ArticleComparator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Receives row, image and "more" clicks from the adapter, because init sets
 * `categoryAdapter.listener = this`.
 */
public class CategoriesFilterActivity extends BaseActivity implements CategoryClickListener, ButtonClickListener {

    private Button btnFilter;
    private TextView txtTitle;
    private TextView txtNoData;
    private LinearLayout lnlDatePicker;
    private LinearLayout llProgresWaiting;
    private LinearLayout lnlBack;

    private ImageButton btnMenu;

    private LoaderManager loaderManager;
    private TextView txtMonthYearSelected;

    private HashMap<String, String> date = new HashMap<>();
    /**
     * Request parameters handed to every ArticleLoader this class creates. loadData adds the mode
     * keys, the filter button clears and rebuilds the map, and getParameterLoadMore clears it and
     * sets date_from/date_to.
     */
    private HashMap<String, String> parameter = new HashMap<>();
    private HashMap<String, String[]> dateParameter = new HashMap<>();
    /**
     * Backing list shared with the adapter. The loader callbacks only append to it, and only a
     * filter click clears it, so "more" results are added after the rows already shown. statusList
     * uses its size to choose between the list and the no-data text.
     */
    private List<Article> list = new ArrayList<>();
    private ArticleAdapter categoryAdapter;
    private RecyclerView rvCategoryFilter;
    // variable for parameter CATEGORY
    private String CATEGORY_1;
    /**
     * Filled from the intent only in loadData's category branch. When it is non-empty, volume
     * options are checked, and it also picks the Ninkaku month range.
     */
    private String CATEGORY_2;
    private String MEN_ID;
    private String MEDIA_ID;
    /**
     * 1 = category, 2 = men name, 3 = media id. Any other value adds no mode key and starts no
     * loader in loadData or loadGroupsData.
     */
    private int TYPE;
    /**
     * Index into listDate picked in the date dialog. Both entry builders put "latest" at index 0,
     * so 0 means no specific month or volume.
     */
    private int currentPos = 0;

    /**
     * Never changed in this class; it is only passed to each new ArticleAdapter.
     */
    private boolean isNext30Day = false;
    /**
     * Entries shown in the date dialog. The id of each entry is sent as date_month or
     * bundling_option_id, and the name is shown in txtMonthYearSelected.
     */
    private ArrayList<DialogCheckedModels> listDate = new ArrayList<>();

    // Drawer menu
    private DrawerLayout dl_top;
    private LinearLayout ln_login_type;
    private Button imb_login;
    private LinearLayout ln_search_menu;

    /**
     * Set once the volume API returns at least one option. After that, the filter button sends the
     * selected bundling_option_id instead of a month.
     */
    private boolean isVolumeOptional = false; // 巻号指定の有無
    /**
     * Both flags are set on success and on error. Later loadData calls then go straight to the
     * article list, which prevents the month builders from appending a second set of entries to
     * listDate and avoids another API call.
     */
    private boolean isVolumeApiCalled = false;
    private boolean isDatetimeApiCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: setStatusUserIsLogin uses imb_login from assignHamburgerMenu, and init
        // must create categoryAdapter before loadData starts a loader whose callbacks touch it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listarticle_category_filter);

        assignView();
        assignHamburgerMenu();

        addMenu();

        // メニューにログインユーザーの状態を設定
        setStatusUserIsLogin();

        if (getIntent() != null) {
            // A missing extra counts as true, so the menu button is shown and the back area is
            // hidden unless the caller asks otherwise.
            boolean isUseMenu = getIntent().getBooleanExtra("intent_use_menu", true);
            if (isUseMenu) {
                // 通常のメニュー
                btnMenu.setVisibility(View.VISIBLE);
                lnlBack.setVisibility(View.GONE);
            } else {
                // 戻るボタン
                btnMenu.setVisibility(View.GONE);
                lnlBack.setVisibility(View.VISIBLE);
                lnlBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        }

        // The first request asks for the latest issue. A filter click later replaces this with the
        // selected entry's id.
        parameter.put("date_month", "latest");

        init();
        assignListen();

        // current TYPE
        if (getIntent() != null) {
            // When this title is empty, loadDataCategory's callback fills it from the response's
            // category name.
            txtTitle.setText(getIntent().getStringExtra("intent_title"));
            TYPE = getIntent().getIntExtra("intent_type", 0);
            loadData(TYPE);
        }
    }

    /**
     * Drawer menu: assign
     */
    private void assignHamburgerMenu() {
        // The drawer rows start LoginActivity or SearchActivity through the helper and then close
        // the drawer.
        dl_top = findViewById(R.id.dl_top);
        imb_login = findViewById(R.id.imb_login);
        ln_login_type = findViewById(R.id.ln_login_type);
        ln_search_menu = findViewById(R.id.ln_search_menu);

        // login
        imb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityHelper().startActivityAndFinish(
                        new Intent(getApplicationContext(), LoginActivity.class), false);
                dl_top.closeDrawer(Gravity.START);
            }
        });

        // 検索
        ln_search_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper activityHelper = getActivityHelper();
                Intent intent = new Intent(CategoriesFilterActivity.this, SearchActivity.class);
                intent.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
                // CLEAR_TOP plus overridePendingTransition(0, 0) reuses an existing search screen
                // and switches without animation; the extra hides its header back button.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityHelper.startActivityAndFinish(intent, false);
                overridePendingTransition(0, 0);
                dl_top.closeDrawer(Gravity.START);
            }
        });
    }

    private void assignView() {
        txtMonthYearSelected = findViewById(R.id.txtMonthYearSelected);

        btnFilter = findViewById(R.id.btnFilter);
        txtTitle = findViewById(R.id.txtTitle);

        lnlDatePicker = findViewById(R.id.lnlDatePicker);
        rvCategoryFilter = findViewById(R.id.rvCategoryFilter);
        txtNoData = findViewById(R.id.txtNoData);
        llProgresWaiting = findViewById(R.id.llProgresWaiting);
        // Shown from the start; every article loader callback hides it again.
        llProgresWaiting.setVisibility(View.VISIBLE);

        lnlBack = findViewById(R.id.lnlBack);
        btnMenu = findViewById(R.id.btnMenu);

        // 有料無料の判定
        statusView();
    }

    private void assignListen() {
        lnlDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking an entry only updates the label and currentPos; nothing is requested
                // until the filter button is pressed.
                DateFilterDialogBuilder builder = new DateFilterDialogBuilder(
                        CategoriesFilterActivity.this,
                        listDate,
                        isUserPaid(),
                        new DateSelectListener() {
                            @Override
                            public void onClick(DialogCheckedModels itemData, int position) {
                                txtMonthYearSelected.setText(listDate.get(position).getName());
                                currentPos = position;
                            }
                        });
                Dialog dlg = builder.dialog;
                if (!dlg.isShowing()) {
                    // -1 is MATCH_PARENT, so the dialog fills the window.
                    dlg.getWindow().setLayout(-1, -1);
                    dlg.show();
                }
            }
        });

        // メニューボタン(HOME MENU)
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), R.id.btnMenu,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMenu(R.id.dl_top);
                    }
                });

        // Filter
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block repeat taps while loading; the loader's onComplete or onError
                // enables it again.
                btnFilter.setEnabled(false);

                if (listDate.size() == 0) {
                    return;
                }
                llProgresWaiting.setVisibility(View.VISIBLE);
                if (parameter.size() > 0) {
                    parameter.clear();
                }
                // Cleared so the filtered results replace the current rows instead of being
                // appended.
                list.clear();

                // 巻号が有る場合は選択された巻号で絞込み
                if (isVolumeOptional && currentPos > 0) {
                    // 1.読み込み条件
                    parameter.put("mode", "bu");
                    parameter.put("bundling_option_id", listDate.get(currentPos).getId());
                    parameter.put("datemask", "0");
                    loadDataCategory();
                } else {
                    // The entry id is "latest" or a "yyyyMM" month. init swaps in a fresh adapter
                    // over the same list, and loadData re-adds the mode keys; because the flags
                    // are already set, it goes straight to loadGroupsData.
                    parameter.put("date_month", listDate.get(currentPos).getId());
                    init();
                    loadData(TYPE);
                }
            }
        });
    }


    /**
     * 有料無料のステータス
     */
    private void statusView() {
        // Only a paid user can open the date dialog or filter; other users get a half-transparent
        // picker and a different button background.
        boolean isPaid = isUserPaid();
        btnFilter.setEnabled(isPaid);
        lnlDatePicker.setEnabled(isPaid);

        if (isPaid) {
            lnlDatePicker.setAlpha(1f);
            btnFilter.setBackgroundResource(R.drawable.btn_shadow);
        } else {
            lnlDatePicker.setAlpha(0.5f);
            btnFilter.setBackgroundResource(R.drawable.btn_shadow_f0);
        }
    }


    @SuppressLint("WrongConstant")
    private void init() {
        // A new adapter is created on each call, and the listener must be set on it each time for
        // clicks to reach this activity.
        categoryAdapter = new ArticleAdapter(list, this, false, isNext30Day);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCategoryFilter.setLayoutManager(linearLayoutManager);
        categoryAdapter.notifyDataSetChanged();
        rvCategoryFilter.setAdapter(categoryAdapter);
        categoryAdapter.listener = this;
    }


    private void loadData(int TYPE_FUNCTION) {
        switch (TYPE_FUNCTION) {
            case 1:
                CATEGORY_1 = getIntent().getStringExtra("intent_category_1");
                CATEGORY_2 = getIntent().getStringExtra("intent_category_2");

                // 1.読み込み条件
                parameter.put("mode", "c"); // パラメータタイプ指定
                parameter.put("categoryid1", CATEGORY_1);
                parameter.put("datemask", "0");

                // With a second-level category, volume options are tried first;
                // loadVolumeOptionList falls back to the month list when there are none.
                if (CATEGORY_2 != null && !CATEGORY_2.isEmpty()) {
                    // カテゴリID(2階層目)がある場合は巻号指定を確認する
                    loadVolumeOptionList(CATEGORY_2);

                    parameter.put("categoryid2", CATEGORY_2); // カテゴリID(2階層目)
                } else {
                    loadMonthYearFilter();
                }
                break;
            case 2:
                MEN_ID = getIntent().getStringExtra("intent_menid");
                // 1.読み込み条件
                parameter.put("mode", "r"); // パラメータタイプ
                parameter.put("menname", MEN_ID); // 面名
                parameter.put("datemask", "0");

                // 2.日付フィルタ一覧作成
                loadMonthYearFilter();
                break;

            case 3:
                MEDIA_ID = getIntent().getStringExtra("intent_media_id");
                // 1.読み込み条件
                parameter.put("mode", "m"); // パラメータタイプ
                parameter.put("mediaid", MEDIA_ID);
                parameter.put("datemask", "0");

                // 2.日付フィルタ一覧作成
                loadMonthYearFilter();
                break;
        }
    }

    /**
     * 巻号の指定がない場合
     */
    @SuppressLint("SimpleDateFormat")
    private void loadMonthYearFilter() {
        // Already built once, so listDate is kept and only the article list is reloaded.
        if (isDatetimeApiCalled) {
            loadGroupsData(TYPE);
            return;
        }

        // Offline, the month list is built from the "api_datetime" already stored by an earlier
        // server call, and the articles are loaded right away.
        if (AppConfig.isOffline()) {
            isDatetimeApiCalled = true;
            if (TYPE == 1 && AppConstants.CATEGORY_ID_NINKAKU.equals(CATEGORY_2)) {
                loadDataMonthYearFilterForNinkaku();
            } else {
                loadDataMonthYearFilter();
            }
            loadGroupsData(TYPE);
            return;
        }

        if (loaderManager == null) {
            loaderManager = getLoaderManager();
        }
        // サーバー日時を取得してから日付リストを生成する
        loaderManager.restartLoader(123232, null, new ResultLoaderCallbacks() {
            @Override
            public void onComplete(Object result) {
                onComplete((Server) result);
            }

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new InfoLoader(getApplicationContext());
            }

            @Override
            public void onError(Exception e) {
                // The flag is set on failure too, so the server time is not requested again. The
                // articles still load, and the dialog may have no entries.
                isDatetimeApiCalled = true;

                ActivityHelper helper = getActivityHelper();
                statusList();
                String msg = (e instanceof LoadError) ? ((LoadError) e)
                        .getErrorMessage() : e.getMessage();
                if (helper != null && !helper.isAlertDismissed()) {
                    helper.showSingleButtonAlert(AlertType.ERROR, msg);
                }

                // 日付取得APIが取れなかった場合も記事一覧を表示する
                loadGroupsData(TYPE);
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            public void onComplete(Server data) {
                isDatetimeApiCalled = true;

                ApiInfo infoApi = ApiInfo.SERVER;
                infoApi.getApiName();
                Server.Body.ResponseInfo.ServerInfo server = data.getServerInfo();
                // When server info or its datetime is missing, no month entries are added, but the
                // article list is still loaded at the end.
                if (server != null) {
                    String datetime = server.getApiDateTime();
                    if (!TextUtils.isEmpty(datetime)) {
                        // Stored first because both month builders read "api_datetime" back from
                        // PrefUtil rather than taking it as an argument.
                        PrefUtil.putString("api_datetime", datetime);
                        if (TYPE == 1 && AppConstants.CATEGORY_ID_NINKAKU.equals(CATEGORY_2)) {
                            loadDataMonthYearFilterForNinkaku();
                        } else {
                            loadDataMonthYearFilter();
                        }
                    }
                } else {
                    infoApi.getApiName();
                }
                loadGroupsData(TYPE);
            }
        });
    }

    /**
     * リスト表示処理
     */
    private void loadGroupsData(int type) {
        // Each type has its own loader and its own response shape; an unknown type loads nothing.
        switch (type) {
            case 1:
                loadDataCategory();
                break;

            case 2:
                loadDataPersonalized();
                break;

            case 3:
                loadDataShimai();
                break;
        }
    }

    private void loadDataMonthYearFilter() {
        // Parse failure leaves date null, so nothing is added and listDate stays as it was. The
        // 'Z' pattern expects an offset such as +0900.
        String strApiDatetime = PrefUtil.getString("api_datetime", "");
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date = null;
        try {
            date = dtFormat.parse(strApiDatetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);

            DateFormat yyyyMM = new SimpleDateFormat("yyyyMM");
            DateFormat md = new SimpleDateFormat("yyyy年MM月");
            // Builds 14 entries: "latest" (pre-checked), the server's current month, then the 12
            // months before it. For example, if the server month is M, the ids run M, M-1, … M-12,
            // each as "yyyyMM", with the label as year and month.
            listDate.add(new DialogCheckedModels("latest", getString(R.string.latest_issue), true));
            listDate.add(new DialogCheckedModels(yyyyMM.format(calendar.getTime()), md.format(calendar.getTime()), false));

            for (int i = 1; i <= 12; i++) {
                calendar.add(Calendar.MONTH, -1);
                listDate.add(new DialogCheckedModels(yyyyMM.format(calendar.getTime()), md.format(calendar.getTime()), false));
            }
        }

    }

    /**
     * Month list for the Ninkaku category. Instead of a fixed 12 months, it goes back from the
     * server month toward a fixed start month.
     */
    private void loadDataMonthYearFilterForNinkaku() {
        DateFormat yyyyMM = new SimpleDateFormat("yyyyMM");
        DateFormat md = new SimpleDateFormat("yyyy年MM月");

        String strApiDatetime = PrefUtil.getString("api_datetime", "");
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date;
        Calendar currentCalendar = null; // 現在の日時(サーバー時間)
        try {
            date = dtFormat.parse(strApiDatetime);
            if (date != null) {
                currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Without a parsed server time, no entries are added.
        if (currentCalendar == null) {
            return;
        }

        listDate.add(new DialogCheckedModels("latest", getString(R.string.latest_issue), true));
        listDate.add(new DialogCheckedModels(yyyyMM.format(currentCalendar.getTime()), md.format(currentCalendar.getTime()), false));

        // 月初を基準とする
        currentCalendar.set(Calendar.DATE, 1);

        // getInstance() followed by set(y, m, d) keeps the current time of day, so the comparison
        // below also depends on the hours of both calendars.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(2018, Calendar.OCTOBER, 1); // 2018年10月1日

        // Each pass moves one month back and adds that month, continuing while the start is still
        // before the current calendar.
        while (startCalendar.before(currentCalendar) && !startCalendar.equals(currentCalendar)) {
            currentCalendar.add(Calendar.MONTH, -1);
            listDate.add(new DialogCheckedModels(yyyyMM.format(currentCalendar.getTime()), md.format(currentCalendar.getTime()), false));
        }
    }

    private void loadDataCategory() {
        if (loaderManager == null) {
            loaderManager = getLoaderManager();
        }
        // Id 1 is this loader's slot; restartLoader drops any earlier category request still
        // pending.
        loaderManager.restartLoader(1, null, new ResultLoaderCallbacks() {
            @Override
            public void onComplete(Object result) {
                onComplete((ArticleGroupsList) result);
            }

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ArticleLoader(getApplicationContext(), parameter);
            }

            @Override
            public void onError(Exception e) {
                // On error the button and progress are reset, the no-data text follows the list
                // size, and the alert is skipped when the helper reports the alert as dismissed.
                btnFilter.setEnabled(true);
                llProgresWaiting.setVisibility(View.GONE);
                statusList();
                final String message = (e instanceof LoadError) ? ((LoadError) e).getErrorMessage() : e.getMessage();
                if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            public void onComplete(ArticleGroupsList data) {
                btnFilter.setEnabled(true);
                llProgresWaiting.setVisibility(View.GONE);
                if (data != null) {
                    // Expected shape: info → categoryLv1 list → first Lv1 → its Lv2 list. Articles
                    // are taken from every Lv2 of that first Lv1; a missing level leaves the list
                    // unchanged.
                    if (data.getBody().getResponseInfo().getArticleListInfo() != null
                            && data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List() != null
                            && data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().size() > 0) {
                        if (data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List() != null
                                && data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List().size() > 0) {
                            if (data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List().get(0).getArticleList() != null) {
                                if (data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List().get(0).getArticleList().size() == 0) {
                                    // An empty first Lv2 article list turns off the adapter's
                                    // footer.
                                    categoryAdapter.footerEnabled = false;
                                }
                                if (txtTitle.getText().toString().length() == 0) {
                                    // Title source: with both category ids it uses the first Lv2
                                    // name, with only the first id it uses the first Lv1 name.
                                    if (!TextUtils.isEmpty(CATEGORY_1) && !TextUtils.isEmpty(CATEGORY_2)) {
                                        txtTitle.setText(data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List().get(0).getCategoryName());
                                    } else if(!TextUtils.isEmpty(CATEGORY_1) && TextUtils.isEmpty(CATEGORY_2)) {
                                        txtTitle.setText(data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryName());
                                    }
                                }
                                for (int i = 0; i < data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List().size(); i++) {
                                    list.addAll(data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List().get(i).getArticleList());
                                }

                                // カテゴリ1が3100・3200でカテゴリ2の指定がない場合は並べ替える
                                if (parameter.get("mode").equals("c") && parameter.get("categoryid2") == null) {
                                    String category1 = parameter.get("categoryid1");
                                    if (category1.equals("3100") || category1.equals("3200")) {
                                        Collections.sort(list, new ArticleComparator());
                                    }
                                }

                                categoryAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Runs whether or not articles were found, so an empty response shows the no-data
                // text.
                statusList();
            }
        });
    }

    private void loadDataPersonalized() {
        if (loaderManager == null) {
            loaderManager = getLoaderManager();
        }
        // Men-name mode: the articles sit under the first OyaMen entry, split across its Men
        // entries.
        loaderManager.restartLoader(2, null, new ResultLoaderCallbacks() {
            @Override
            public void onComplete(Object result) {
                onComplete((ArticleGroupsList) result);
            }

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ArticleLoader(getApplicationContext(), parameter);
            }

            @Override
            public void onError(Exception e) {
                btnFilter.setEnabled(true);
                llProgresWaiting.setVisibility(View.GONE);
                statusList();
                final String message = (e instanceof LoadError) ? ((LoadError) e).getErrorMessage() : e.getMessage();
                if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            public void onComplete(ArticleGroupsList data) {
                btnFilter.setEnabled(true);
                llProgresWaiting.setVisibility(View.GONE);

                // Any missing or empty level shows the no-data state or the current rows, and
                // leaves the list unchanged.
                if (data == null || data.getBody().getResponseInfo().getArticleListInfo() == null
                        || data.getBody().getResponseInfo().getArticleListInfo().getOyaMenList() == null
                        || data.getBody().getResponseInfo().getArticleListInfo().getOyaMenList().size() <= 0
                        || data.getBody().getResponseInfo().getArticleListInfo().getOyaMenList().get(0).getMen() == null
                        || data.getBody().getResponseInfo().getArticleListInfo().getOyaMenList().get(0).getMen().size() <= 0
                        || data.getBody().getResponseInfo().getArticleListInfo().getOyaMenList().get(0).getMen().get(0).getArticleList() == null) {
                    statusList();
                    return;
                }
                if (data.getBody().getResponseInfo().getArticleListInfo().getOyaMenList().get(0).getMen().get(0)
                        .getArticleList().size() == 0) {
                    categoryAdapter.footerEnabled = false;
                }

                // Each Men's article list is appended, and the merged list is always sorted with
                // ArticleComparator.
                for (Men men : data.getBody().getResponseInfo().getArticleListInfo().getOyaMenList().get(0).getMen()) {
                    list.addAll(men.getArticleList());
                }

                Collections.sort(list, new ArticleComparator());

                categoryAdapter.notifyDataSetChanged();
                statusList();
            }
        });
    }

    private void loadDataShimai() {
        if (loaderManager == null) {
            loaderManager = getLoaderManager();
        }
        // Media mode: Men entries sit directly under the article list info.
        loaderManager.restartLoader(3, null, new ResultLoaderCallbacks() {
            @Override
            public void onComplete(Object result) {
                onComplete((ArticleGroupsList) result);
            }

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ArticleLoader(getApplicationContext(), parameter);
            }

            @Override
            public void onError(Exception e) {
                btnFilter.setEnabled(true);
                llProgresWaiting.setVisibility(View.GONE);
                statusList();
                final String message = (e instanceof LoadError) ? ((LoadError) e).getErrorMessage() : e.getMessage();
                if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            public void onComplete(ArticleGroupsList data) {
                btnFilter.setEnabled(true);
                llProgresWaiting.setVisibility(View.GONE);

                if (data != null && data.getBody().getResponseInfo().getArticleListInfo() != null
                        && data.getBody().getResponseInfo().getArticleListInfo().getMen() != null) {
                    // Here the footer is turned off when there are no Men entries at all, not when
                    // an article list is empty.
                    if (data.getBody().getResponseInfo().getArticleListInfo().getMen().size() == 0) {
                        categoryAdapter.footerEnabled = false;
                    }

                    for (Men men : data.getBody().getResponseInfo().getArticleListInfo().getMen()) {
                        list.addAll(men.getArticleList());
                    }
                    categoryAdapter.notifyDataSetChanged();
                }
                statusList();
            }
        });
    }

    @Override
    public void onButtonClick(AlertType alertType, boolean isPositive) {

    }

    @Override
    public void onClickItemcategory(List items, int pos) {
        // Items come from the adapter as a raw List and are treated as Articles.
        List<Article> data = items;
        // 記事一覧を更新
        PlaybackState.articleList.clear();
        PlaybackState.currentCategoryId = data.get(pos).getGroupId();

        // Turns the publish date from "yyyy-MM-dd+hh:mm" into "yyyyMMdd", which is sent as the
        // viewer's magazine id.
        String shashaKey = DateUtil.convertFormat(data.get(pos).getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");

        // 記事詳細へのインテント
        Intent intent = new Intent(CategoriesFilterActivity.this, ListArticleDetailViewPagerActivity.class);
        intent.putExtra("ViewerMagazineID", shashaKey);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", "0");
        PlaybackState.articleOffset = 0;
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", data.get(pos).getMenNameDisplay());
        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", data.get(pos).getGroupId());
        for (Article article : data) {
            ItemData itemData = new ItemData();
            itemData.setTopicID(article.getGroupId());
            itemData.setPageNumber("0");
            itemData.setMediaID(article.getMediaId());
            PlaybackState.articleList.add(itemData);
        }
        startActivity(intent);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onClickMore(final int page) {
        // "More" first fetches a fresh server time, so the 30-day windows are measured from the
        // server clock and not from the device. If server info or its datetime is missing, nothing
        // further is loaded.
        if (loaderManager == null) {
            loaderManager = getLoaderManager();
        }
        loaderManager.restartLoader(123232, null, new ResultLoaderCallbacks() {
            @Override
            public void onComplete(Object result) {
                onComplete((Server) result);
            }

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new InfoLoader(getApplicationContext());
            }

            @Override
            public void onError(Exception e) {
                ActivityHelper helper = getActivityHelper();
                statusList();
                final String msg = (e instanceof LoadError) ? ((LoadError) e)
                        .getErrorMessage() : e.getMessage();
                if (helper != null && !helper.isAlertDismissed()) {
                    helper.showSingleButtonAlert(AlertType.ERROR, msg);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            public void onComplete(Server data) {
                ApiInfo infoApi = ApiInfo.SERVER;
                infoApi.getApiName();
                Server.Body.ResponseInfo.ServerInfo server = data.getServerInfo();
                if (server != null) {
                    String datetime = server.getApiDateTime();
                    if (!TextUtils.isEmpty(datetime)) {
                        PrefUtil.putString("api_datetime", datetime);
                        getParameterLoadMore(page);
                    }
                } else {
                    infoApi.getApiName();
                }
            }
        });
    }

    /**
     * Replaces all parameters with a 30-day date window for the given page, then runs loadData,
     * which re-adds the mode keys. Any month or volume filter is dropped, while list is not
     * cleared, so the results are appended.
     */
    private void getParameterLoadMore(int page) {
        if (parameter.size() > 0) {
            parameter.clear();
        }

        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();

        String strApiDatetime = PrefUtil.getString("api_datetime", "");
        Date date = null;
        try {
            SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            date = dtFormat.parse(strApiDatetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null)
            return;

        calendarStart.setTime(date);
        calendarEnd.setTime(date);
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        // Start = server date − ((page−1)·30 + 59) days and end = server date − page·30 days, both
        // inclusive. For example, page 1 gives days 59 to 30 back and page 2 gives days 89 to 60
        // back, so the windows follow on from each other without gaps.
        calendarStart.add(Calendar.DATE, -(((page - 1) * 30) + 29 + 30));
        calendarEnd.add(Calendar.DATE, -((page) * 30));
        String dateFrom = df.format(calendarStart.getTime());
        String dateTo = df.format(calendarEnd.getTime());

        parameter.put("date_from", dateFrom);
        parameter.put("date_to", dateTo);

        // With the flags set, loadData goes straight to the article loader without rebuilding
        // listDate.
        loadData(TYPE);
    }

    /**
     * With several images, the movie id comes from the first image whose main flag is "1"; with
     * one image, it is used only if it has image sizes. Otherwise the result is "".
     */
    private String getUrlVideo(Article data) {
        String url = "";
        if (data.getImageList().size() <= 0) {
            return url;
        }

        if (data.getImageList().size() > 1) {
            for (Article.Image image : data.getImageList()) {
                if (image.getMainImageFlag().equals("1")) {
                    url = image.getMovieId();
                    break;
                }
            }
        } else {
            if (data.getImageList().get(0).getImageSizeList().size() <= 0) {
                return url;
            }

            url = data.getImageList().get(0).getMovieId();
        }

        return url;
    }

    public void onClickImagecategory(List<Article> data, int pos) {
        // One entry per article, in list order, so pos still points at the clicked article in
        // PlayVideoActivity; articles without a video give "".
        ArrayList<String> listUrl = new ArrayList<>();
        for (Article article : data) {
            listUrl.add(getUrlVideo(article));
        }
        Intent intent = new Intent(CategoriesFilterActivity.this, PlayVideoActivity.class);
        intent.putStringArrayListExtra("intent_list_url", listUrl);
        intent.putExtra("intent_position", pos);
        startActivity(intent);
    }

    private void statusList() {
        if (list.size() == 0) {
            rvCategoryFilter.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        } else {
            txtNoData.setVisibility(View.GONE);
            rvCategoryFilter.setVisibility(View.VISIBLE);
        }
    }

    private boolean isUserPaid() {
        UserObject user = PrefUtil.getUserObject();
        // Only PAID and PREVIEW_PAID count as paid; every other user type gets the dimmed,
        // disabled filter.
        switch (user.getUserType()) {
            case PAID:
            case PREVIEW_PAID:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // メニューにログインユーザーの状態を設定
        if (categoryAdapter != null) {
            setStatusUserIsLogin();
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (isShowMenu(R.id.dl_top)) {
            closeMenu(R.id.dl_top);
            return;
        }

        super.onBackPressed();
    }

    /**
     * 巻号画指定リスト読み込み処理
     */
    private void loadVolumeOptionList(final String categoryId) {
        // Already asked once: the existing listDate is kept and only the articles reload.
        if (isVolumeApiCalled) {
            loadGroupsData(TYPE);
            return;
        }

        // 1.読み込み条件
        final HashMap<String, String> parameter = new HashMap<>();
        parameter.put("categoryid2", categoryId); // カテゴリID(2階層目)

        if (loaderManager == null) {
            loaderManager = getLoaderManager();
        }
        loaderManager.restartLoader(1029, null, new ResultLoaderCallbacks() {
            @Override
            public void onComplete(Object result) {
                onComplete((BundlingOptionList) result);
            }

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new BundlingOptionLoader(getApplicationContext(), parameter, 0);
            }

            @Override
            public void onError(Exception e) {
                isVolumeApiCalled = true;
                // Network errors fall through silently; other errors show an alert. Either way the
                // month list becomes the fallback.
                if (!(e instanceof NetworkError)) {
                    final String message = (e instanceof LoadError)
                            ? ((LoadError) e).getErrorMessage() : e.getMessage();
                    if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                        getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                    }
                }

                // 巻号リストがない場合は日付リストを生成
                loadMonthYearFilter();
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            public void onComplete(BundlingOptionList data) {
                isVolumeApiCalled = true;

                if (data != null && data.getBody() != null
                        && data.getBody().getResponseInfo() != null
                        && data.getBody().getResponseInfo().getBundlingOptionList() != null
                        && data.getBody().getResponseInfo().getBundlingOptionList().size() > 0) {

                    // Any earlier entries are replaced by "latest" plus one entry per option,
                    // using the option id and label.
                    listDate.clear();
                    isVolumeOptional = true;

                    // 巻号リスト生成
                    listDate.add(new DialogCheckedModels("latest", getString(R.string.latest_issue), true));
                    for (BundlingOption option : data.getBody().getResponseInfo().getBundlingOptionList()) {
                        listDate.add(new DialogCheckedModels(option.getBundlingOptionId(), option.getBundlingOptionLabel(), false));
                    }

                    // The month list is skipped here, so isDatetimeApiCalled stays false on this
                    // path.
                    loadGroupsData(TYPE);

                } else {
                    // 巻号リストがない場合は日付リストを生成
                    loadMonthYearFilter();
                }
            }
        });
    }

    // ログインユーザーのログイン状態の判定
    private void setStatusUserIsLogin() {
        UserObject user = PrefUtil.getUserObject();
        // A user with the login flag or any type other than GUEST sees the login-type area; only a
        // guest who is not logged in sees the login button.
        if (user.getLoginFlg() || user.getUserType() != UserObject.Type.GUEST) {
            imb_login.setVisibility(View.GONE);
            ln_login_type.setVisibility(View.VISIBLE);
            setStatusLogin();
        } else {
            imb_login.setVisibility(View.VISIBLE);
            ln_login_type.setVisibility(View.GONE);
        }
    }
}

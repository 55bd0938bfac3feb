/*
 * Shows the articles collected automatically for the user, lets them check items, and clips or
 * removes the checked items after a confirmation dialog. loadAutoCollectList restarts a loader and
 * turns each returned article into an unchecked ArticleAutoCollect for the adapter and an ItemData
 * for PlaybackState.articleList. A confirmed clip or remove goes through onButtonClick to
 * prepareForCallApiClip_Delete. That method checks for a session cookie and may auto-login first.
 * loadTokenUserInfo then stores a fresh token in TOKEN_URL, and the clip or remove request reads
 * that token when it builds its parameters and reloads the list on success.
 * isAutoLoginAfterApiExecuted allows one auto-login retry after an auth error before logging out.
 */
package com.ralrorel.app.activity;

import app.ui.list.ArticleAutoCollectAdapter;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiLoader;
import app.loader.ApiTaskLoader;
import app.loader.AutoCollectLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.ArticleAutoCollect;
import com.ralrorel.app.data.pojo.ArticleAutoCollectRemove;
import com.ralrorel.app.data.pojo.AutoCollect;
import com.ralrorel.app.data.pojo.ClipAddRemove;
import com.ralrorel.app.data.pojo.Token;
import app.ui.LoadingDialog;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiException;
import api.LoadError;

import app.auth.ViewUtil;
import listener.CheckedCountListener;
import date.DateUtil;
import app.model.DialogUtil;
import permission.ArticlePermission;

/**
 * 自動記事収集一覧画面
 */
public class AutoCollectActivity extends BaseActivity implements ButtonClickListener {

    /**
     * Loader IDs for the three request kinds. restartLoader with an ID already in use replaces the
     * earlier loader, so a new list load or clip or remove supersedes a pending one of the same
     * kind.
     */
    private final int GET_AUTO_COLLECT_ID = 111;
    private final int CLIP_AUTO_COLLECT_ID = 112;
    private final int REMOVE_AUTO_COLLECT_ID = 113;
    private DrawerLayout dl_article_auto_collect;
    private RecyclerView rvArticleAutoCollect;
    private ImageButton btnTopMenu, btnTopHelp;
    private LinearLayout ln_checked_all, ln_un_checked_all, ln_clip_article, ln_delete_article, ln_login_type,
            ln_search_menu;
    private ImageView imgClipArticle, imgDeleteArticle;
    private TextView txtClipArticle, txtDeleteArticle, tvEmpty;
    private Button imb_login;

    private ArticleAutoCollectAdapter autoCollectAdapter;
    /**
     * Rebuilt on every list load, one ItemData per article in server order, and published through
     * PlaybackState.articleList.
     */
    private ArrayList<ItemData> listCustomAllArticle = new ArrayList<>();
    /**
     * Set on each article tap from the article's publish date reformatted to yyyyMMdd, then passed
     * as the ViewerMagazineID extra.
     */
    private String strMagazineID = "";
    /**
     * Wrappers that carry each article's checked state. The same list object is handed to the
     * adapter. It is replaced, not cleared, before each reload, so an older adapter keeps its own
     * list.
     */
    private ArrayList<ArticleAutoCollect> autoArticleCollectList;

    /**
     * Set in onCreate. The other methods fetch it again if it is still null, except doAutoLogin,
     * which uses it as is.
     */
    private LoaderManager mLoaderManager;
    /**
     * The dialog from the latest showProgressDialog call. dismissProgressDialog nulls it, so extra
     * dismiss calls do nothing.
     */
    private LoadingDialog mProgressDialog;
    /**
     * One-shot auth retry flag. The first auth error sets it and runs auto-login. A second auth
     * error while it is set clears it and logs out. A failed auto-login in doAutoLoginForToken
     * also clears it.
     */
    private boolean isAutoLoginAfterApiExecuted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. assignSlideMenu must run before setStatusUserIsLogin, which uses
        // imb_login and ln_login_type. assignViews must run before assignEvents, which attaches
        // listeners to the views it finds. The list load comes last so its callbacks find tvEmpty
        // and the RecyclerView already assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_collect);

        mLoaderManager = getLoaderManager();

        this.addMenu();

        this.assignSlideMenu();

        this.setStatusUserIsLogin();

        this.assignViews();

        this.assignEvents();

        this.loadAutoCollectList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen event on every resume, not only on first creation.
        AnalyticsTracker.trackFirebaseEvent(this, "\u81ea\u52d5\u8a18\u4e8b\u53ce\u96c6\u4e00\u89a7\u753b\u9762",
                null, null, null, null, null, null, null, null);
        AnalyticsTracker.trackReproEvent("\u30de\u30a4\u30bb\u30ec\u30af\u30c8\u753b\u9762", null);
        // Rebinds every row when the screen comes back into view. This is skipped before the first
        // successful load, when no adapter exists yet.
        if (autoCollectAdapter != null) autoCollectAdapter.notifyDataSetChanged();
    }

    @SuppressLint("WrongConstant")
    private void assignSlideMenu() {
        dl_article_auto_collect = findViewById(R.id.dl_article_auto_collect);
        imb_login = findViewById(R.id.imb_login);
        ln_login_type = findViewById(R.id.ln_login_type);
        ln_search_menu = findViewById(R.id.ln_search_menu);

        // Starts the login screen through the helper and then closes the drawer.
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), imb_login.getId(),
                v -> {
                    // ログイン画面に遷移
                    getActivityHelper().startActivityAndFinish(new Intent(
                            getApplicationContext(), LoginActivity.class), false);

                    // スライドメニューを閉じる
                    dl_article_auto_collect.closeDrawer(Gravity.START);
                });

        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), ln_search_menu.getId(),
                v -> {
                    // 検索画面に遷移
                    ActivityHelper helper = getActivityHelper();
                    Intent intent = new Intent(AutoCollectActivity.this, SearchActivity.class);
                    // Starts the search screen with a boolean extra that the search screen reads.
                    intent.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
                    // CLEAR_TOP: if a SearchActivity is already on the back stack, the activities
                    // above it are removed and that instance comes forward instead of a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    helper.startActivityAndFinish(intent, false);
                    // Zero enter and exit animations, so the switch to search has no transition.
                    overridePendingTransition(0, 0);

                    // スライドメニューを閉じる
                    dl_article_auto_collect.closeDrawer(Gravity.START);
                });
    }


    private void assignViews() {
        btnTopMenu = findViewById(R.id.btnTopMenu);
        btnTopHelp = findViewById(R.id.btnTopHelp);
        rvArticleAutoCollect = findViewById(R.id.rvArticleAutoCollect);
        ln_checked_all = findViewById(R.id.ln_checked_all);
        ln_un_checked_all = findViewById(R.id.ln_un_checked_all);
        ln_clip_article = findViewById(R.id.ln_clip_article);
        imgClipArticle = findViewById(R.id.imgClipArticle);
        txtClipArticle = findViewById(R.id.txtClipArticle);
        ln_delete_article = findViewById(R.id.ln_delete_article);
        imgDeleteArticle = findViewById(R.id.imgDeleteArticle);
        txtDeleteArticle = findViewById(R.id.txtDeleteArticle);
        tvEmpty = findViewById(R.id.tvEmpty);

        // Clip and delete start disabled. Only the checked-count listener created in
        // loadAutoCollectList, or setStatusButton, changes this. Here only the enabled flag is
        // set; setStatusButton also updates the icons and text colours.
        ln_clip_article.setEnabled(false);
        ln_delete_article.setEnabled(false);
    }

    private void assignEvents() {
        // Opens a confirmation dialog. The user's answer arrives in onButtonClick with
        // CONFIRM_REMOVE_AUTO_ARTICLE_COLLECT, and nothing is removed until then.
        ln_delete_article.setOnClickListener(v ->
                getActivityHelper().showConfirm(AlertType.CONFIRM_REMOVE_AUTO_ARTICLE_COLLECT,
                        getResources().getString(R.string.article_auto_collect_alert_delete_title),
                        getResources().getString(R.string.article_auto_collect_alert_delete_message)));

        // Same pattern for clipping. The answer arrives in onButtonClick as
        // CONFIRM_CLIP_AUTO_ARTICLE_COLLECT.
        ln_clip_article.setOnClickListener(v ->
                getActivityHelper().showConfirm(AlertType.CONFIRM_CLIP_AUTO_ARTICLE_COLLECT,
                        getResources().getString(R.string.article_auto_collect_alert_clip_title),
                        getResources().getString(R.string.article_auto_collect_alert_clip_message)));

        // Sets the checked flag directly on every wrapper in the adapter's items field and redraws
        // all rows. Before the first successful load there is no adapter and the tap does nothing.
        ln_checked_all.setOnClickListener(v -> {
            if (autoCollectAdapter != null) {
                ArticleAutoCollectAdapter adapter = autoCollectAdapter;
                for (ArticleAutoCollect item : adapter.items) {
                    item.setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Mirror of select-all: clears every checked flag and redraws.
        ln_un_checked_all.setOnClickListener(v -> {
            if (autoCollectAdapter != null) {
                ArticleAutoCollectAdapter adapter = autoCollectAdapter;
                for (ArticleAutoCollect item : adapter.items) {
                    item.setChecked(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Opens the slide menu from the start edge, the same edge the menu handlers close.
        btnTopMenu.setOnClickListener(v -> {
            dl_article_auto_collect.openDrawer(Gravity.START);//open
        });
    }


    /**
     * Sends the remove request for the given wrappers. The parameters are built now, so the token
     * they carry is the one loadTokenUserInfo has just saved in TOKEN_URL.
     */
    private void removeArticleAutoCollect(final List<ArticleAutoCollect> autoArticlesCollect) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("request_info", makeRemoveArticleParams(autoArticlesCollect));

        if (mLoaderManager == null) {
            mLoaderManager = this.getLoaderManager();
        }

        mLoaderManager.restartLoader(REMOVE_AUTO_COLLECT_ID, bundle, new ResultLoaderCallbacks<ArticleAutoCollectRemove>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                // Reads back the parameter list that removeArticleAutoCollect put in the bundle
                // under request_info.
                ArrayList<HashMap<String, String>> arrParam = (ArrayList<HashMap<String, String>>) args.getSerializable("request_info");
                return new ApiTaskLoader(getApplicationContext(), arrParam, 0);
            }

            @Override
            public void onComplete(ArticleAutoCollectRemove response) {
                // Stores the token returned with this response so the next request sends it.
                PrefUtil.putString("TOKEN_URL", response.getToken());
                // The server's message is shown when it is non-empty. A null or empty message
                // falls back to the local remove-success string.
                String strMessages = response.getMessage();
                if (strMessages != null) {
                    if (strMessages.length() > 0) {
                        getActivityHelper().showMessage(strMessages);
                    } else {
                        getActivityHelper().showMessage(getResources().getString(R.string.auto_article_collection_message_remove_sucess));
                    }
                } else {
                    getActivityHelper().showMessage(getResources().getString(R.string.auto_article_collection_message_remove_sucess));
                }

                // The reload below builds a new adapter with every item unchecked, so both buttons
                // are disabled to match.
                setStatusButton(false);

                // reload data.
                loadAutoCollectList();
                String status = response.getHead().getStatus();
                String message = response.getHead().getMessages();
                String group_id = response.getBody().getRequestInfo().getGroupId();
                String token = response.getBody().getResponseInfo().getToken();
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            // A LoadError supplies its own message, and any other exception falls back to
            // getMessage(). Unlike the list load, this path has no auth retry and just shows a
            // one-button error alert.
            @Override
            public void onError(Exception e) {
                String errorMsg;
                if (e instanceof LoadError) {
                    LoadError api = (LoadError) e;
                    errorMsg = api.getErrorMessage();
                } else {
                    errorMsg = e.getMessage();
                }
                getActivityHelper().showSingleButtonAlert(AlertType.ERROR, errorMsg);
            }
        });
    }

    /**
     * Switches clip and delete together: enabled flag, active or greyed-out icon, and accent or
     * grey text colour.
     */
    private void setStatusButton(boolean enabled) {
        if (enabled) {
            ln_clip_article.setEnabled(true);
            imgClipArticle.setImageResource(R.drawable.ic_clip_article);
            txtClipArticle.setTextColor(getResources().getColor(R.color.colorAccent));

            ln_delete_article.setEnabled(true);
            imgDeleteArticle.setImageResource(R.drawable.ic_remove_article);
            txtDeleteArticle.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            ln_clip_article.setEnabled(false);
            imgClipArticle.setImageResource(R.drawable.ic_clip_article_none);
            txtClipArticle.setTextColor(getResources().getColor(R.color.colorLineGray));

            ln_delete_article.setEnabled(false);
            imgDeleteArticle.setImageResource(R.drawable.ic_remove_article_none);
            txtDeleteArticle.setTextColor(getResources().getColor(R.color.colorLineGray));
        }
    }

    /**
     * Same flow as removeArticleAutoCollect, but for clipping. The parameters include mode "r",
     * the response type is ClipAddRemove, and the list is reloaded on success.
     */
    private void clipArticleAutoCollect(final List<ArticleAutoCollect> autoArticlesCollect) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("request_info", makeClipArticleParams(autoArticlesCollect));

        if (mLoaderManager == null) {
            mLoaderManager = this.getLoaderManager();
        }

        mLoaderManager.restartLoader(CLIP_AUTO_COLLECT_ID, bundle, new ResultLoaderCallbacks<ClipAddRemove>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                // Reads back the parameter list that clipArticleAutoCollect put in the bundle
                // under request_info.
                ArrayList<HashMap<String, String>> arrParam = (ArrayList<HashMap<String, String>>) args.getSerializable("request_info");
                return new ApiTaskLoader(getApplicationContext(), arrParam, 4);
            }

            @Override
            public void onComplete(ClipAddRemove response) {
                String status = response.getHead().getStatus();
                String group_id = response.getBody().getRequestInfo().getGroupId();
                String mode = response.getBody().getRequestInfo().getMode();
                String messages = response.getHead().getMessages();
                // The message comes from the response head here, while the remove path uses
                // response.getMessage(). A null or empty message falls back to the local
                // clip-success string.
                if (messages != null) {
                    if (messages.length() > 0) {
                        getActivityHelper().showMessage(messages);
                    } else {
                        getActivityHelper().showMessage(getResources().getString(R.string.auto_article_collection_message_clip_sucess));
                    }
                } else {
                    getActivityHelper().showMessage(getResources().getString(R.string.auto_article_collection_message_clip_sucess));
                }

                // Saves the returned token for the next request.
                PrefUtil.putString("TOKEN_URL", response.getToken());

                // The reload below leaves every item unchecked, so the buttons are disabled first
                // to match.
                setStatusButton(false);
                loadAutoCollectList();
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            @Override
            public void onError(Exception e) {
                String errorMsg;
                if (e instanceof LoadError) {
                    LoadError api = (LoadError) e;
                    errorMsg = api.getErrorMessage();
                } else {
                    errorMsg = e.getMessage();
                }
                getActivityHelper().showSingleButtonAlert(AlertType.ERROR, errorMsg);
            }
        });
    }

    /**
     * Fetches the auto-collected article list and rebuilds the adapter, the ItemData list and the
     * empty-state view. It is called from onCreate, after a successful clip or remove, and after
     * an auto-login retried because of an auth error.
     */
    private void loadAutoCollectList() {
        if (mLoaderManager == null) {
            mLoaderManager = this.getLoaderManager();
        }
        // Fresh lists before the restart, so the callback appends to empty lists and entries from
        // an earlier load never carry over.
        autoArticleCollectList = new ArrayList<>();
        listCustomAllArticle = new ArrayList<>();

        mLoaderManager.restartLoader(GET_AUTO_COLLECT_ID, null, new ResultLoaderCallbacks<AutoCollect>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                // The progress dialog is shown when the loader is created and dismissed in
                // onComplete or onError.
                showProgressDialog();
                AutoCollectLoader loader = new AutoCollectLoader(getApplicationContext());
                loader.autoRefresh = true;
                return loader;
            }

            @Override
            public void onComplete(AutoCollect response) {
                dismissProgressDialog();
                boolean is_data_null = true;

                // If the response, its response info or its article list is null, nothing is built
                // and is_data_null stays true, so the empty message is shown.
                if (response != null && response.getBody().getResponseInfo() != null && response.getBody().getResponseInfo().getArticleList() != null) {
                    List<Article> articles = response.getBody().getResponseInfo().getArticleList();
                    // Each article gets an unchecked wrapper and an ItemData with a zero-based
                    // index and a one-based page number. For example, the third article gets index
                    // 2 and pageNumber "3", and every item gets pageIndex 0.
                    for (int i = 0; i < articles.size(); i++) {
                        Article article = articles.get(i);
                        autoArticleCollectList.add(new ArticleAutoCollect(article, false));

                        ItemData itemData = new ItemData();
                        itemData.topicID = article.getGroupId();
                        itemData.title = article.getMenNameDisplay();
                        itemData.title_headline = article.getTitleHeadline();
                        itemData.menID = article.getMenId();
                        itemData.index = i;
                        itemData.pageNumber = String.valueOf(i + 1);
                        itemData.pageIndex = 0;
                        listCustomAllArticle.add(itemData);
                    }

                    // Shares the rebuilt list through a static field on PlaybackState that other
                    // screens can read.
                    PlaybackState.articleList = listCustomAllArticle;
                    // An article list that is present but empty also counts as no data and shows
                    // the empty message.
                    is_data_null = listCustomAllArticle == null || listCustomAllArticle.size() == 0;

                    // The adapter reports the number of checked items. Any positive count enables
                    // clip and delete, and zero disables both.
                    CheckedCountListener mCheckedCountListener = count -> {
                        if (count > 0) {
                            setStatusButton(true);
                        } else {
                            setStatusButton(false);
                        }
                    };

                    // A new adapter on every successful load replaces the old one, which also
                    // discards any checks the user had made.
                    autoCollectAdapter = new ArticleAutoCollectAdapter(getApplicationContext(), autoArticleCollectList, mCheckedCountListener);
                    rvArticleAutoCollect.setHasFixedSize(true);
                    rvArticleAutoCollect.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    rvArticleAutoCollect.setAdapter(autoCollectAdapter);

                    // When tapped, an article opens the detail pager only if
                    // ArticlePermission.canReadArticles() allows it. Otherwise a no-permission
                    // message is shown.
                    autoCollectAdapter.clickListener = (recyclerViewItem, position) -> {
                        if (ArticlePermission.canReadArticles()) {
                            // open article activity
                            strMagazineID = DateUtil.convertFormat(recyclerViewItem.getArticle().getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
                            Intent intent = new Intent(getApplicationContext(), ListArticleDetailViewPagerActivity.class);
                            intent.putExtra("ViewerMagazineID", strMagazineID);
                            intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", "0");
                            // The shared article index is reset to 0, matching the page number "0"
                            // passed in the intent.
                            PlaybackState.articleIndex = 0;
                            intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", recyclerViewItem.getArticle().getMenName());
                            intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", recyclerViewItem.getArticle().getGroupId());
                            startActivity(intent);
                        } else {
                            getActivityHelper().showMessage(getResources().getString(R.string.thumbnail_article_click_popup_no_permission_message));
                        }
                    };
                }

                // Exactly one of the list and the empty message is visible after each load.
                if (tvEmpty != null) {
                    if (is_data_null) {
                        rvArticleAutoCollect.setVisibility(View.GONE);
                        tvEmpty.setText(R.string.auto_article_collect_empty_message);
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rvArticleAutoCollect.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            // An auth error from ApiException triggers one auto-login that retries only the list
            // load. A second auth error while the flag is set logs out. Other ApiExceptions show
            // an error alert.
            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                if (e instanceof ApiException) {
                    ApiException api = (ApiException) e;
                    if (api != null) {
                        if (api.isAuthError()) {
                            if (!isAutoLoginAfterApiExecuted) {
                                isAutoLoginAfterApiExecuted = true;
                                // Retry API after call auto-login
                                doAutoLogin(false, true, false);
                            } else {
                                isAutoLoginAfterApiExecuted = false;
                                getActivityHelper().logout(getApplicationContext());
                            }
                        } else {
                            String errorMsg;
                            if (e instanceof LoadError) {
                                LoadError api2 = (LoadError) e;
                                errorMsg = api2.getErrorMessage();
                            } else {
                                errorMsg = e.getMessage();
                            }
                            getActivityHelper().showSingleButtonAlert(AlertType.ERROR, errorMsg);
                        }
                    }
                } else {
                    // Other exceptions show an alert only when getActivityHelper() is non-null and
                    // its isAlertDismissed() returns false.
                    String errorMsg;
                    if (e instanceof LoadError) {
                        LoadError api2 = (LoadError) e;
                        errorMsg = api2.getErrorMessage();
                    } else {
                        errorMsg = e.getMessage();
                    }
                    if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                        getActivityHelper().showSingleButtonAlert(AlertType.ERROR, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Fetches a fresh token before a clip or remove. isDelete decides which request follows when
     * the token arrives, and it is passed through any auto-login retry.
     */
    private void loadTokenUserInfo(final boolean isDelete) {
        if (mLoaderManager == null) {
            mLoaderManager = this.getLoaderManager();
        }

        mLoaderManager.restartLoader(22, null, new ResultLoaderCallbacks<Token>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 13);
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            @Override
            public void onError(Exception e) {
                AlertType alertType = AlertType.ERROR;
                dismissProgressDialog();
                // A non-ApiException makes this cast throw ClassCastException. The catch block
                // below handles it with the plain error alert.
                ApiException api;
                try {
                    api = (ApiException) e;
                    if (api != null) {
                        if (api.isAuthError()) {
                            if (!isAutoLoginAfterApiExecuted) {
                                isAutoLoginAfterApiExecuted = true;
                                // Retry API after call auto-login
                                doAutoLogin(true, false, isDelete);
                            } else {
                                isAutoLoginAfterApiExecuted = false;
                                getActivityHelper().logout(getApplicationContext());
                            }
                        } else {
                            String errorMsg;
                            if (e instanceof LoadError) {
                                LoadError api2 = (LoadError) e;
                                errorMsg = api2.getErrorMessage();
                            } else {
                                errorMsg = e.getMessage();
                            }
                            getActivityHelper().showSingleButtonAlert(alertType, errorMsg);
                        }
                    }
                } catch (ClassCastException cce) {
                    String errorMsg = e instanceof LoadError ? ((LoadError) e).getErrorMessage() : e.getMessage();
                    getActivityHelper().showSingleButtonAlert(alertType, errorMsg);
                }
            }

            @Override
            public void onComplete(Token response) {
                // A null response only dismisses the dialog. The clip path also shows a no-group
                // alert, while the delete path shows nothing.
                if (response != null) {
                    dismissProgressDialog();
                    // save to shared preference.
                    PrefUtil.putString("TOKEN_URL", response.getBody().getResponseInfo().getToken());
                    if (isDelete) {
                        if (autoCollectAdapter != null) {
                            // The checked items are read now, when the token arrives, so checks
                            // changed while the token was loading are included.
                            List<ArticleAutoCollect> items = autoCollectAdapter.getCheckedItems();
                            removeArticleAutoCollect(items);
                            // After the remove request has started, one analytics event is sent
                            // for each checked item with that article's fields and the reformatted
                            // publish date.
                            for (int i = 0; i < items.size(); i++) {
                                AnalyticsTracker.trackFirebaseEvent(AutoCollectActivity.this.getApplicationContext(),
                                        "\u81ea\u52d5\u8a18\u4e8b\u53ce\u96c6\u4e00\u89a7\u753b\u9762_\u524a\u9664\u30dc\u30bf\u30f3\u30bf\u30c3\u30d7",
                                        items.get(i).getArticle().getMediaId(),
                                        DateUtil.convertFormat(items.get(i).getArticle().getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd"),
                                        items.get(i).getArticle().getMenNameDisplay(),
                                        items.get(i).getArticle().getTitleHeadline(),
                                        null,
                                        items.get(i).getArticle().getNewsCategoryNameLv1(),
                                        items.get(i).getArticle().getNewsCategoryNameLv2(),
                                        null);
                            }
                        }
                    } else {
                        if (autoCollectAdapter != null) {
                            List<ArticleAutoCollect> items = autoCollectAdapter.getCheckedItems();
                            clipArticleAutoCollect(items);
                            // One clip analytics event is sent for each checked item, with the
                            // same fields as the delete branch.
                            for (int i = 0; i < items.size(); i++) {
                                AnalyticsTracker.trackFirebaseEvent(AutoCollectActivity.this.getApplicationContext(),
                                        "\u81ea\u52d5\u8a18\u4e8b\u53ce\u96c6\u4e00\u89a7\u753b\u9762_\u30af\u30ea\u30c3\u30d7\u30dc\u30bf\u30f3\u30bf\u30c3\u30d7",
                                        items.get(i).getArticle().getMediaId(),
                                        DateUtil.convertFormat(items.get(i).getArticle().getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd"),
                                        items.get(i).getArticle().getMenNameDisplay(),
                                        items.get(i).getArticle().getTitleHeadline(),
                                        null,
                                        items.get(i).getArticle().getNewsCategoryNameLv1(),
                                        items.get(i).getArticle().getNewsCategoryNameLv2(),
                                        null);
                            }
                        }
                    }
                } else {
                    dismissProgressDialog();
                    if (!isDelete) {
                        DialogUtil.showAlert(getApplicationContext(), "", getResources().getString(R.string.auto_article_collection_message_clip_no_group_select), null);
                    }
                }
            }
        });
    }

    /**
     * Only a positive answer acts. A negative answer to any dialog is ignored.
     */
    @Override
    public void onButtonClick(AlertType alertType, boolean ok) {
        if (ok) {
            switch (alertType) {
                case CONFIRM_CLIP_AUTO_ARTICLE_COLLECT:
                    // Call API to check login session expired
                    prepareForCallApiClip_Delete(false);
                    break;
                case CONFIRM_REMOVE_AUTO_ARTICLE_COLLECT:
                    // Call API to check login session expired
                    prepareForCallApiClip_Delete(true);
                    break;
                case ALERT_MOVE_TO_LOGIN:
                    // redirect to login screen
                    PrefUtil.clear();
                    PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK starts the login screen as the only activity in a
                    // fresh task, so back cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // back to login screen.
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Not cancelable, so the back key cannot dismiss the dialog while a request is running.
     */
    public void showProgressDialog() {
        mProgressDialog = new LoadingDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Safe to call when no dialog is showing. Several callbacks call it on both success and
     * failure.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The progress dialog is shown at once and stays up until a token callback or a logout
     * dismisses it. A null or empty session cookie, stored under AppConfig.host, leads to
     * auto-login if it is enabled and to logout otherwise.
     */
    private void prepareForCallApiClip_Delete(boolean isDelete) {
        showProgressDialog();
        String cookie = PrefUtil.getString(AppConfig.host, null);
        if (TextUtils.isEmpty(cookie)) {
            // No session cookie: auto-login if it is enabled
            if (PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                doAutoLoginForToken(isDelete);
            } else {
                dismissProgressDialog();
                getActivityHelper().logout(getApplicationContext());
            }
        } else {
            // save it to shared preference
            PrefUtil.putString("Accept-Cookie", cookie);
            loadTokenUserInfo(isDelete);
        }
    }

    /**
     * Runs auto-login when no session cookie exists, then continues to the token fetch. The
     * activity itself is passed as the context here, while doAutoLogin passes the application
     * context.
     */
    private void doAutoLoginForToken(final boolean isDelete) {
        if (mLoaderManager == null) {
            mLoaderManager = this.getLoaderManager();
        }

        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(this, mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                // A successful auto-login still counts only if it left a non-empty cookie under
                // AppConfig.host. Otherwise the user is logged out.
                String cookie = PrefUtil.getString(AppConfig.host, null);
                if (TextUtils.isEmpty(cookie)) {
                    // no cookie after auto-login: log out
                    dismissProgressDialog();
                    getActivityHelper().logout(getApplicationContext());
                } else {
                    loadTokenUserInfo(isDelete);
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                getActivityHelper().logout(getApplicationContext());
            }
        });
    }

    /**
     * Retries after an auth error. loadAutoCollectList selects the list reload and isGetToken
     * selects the token fetch with isDelete. Both can be true. It relies on mLoaderManager having
     * been set in onCreate.
     */
    private void doAutoLogin(final boolean isGetToken, final boolean loadAutoCollectList, final boolean isDelete) {
        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                // As in doAutoLoginForToken, the retry runs only if auto-login left a non-empty
                // session cookie.
                String cookie = PrefUtil.getString(AppConfig.host, null);
                if (TextUtils.isEmpty(cookie)) {
                    // no cookie after auto-login: log out
                    getActivityHelper().logout(getApplicationContext());
                } else {
                    if (loadAutoCollectList) {
                        loadAutoCollectList();
                    }
                    if (isGetToken) {
                        loadTokenUserInfo(isDelete);
                    }
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                // auto login failed: log out
                getActivityHelper().logout(getApplicationContext());
            }
        });
    }

    /**
     * Treats the user as logged in when the login flag is set or the user type is anything other
     * than GUEST. In that case the login button is hidden and the login-type area is shown.
     */
    private void setStatusUserIsLogin() {
        UserObject user = PrefUtil.getUserObject();
        if (user.getLoginFlg() || user.getUserType() != UserObject.Type.GUEST) {
            imb_login.setVisibility(View.GONE);
            ln_login_type.setVisibility(View.VISIBLE);
            setStatusLogin();
        } else {
            imb_login.setVisibility(View.VISIBLE);
            ln_login_type.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the remove request parameters. The first map holds only the token from TOKEN_URL, and
     * each later map holds one article's groupid. For example, two checked articles give three
     * maps, and an empty selection gives the token map alone.
     */
    private ArrayList<HashMap<String, String>> makeRemoveArticleParams(List<ArticleAutoCollect> autoArticlesCollect) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", PrefUtil.getString("TOKEN_URL", ""));
        list.add(params);

        for (int i = 0; i < autoArticlesCollect.size(); i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("groupid", autoArticlesCollect.get(i).getArticle().getGroupId());
            list.add(item);
        }
        return list;
    }

    /**
     * Same layout as makeRemoveArticleParams, with mode "r" added to the first map next to the
     * token. For example, three checked articles give four maps.
     */
    private ArrayList<HashMap<String, String>> makeClipArticleParams(List<ArticleAutoCollect> autoArticlesCollect) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", PrefUtil.getString("TOKEN_URL", ""));
        params.put("mode", "r");
        list.add(params);

        for (int i = 0; i < autoArticlesCollect.size(); i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("groupid", autoArticlesCollect.get(i).getArticle().getGroupId());
            list.add(item);
        }
        return list;
    }
}

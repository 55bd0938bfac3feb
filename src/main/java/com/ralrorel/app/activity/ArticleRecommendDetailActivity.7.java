package com.ralrorel.app.activity;

import app.download.NetworkMonitor;
import app.download.NewsApiRequest;

import display.DisplayOptions;
import display.DisplayOptionsBuilder;
import display.ResultPair;

import app.ui.list.ImageListAdapter2;

import alert.ButtonClickListener;
import alert.AlertType;

import api.ApiException;
import api.ApiException2;

import app.db.ActivityHelper;

import app.loader.ApiLoader;
import app.loader.Loader2;
import app.loader.ResultLoaderCallbacks;

import prefs.PrefsStore;

import text.PathBuilder;
import dates.ViewUtil;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.TutorialScreen;
import com.ralrorel.app.data.pojo.Audio;
import com.ralrorel.app.data.pojo.Signature;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.belralin.dxviewer.views.FooterMenuListener;

import app.ui.TaskQueue;
import app.ui.LoadingDialog;
import model.ApiResponse;
import model.ApiResponse2;
import model.Article3;
import model.DialogUtil;
import model.ImageGroup;
import model.MovieGroup;
import model.PageSize;

    public class ArticleRecommendDetailActivity extends BaseActivity
            implements FooterMenuListener, ButtonClickListener {

        private int ORIENTATION;
        private ImageListAdapter2 articleDetailThumbnailF3_3Adapter;
        private ImageButton btnShowFullText;
        private ImageButton btnShowFullTextF3_1;
        private ImageButton btnShowFullTextF3_3;
        private int countShare;
        private int currentSettingFontSize;
        private RelativeLayout header;
        private ActivityHelper helper;
        private ImageButton imbRuby;
        private boolean isShowFullText;
        LinearLayout linearLayout;
        private LinearLayout ln_layout_F3_1;
        private LinearLayout ln_layout_F3_3;
        private LinearLayout ln_layout_old_update;
        private LoaderManager mLoaderManager;

        protected LoadingDialog mProgressDialog;

        private DisplayOptions options;
        private TextView txtRuby;
        private Context mAppContext = null;
        private int mRemain = 1;

        public String strMagazineID = null;

        public String articleId = null;

        public String nextId = null;
        public String pageNumber = null;
        public String pageName = null;
        public boolean isCallFromArticleList = false;
        public boolean isCallFromCategory = false;
        public boolean isCallFromHightlight = true;
        public ArrayList<PageSize> pagesSize = new ArrayList<>();
        public Article3 mArticle = null;
        private NewsApiRequest articleDetailXmlRequest = null;
        private ApiResponse2 groupArticleDetail = null;
        private ApiResponse requestToken = null;
        private boolean isAutoLoginAfterApiExecuted = false;
        private List<String> listThumbnailF3_3;
        private boolean isLayoutOld;
        private boolean isLayoutF3_1;
        private boolean isLayoutF3_3;
        private boolean isFirstCreate;
        private Runnable goBack;


        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            //Saving data in instance state
            outState.putString("STATE_MAGAZINE_ID", strMagazineID);
            outState.putString("STATE_ARTICLE_ID", articleId);
            outState.putString("STATE_VIEWER_PAGE_NAME", pageName);
            outState.putString("STATE_PAGE_NUMBER", pageNumber);
        }




        private void shareArticleLink(String s) {
            AnalyticsTracker.trackReproEvent("グループ詳細画面_シェア", new HashMap<String, Object>() {
                {
                    put("media_name", getCurrentArticle().mediaName);
                    put("publish_date", (ViewUtil.reformatDate(getCurrentArticle().publishDate, "yyyy-MM-dd'T'hh:mm:ssZ")));
                    put("men_name", getCurrentArticle().menName);
                    put("group_id", getCurrentArticle().groupId);
                    put("group_title", getCurrentArticle().groupTitle);
                    put("category", getCurrentArticle().category);
                }
            });
            AnalyticsTracker.setReproStringProfile("exp_share", "有");

            String shareBody = s;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getCurrentArticle().groupTitle);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_by)));
            helper.dismissProgress();
        }

        private void showDialogConfirmShare() {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            String message = (countShare > 0) ? getString(R.string.confirm_share_free, countShare) :
                    getString(R.string.confirm_share);
            builder.setMessage(message);
            builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    helper.showProgress();
                    getTokenForShareSNS();
                }
            });
            builder.setNegativeButton("キャンセル", null);
            AlertDialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }


        private void showErrorMessage() {
            String errorTitle = getResources().getString(R.string.info_message_title);
            String errorMessage = getString(R.string.info_message_message_initData_have_error);
            DialogUtil.showAlert(getApplicationContext(), errorTitle, errorMessage, goBack);

        }

        private void showLoadingDialog(final boolean show) {
            runOnUiThread(new Runnable() {

                public void run() {
                    int state = show ? View.VISIBLE : View.GONE;
                    linearLayout.setVisibility(state);
                }
            });
        }



        private void showMessageCanNotRemain() {
            String message = getResources().getString(R.string.remain_message);
            DialogUtil.showAlertWithButtons(this, message,R.string.confirm_iyada,-1,null );
        }


        private void startDownloadListArticleDetailData(final boolean isLocal, final boolean isTokenRequet) {
            if (strMagazineID == null || strMagazineID.length() == 0) {
                getClass().toString();
                return;
            }

            String groupUrl = AppConfig.groupUrl +
                    "?groupid=" + articleId +
                    (isTokenRequet ? "&mode=a" : "");

            if (isTokenRequet && requestToken.result != null) {
                groupUrl = PathBuilder.newBuilderWith(groupUrl, "&token=").append(requestToken.result.token).toString();
            }

            if (isLocal) {

            } else {
                showProgressDialog();
            }

            boolean isForceGetFromLocal = false;
            boolean isForceGetFromServer = false;
            if (!isTokenRequet) {
                if (!NetworkMonitor.isOnline(this)) {
                    // Offline: the request is served from local data
                    isForceGetFromLocal = true;
                    isForceGetFromServer = true;
                } else {
                    checkLastCallAPIOver1Minutes();
                }
            }

            if (!UserRank.isRank101() && !isForceGetFromLocal && TextUtils.isEmpty(PrefsStore.getString(AppConfig.host,null))) {
                if (PrefsStore.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                    doAutoLogin(true);
                } else {
                    dismissProgressDialog();
                    ActivityHelper helper = new ActivityHelper(this);
                    helper.logout(getApplicationContext());
                }
                return;
            }

            PrefsStore.putString("Accept-Cookie", PrefsStore.getString(AppConfig.host,null));
            articleDetailXmlRequest = new NewsApiRequest(strMagazineID, groupUrl);
            articleDetailXmlRequest.forceLocal = isForceGetFromLocal;
            articleDetailXmlRequest.forceServer = isForceGetFromServer;
            articleDetailXmlRequest.useCookie = true;
            articleDetailXmlRequest.saveToCache = false;
            articleDetailXmlRequest.showErrorAlert = false;
            GroupArticleDetailDataListener listener = new GroupArticleDetailDataListener();
            listener.setIsDrawToViewer(isLocal);
            listener.setRequest(articleDetailXmlRequest);
            articleDetailXmlRequest.setListener(listener);

            TaskQueue.instance.add(articleDetailXmlRequest, 90);
        }

        private void startDownloadListArticleDetailDataForClip(final String ctoken) {
            if (strMagazineID == null || strMagazineID.length() == 0) {
                getClass().toString();
                return;
            }

            showProgressDialog();

            String clip = PrefsStore.getString(AppConfig.host,null);
            if (TextUtils.isEmpty(clip)) {
              if (PrefsStore.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                    doAutoLoginForToken(1);
                } else {
                    dismissProgressDialog();
                    ActivityHelper helper = new ActivityHelper(this);
                    helper.logout(getApplicationContext());
                }
            } else {
                PrefsStore.putString("Accept-Cookie", clip);
                getTokenForClip();
            }
        }

        private void startPlayAudio(Article3 currentArticle) {
            PlaybackState.playlistIndex = 0;
            ArrayList<Audio> playList = PlaybackState.playlist;
            playList.clear();

            Audio audio = new Audio();
            String collectorUrl = AppConfig.signatureUrl;
            audio.setUrl(currentArticle.audioUrl);
            audio.setTitle(currentArticle.groupTitle);
            audio.setCookies(PrefUtil.getString(collectorUrl, null));
            playList.add(audio);
            showDialogAudioPlayer(false);
        }

        private void startPlayAudioWithgetSignature() {
            helper.showProgress();
            if (mLoaderManager == null) {
                mLoaderManager  = getLoaderManager();
            }
            mLoaderManager.restartLoader(127, null, new ResultLoaderCallbacks<Signature>() {

                @Override
                public Loader2<Signature> onCreate(int id, Bundle args) {
                    return new ApiLoader(getApplicationContext(), 12);
                }

                @Override
                public void onComplete(final Signature signature) {

                    helper.dismissProgress();
                    startPlayAudio(mArticle);
                }

                @Override
                public void onReset(Loader2<Signature> loader) {

                }

                @Override
                public void onError(Exception ex) {
                    AlertType alertType = AlertType.ERROR;
                    try {
                        ApiException exception = ((ApiException)ex);
                        if (exception != null) {
                            if (exception.isAuthError() == true) {
                                if (isAutoLoginAfterApiExecuted == false) {
                                    isAutoLoginAfterApiExecuted = true;
                                    doAutoLoginForSignature();
                                } else {
                                    helper.dismissProgress();
                                    isAutoLoginAfterApiExecuted = false;
                                    helper.logout(getApplicationContext());
                                }
                            } else  {

                                helper.dismissProgress();

                                String message = null;
                                if (ex instanceof ApiException2) {
                                    message = ((ApiException2) ex).getErrorMessage();
                                } else {
                                    message = ex.getMessage();
                                }
                                helper.showSingleButtonAlert(alertType, message);
                            }
                        } else {
                            helper.dismissProgress();
                        }
                    } catch (ClassCastException e) {
                        helper.dismissProgress();
                        String message = ((ApiException2)ex).getErrorMessage();
                        helper.showSingleButtonAlert(alertType, message);

                    }



                }
            });
        }

        private void startPlayVideo(ArrayList<String> movieGroup, int position) {
            AnalyticsTracker.setReproStringProfile("exp_video", "有");

            Intent intent = new Intent(this, PlayVideoActivity.class);
            intent.putStringArrayListExtra("intent_list_url", movieGroup);
            intent.putExtra("intent_position", position);
            startActivity(intent);
        }

        private void updateTimerForLastCallAPI() {
            PrefsStore.putLong(System.currentTimeMillis(), articleId);
        }

        public void clipRegisterDataDialog(String message) {

            final AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.memo),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PlaybackState.clipArticleId = articleId;
                            Intent myclipActivity;
                            myclipActivity = new Intent(getApplicationContext(), MyClipActivity.class);
                            myclipActivity.putExtra("NEXTVIEW", "memo");
                            myclipActivity.putExtra("tutorial", true);
                            startActivity(myclipActivity);
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getResources().getString(R.string.marker),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PlaybackState.clipArticleId = articleId;
                            Intent myclipActivity;
                            myclipActivity = new Intent(getApplicationContext(), MyClipActivity.class);
                            myclipActivity.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                            myclipActivity.putExtra("NEXTVIEW", "marker");
                            myclipActivity.putExtra("tutorial", true);
                            startActivity(myclipActivity);
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.confirm_iyada), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        alertDialog.dismiss();
                    }
                    return false;
                }
            });

            alertDialog.show();

            Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button btnNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
            layoutParams.weight = 10;
            btnPositive.setLayoutParams(layoutParams);
            btnNegative.setLayoutParams(layoutParams);
            btnNeutral.setLayoutParams(layoutParams);

        }

        public void dismissProgressDialog() {
            setRubyButtonEnable(true);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        public Article3 getCurrentArticle() {
            if (groupArticleDetail == null) {
                getClass().toString();
                return null;
            }

            ResultPair resultPair = groupArticleDetail.result;
            if (resultPair == null) {
                getClass().toString();
                return null;
            }

            ArrayList<Article3> list = (ArrayList<Article3>) resultPair.items;
            if (list == null || list.size() == 0) {
                getClass().toString();
                return null;
            }

            if (list.size() == 0) {
                return null;
            } else {
                return list.get(0);
            }
        }

        public ArrayList<ImageGroup> getImageGroupList(Article3 article) {
            ArrayList<ImageGroup> list = null;
            if (article == null) {
                return null;
            }
            list = article.imageGroups;
            return list;
        }

        public String getMovieUrlBySetting(MovieGroup movieObject) {
            String movieUrl;



            if (movieObject.type.equals("1")) {
                movieUrl = movieObject.url;
            } else {
                int curentSelectVideoQueality = PrefsStore.getInt(-1, "PREF_QUALITY_VIDEO");
                switch (curentSelectVideoQueality) {
                    case 1:
                        movieUrl = movieObject.highUrl;
                        break;
                    case 2:

                        movieUrl = movieObject.middleUrl;
                        break;
                    case 3:

                        movieUrl = movieObject.lowUrl;
                        break;

                    default:
                        movieUrl = movieObject.middleUrl;
                        break;
                }

            }

            return movieUrl;
        }

        public int getRemain() {
            return mRemain;
        }

        public void loadData(Intent intent) {
            if (intent != null) {
                strMagazineID = intent.getStringExtra("ViewerMagazineID");
                pageNumber = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER");
                pageName = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME");
                articleId = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID");
                nextId = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.NEXT_ID");
                if (intent.hasExtra("viewer_show_article_detail_key")) {
                    isCallFromHightlight = intent.getBooleanExtra("viewer_show_article_detail_key", true);
                }
                isCallFromArticleList = intent.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_ARTICLE_LIST", false);
                isCallFromCategory = intent.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_CATEGORY", false);
                if (intent.hasExtra("viewer_size_of_list_page")) {
                    pagesSize = (ArrayList<PageSize>) intent.getSerializableExtra("viewer_size_of_list_page");
                }
            }
        }

        @Override
        public void onButtonClick(AlertType type, boolean isOk) {
            if (isOk) {
                if (type == AlertType.ALERT_MOVE_TO_LOGIN) {
                    SharedPreferences deletePreference = PreferenceManager.getDefaultSharedPreferences(PrefsStore.context);
                    if (deletePreference != null) {
                        deletePreference.edit().remove("AUTH_OBJECT").apply();
                    }
                    PrefsStore.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
                    Intent activityLogin = new Intent(getApplicationContext(), LoginActivity.class);
                    activityLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(activityLogin);
                }
            }
        }

        @Override
        public void onClipPageTap() {
            if (!NetworkMonitor.isOnline(this)) {
                DialogUtil.showAlert(getApplicationContext(), null, getResources().getString(R.string.info_cant_open_clip_page),null);
            } else {
                Intent activityMyClip = new Intent(getApplicationContext(), MyClipActivity.class);
                activityMyClip.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activityMyClip.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 41234);
                startActivity(activityMyClip);
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if ((getApplicationContext().getResources().getConfiguration().orientation != ORIENTATION) && isLayoutF3_3) {
                List<String> tempList = new ArrayList<>(listThumbnailF3_3);
                listThumbnailF3_3.clear();
                articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
                listThumbnailF3_3.addAll(tempList);
                articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
                ORIENTATION = getApplicationContext().getResources().getConfiguration().orientation;
            }

        }



        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_article_recommend_detail);
            helper = new ActivityHelper(this);
            if (savedInstanceState != null) {
                strMagazineID = savedInstanceState.getString("STATE_MAGAZINE_ID");
                articleId = savedInstanceState.getString("STATE_ARTICLE_ID");
                pageName = savedInstanceState.getString("STATE_VIEWER_PAGE_NAME");
                pageNumber = savedInstanceState.getString("STATE_PAGE_NUMBER");

            }

            currentSettingFontSize = PrefsStore.getInt(2, "SETTING_FONTSIZE");
            AppConfig.counter = currentSettingFontSize;

            DisplayOptionsBuilder builder = new DisplayOptionsBuilder();
            builder.cacheInMemory = true;
            builder.cacheOnDisk = true;
            builder.considerExifParams = true;
            builder.imageScaleType = 5;
            builder.imageOnLoading = R.drawable.default_preview;
            builder.imageForEmptyUri = R.drawable.default_preview;
            builder.imageOnFail = R.drawable.default_preview_error;
            options = new DisplayOptions(builder);


            this.getViews();
            this.loadData(getIntent());
            this.initView();
            this.initData();

            this.loadArticleRecommendList();

            this.setListeners();
            mAppContext = getApplicationContext();

            header = (RelativeLayout) findViewById(R.id.sliding_menu_header);
            addViewActivity();

            this.loadAdLayout();
            ln_layout_old_update.setVisibility(View.GONE);
            ln_layout_F3_1.setVisibility(View.GONE);
            ln_layout_F3_3.setVisibility(View.GONE);

        imbRuby.setImageResource(PlaybackState.isBookmarked ? R.drawable.bookmark_on : R.drawable.bookmark_off);
        txtRuby.setTextColor(PlaybackState.isBookmarked ? this.getResources().getColor(R.color.color_bookmark_on) : this.getResources().getColor(R.color.color_bookmark_off) );

            if (!PrefsStore.getBoolean("GROUP_DETAIL")) {
                Intent intent1 = new Intent(getApplicationContext(),TutorialHelperActivity.class);
                intent1.putExtra("TUTORIAL", TutorialScreen.GROUP_DETAIL);
                startActivity(intent1);
                this.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (!isFirstCreate) {
                UserObject user = PrefUtil.getUserObject();
                boolean showDialog = true;
                if (isShowFullText) {

                } else {
                    // Each visible full-text button decides from its current icon
                    if (isLayoutOld) {
                        if (btnShowFullText.getVisibility() == View.VISIBLE) {
                            showDialog = ((int) btnShowFullText.getTag() == R.drawable.moreview_about_down);
                        }
                    }
                    if (isLayoutF3_1) {
                        if (btnShowFullTextF3_1.getVisibility() == View.VISIBLE) {
                            showDialog = ((int) btnShowFullTextF3_1.getTag() == R.drawable.moreview_about_down);
                        }
                    }
                    if (isLayoutF3_3) {
                        if (btnShowFullTextF3_3.getVisibility() == View.VISIBLE) {
                            showDialog = ((int) btnShowFullTextF3_3.getTag()== R.drawable.moreview_about_down);
                        }
                    }

                    showDialog = user.getLoginFlg() && showDialog;

                    if (user.getUserType() == UserObject.Type.PAID) {
                        showDialog = true;
                    }

                    // Reopen this screen so the article is loaded again for the current user
                    if (showDialog) {
                        Intent intent = new Intent(this, ArticleRecommendDetailActivity.class);
                        intent.putExtra("ViewerMagazineID", strMagazineID);
                        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", articleId);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            isFirstCreate = false;

            if (currentSettingFontSize != AppConfig.counter) {
                updateLayout(false);
            }
        }
    }

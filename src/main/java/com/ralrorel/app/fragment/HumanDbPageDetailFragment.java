/*
 * Shows one book page from an API in a WebView, and adds bookmark registration, sharing and pop-up
 * word explanations around it. onAttach stores the host context, and onCreateView builds the
 * views, reads the intent and arguments, then calls loadPageDetail. The detail loader's onComplete
 * stores the page, its neighbour ids and word explanations, and setPageDetailInfo turns the page
 * text into HTML. Bookmark mode loads jQuery so that saved markers can be painted once the page
 * finishes loading. The token, share and bookmark calls are chained through loader callbacks. The
 * class shares the TOKEN_URL preference and several static PlaybackState fields with other
 * screens, and it casts its context to HumanDbPageDetailActivity throughout.
 */
package com.ralrorel.app.fragment;

import app.util2.CookieUtils;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.DisplayUtil;

import api.ApiException;
import api.LoadError;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.HumanMarkerDbHelper;
import app.db.LoginAutoListener;

import app.loader.ApiLoader;
import app.loader.ApiTaskLoader;
import app.loader.BundlingOptionLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import app.ui.LoadingDialog;

import prefs.PrefsStore;

import com.ralrorel.app.AppConfig;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrorel.app.activity.HumanDbMarkerActivity;
import com.ralrorel.app.activity.HumanDbPageDetailActivity;
import com.ralrorel.app.activity.HumanRevolutionActivity;
import com.ralrorel.app.activity.MemoBookmarkActivity;
import com.ralrorel.app.data.MarkerModel;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.HumanDBBookmarkAddRemove;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.data.pojo.Page;
import com.ralrorel.app.data.pojo.ShareArticleUrl;
import com.ralrorel.app.data.pojo.ShareCount;
import com.ralrorel.app.data.pojo.Token;
import com.ralrorel.app.data.pojo.WordDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HumanDbPageDetailFragment extends Fragment {

    private View view;
    private WebView wvPageDetail;
    protected String LOG_TAG = getClass().getSimpleName();
    /**
     * Id of the page this fragment shows, copied from the arguments. It is sent with the detail,
     * bookmark and share requests and is the key for marker queries.
     */
    private String page_id;
    /**
     * Last page returned by the detail API, and null until the first success. The title, share
     * subject and every analytics call read their book, volume, chapter and page fields from it.
     */
    private Page page;
    private String title;
    /**
     * Neighbour page ids from the last successful response. They are copied into PlaybackState
     * only by the fragment whose page id equals PlaybackState.sortKey.
     */
    private String next_page_id;
    private String pre_page_id;
    private TextView txtTitlePageDetail;
    private LinearLayout ln_related_word;
    private LinearLayout ln_related_word_list;
    private LinearLayout ln_content_page_detail;
    private LinearLayout ln_header_ruby, ln_bookmark_footer;
    private TextView txtRelatedWord;
    /**
     * Word explanations from the detail response. showDialogPhraseExplanation searches this list
     * by the index encoded in a tapped link.
     */
    private List<WordDesc> wordDescList;
    private View line_bg;
    private ArrayList<String> relatedWordList;
    private NestedScrollView nestedScrollView;
    private boolean isFromSearchListResult;
    private UserObject user;
    private HumanMarkerDbHelper dbMarkerHumanDBProvider;
    /**
     * Keys for the argument Bundle, used by newInstance, loadFragment and updateView.
     */
    private static String PAGE_ID = "PAGE_ID";
    private static String PAGE_INDEX = "PAGE_INDEX";
    public String pageId = null;
    /**
     * Read from the intent in getIntentData. When true, the page is rendered with jQuery span
     * wrapping and the stored markers are drawn on it. When false, a plain div is rendered.
     */
    private boolean isFromBookmarkList;
    /**
     * Position of this fragment among the pages. It is the loader id in loadPageDetail, so sibling
     * fragments keep separate loaders, and updateView compares it with
     * PlaybackState.selectedPosition.
     */
    private int pageIndex;
    /**
     * Set true by a failed detail load and false by a successful one. While it is true,
     * setPageDetailInfo renders nothing.
     */
    private boolean isApiNG;
    /**
     * Search terms to highlight, taken from the PlaybackState entry at the selected position. When
     * non-null, setPageDetailInfo wraps them in a background-coloured font tag.
     */
    private List<String> highlightList;
    private LoadingDialog mProgressDialog;
    /**
     * Host context stored in onAttach. It is cast to HumanDbPageDetailActivity for the helper and
     * for the reload flag, so the fragment only works inside that activity.
     */
    private Context context;
    /**
     * The activity's framework LoaderManager. Every API method fetches it first if it is still
     * null, because those methods can run before onCreateView sets it.
     */
    private LoaderManager mLoaderManager;
    /**
     * Static, so one listener is shared by every instance of this fragment. setListener replaces
     * it, and it is notified only from setPageDetailInfo.
     */
    private static HumanDbPageDetailFragment.ChangeStatusButtonListener listener;
    /**
     * Lets an auth error on the token request trigger one auto-login retry. A second auth error
     * clears the flag and logs out. A successful retry leaves the flag true.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    private ImageView imgHumanDbRuby;
    private TextView txtHumanDbRuby;
    /**
     * Value passed to ChangeStatusButtonListener. It is set from outside through setPageState and
     * is never changed here.
     */
    private int pageState = 0;

    /**
     * Copies the page id and index from the arguments written by newInstance or updateView. A
     * Bundle without PAGE_INDEX yields 0.
     */
    private void loadFragment() {
        if (getArguments() != null) {
            page_id = getArguments().getString(PAGE_ID);
            pageIndex = getArguments().getInt(PAGE_INDEX);
        }
    }

    /**
     * Starts the page-detail request for page_id, sending the stored token and highlight terms.
     * Success fills page, the neighbour ids and wordDescList, may open the marker or memo screen,
     * and renders the page. Failure shows an alert.
     */
    private void loadPageDetail() {
        if (mLoaderManager == null) {
            mLoaderManager = getActivity().getLoaderManager();
        }

        // 作品表示(取得) API - 人間革命_作品表示取得
        final String token = PrefUtil.getString("TOKEN_URL", "");
        final HashMap<String, String> params = new HashMap<>();
        params.put("page_id", page_id);
        params.put("token", token);

        //overlay
        int indexPage = PlaybackState.selectedPosition;
        final BookPageInfo bookPageInfo;
        bookPageInfo = PlaybackState.sortedList.get(indexPage);
        highlightList = bookPageInfo.getHighlightList();
        if (highlightList != null) {
            // Every term is written under the same "highlight" key.
            for (String text : highlightList) {
                params.put("highlight", text);
            }
        }

        // restartLoader drops any earlier loader with this id, so each call fetches again instead
        // of reusing a cached result.
        mLoaderManager.restartLoader(pageIndex, null, new ResultLoaderCallbacks<HumanDbList>() {

            @Override
            public ResultLoader<HumanDbList> onCreate(int id, Bundle args) {
                return new BundlingOptionLoader(getActivity(), params);
            }

            @Override
            public void onError(Exception e) {
                // Marking the failure makes the setPageDetailInfo call below skip rendering, so
                // that call only updates the related-word text size.
                isApiNG = true;
                // 異常系の処理はエラー(Alertで表示)
                e.toString();
                String messsage;
                if (e instanceof LoadError) {
                    LoadError apiE = (LoadError) e;
                    messsage = apiE.getErrorMessage();
                } else {
                    messsage = e.getMessage();
                }
                ActivityHelper activityHelper = ((HumanDbPageDetailActivity) context).helper;
                // The error alert is shown only while the activity helper reports that its alert
                // is not dismissed.
                if (!activityHelper.isAlertDismissed()) {
                    activityHelper.showSingleButtonAlert(AlertType.ERROR, messsage);
                }
                setPageDetailInfo(page);
            }

            @Override
            public void onReset(ResultLoader<HumanDbList> loader) {

            }

            @Override
            public void onComplete(HumanDbList humanDbList) {
                isApiNG = false;

                // A null result changes nothing, so the earlier page, ids and rendering stay in
                // place.
                if (humanDbList != null) {
                    pre_page_id = humanDbList.getBody().getResponseInfo().getPrevPageId();

                    next_page_id = humanDbList.getBody().getResponseInfo().getNextPageId();
                    page = humanDbList.getBody().getResponseInfo().getPage();
                    wordDescList = humanDbList.getBody().getResponseInfo().getWorddescList();
                    if (page != null) {
                        boolean isFromBookmarkScreen = ((HumanDbPageDetailActivity) context).getIntent().getBooleanExtra("IS_FROM_BOOKMARK_DETAIL", false);
                        boolean isFromMarker = ((HumanDbPageDetailActivity) context).getIntent().getBooleanExtra("IS_MARKER", false);
                        boolean isReloadPage = ((HumanDbPageDetailActivity) context).isReloadPage();
                        String pageId = ((HumanDbPageDetailActivity) context).getIntent().getStringExtra("PAGE_ID");
                        // The automatic jump runs only when the activity came from the bookmark
                        // detail flow, the intent page id is this fragment's page, and the
                        // activity is not reloading. IS_MARKER picks the marker screen, opened for
                        // result 3021 so that onActivityResult repaints markers, or the memo
                        // bookmark screen.
                        if (isFromBookmarkScreen) {
                            if (pageId.equals(page_id) && !isReloadPage) {
                                if (isFromMarker) {
                                    Intent intent = new Intent(context, HumanDbMarkerActivity.class);
                                    intent.putExtra("PAGE_ID", page_id);
                                    intent.putExtra("INTENT_PAGE_DETAIL", page);
                                    startActivityForResult(intent, 3021);
                                } else {
                                    Intent intent = new Intent(context, MemoBookmarkActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                        setPageDetailInfo(page);
                    }
                }
            }
        });
    }

    /**
     * Static setter, so the listener set here applies to every instance, including ones created
     * later.
     */
    public static void setListener(final HumanDbPageDetailFragment.ChangeStatusButtonListener changeStatusButtonListener) {
        listener = changeStatusButtonListener;
    }

    public interface ChangeStatusButtonListener {
        void changeStatusButton(int pageState);
    }

    /**
     * The context is stored here because onCreateView uses it for the marker database helper, and
     * the callbacks cast it to the host activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Public no-argument constructor, which the fragment framework needs to re-create the
     * fragment. Its state arrives only through the arguments.
     */
    public HumanDbPageDetailFragment() {

    }


    /**
     * Creates a fragment with only a page id. pageIndex then reads as 0, which is also the loader
     * id loadPageDetail uses.
     */
    public static HumanDbPageDetailFragment newInstance(String param1) {
        HumanDbPageDetailFragment fragment = new HumanDbPageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_ID, param1);
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Creates a fragment with a page id and an index. The index is the loader id and is matched
     * against PlaybackState.selectedPosition.
     */
    public static HumanDbPageDetailFragment newInstance(String param1, int param2) {
        HumanDbPageDetailFragment fragment = new HumanDbPageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_ID, param1);
        bundle.putInt(PAGE_INDEX, param2);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters here. initView must run before initWebView and getIntentData, which use the
     * views. loadFragment must run before the page_id check, and loadPageDetail needs both the id
     * and mLoaderManager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_page_detail_human_db, container, false);
        mLoaderManager = getActivity().getLoaderManager();
        user = PrefUtil.getUserObject();
        dbMarkerHumanDBProvider = new HumanMarkerDbHelper(context);
        initView(view);
        initWebView();
        assignView();

        getIntentData();
        loadFragment();
        // An empty page id leaves the view blank and starts no request.
        if (!page_id.isEmpty()) {
            loadPageDetail();
        }


        return view;
    }

    private void initView(View view) {
        wvPageDetail = view.findViewById(R.id.wv_text_human_db_page_detail);
        txtTitlePageDetail = view.findViewById(R.id.txt_titile_page_detail);
        ln_related_word = view.findViewById(R.id.ln_related_word);
        ln_related_word_list = view.findViewById(R.id.ln_related_word_list);
        ln_content_page_detail = view.findViewById(R.id.ln_content_page_detail);
        line_bg = view.findViewById(R.id.line_bg);
        txtRelatedWord = view.findViewById(R.id.txt_related_word);
        nestedScrollView = view.findViewById(R.id.scrollViewContent);
    }


    private void assignView() {
    }

    /**
     * JavaScript and DOM storage are turned on because bookmark mode runs jQuery inside the page
     * and because markers are drawn through evaluateJavascript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (wvPageDetail != null) {
            wvPageDetail.getSettings();
            wvPageDetail.setBackgroundColor(Color.TRANSPARENT);
            wvPageDetail.getSettings().setDomStorageEnabled(true);
            wvPageDetail.getSettings().setJavaScriptEnabled(true);
            wvPageDetail.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // 作品の本文表示時のマーカー設定
                    if (isFromBookmarkList) {
                        List<MarkerModel> listMarker = dbMarkerHumanDBProvider.queryMarkers(page_id);
                        for (MarkerModel markerModel : listMarker) {
                            wvPageDetail.evaluateJavascript(
                                    CookieUtils.buildHighlightScript(markerModel.getIndexStart(), markerModel.getIndexEnd(), getColorFromIntToString(markerModel.getColor())),
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                        }
                    }

                }

                // Every link tap is caught and the WebView never navigates. The URL goes to the
                // word-explanation dialog. These links come from the span-to-a and popupId-to-href
                // rewrite in setPageDetailInfo.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    showDialogPhraseExplanation(url);
                    return true;
                }

                // Request-based overload used from API 24. It behaves the same way as the string
                // overload.
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    showDialogPhraseExplanation(request.getUrl().toString());

                    return true;
                }
            });
        }
    }

    /**
     * First step of bookmark registration. It fetches a fresh token with a progress dialog, stores
     * it in TOKEN_URL, then calls registerBookmark. An auth error triggers doAutoLogin once, and
     * doAutoLogin calls this method again after it succeeds.
     */
    public void getTokenBookmark() {
        if (mLoaderManager == null) {
            mLoaderManager = getActivity().getLoaderManager();
        }

        mLoaderManager.restartLoader(22, null, new ResultLoaderCallbacks<Token>() {
            @Override
            public ResultLoader<Token> onCreate(int id, Bundle args) {
                showProgressDialog();
                return new ApiLoader(getActivity(), 13);// 人間革命_トークン取得API
            }

            @Override
            public void onError(Exception e) {
                // 異常系の処理はエラー(Alertで表示)
                dismissProgressDialog();
                ActivityHelper activityHelper = ((HumanDbPageDetailActivity) context).helper;
                // Only an ApiException can be recognised as an auth error. Any other exception
                // takes the plain alert branch.
                ApiException exception = e instanceof ApiException ? (ApiException) e : null;
                if (e != null) {
                    if (exception != null && exception.isAuthError()) {
                        // Auto login after API executed
                        if (!isAutoLoginAfterApiExecuted) {
                            isAutoLoginAfterApiExecuted = true;
                            doAutoLogin();
                        } else {
                            //Trying auto login after API executed but not still not working
                            //Force logout
                            isAutoLoginAfterApiExecuted = false;
                            // ログイン画面へ遷移
                            activityHelper.logout(getActivity());
                        }
                    } else {
                        String messsage;
                        if (e instanceof LoadError) {
                            LoadError apiE = (LoadError) e;
                            messsage = apiE.getErrorMessage();
                        } else {
                            messsage = e.getMessage();
                        }
                        activityHelper.showSingleButtonAlert(AlertType.ERROR, messsage);
                    }
                }
            }

            @Override
            public void onReset(ResultLoader<Token> loader) {

            }

            @Override
            public void onComplete(Token object) {
                // The dialog is dismissed on both paths. The repeated call inside the block does
                // nothing because the field is already null.
                dismissProgressDialog();
                if (object != null) {
                    dismissProgressDialog();
                    PrefUtil.putString("TOKEN_URL", object.getBody().getResponseInfo().getToken());
                    // マイブックマークAPIを実行する
                    registerBookmark();
                }
            }
        });
    }

    /**
     * Sends the bookmark registration request, built by makeBookmarRegistParams, through a Bundle.
     * The result dialog can close, or reopen this activity in bookmark mode to show the memo
     * screen or the marker screen.
     */
    private void registerBookmark() {
        if (mLoaderManager == null) {
            mLoaderManager = getActivity().getLoaderManager();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("request_info", makeBookmarRegistParams());
        mLoaderManager.restartLoader(121, bundle, new ResultLoaderCallbacks<HumanDBBookmarkAddRemove>() {
            @Override
            public ResultLoader<HumanDBBookmarkAddRemove> onCreate(int id, Bundle args) {
                // The list of maps was stored as Serializable in registerBookmark, so this
                // unchecked cast restores its original type.
                ArrayList<HashMap<String, String>> requestMap = (ArrayList<HashMap<String, String>>) args.getSerializable("request_info");
                return new ApiTaskLoader(getActivity(), requestMap, 6);// マイブックマーク（登録）
            }

            @Override
            public void onError(Exception e) {
                // 異常系の処理はエラー(Alertで表示)
                e.toString();
                String messsage;
                if (e instanceof LoadError) {
                    LoadError apiE = (LoadError) e;
                    messsage = apiE.getErrorMessage();
                } else {
                    messsage = e.getMessage();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(messsage);
                builder.setPositiveButton(getString(R.string.close), null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onReset(ResultLoader<HumanDBBookmarkAddRemove> loader) {

            }

            @Override
            public void onComplete(HumanDBBookmarkAddRemove object) {
                String result = object.getHead().getStatus();
                String message = "";
                // A status of "OK", in any case, counts as success and sends the bookmark
                // analytics event. Any other status takes the failure text.
                if (object.getHead().getStatus().equalsIgnoreCase("OK")) {
                    AnalyticsTracker.trackFirebaseEvent(context, "人間革命検索_ページ詳細_ブックマークボタンタップ", page.getBookName(), null, page.getPageNumber() + "", (page.getBookName() + page.getVolumeName() + page.getChapterName() + page.getPageNumber()), null, page.getVolumeName(), page.getChapterName(), null);
                    message = getActivity().getResources().getString(R.string.msg_14_execute_succes_register_bookmark);
                } else {
                    message = getActivity().getResources().getString(R.string.msg_14_execute_failed_register_bookmark);
                }

                // A non-empty server message replaces the local success or failure text.
                String mMsgText = object.getMessage();
                if (!mMsgText.isEmpty()) {
                    message = mMsgText;
                }

                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setCancelable(false);
                alertDialog.setTitle(message);
                alertDialog.setButton(Dialog.BUTTON_NEUTRAL, getActivity().getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Both reopening buttons first clear the reload flag on the current activity. They
                // then start this activity again with the bookmark flags, so its detail onComplete
                // opens the memo screen when IS_MARKER is false.
                alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.title_confirm_bookmark),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((HumanDbPageDetailActivity) context).setReloadPage(false);
                                Intent intent = new Intent(context, HumanDbPageDetailActivity.class);
                                intent.putExtra("PAGE_ID", page_id);
                                intent.putExtra("IS_FROM_BOOKMARK_LIST", true);
                                intent.putExtra("IS_FROM_BOOKMARK_DETAIL", true);
                                intent.putExtra("IS_MARKER", false);
                                startActivity(intent);
                            }
                        });
                // Sets IS_MARKER to true and uses request code 3021, so the new activity goes on
                // to the marker screen, and this fragment repaints its markers when a result comes
                // back.
                alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.title_confirm_memo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((HumanDbPageDetailActivity) context).setReloadPage(false);
                                Intent intent = new Intent(context, HumanDbPageDetailActivity.class);
                                intent.putExtra("PAGE_ID", page_id);
                                intent.putExtra("IS_FROM_BOOKMARK_LIST", true);
                                intent.putExtra("IS_FROM_BOOKMARK_DETAIL", true);
                                intent.putExtra("IS_MARKER", true);
                                startActivityForResult(intent, 3021);
                            }
                        });

                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back closes the dialog itself, which has cancelable set to false.
                        // Returning false still lets the key event continue.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            alertDialog.dismiss();
                        }
                        return false;
                    }
                });

                alertDialog.show();

                // The buttons are read after show() because AlertDialog creates them only at that
                // point. The positive button's LinearLayout params, with weight 10, are shared by
                // all three buttons so that they get equal widths.
                final Button okBT = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                final Button yesBT = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
                final Button closeBT = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
                LinearLayout.LayoutParams neutralBtnLP = (LinearLayout.LayoutParams) okBT.getLayoutParams();
                neutralBtnLP.weight = 10;
                okBT.setLayoutParams(neutralBtnLP);
                yesBT.setLayoutParams(neutralBtnLP);
                closeBT.setLayoutParams(neutralBtnLP);
            }
        });
    }

    /**
     * Builds two maps for the registration request. The first holds the stored token and mode "r",
     * and the second holds the page id.
     */
    private ArrayList<HashMap<String, String>> makeBookmarRegistParams() {
        ArrayList<HashMap<String, String>> paramList = new ArrayList<>();
        HashMap<String, String> token = new HashMap<>();
        token.put("token", PrefUtil.getString("TOKEN_URL", ""));
        token.put("mode", "r");
        paramList.add(token);
        HashMap<String, String> pageId = new HashMap<>();
        pageId.put("page_id", page_id);
        paramList.add(pageId);
        return paramList;
    }

    /**
     * Runs on the UI thread, and is called right after each HTML load. It gives the WebView full
     * width, a height that wraps its content, and 16dp margins on every side.
     */
    @JavascriptInterface
    private void updateWebViewHeight() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // For example, at a display density of 2.0, 16dp becomes 32 pixels.
                int x16 = convertDp2Px(16);
                layoutParams.setMargins(x16, x16, x16, x16);
                wvPageDetail.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Logs the share tap under a bookmark or a search event name, then opens a chooser for a
     * plain-text send. The link is the text and the page title is the subject. It needs page and
     * title to be set by a successful render.
     */
    private void shareArticleLink(String link) {
        if (isFromBookmarkList == true) {
            AnalyticsTracker.trackFirebaseEvent(context, "ブックマーク_ページ詳細_シェアボタンタップ", page.getBookName(), null, page.getPageNumber() + "", (page.getBookName() + page.getVolumeName() + page.getChapterName() + page.getPageNumber()), null, page.getVolumeName(), page.getChapterName(), null);
        } else {
            AnalyticsTracker.trackFirebaseEvent(context, "人間革命検索_ページ詳細_シェアボタンタップ", page.getBookName(), null, page.getPageNumber() + "", (page.getBookName() + page.getVolumeName() + page.getChapterName() + page.getPageNumber()), null, page.getVolumeName(), page.getChapterName(), null);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.human_db_share_web)));
    }

    /**
     * Turns the page into HTML and loads it. A null page, or a failed last load, leaves the
     * content untouched. A successful render also publishes the neighbour ids, when this
     * fragment's page is the current one, and registers the fragment as the activity's current
     * fragment.
     */
    public void setPageDetailInfo(Page mPageDetail) {
        float txtSizeTitlePage = DisplayUtil.getLargeHeadingFontSize();
        txtRelatedWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.getBodyFontSize());
        String detail;
        if (mPageDetail != null && !isApiNG) {

            // Example: book "A", volume "B", chapter "C" and page 12 give the title "A B C 12ページ".
            title = mPageDetail.getBookName() + " " + mPageDetail.getVolumeName() + " " + mPageDetail.getChapterName() + " " +
                    mPageDetail.getPageNumber() + "ページ";

            txtTitlePageDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeTitlePage);
            txtTitlePageDetail.setText(title);
            // The global ruby setting picks the annotated text or the plain text.
            if (PlaybackState.rubyOn) {
                detail = mPageDetail.getTextRuby();
            } else {
                detail = mPageDetail.getText();
            }
            // em tags from the source are removed, so only the highlight list below marks search
            // terms.
            if (detail.contains("<em>")) {
                detail = detail.replace("<em>", "");
            }
            if (detail.contains("</em>")) {
                detail = detail.replace("</em>", "");
            }
            //for Overlays
            if (highlightList != null) {
                detail = setHighLightedText(detail, highlightList);
            }
            // Runs only when the text contains both substrings. It then turns every "span" into
            // "a" and every "popupId" into "href", so the explanation spans become links that
            // shouldOverrideUrlLoading catches.
            if (detail.contains("span") && detail.contains("popupId")) {
                detail = detail.replace("span", "a").replace("popupId", "href");
            }
            // Text zoom is fixed at 100 percent, so the pixel font size from DisplayUtil is the
            // size shown.
            wvPageDetail.getSettings().setTextZoom(100);

            String bodyHtml = null;
            String htmlHead = null;
            String html = null;

            // In bookmark mode, the head loads the marker stylesheet and jQuery. On document
            // ready, a script wraps each character, line break, ruby, b or a element of #text_body
            // in its own span. reloadMarker resets these spans and the marker scripts paint them.
            if (isFromBookmarkList) {
                htmlHead = "<!DOCTYPE html><html><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/marker_human_db/style.css\">" +
                        "<script type=\"text/javascript\" src=\"file:///android_asset/marker_human_db/jquery-3.5.0.min.js\">" +
                        "</script><script type=\"text/javascript\">" +
                        "$(document).ready(function () {" +
                        "$(\"#text_body\").html(function (index,html) {" +
                        "return html.replace(/((<br>)|(<ruby.*?>(.*?)ruby>)|(<b.*?>(.*?)b>)|(<a.*?>(.*?)a>)|(<[^<>]+>*)*[\\S| |\u3000|\\n])/g, '<span>$&</span>');" +
                        "});" +
                        "})" +
                        "</script><body><div id=\"text_body\" style=\"font-size:" + DisplayUtil.getBodyFontSize() + "px\">";
                bodyHtml = detail.replace("<br/>", "<br>");

                UUID uuidHref = UUID.nameUUIDFromBytes("<br>".getBytes());
                bodyHtml = bodyHtml.replaceAll("<br>", uuidHref.toString());

                if (!bodyHtml.isEmpty()) {
                    // Splits every ruby block into per-character ruby tags. Example: a
                    // two-character base "今日<rt>きょう</rt>" becomes
                    // "<ruby>今</ruby><ruby>日<rt>きょう</rt></ruby>". Any other base length keeps its
                    // pair in a single ruby tag.
                    Matcher matcher = Pattern.compile("<ruby>(.*?)<\\/ruby>").matcher(bodyHtml);

                    List<String> mArray = new ArrayList<>();
                    int index = 0;

                    while (matcher.find()) {
                        // split each ruby block so that every base character gets its own <ruby> tag
                        String replaceRubyWithoutTag = matcher.group().replaceAll("<ruby>|<\\/ruby>", "");
                        Matcher matcherRuby = Pattern.compile("(.*?)<rt>(.*?)<\\/rt>").matcher(replaceRubyWithoutTag);
                        StringBuilder mSbRuby = new StringBuilder();
                        while (matcherRuby.find()) {
                            String rubyTag = matcherRuby.group().replaceFirst("<rt>(.*?)<\\/rt>", "");
                            if (rubyTag.length() == 2) {
                                mSbRuby.append("<ruby>").append(rubyTag.substring(0, 1)).append("</ruby>").append("<ruby>")
                                        .append(matcherRuby.group().substring(1))
                                        .append("</ruby>");

                            } else {
                                mSbRuby.append("<ruby>").append(matcherRuby.group()).append("</ruby>");
                            }
                        }
                        mArray.add(mSbRuby.toString());
                        // The matcher still runs over the unchanged original string. Each block in
                        // bodyHtml is replaced by an index-based UUID instead of the rebuilt
                        // markup, so the next replaceFirst cannot hit ruby tags that were just
                        // inserted.
                        bodyHtml = bodyHtml.replaceFirst("<ruby>(.*?)<\\/ruby>", UUID.nameUUIDFromBytes(String.valueOf(index).getBytes()).toString());
                        index++;
                    }

                    // Second pass: each index placeholder is swapped for the rebuilt ruby markup
                    // in the same order the blocks were found.
                    for (int i = 0; i < mArray.size(); i++) {
                        UUID uuidIndex = UUID.nameUUIDFromBytes(String.valueOf(i).getBytes());
                        bodyHtml = bodyHtml.replace(uuidIndex.toString(), mArray.get(i));
                    }
                }


                //addTagToWrapStrongAndEmStr

                bodyHtml = CookieUtils.replaceRubyTags(bodyHtml, "a");
                bodyHtml = CookieUtils.replaceRubyTags(bodyHtml, "b");
                bodyHtml = CookieUtils.replaceRubyTags(bodyHtml, "u");
                bodyHtml = CookieUtils.replaceRubyTags(bodyHtml, "i");

                bodyHtml = bodyHtml.replaceAll(uuidHref.toString(), "<br>");
                html = htmlHead + bodyHtml + "</div></body></html>";
                // The asset base URL lets the page load files from the app's asset folder.
                wvPageDetail.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
                updateWebViewHeight();

                // Takes focus away from the WebView and gives it to the title.
                wvPageDetail.setFocusable(false);
                txtTitlePageDetail.requestFocus();
            } else {
                // Outside bookmark mode, the page gets only a sized div, with no jQuery and no
                // span wrapping, so markers cannot be drawn on it.
                html = "<div style='font-size:" + DisplayUtil.getBodyFontSize() + "px;'>" + detail + "</div>";
                wvPageDetail.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
                updateWebViewHeight();
                wvPageDetail.setFocusable(false);
                txtTitlePageDetail.requestFocus();
            }

            // Only the fragment whose page id equals PlaybackState.sortKey writes the previous id
            // into filterKey and the next id into nextPageId, and then tells the listener the
            // current pageState.
            if (page_id.equals(PlaybackState.sortKey)) {
                PlaybackState.filterKey = pre_page_id;
                PlaybackState.nextPageId = next_page_id;
                if (listener != null) {
                    listener.changeStatusButton(pageState);
                }
            }
            ((HumanDbPageDetailActivity) getActivity()).setCurrentFragment(this);

        }

    }

    /**
     * Asks the user to confirm a share. A positive remaining count shows the count in the message
     * and requests a tokened URL. Zero or less shows the no-token message. For example, a count of
     * 3 leads to mode "t".
     */
    private void showDialogConfirmShare(final int countShare) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String mMsg = countShare > 0 ? getString(R.string.msg_24_confirm_share_has_token, countShare) : getString(R.string.msg_24_confirm_share_no_token);
        builder.setMessage(mMsg);
        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                boolean hasToken = countShare > 0 ? true : false;
                getUrlShare(hasToken);
            }
        });
        builder.setNegativeButton("キャンセル", null);
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Requests a share URL for this page. Mode "t" sends the stored token and mode "n" sends none.
     * initLoader keeps an existing loader with id 124, so this bundle is used only when no such
     * loader exists yet.
     */
    private void getUrlShare(boolean isHaveToken) {
        if (mLoaderManager == null) {
            mLoaderManager = getActivity().getLoaderManager();
        }
        String mode = "n";
        if (isHaveToken) {
            mode = "t";

        }
        Bundle bundle = new Bundle();
        HashMap<String, String> param = new HashMap<>();
        param.put("mode", mode);
        param.put("pageid", page_id);
        if (isHaveToken) {
            String token_url = PrefUtil.getString("TOKEN_URL", "");
            param.put("token", token_url);
        }


        bundle.putSerializable("request_info", param);
        mLoaderManager.initLoader(124, bundle, new ResultLoaderCallbacks<ShareArticleUrl>() {

            @Override
            public ResultLoader<ShareArticleUrl> onCreate(int id, Bundle args) {
                HashMap<String, String> requestMap = (HashMap<String, String>) args.getSerializable("request_info");
                return new ApiTaskLoader(getActivity(), requestMap, 14);// 人間革命_シェア
            }

            @Override
            public void onError(Exception e) {
                // 異常系の処理はエラー(Alertで表示)
                e.toString();
                String messsage;
                if (e instanceof LoadError) {
                    LoadError apiE = (LoadError) e;
                    messsage = apiE.getErrorMessage();
                } else {
                    messsage = e.getMessage();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(messsage);
                builder.setPositiveButton(getString(R.string.close), null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onReset(ResultLoader<ShareArticleUrl> loader) {

            }

            @Override
            public void onComplete(ShareArticleUrl object) {
                // A non-null result goes straight to the share chooser, through the share URL in
                // its body.
                if (object != null) {
                    String sharUrl = object.getBody().getResponseInfo().getShareUrl();
                    shareArticleLink(sharUrl);
                }
            }
        });
    }

    /**
     * Opens a dialog explaining the tapped word. The third path segment carries the index, which
     * is matched against wordDescList. Empty URLs, short paths, unknown indexes and an empty list
     * return without showing anything.
     */
    private void showDialogPhraseExplanation(final String url) {

        if (TextUtils.isEmpty(url)) {

            return;

        }

        Uri uri = Uri.parse(url);

        // Example: the path "/x/abcdefg12" splits into "", "x" and "abcdefg12". The third part is
        // the model, and everything after its seventh character, "12", is the index.
        String[] params = uri.getPath().split("/");

        if (params.length <= 2) {

            return;

        }
        String model = params[2];
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_explanation_layout);
        final LinearLayout lnMaskDescription = (LinearLayout) dialog.findViewById(R.id.ln_mask_description);
        final WebView webDialogExplanationKey = dialog.findViewById(R.id.wv_dialog_explanation_key);
        final WebView webDialogExplanationDetail = dialog.findViewById(R.id.wv_dialog_explanation_detail);
        WordDesc wordDesc = null;
        int index = -1;
        if (model.length() > 6) {
            String indexStr = model.substring(7);
            index = Integer.parseInt(indexStr);
        }
        if (index == -1) return;
        if (wordDescList != null) {
            // The whole list is scanned, so when two entries share an index, the last one wins.
            for (WordDesc wordDescItem : wordDescList) {
                if (wordDescItem.getIndex() == index) {
                    wordDesc = wordDescItem;
                }
            }
        }

        if (wordDesc == null) return;
        String keyword = wordDesc.getWord();
        String desc = wordDesc.getDescription();
        webDialogExplanationKey.loadDataWithBaseURL("", keyword, "text/html", "UTF-8", null);
        webDialogExplanationDetail.loadDataWithBaseURL("", desc, "text/html", "UTF-8", null);
        dialog.show();
        // The width is set after show() so that the window is already created and can take full
        // width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Tapping the mask area outside the content closes the dialog.
        lnMaskDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The analytics event name depends on bookmark mode, and the explanation text is sent as
        // one of the parameters.
        if (isFromBookmarkList == true) {
            AnalyticsTracker.trackFirebaseEvent(context, "ブックマーク_ページ詳細_語句解説タップ", page.getBookName(), null, page.getPageNumber() + "", (page.getBookName() + page.getVolumeName() + page.getChapterName() + page.getPageNumber()), desc, page.getVolumeName(), page.getChapterName(), null);
        } else {
            AnalyticsTracker.trackFirebaseEvent(context, "人間革命検索_ページ詳細_語句解説タップ", page.getBookName(), null, page.getPageNumber() + "", (page.getBookName() + page.getVolumeName() + page.getChapterName() + page.getPageNumber()), desc, page.getVolumeName(), page.getChapterName(), null);
        }
    }

    /**
     * Returns the same field as getPage.
     */
    public Page getPageData() {
        return page;
    }

    public String getPre_page_id() {
        return pre_page_id;
    }

    public String getNext_page_id() {
        return next_page_id;
    }

    public String getPage_id() {
        return page_id;
    }

    public Page getPage() {
        return page;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3021 belongs to the marker screen. Markers are repainted whatever result
        // code comes back.
        if (requestCode == 3021) {
            reloadMarker();
        }

    }

    /**
     * Clears the inline style of every direct child of #text_body, then draws each stored marker
     * for this page again. It needs the bookmark-mode page, the only one that loads jQuery.
     */
    public void reloadMarker() {
        String highLightedScript = "(function removeAllHighLights() {   $.each($(\"#text_body > *\"), function(i, span) {\n" +
                "        $(this).removeAttr(\"style\");   })})()";
        wvPageDetail.evaluateJavascript(highLightedScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
        List<MarkerModel> listMarker = dbMarkerHumanDBProvider.queryMarkers(page_id);
        for (MarkerModel markerModel : listMarker) {
            wvPageDetail.evaluateJavascript(
                    CookieUtils.buildHighlightScript(markerModel.getIndexStart(), markerModel.getIndexEnd(), getColorFromIntToString(markerModel.getColor())),
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
        }
    }

    /**
     * Refreshes the fragment after an outside change. When the activity is not reloading, it
     * re-reads the intent and re-renders the cached page without any request. When it is
     * reloading, only the selected fragment is detached and re-attached, with the page id from
     * PlaybackState.sortKey.
     */
    public void updateView(boolean isFromSiderBar) {
        if (getActivity() != null) {
            if (!((HumanDbPageDetailActivity) context).isReloadPage()) {
                if (isFromSiderBar) {
                    // Only calls that come from the side bar scroll the content back to the top.
                    nestedScrollView.scrollTo(0, 0);
                }
                getIntentData();
                setPageDetailInfo(page);

            } else {
                if (pageIndex == PlaybackState.selectedPosition) {
                    // detach and re-attach this fragment so it reloads with the current page id
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction
                            fragmentTransactionDetach = fragmentManager.beginTransaction();
                    // The detach destroys the view, the new arguments are set, and the attach
                    // builds it again. The new onCreateView then reads the new id and loads it.
                    // The two transactions are committed in this order.
                    fragmentTransactionDetach.detach(this);
                    fragmentTransactionDetach.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString(PAGE_ID, PlaybackState.sortKey);
                    bundle.putInt(PAGE_INDEX, pageIndex);
                    setArguments(bundle);
                    FragmentManager fragmentManagerAttach = getActivity().getSupportFragmentManager();
                    FragmentTransaction
                            fragmentTransactionAttach = fragmentManagerAttach.beginTransaction();
                    fragmentTransactionAttach.attach(HumanDbPageDetailFragment.this);
                    fragmentTransactionAttach.commit();

                }
            }
        }
    }

    /**
     * Reads the entry flags and related words from the activity intent. It sets the background
     * colour for bookmark or normal mode, and builds the related-word list. Nothing changes when
     * the intent has no extras.
     */
    private void getIntentData() {
        if (getActivity().getIntent().getExtras() != null) {
            isFromSearchListResult = getActivity().getIntent().getBooleanExtra("IS_FROM_SEARCH_LIST_RESULT", false);
            relatedWordList = getActivity().getIntent().getStringArrayListExtra("RELATED_WORD");
            isFromBookmarkList = getActivity().getIntent().getBooleanExtra("IS_FROM_BOOKMARK_LIST", false);
            ln_content_page_detail.setBackgroundColor(isFromBookmarkList ? getResources().getColor(R.color.white_f) : getResources().getColor(R.color.white_fdfcf5));
            // Related words appear only for a search result, a PAID user and a non-empty list.
            // Every other case hides the section and its divider.
            if (isFromSearchListResult) {
                if (user.getUserType().equals(UserObject.Type.PAID)) {
                    if (relatedWordList != null && relatedWordList.size() > 0) {
                        // Old entries are removed first because updateView can call this again on
                        // the same view.
                        ln_related_word_list.removeAllViews();
                        for (String word : relatedWordList) {
                            TextView textView = new TextView(getActivity());
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.getSubtitleFontSize());
                            textView.setText(word);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityHelper activityHelper = ((HumanDbPageDetailActivity) context).helper;
                                    // When offline, the app shows an error alert and does not open
                                    // the search screen.
                                    if (AppConfig.isOffline()) {
                                        activityHelper.showSingleButtonAlert(AlertType.ERROR, getString(R.string.msg_14_execute_failed_register_bookmark));
                                    } else {
                                        String relatedWord = textView.getText().toString();
                                        AnalyticsTracker.trackFirebaseEvent(context, "人間革命検索_ページ詳細_関連語タップ", page.getBookName(), null, page.getPageNumber() + "", (page.getBookName() + page.getVolumeName() + page.getChapterName() + page.getPageNumber()), relatedWord, page.getVolumeName(), page.getChapterName(), null);
                                        Intent intent = new Intent(getActivity(), HumanRevolutionActivity.class);
                                        intent.putExtra("RELATED_WORD", relatedWord);
                                        startActivity(intent);

                                    }
                                }
                            });
                            ln_related_word_list.addView(textView);
                        }
                    } else {
                        ln_related_word.setVisibility(View.GONE);
                        line_bg.setVisibility(View.GONE);
                    }
                } else {
                    ln_related_word.setVisibility(View.GONE);
                    line_bg.setVisibility(View.GONE);
                }

            } else {
                ln_related_word.setVisibility(View.GONE);
                line_bg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the auto-login task on the shared loader manager. A success with a stored token repeats
     * getTokenBookmark. A missing token or a failed login logs the user out.
     */
    private void doAutoLogin() {
        ActivityHelper activityHelper = ((HumanDbPageDetailActivity) context).helper;
        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(getActivity(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                String updateToken = PrefUtil.getString("TOKEN_URL", null);
                if (TextUtils.isEmpty(updateToken)) {
                    // ログアウトします
                    activityHelper.logout(getActivity());
                } else {
                    getTokenBookmark();//Need to reload the API with new token
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                activityHelper.logout(getActivity());
            }
        });
    }

    /**
     * Wraps every occurrence of each term in a yellow-background font tag. Terms are applied in
     * list order, so a later term can also match text inside markup added by an earlier term.
     * Example: "ABCAB" with the term "AB" gets two wrapped occurrences.
     */
    private String setHighLightedText(String entire, List<String> text) {
        for (String set : text) {
            entire = entire.replace(set, "<font style='background-color: #f7f291'>" + set + "</font>");
        }
        return entire;
    }

    public int getPageState() {
        return pageState;
    }

    public void setPageState(int pageState) {
        this.pageState = pageState;
    }

    /**
     * Each call creates a new non-cancelable loading dialog and keeps it in the field.
     */
    public void showProgressDialog() {
        mProgressDialog = new LoadingDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The field is cleared after dismissing, so a second call does nothing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * A missing user counts as not allowed. Otherwise only the PAID type passes.
     */
    private boolean isTapHumanBookmarkRegisterOK() {
        if (user == null) return false;
        return user.getUserType() == UserObject.Type.PAID;
    }

    private boolean isTapHumanSNS_ShareOK() {
        if (user == null) return false;
        return user.getUserType() == UserObject.Type.PAID;
    }

    /**
     * Maps a stored marker colour code from 0 to 4 to a fixed hex string for the highlight script.
     * Any other code gives an empty string.
     */
    private String getColorFromIntToString(int colorInt) {
        String colorStr = "";

        switch (colorInt) {

            case 0:
                colorStr = "#f4f1b9";
                break;

            case 1:
                colorStr = "#f4dee3";
                break;

            case 2:
                colorStr = "#aae2f9";
                break;

            case 3:
                colorStr = "#c0f4cb";
                break;
            case 4:
                colorStr = "#f4d4b2";
                break;
        }

        return colorStr;
    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics. The cast
     * drops the fraction.
     */
    private int convertDp2Px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * First step of sharing. It fetches the remaining share count, shows the confirmation dialog,
     * and through it calls getUrlShare. initLoader keeps an existing loader with id 122.
     */
    private void checkShareCount() {
        if (mLoaderManager == null) {
            mLoaderManager = getActivity().getLoaderManager();
        }
        mLoaderManager.initLoader(122, null, new ResultLoaderCallbacks<ShareCount>() {


            @Override
            public ResultLoader<ShareCount> onCreate(int id, Bundle args) {
                return new ApiLoader(getActivity(), 11);// 人間革命_シェア回数取得API
            }

            @Override
            public void onError(Exception e) {
                // 異常系の処理はエラー(Alertで表示)
                e.toString();
                String messsage;
                if (e instanceof LoadError) {
                    LoadError apiE = (LoadError) e;
                    messsage = apiE.getErrorMessage();
                } else {
                    messsage = e.getMessage();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(messsage);
                builder.setPositiveButton(getString(R.string.close), null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onReset(ResultLoader<ShareCount> loader) {

            }

            @Override
            public void onComplete(ShareCount object) {
                if (object != null) {
                    int remainShareCount = object.getBody().getResponseInfo().getRemainShareCount();
                    object.getBody().getResponseInfo().getRemainShareCount();
                    showDialogConfirmShare(remainShareCount);
                }
            }
        });
    }
}

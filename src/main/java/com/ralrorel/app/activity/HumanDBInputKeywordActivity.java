/*
 * Runs a keyword entry screen that works in one of two modes, chosen by the launching intent. In
 * keyword mode it shows the user's search history when the field is empty and server suggestions
 * while typing. In the other mode it accepts a number of at most 3 digits. Every network call goes
 * through the LoaderManager under a fixed loader id, so restarting an id replaces the previous
 * request of that kind. The suggestion calls share a token that is fetched at start and refreshed
 * once on failure. The entered text goes back to the caller through setResult before the activity
 * finishes.
 */
package com.ralrorel.app.activity;

import app.ui.list.OnItemActionListener;
import app.ui.list.StringAdapter;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import api.ApiException;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import api.LoadError;

import app.db.LoginAutoListener;
import app.db.AutoLoginTask;

import app.loader.KeywordSuggestLoader;
import app.loader.ShimenLoader;
import app.loader.ResultLoaderCallbacks;
import app.loader.ResultLoader;
import app.loader.ApiLoader;
import app.loader.ApiTaskLoader;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.data.pojo.HumanDbRemoveSearchHistory;
import com.ralrorel.app.data.pojo.Token;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.view.KeyPreImeEditText;
import com.ralrorel.app.AppConfig;

import listener.BackKeyListener;

import app.ui.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HumanDBInputKeywordActivity extends BaseActivity implements ButtonClickListener {
    /**
     * Used only as a value read in the auto-login callbacks.
     */
    protected String LOG_TAG = getClass().getSimpleName();

    //Intent data
    private boolean isSearchKeyword;
    /**
     * Clear button; the text watcher shows it only while the trimmed text is non-empty.
     */
    private ImageView imgSearchDelete;
    private LinearLayout ln_header_back;
    /**
     * Custom EditText whose back-key hook runs before the IME consumes the key, letting the
     * activity hide the keyboard and update isKeyboardShowing.
     */
    private KeyPreImeEditText edtKeyword;
    /**
     * Shared by the history list and the suggestion list; whichever loader completes last sets its
     * adapter.
     */
    private RecyclerView rvHumanDbSearch;
    private LoadingDialog mProgressDialog;
    /**
     * Holds the history adapter or the suggestion adapter, whichever was built last.
     */
    private StringAdapter suggestAdapter;
    /**
     * Deletion token from the last token load; it is also saved in preferences under "TOKEN_URL".
     */
    private String token;
    private ArrayList<String> searchHistoryList,searchSuggestList;

    /**
     * Key used both as a request parameter and as the field read back from the suggestion
     * response.
     */
    private final String REQUEST_ID = "request_id";
    /**
     * Increases on every suggestion request, so each request gets a distinct id, for example
     * "request_id_index_3" on the third.
     */
    private int requestIndex = 0;
    /**
     * Id of the newest suggestion request; responses carrying any other id add no entries.
     */
    private String strRequestID;
    private String REQUEST_ID_INDEX = "request_id_index_";
    /**
     * Set once a token refresh completes and never reset, so later suggestion failures start no
     * further refresh.
     */
    private boolean isRefreshed;
    /**
     * Null until getSuggestToken succeeds; it is read when KeywordSuggestLoader is created, so
     * each request uses the token current at that moment.
     */
    private String tokenSuggest = null;
    /**
     * Tracked by hand rather than asked of the system; starts true because the screen opens for
     * typing, and onBackPressed and the list taps read it.
     */
    private boolean isKeyboardShowing = true;

    /**
     * Every loader method re-fetches it when null before calling restartLoader.
     */
    private LoaderManager mLoaderManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be bound before listeners are attached and intent data is applied.
        // loadIntentData must run before setupEditTextSearch, because the mode it sets decides the
        // filters and input type.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_human_db_input_keyword);
        mLoaderManager = getLoaderManager();
        initView();
        assignView();
        loadIntentData();
        setupEditTextSearch();
        // Runs last, so a suggestion request triggered by a prefilled keyword is built before the
        // token request has been started.
        getSuggestToken();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view on every resume, including returns from other screens, to both
        // trackers.
        AnalyticsTracker.trackFirebaseEvent(HumanDBInputKeywordActivity.this, "人間革命検索キーワード入力画面"
                , null, null, null, null, null, null, null, null);
        AnalyticsTracker.trackReproEvent("人間革命検索キーワード入力画面", null);
    }

    private void initView() {
        ln_header_back = findViewById(R.id.ln_header_back);
        edtKeyword = findViewById(R.id.edtKeyword);
        imgSearchDelete = findViewById(R.id.imgSearchDelete);
        rvHumanDbSearch = findViewById(R.id.rvHumanDbSearch);
    }

    /**
     * Load Intent data
     */
    private void loadIntentData() {

        // finish() only schedules the close and the method continues. With no extras the lookups
        // below return null, which leaves number mode and an empty field.
        if (getIntent().getExtras() == null) {
            finish();
        }

        // Must be set before setText below, because setText fires the text watcher, which reads
        // this flag to choose between suggestions and history.
        isSearchKeyword = "KEYWORD".equals(getIntent().getStringExtra("INTENT_KEY"));
        String keyword = getIntent().getStringExtra("KEYWORD");
        if (!TextUtils.isEmpty(keyword)) {
            edtKeyword.setText(keyword);
            // Puts the cursor after the prefilled text.
            edtKeyword.setSelection(edtKeyword.getText().toString().length());
        }

        // Number mode shows no list at all.
        rvHumanDbSearch.setVisibility(isSearchKeyword ? View.VISIBLE : View.GONE);

    }

    private void assignView() {
        imgSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtKeyword.setText("");
            }
        });

        // Hardware back while the field has focus only hides the keyboard and clears
        // isKeyboardShowing.
        edtKeyword.backKeyListener = new BackKeyListener() {
            @Override
            public void onBackKeyActionDown(int keyCode, KeyEvent event) {
                hideKeyboard();
            }
        };

        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String inputData = edtKeyword.getText().toString().trim();

                if (inputData.length() > 0) {
                    while (inputData.startsWith("　")) {
                        inputData = inputData.replaceFirst("　", "").trim();
                    }
                }
                // Only the IME search action with non-blank text returns a result; other actions,
                // or blank text, leave the screen open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && inputData.trim().length() > 0) {
                    hideKeyboard();

                    AnalyticsTracker.trackSearch(inputData);
                    AnalyticsTracker.trackReproEvent("人間革命検索キーワード入力画面_検索実行",
                            new HashMap<String, Object>() { {
                                // Logs the raw trimmed text, not inputData with its ideographic
                                // spaces removed.
                                put("search_string", edtKeyword.getText().toString().trim());
                            } });

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("KEYWORD", inputData);
                    // Result code 1 (the first user code) marks an executed search, while the
                    // header back button returns RESULT_OK, so the caller can tell the two apart.
                    setResult(1, returnIntent);
                    finish();
                }
                // Always consumes the editor action, even when nothing was submitted.
                return true;
            }
        });

        edtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int keywordLength = s.toString().trim().length();

                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // as text appears.
                imgSearchDelete.setVisibility(keywordLength > 0 ? View.VISIBLE : View.INVISIBLE);
                showWordOf(imgSearchDelete);
                // In keyword mode each change restarts loader 55 with the new text, and clearing
                // the field reloads history. In number mode the list is hidden, so nothing loads.
                if (isSearchKeyword) {
                    if (keywordLength > 0) {
                        getKeywordSuggest(s.toString().trim());
                    } else {
                        loadSearchHistory();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ln_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                Intent returnIntent = new Intent();
                // Returns whatever text is in the field, without the ideographic-space stripping
                // that the search action applies.
                returnIntent.putExtra("KEYWORD", edtKeyword.getText().toString().trim());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void setupEditTextSearch() {
        if (isSearchKeyword) {
            // Keyword mode allows 50 characters of free text and loads history at once, since the
            // field starts empty or prefilled.
            edtKeyword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            edtKeyword.setInputType(InputType.TYPE_CLASS_TEXT);
            loadSearchHistory();
        } else {
            // Number mode caps input at 3 characters on a numeric keyboard.
            edtKeyword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            edtKeyword.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Get token for suggest keyword
     */
    private void getSuggestToken() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        // Loader 44 asks ShimenLoader with an empty token and false. A JSON reply with a "token"
        // field sets tokenSuggest. A missing field or unparsable reply leaves it unchanged, and a
        // null result or error does nothing.
        mLoaderManager.restartLoader(44, null, new ResultLoaderCallbacks<String>() {
            @Override
            public ResultLoader<String> onCreate(int id, Bundle args) {
                return new ShimenLoader(getApplicationContext(), "", false);
            }

            @Override
            public void onComplete(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("token")) {
                            tokenSuggest = jsonObject.getString("token");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String token = tokenSuggest;
                }
            }

            @Override
            public void onError(Exception e) {
                e.toString();
            }

            @Override
            public void onReset(ResultLoader<String> loader) {

            }
        });
    }

    /**
     * Get keyword suggest
     */
    private void getKeywordSuggest(String keyword) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        // Stops blank input, which can arrive through refreshSuggestToken when the field is empty.
        if(keyword.isEmpty()){
            return;
        }
        StringBuffer encoded = new StringBuffer();
        String keywordInput = "";
        try {
            // URLEncoder turns spaces into '+', and the loop below rewrites each '+' as "%20". A
            // literal '+' typed by the user is already "%2B" and is not touched. For example "a
            // b+c" becomes "a+b%2Bc" and then "a%20b%2Bc". If encoding fails, keywordInput stays
            // "" and the keyword sent is empty.
            keywordInput = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        } finally {
            for (char c : keywordInput.toCharArray()) {
                if (c != '+') {
                    encoded.append(c);
                } else {
                    encoded.append("%20");
                }
            }
        }


        final HashMap<String, String> params = new HashMap<>();
        params.put("keyword", encoded.toString());
        // Asks for at most 5 suggestions.
        params.put("count", "5");
        requestIndex++;
        // Recorded before the request, so when several responses arrive out of order only the one
        // echoing this newest id fills the list.
        strRequestID = REQUEST_ID_INDEX +requestIndex;
        params.put(REQUEST_ID,strRequestID);
        // Restarting id 55 drops the loader from the previous keystroke. The params map is
        // captured by this callback and read in onCreate.
        mLoaderManager.restartLoader(55, null, new ResultLoaderCallbacks<String>() {
            @Override
            public ResultLoader<String> onCreate(int id, Bundle args) {
                return new KeywordSuggestLoader(getApplicationContext(), params, tokenSuggest);
            }

            @Override
            public void onComplete(String response) {
                // A fresh list on every response. When the ids differ, nothing is added and the
                // adapter below is built from an empty list.
                searchSuggestList = new ArrayList<>();
                    if(response != null ){
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strRequest = "";
                            if(jsonObject.has(REQUEST_ID)){
                                strRequest = jsonObject.getString(REQUEST_ID);
                            }
                            //get only last requestId
                            if(strRequest.equals(strRequestID) ) {

                                if (jsonObject.has("keywords")) {
                                    JSONArray jArray = jsonObject.getJSONArray("keywords");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        searchSuggestList.add(jArray.get(i).toString());
                                        String searchSuggest = jArray.get(i).toString();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            e.toString();
                            // A reply that cannot be parsed as expected JSON is treated like a
                            // token problem and starts one refresh, unless a refresh has already
                            // completed.
                            if (!isRefreshed) {
                                refreshSuggestToken();
                            }
                        }
                            // Suggestions use the activity as context and false as the adapter
                            // flag; their delete callback is left empty. History rows use true and
                            // do handle deletes.
                            suggestAdapter = new StringAdapter(HumanDBInputKeywordActivity.this, searchSuggestList, false);
                            rvHumanDbSearch.setHasFixedSize(true);
                            rvHumanDbSearch.setLayoutManager(new LinearLayoutManager(HumanDBInputKeywordActivity.this, LinearLayoutManager.VERTICAL, false));
                            rvHumanDbSearch.setAdapter(suggestAdapter);
                            suggestAdapter.clickListener = new OnItemActionListener() {
                                @Override
                                public void onClickDelete(String key, int position) {

                                }
                                @Override
                                public void onClickItem(String word, int position) {
                                    AnalyticsTracker.trackFirebaseEvent(getApplicationContext()
                                            , "人間革命検索_キーワード入力画面_サジェストタップ"
                                            , null, null, null, null, word, null, null, null);
                                    AnalyticsTracker.trackReproEvent("人間革命検索キーワード入力画面_サジェストタップ",
                                            new HashMap<String, Object>() { {
                                                put("word", word);
                                            } });

                                    edtKeyword.setText(word);
                                    edtKeyword.setSelection(edtKeyword.getText().toString().length());
                                    // Putting the chosen text in the field fires the watcher,
                                    // which requests suggestions for that word. The keyboard is
                                    // reopened only if it was hidden, because showKeyboard toggles
                                    // it.
                                    if (!isKeyboardShowing) {
                                        showKeyboard();
                                    }
                                }

                            };

                    }
            }

            @Override
            public void onError(Exception e) {
                e.toString();
                NetworkError networkError = (NetworkError) e;
                // An HTTP 401 from the suggestion service starts a token refresh, unless one has
                // already completed.
                if (networkError.errorType == NetworkErrorType.CODE_401 && !isRefreshed) {
                    refreshSuggestToken();
                }
            }

            @Override
            public void onReset(ResultLoader<String> loader) {
            }
        });
    }

    /**
     * Get a new suggest token, e.g. after a 401 response
     */
    private void refreshSuggestToken() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        // Loader 66 sends the current token with true to ShimenLoader. On a new non-empty token it
        // reruns the suggestion request for the field's current trimmed text, so the user does not
        // have to type again.
        mLoaderManager.restartLoader(66, null, new ResultLoaderCallbacks<String>() {
            @Override
            public ResultLoader<String> onCreate(int id, Bundle args) {
                return new ShimenLoader(getApplicationContext(), tokenSuggest, true);
            }

            @Override
            public void onComplete(String result) {
                // Set even when the result is null or unparsable, so a failed refresh is not
                // retried.
                isRefreshed = true;
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("token")) {
                            tokenSuggest = jsonObject.getString("token");
                            if (!tokenSuggest.isEmpty()) {
                                getKeywordSuggest(edtKeyword.getText().toString().trim());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String token = tokenSuggest;
                }
            }

            @Override
            public void onError(Exception e) {
                e.toString();
            }

            @Override
            public void onReset(ResultLoader<String> loader) {

            }
        });
    }

    private void doAutoLogin() {
        // Used after an auth error on the history request. On success, an empty stored value under
        // AppConfig.host counts as a failed login and logs out; otherwise the history load is
        // retried. On failure it logs out.
        new AutoLoginTask().start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {
                String log_autologin_complete = LOG_TAG;

                //Login fail
                if (TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
                    getActivityHelper().logout(getApplicationContext());
                    return;
                }

                loadSearchHistory();

            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                String log_autologin_failed = LOG_TAG;
                getActivityHelper().logout(getApplicationContext());
            }
        });
    }

    /**
     * Limits auth recovery to one auto-login. First auth error: the flag is false, so it becomes
     * true and auto-login runs. The next auth error finds it true, resets it and logs out. A
     * successful auto-login does not reset it, so the next auth error also logs out.
     */
    private boolean isAutoLoginAfterApiExecuted = false;

    /**
     * Get Search History for User
     */
    private void loadSearchHistory() {
        // Preview-paid users get no history request, so the list stays empty until they type.
        if (PrefUtil.getUserObject().getUserType() == UserObject.Type.PREVIEW_PAID) return;
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        // Loader 11 fetches the history. Restarting it also replaces a history load already in
        // flight, for example after a deletion.
        mLoaderManager.restartLoader(11, null, new ResultLoaderCallbacks<HumanDbList>() {
            @Override
            public ResultLoader<HumanDbList> onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 5);
            }

            @Override
            public void onComplete(HumanDbList humanDbList) {

                if (humanDbList != null) {
                    searchHistoryList = new ArrayList<>();
                    // The list comes straight from the response body. When the keyword list is
                    // null, no adapter is set and the previous list stays on screen.
                    searchHistoryList = humanDbList.getBody().getResponseInfo().getKeywordList();
                    if (searchHistoryList != null) {

                        suggestAdapter = new StringAdapter(getApplicationContext(), searchHistoryList, true);
                        rvHumanDbSearch.setHasFixedSize(true);
                        rvHumanDbSearch.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        rvHumanDbSearch.setAdapter(suggestAdapter);
                        suggestAdapter.clickListener = new OnItemActionListener() {
                            @Override
                            public void onClickDelete(String key, int position) {
                                // Deleting first fetches a fresh token (loader 77), then removes
                                // the keyword (loader 33), then reloads history through this
                                // method.
                                loadTokenRemoveSearchHistory(key);
                            }
                            @Override
                            public void onClickItem(String word, int position) {
                                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "人間革命検索_キーワード入力画面_検索履歴タップ"
                                        , null, null, null, null, word, null, null, null);
                                AnalyticsTracker.trackReproEvent("人間革命検索キーワード入力画面_検索履歴タップ",
                                        new HashMap<String, Object>() { {
                                            put("word", word);
                                        } });

                                // Filling the field with a history word fires the watcher, so the
                                // list switches to suggestions for that word.
                                edtKeyword.setText(word);
                                edtKeyword.setSelection(edtKeyword.getText().toString().length());
                                if (!isKeyboardShowing) {
                                    showKeyboard();
                                }
                            }
                        };

                    }
                }
            }

            @Override
            public void onError(Exception e) {

                // Only ApiException is handled. Auth errors go to the auto-login path; other
                // errors are read and dropped, so the list is left as it was.
                if (e instanceof ApiException) {
                    if (((ApiException) e).isAuthError()) {
                        if (!isAutoLoginAfterApiExecuted) {
                            isAutoLoginAfterApiExecuted = true;
                            doAutoLogin();
                        } else {
                            isAutoLoginAfterApiExecuted = false;
                            getActivityHelper().logout(getApplicationContext());
                        }
                    } else {
                        if (e instanceof LoadError) {
                            ((LoadError) e).getErrorMessage();
                        } else {
                            String log_load_bookmark_error_default = e.getMessage();
                        }
                    }
                }


            }

            @Override
            public void onReset(ResultLoader<HumanDbList> loader) {

            }
        });
    }

    private void loadTokenRemoveSearchHistory(String keyword) {
        // The dialog opened here is closed on every exit of the deletion chain: a null token, a
        // token error, an empty keyword or token, or the removal's completion or error.
        showProgressDialog();
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(77, null, new ResultLoaderCallbacks<Token>() {
            @Override
            public ResultLoader<Token> onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 13);
            }

            @Override
            public void onComplete(Token response) {
                if (response != null) {
                    token = response.getBody().getResponseInfo().getToken();
                    // Stored in preferences as well as in the field, because removeSearchHistory
                    // reads the token back from preferences.
                    PrefUtil.putString("TOKEN_URL", token);
                    removeSearchHistory(keyword);
                } else {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                String message = e instanceof LoadError ? ((LoadError) e).getErrorMessage() : e.getMessage();
                getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
            }

            @Override
            public void onReset(ResultLoader<Token> loader) {

            }
        });
    }
    /**
     * Same token request as the deletion path, under its own loader id 22, so it cannot cancel a
     * deletion in progress. It only stores the token and shows an alert on error.
     */
    private void loadTokenUserInfo() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(22, null, new ResultLoaderCallbacks<Token>() {
            @Override
            public ResultLoader<Token> onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 13);
            }

            @Override
            public void onComplete(Token response) {
                if (response != null) {
                    token = response.getBody().getResponseInfo().getToken();
                    PrefUtil.putString("TOKEN_URL", token);
                }
            }

            @Override
            public void onError(Exception e) {
                String message = e instanceof LoadError ? ((LoadError) e).getErrorMessage() : e.getMessage();
                getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
            }

            @Override
            public void onReset(ResultLoader<Token> loader) {

            }
        });
    }

    private void removeSearchHistory(String keywordHistory) {
        // Requires both a non-empty keyword and a non-empty token; otherwise it only closes the
        // progress dialog.
        if (!keywordHistory.isEmpty() && !token.isEmpty()) {
            if (mLoaderManager == null) {
                mLoaderManager = getLoaderManager();
            }
            token = PrefUtil.getString("TOKEN_URL", "");
            // Token and keyword travel in the loader's Bundle, and onCreate rebuilds the request
            // parameters from args.
            Bundle tokenBundle = new Bundle();
            tokenBundle.putString("token", token);
            tokenBundle.putString("keyword", keywordHistory);

            mLoaderManager.restartLoader(33, tokenBundle, new ResultLoaderCallbacks<HumanDbRemoveSearchHistory>() {
                @Override
                public ResultLoader<HumanDbRemoveSearchHistory> onCreate(int id, Bundle args) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("token", args.getString("token"));
                    param.put("keyword", args.getString("keyword"));
                    return new ApiTaskLoader(getApplicationContext(), param, 8);
                }

                @Override
                public void onComplete(HumanDbRemoveSearchHistory removeResult) {
                    dismissProgressDialog();
                    String newToken = removeResult.getBody().getRequestInfo().getToken();
                    String newKeyword = removeResult.getBody().getRequestInfo().getKeyword();

                    // Reloads history so the list no longer shows the removed keyword.
                    loadSearchHistory();
                }

                @Override
                public void onError(Exception e) {
                    dismissProgressDialog();
                    String message = e instanceof LoadError ? ((LoadError) e).getErrorMessage() : e.getMessage();
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                }

                @Override
                public void onReset(ResultLoader<HumanDbRemoveSearchHistory> loader) {

                }
            });
        } else {
            dismissProgressDialog();
        }
    }

    public void showProgressDialog() {
        // Each call creates a new non-cancelable dialog, so the user cannot dismiss it while a
        // deletion runs.
        mProgressDialog = new LoadingDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared after dismissing, so repeated calls from different failure paths do nothing.
            mProgressDialog = null;
        }
    }

    public void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            // Uses the content root's window token, so the keyboard closes whichever view has
            // focus.
            mgr.hideSoftInputFromWindow(findViewById(android.R.id.content)
                    .getWindowToken(), 0);
        }
        // Set even when the input service is unavailable.
        isKeyboardShowing = false;
    }

    @Override
    public void onButtonClick(AlertType type, boolean isOK) {

        if (!isOK) {
            return;
        }
        // Compares the enum position rather than a named constant, so reordering AlertType changes
        // which alert reaches this branch. On a confirmed alert of that position it clears
        // preferences, turns off auto-login at next start, and opens login as a fresh task.
        if (type.ordinal()==10) {
            PrefUtil.clear();
            //Change state
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
            Intent goLogin = new Intent(getApplicationContext(), LoginActivity.class);
            goLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(goLogin);
        }
    }


    public void showKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, which is why callers check isKeyboardShowing
        // before calling.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        isKeyboardShowing = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that starts outside the focused EditText clears its focus and hides the
        // keyboard. The event is still passed on, so the tapped view, such as a list row, gets the
        // touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    isKeyboardShowing = false;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // While the flag is true, the press only clears it and the activity stays open. Because
        // the flag starts true, a first back press with no hide recorded is consumed and the
        // second one finishes.
        if (isKeyboardShowing) {
            isKeyboardShowing = false;
        } else {
            super.onBackPressed();
        }
    }
}

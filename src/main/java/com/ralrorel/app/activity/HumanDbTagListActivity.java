/*
 * Shows the tags of one genre passed in the intent, fetched through a loader, and opens the tag
 * search screen when a tag is tapped. onCreate prepares the views and back button, then
 * loadIntentData sets the header title and starts loadTagList. A load error that is not shown as
 * an alert clears the stored host value and runs one automatic login. A successful login retries
 * the load with isAfterAutoLogin set, so a repeat of that error logs the user out.
 */
package com.ralrorel.app.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiException;
import api.LoadError;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.Genre;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.list.KeywordAdapter;
import app.ui.list.StringClickListener;

import app.loader.InfoLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

public class HumanDbTagListActivity extends BaseActivity implements ButtonClickListener {

    // UI Component
    private LinearLayout ln_header_back;
    private TextView txt_header_title;
    private RecyclerView rvTagList;
    private KeywordAdapter tagListAdapter;
    private ArrayList<String> humanDbTags;

    // Loader Manager
    private LoaderManager mLoaderManager;

    /**
     * Genre read from the TAG_LIST extra; its id drives both the loader and the extra passed to
     * the tag search screen.
     */
    private Genre genre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.human_db_activity_tag_list);
        mLoaderManager = getLoaderManager();
        initView();
        assignView();
        loadIntentData();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFirebaseEvent(this,"タグ一覧画面",null,null,null,null,null,null,null,null);
    }

    private void initView() {
        ln_header_back = (LinearLayout) findViewById(R.id.ln_header_back);
        txt_header_title = (TextView) findViewById(R.id.txt_title);
        rvTagList = (RecyclerView) findViewById(R.id.rv_list_tag);
    }

    private void assignView() {
        ln_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A null genre leaves the list empty and starts no load.
     */
    private void loadIntentData() {
        if (getIntent().getExtras() == null) {
            finish();
        }
        genre = (Genre) getIntent().getSerializableExtra("TAG_LIST");
        if(genre != null) {
            txt_header_title.setText(genre.getGenreName());
            loadTagList(false);
        }
    }

    private void loadTagList(final boolean isAfterAutoLogin) {
        if (mLoaderManager == null) mLoaderManager = getLoaderManager();
        // restartLoader with the fixed id 11 replaces any earlier loader under that id, so the
        // retry after auto-login starts a new load instead of delivering a previous result.
        mLoaderManager.restartLoader(11, null, new ResultLoaderCallbacks<HumanDbList>() {
            @Override
            public ResultLoader<HumanDbList> onCreate(int id, Bundle args) {
                return new InfoLoader(getApplicationContext(), genre.getGenreId(), 0);
            }

            @Override
            public void onError(Exception e) {
                ActivityHelper activityHelper = getActivityHelper();
                try {
                    // An error whose code differs from EARC0005 while the session cookie flag is
                    // set is shown as an alert; that code, or a missing cookie flag, is handled by
                    // clearing the host value and re-authenticating.
                    if (!((ApiException) e).errorCode.equals("EARC0005") && PrefUtil.getBoolean("session_cookie_exist")) {
                        String message = ((LoadError) e).getErrorMessage();
                        activityHelper.showSingleButtonAlert(AlertType.ERROR, message);
                    } else {
                        // Clearing the stored host makes doAutoLogin's success check depend on the
                        // login writing a new value.
                        PrefUtil.putString(AppConfig.host, "");
                        // isAfterAutoLogin limits re-authentication to one attempt, so a second
                        // such error logs out instead of looping.
                        if (!isAfterAutoLogin) {
                            doAutoLogin();
                        } else {
                            activityHelper.logout(getApplicationContext());
                        }
                    }
                } catch (ClassCastException ce) {
                    // Errors that cannot be cast to ApiException, or to LoadError in the alert
                    // branch, fall back to the exception's own message.
                    ce.printStackTrace();
                    activityHelper.showSingleButtonAlert(AlertType.ERROR, e.getMessage());
                }

            }

            @Override
            public void onComplete(HumanDbList humanDbList) {
                // A null result leaves the list as it was and shows no message.
                if (humanDbList != null) {
                    humanDbTags = humanDbList.getBody().getResponseInfo().getTagList();
                    tagListAdapter = new KeywordAdapter(getApplicationContext(), humanDbTags);
                    rvTagList.setHasFixedSize(true);
                    rvTagList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    rvTagList.setAdapter(tagListAdapter);
                    // Each tap logs the tag to analytics and opens HumanDbSearchTagActivity with
                    // the genre id and the tapped tag.
                    tagListAdapter.listener = new StringClickListener() {
                        @Override
                        public void onClickItem(final String tag, int position) {
                            AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),"人間革命検索_タグ一覧画面_タグタップ",null,null,null,null,tag,null,null,null);
                            AnalyticsTracker.trackReproEvent("人間革命検索カテゴリタグ一覧画面_タグタップ", new HashMap<String, Object>() {{put("tag", tag);}});
                            Intent intent = new Intent(getApplicationContext(), HumanDbSearchTagActivity.class);
                            intent.putExtra("TAG_GENREID", genre.getGenreId());
                            intent.putExtra("SEARCH_TAG", tag);
                            startActivity(intent);
                        }
                    };


                }

            }

            @Override
            public void onReset(ResultLoader<HumanDbList> loader2) {

            }
        });


    }


    /**
     * No dialog answer on this screen needs handling.
     */
    @Override
    public void onButtonClick(AlertType alertType, boolean isOK) {

    }

    private void doAutoLogin() {
        new AutoLoginTask().start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                // A login that reports success but stored no host is treated as failed and logs
                // out; otherwise the list loads again in retry mode.
                if (TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
                    getActivityHelper().logout(getApplicationContext());
                } else loadTagList(true);
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                getActivityHelper().logout(getApplicationContext());
            }
        });
    }
}

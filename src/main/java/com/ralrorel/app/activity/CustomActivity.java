package com.ralrorel.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;

import app.config.ScreenConfig;

import app.model.NewsResponse;
import app.viewer.MenuListener;
import app.viewer.ViewerFragment;
import date.DateUtil;
import prefs.PrefsStore;

/**
 * Shows one edition (MEDIA_ID, PUBLISH_DATE in the SELECT_DATE_FORMAT format) in the viewer: a
 * ViewerFragment for the edition <yyyyMMdd> (the name of its XML) under the paper's folder.
 */
public class CustomActivity extends BaseActivity implements MenuListener {

    public static CustomActivity instance;

    public static CustomActivity getInstance() {
        return instance;
    }

    // The edition's article list kept for the list screen when it is offline; nothing sets it yet.
    public NewsResponse dataGroupList;

    public NewsResponse getDataGroupList() {
        return dataGroupList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_custom);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String date = DateUtil.convertFormat(intent.getStringExtra("PUBLISH_DATE"), intent.getStringExtra("SELECT_DATE_FORMAT"), "yyyyMMdd");
            // the viewer reads the edition's folder from ServerRootURL and its name from ScreenConfig.deviceId, as
            // MainDxActivity sets them from CONTENT_URL; the paper top's intent names only the paper and the date
            String contentUrl = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.CONTENT_URL");
            if (contentUrl == null) {
                contentUrl = AppConfig.shimenAppBaseUrl + "/" + intent.getStringExtra("MEDIA_ID") + "/" + date + "/" + date + ".xml";
            }
            ScreenConfig.deviceId = contentUrl.substring(contentUrl.lastIndexOf("/") + 1, contentUrl.lastIndexOf(".xml"));
            PrefsStore.putString("ServerRootURL", contentUrl.substring(0, contentUrl.lastIndexOf("/") + 1));
            ViewerFragment fragment = ViewerFragment.newInstance(
                    intent.getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID"), -1,
                    intent.getIntExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", -1), false,
                    ScreenConfig.deviceId, 0,
                    intent.getIntExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", -1));
            fragment.getArguments().putString("jp.belralin.dxviewer.intent.extra.MENID", intent.getStringExtra("jp.belralin.dxviewer.intent.extra.MENID"));
            getFragmentManager().beginTransaction().add(R.id.viewer_container, fragment).commit();
        }
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

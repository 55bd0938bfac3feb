/*
 * Base ListActivity that lazily creates and caches one ActivityHelper and the GlobalApp
 * application object. Subclasses reach both through getters, which work even before onCreate runs.
 * onDestroy drops the helper and onResume rebuilds it when missing. The scroll listener methods
 * and the other lifecycle overrides only call super or do nothing.
 */
package com.ralrorel.app.activity;

import app.db.ActivityHelper;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.AbsListView;

import com.ralrorel.app.GlobalApp;

public class BaseListActivity extends ListActivity implements AbsListView.OnScrollListener {
    protected String LOG_TAG=getClass().getSimpleName();
    private ActivityHelper mActivityHelper;

    /**
     * Creates the helper on first call and returns the same instance until onDestroy clears it.
     */
    public ActivityHelper getActivityHelper() {
        if (mActivityHelper == null) {
            mActivityHelper = new ActivityHelper(this);
        }
        return mActivityHelper;
    }
    public GlobalApp getGlobalApp() {
        if (mGlobalApp == null) {
            // The cast requires the app's Application class to be GlobalApp.
            mGlobalApp = (GlobalApp) getApplication();
        }
        return mGlobalApp;
    }

    private GlobalApp mGlobalApp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

if(mGlobalApp == null) mGlobalApp = ((GlobalApp)getApplication());
        if(mActivityHelper ==null) mActivityHelper = new ActivityHelper(this);

    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so a later getActivityHelper call builds a new helper
        // instead of returning the old one.
        mActivityHelper = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mGlobalApp == null) mGlobalApp = ((GlobalApp)getApplication());
        if(mActivityHelper ==null) mActivityHelper = new ActivityHelper(this);

        mActivityHelper.getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}

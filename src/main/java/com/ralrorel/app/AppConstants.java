package com.ralrorel.app;

// Constants read as AppConstants.X and inherited by the views that implement it (BaseClipLayout).
public interface AppConstants {
    // log tag
    String TAG = "AppConstants";

    // category id (intent_category_2) of the category whose offline month filter is built from
    // the server time (CategoriesFilterActivity); the id is not in the code, so no category matches
    String CATEGORY_ID_NINKAKU = null;
}

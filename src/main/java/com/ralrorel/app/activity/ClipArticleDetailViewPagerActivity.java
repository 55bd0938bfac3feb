package com.ralrorel.app.activity;

import android.os.Bundle;

import com.ralrorel.app.R;
import com.ralrorel.app.fragment.ClipArticleDetailFragment;

/*
 * Opens a clipped article: MyClipActivity and ClipHighLightActivity start it with the paper's XML
 * (STR_MAGAZINE_URL), the article's group (STR_GROUP_ID) and page name (STR_PAGE_NAME), which the
 * article's fragment gets as its arguments. refreshFragment shows it anew (the font size dialog).
 */
public class ClipArticleDetailViewPagerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_article_detail);
        if (savedInstanceState == null) {
            refreshFragment(false);
        }
    }

    public void refreshFragment(boolean showLoading) {
        ClipArticleDetailFragment fragment = new ClipArticleDetailFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.clip_detail_container, fragment).commit();
    }
}

package com.ralrorel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.fragment.ClipArticleDetailFragment;

/*
 * Opens a clipped article: MyClipActivity and ClipHighLightActivity start it with the paper's XML
 * (STR_MAGAZINE_URL), the article's group (STR_GROUP_ID) and page name (STR_PAGE_NAME), which the
 * article's fragment gets as its arguments. refreshFragment shows it anew (the font size dialog).
 * MyClipActivity's direct mode adds NEXTVIEW: the clip (PlaybackState.categoryList) then opens in
 * the marker or the memo screen, which read it from PlaybackState.
 */
public class ClipArticleDetailViewPagerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_article_detail);
        if (savedInstanceState == null) {
            refreshFragment(false);
            String nextview = getIntent().getStringExtra(MyClipActivity.PARAM_NEXTVIEW);
            if (MyClipActivity.PARAM_NEXTVIEW_VALUE_MARKER.equalsIgnoreCase(nextview)) {
                startMarker(PlaybackState.categoryList.get(PlaybackState.categoryIndex));
            } else if (MyClipActivity.PARAM_NEXTVIEW_VALUE_MEMO.equalsIgnoreCase(nextview)) {
                startActivity(new Intent(this, MemoActivity.class));
            }
        }
    }

    /** The marker screen shows the clip's title, other headline and body (paragraphs as HTML). */
    private void startMarker(Article clip) {
        SpannableStringBuilder body = new SpannableStringBuilder();
        if (clip.getNewsBodyList() != null) {
            for (Article.NewsBody paragraph : clip.getNewsBodyList()) {
                body.append(body.length() > 0 ? "<br><br>" : "").append(paragraph.getTextData());
            }
        }
        PlaybackState.lastQuery = clip.getTitleHeadline();
        PlaybackState.selectedCategory = clip.getOtherHeadlineData();
        PlaybackState.styledText = body;
        startActivity(new Intent(this, MarkerActivity.class));
    }

    public void refreshFragment(boolean showLoading) {
        ClipArticleDetailFragment fragment = new ClipArticleDetailFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.clip_detail_container, fragment).commit();
    }
}

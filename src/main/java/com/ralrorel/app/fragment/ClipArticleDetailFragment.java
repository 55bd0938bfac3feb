package com.ralrorel.app.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.data.pojo.Article;

import app.model.NewsArticle;
import date.DateUtil;

/** The detail page of a clipped article: the article detail screen, its article being the clip's data. */
public class ClipArticleDetailFragment extends ListArticleDetailFragment {
    public NewsArticle getClipDetailData() {
        return getCurrentArticle();
    }

    /** The clip screen hands its extras (STR_*) as the arguments; the magazine is the chosen clip's date. */
    @Override
    public void loadData(Intent intent) {
        Bundle args = getArguments();
        strMediaID = args.getString("STR_MEDIA_ID");
        articleId = args.getString("STR_GROUP_ID");
        pageName = args.getString("STR_PAGE_NAME");
        Article clip = PlaybackState.categoryList.get(PlaybackState.categoryIndex);
        strMagazineID = DateUtil.convertFormat(clip.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
    }

    /** The group is the clip's (loadData): no pager position to read. */
    @Override
    public void loadFragment() {
    }

    /** The clip screen has no ruby button to disable while loading. */
    @Override
    public void showProgressDialog() {
    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}

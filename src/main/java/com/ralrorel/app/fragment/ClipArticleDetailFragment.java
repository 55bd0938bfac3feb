package com.ralrorel.app.fragment;

import app.model.Article3;

/** The detail page of a clipped article: the article detail screen, its article being the clip's data. */
public class ClipArticleDetailFragment extends ListArticleDetailFragment {
    public Article3 getClipDetailData() {
        return getCurrentArticle();
    }
}

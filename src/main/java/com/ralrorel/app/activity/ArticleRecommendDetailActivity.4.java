package com.ralrorel.app.activity;

import app.ui.list.OnArticleClickListener;
import app.ui.list.RecommendAdapter;

import display.ButtonClickListener;
import display.DisplayUtil;

import app.loader.ArticleLoader;
import app.loader.Loader2;
import app.loader.ResultLoaderCallbacks;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.ArticleRecommend;
import com.ralrorel.app.data.pojo.ArticleRecommendList;
import com.ralrorel.app.util.AnalyticsTracker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import common.ViewUtil;
import jp.belralin.dxviewer.views.FooterMenuListener;
import model.Article3;
import model.BodyTextItem;
import model.ImageGroup;
import model.IndexedItem;
import model.MovieGroup;

public class ArticleRecommendDetailActivity extends BaseActivity implements FooterMenuListener,
        ButtonClickListener {

    public String strMagazineID = null;
    public String articleId = null;
    private RecyclerView rvArticleRecommend;
    private ArrayList<ArticleRecommendList> articleRecommendList;
    private RecommendAdapter articleRecommendListAdapter;
    private LoaderManager mLoaderManager;
    private LinearLayout container_article_recommend;
    private String captionImageF3_3;
    private boolean isShowFullText;
    private LinearLayout ln_first_image_watch_a_little_bit_f3_3;
    private LinearLayout ln_layout_F3_3;
    private RecyclerView rvListThumbnailF3_3;
    private String urlImageF3_3;
    private ArrayList<ImageGroup> videoThumbnailGroupList;
    private WebView wvBodyTextArticleContent;
    private WebView wvBodyTextF3_1;
    private WebView wvBodyTextF3_3;
    private WebView wv_article_F3_1;
    private WebView wv_article_F3_3;
    private WebView wv_article_detail_title_F3_1;
    private WebView wv_article_detail_title_F3_3;
    private MovieGroup movieGroupListThumbnail_F3_3;

    private void loadArticleRecommendList() {
        articleRecommendList = new ArrayList<>();
        articleRecommendListAdapter = new RecommendAdapter(getApplicationContext(), articleRecommendList);
        rvArticleRecommend.setHasFixedSize(true);
        rvArticleRecommend.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvArticleRecommend.setAdapter(articleRecommendListAdapter);
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(11, null, new ResultLoaderCallbacks<ArticleRecommend>() {
            @Override
            public void onComplete(ArticleRecommend result) {
                if (result == null) {
                    container_article_recommend.setVisibility(View.GONE);
                    return;
                }
                articleRecommendList.addAll(result.getBody().getResponseInfo().getArticleRecommendLists());
                articleRecommendListAdapter.notifyDataSetChanged();
                if (articleRecommendList != null && articleRecommendList.size() == 0) {
                    container_article_recommend.setVisibility(View.GONE);
                }
            }

            @Override
            public Loader2 onCreate(int id, Bundle args) {
                return new ArticleLoader(getApplicationContext(), articleId);
            }

            @Override
            public void onError(final Exception exception) {
                container_article_recommend.setVisibility(View.GONE);
                exception.toString();
            }

            @Override
            public void onReset(Loader2 loader) {
            }
        });
        articleRecommendListAdapter.articleClickListener = new OnArticleClickListener() {
            @Override
            public void onClickItemArticle(List<ArticleRecommendList> articles, int position) {
                ArticleRecommendList article = articles.get(position);
                strMagazineID = ViewUtil.reformatDate(article.getPublishDateDisplay(), "yyyy-MM-dd+hh:mm");
                // Analytics
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),
                        "グループ詳細画面_おすすめ記事タップ",
                        null,
                        ViewUtil.reformatDate(article.getPublishDateDisplay(), "yyyy-MM-dd'T'hh:mm:ssZ"),
                        null,
                        article.getTitleHeadline(),
                        null,
                        null,
                        null,
                        null);
                AnalyticsTracker.trackReproEvent("グループ詳細画面_おすすめ記事", new HashMap<String, Object>() {{
                    put("origin_media_name", mArticle.mediaName);
                    put("origin_publish_date", ViewUtil.reformatDate(mArticle.publishDate, "yyyy-MM-dd'T'hh:mm:ssZ"));
                    put("origin_men_name", mArticle.menName);
                    put("origin_group_id", articleId);
                    put("origin_group_title", mArticle.groupTitle);
                    put("origin_category", mArticle.category);

                    put("group_id", article.getGroupId());
                    put("group_title", article.getTitleHeadline());
                }});
                Intent intent = new Intent(getApplicationContext(), ArticleRecommendDetailActivity.class);
                intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", article.getGroupId());
                articles.get(position).getGroupId();
                intent.putExtra("ViewerMagazineID", strMagazineID);

                intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", "0");
                PlaybackState.articleOffset = 0;

                intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", "");
                startActivity(intent);
            }
        };
    }

    private void loadDataLayoutF3_1(Article3 mArticle) {
        ArrayList<IndexedItem> indexedItems = new ArrayList<>();
        if (mArticle != null) {
            String filterWords = PlaybackState.lastQuery;
            ArrayList<BodyTextItem> bodyTextItems = mArticle.bodyItems;
            ArrayList<ImageGroup> imageGroups = mArticle.imageGroups;
            ArrayList<MovieGroup> movies = mArticle.movieGroups;

            if (bodyTextItems != null) {
                bodyTextItems.size();
                for (int idxBody = 0; idxBody < bodyTextItems.size(); idxBody++) {
                    String strIndex = bodyTextItems.get(idxBody).index;
                    String strText2 = PlaybackState.lastQuery;
                    // BodyText
                    if (!TextUtils.isEmpty(strIndex)) {
                        int position = Integer.parseInt(strIndex);
                        indexedItems.add(new IndexedItem(position, bodyTextItems.get(idxBody)));
                    }
                }
            }

            if (imageGroups != null) {
                imageGroups.size();
                for (int idxImag = 0; idxImag < imageGroups.size(); idxImag++) {
                    // Image or Video Layout
                    String strIndex = imageGroups.get(idxImag).index;
                    String filterWords1 = PlaybackState.lastQuery;
                    if (!TextUtils.isEmpty(strIndex)) {
                        int position = Integer.parseInt(strIndex);
                        indexedItems.add(new IndexedItem(position, imageGroups.get(idxImag)));
                    }
                }
            }

            if (movies != null) {
                movies.size();
                for (int idxMovi = 0; idxMovi < movies.size(); idxMovi++) {
                    // Movie
                    String strIndex = movies.get(idxMovi).index;
                    String filterWords2 = PlaybackState.lastQuery;
                }
            }
            wv_article_detail_title_F3_1.setVisibility(View.GONE);
            wvBodyTextF3_1.setVisibility(View.GONE);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getTitle(mArticle));
            stringBuilder.append(getOtherHeader(mArticle));
            // Items are written in the order of their 1-based index
            for (int i = 1; i <= indexedItems.size(); i++) {
                for (IndexedItem item : indexedItems) {
                    if (item.position != i) {
                        continue;
                    }
                    Object full = item.item;
                    if (full instanceof BodyTextItem) {
                        BodyTextItem bodyItems = (BodyTextItem) full;
                        String strText = PlaybackState.isBookmarked ? bodyItems.altText : bodyItems.text;
                        WebView wv = new WebView(this);
                        wv.getSettings().setUseWideViewPort(true);
                        wv.getSettings().setLoadWithOverviewMode(true);
                        wv.setHorizontalScrollBarEnabled(false);

                        ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mlp.setMargins(0, convertDpToPixel(8), 0, 0);
                        wv.setLayoutParams(mlp);
                        String strText1 = bodyItems.styleCode.equals("01") ? "<div class='body-text-f3-1' style='font-size:" + DisplayUtil.getBodyFontSize() + "px;'><b>" + strText + "</b></div><br>"
                                : "<div class='body-text-f3-1' style='font-size:" + DisplayUtil.getBodyFontSize() + "px;'>" + strText + "</div><br>";
                        stringBuilder.append(strText1);
                    }

                    if (full instanceof ImageGroup) {
                        ImageGroup imageGroups = (ImageGroup) full;

                        ImageView iv = new ImageView(this);
                        ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mlp.setMargins(0, convertDpToPixel(20), 0, 0);
                        iv.setLayoutParams(mlp);
                        iv.setAdjustViewBounds(true);
                        String imagePath = "";
                        String strImageTagOld = "";
                        // Get Image Url by type = ORIG
                        for (int idxImage = 0; idxImage < imageGroups.imageItems.size(); idxImage++) {
                            if (imageGroups.imageItems.get(idxImage).type.equals("ORIG")) {
                                imagePath = imageGroups.imageItems.get(idxImage).url;
                                break;
                            }
                        }

                        if (!imagePath.isEmpty()) {
                            strImageTagOld = "<div class='image-f3-1'>"
                                    + "<img src='"
                                    + imagePath
                                    + "' alt =''/>"
                                    + "</div>";
                            stringBuilder.append(strImageTagOld);
                        }

                        String strText = PlaybackState.isBookmarked ? imageGroups.altCaption : imageGroups.caption;

                        if (imageGroups.groupId != null && movies != null) {
                            ArrayList<RelativeLayout> layouts = new ArrayList<>();
                            final ArrayList<String> listVideoId = new ArrayList<>();
                            final ArrayList<Integer> listVideoKind = new ArrayList<>();
                            for (MovieGroup movie : movies) {
                                if (imageGroups.groupId.equals(movie.groupId)) {
                                    // The image is replaced by the video thumbnail
                                    int start = stringBuilder.indexOf(strImageTagOld);
                                    if (start != -1) {
                                        stringBuilder.delete(start, start + strImageTagOld.length());
                                    }

                                    stringBuilder.append("<div class='video'>"
                                            + "<a href='https://www.news-reader.example/video-layout-f3-1/" + getMovieUrlBySetting(movie) + movie.kind + "'>"
                                            + "<div class='video-thumbnail'><img src='" + getImageUrlSizeOrig(imageGroups.imageItems) + "' alt ='' width='100%'/></div>"
                                            + "<div class='video-mark'><img src='file:///android_asset/files/play_video.png' height='70px' alt =''/></div>"
                                            + "</a>"
                                            + "</div>");

                                    strText = PlaybackState.isBookmarked ? movie.altCaption : movie.caption;
                                    listVideoId.add(getMovieUrlBySetting(movie));
                                    listVideoKind.add(movie.kind.equals("1") ? 1 : 0);
                                }
                            }

                            for (int idxMovieLayout = 0; idxMovieLayout < layouts.size(); idxMovieLayout++) {
                                final int index = idxMovieLayout;
                                layouts.get(idxMovieLayout).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Movie
                                        if (isPlayVideoOK()) {
                                            if (listVideoKind.get(index) == 0) {
                                                startPlayMovieWithgetSignature(listVideoId, index);
                                            } else {
                                                startWebviewForYoutube(listVideoId.get(index));
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        // Caption
                        if (!strText.isEmpty()) {
                            stringBuilder.append("<div class='caption' style='font-size:" + DisplayUtil.getCaptionFontSize() + "px;'><span>" + strText + "</span></div>");
                        }
                    }
                }
            }
            wv_article_F3_1.getSettings().setTextZoom(100);
            wv_article_F3_1.loadDataWithBaseURL(AppConfig.baseUrl, createHtmlContent(stringBuilder.toString()), "text/html", "UTF-8", null);
            wv_article_F3_1.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    dismissProgressDialog();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showProgressDialog();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    dismissProgressDialog();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openUrlWebview(url);
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    openUrlWebview(request.getUrl().toString());
                    return true;
                }
            });
        }
    }

    private void loadDataLayoutF3_3(Article3 mArticle) {
        if (mArticle == null) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        String filterWords = PlaybackState.lastQuery;

        // Title
        stringBuilder.append(getTitle(mArticle));
        stringBuilder.append(getOtherHeader(mArticle));
        stringBuilder.append(getBoldBody(mArticle));

        ArrayList<BodyTextItem> bodyTextItems = mArticle.bodyItems;
        ArrayList<ImageGroup> imageGroups = mArticle.imageGroups;
        ArrayList<MovieGroup> movieGroups = mArticle.movieGroups;

        if (bodyTextItems != null) {
            bodyTextItems.size();
            for (int idxBody = 0; idxBody < bodyTextItems.size(); idxBody++) {
                String strIndex = bodyTextItems.get(idxBody).index;
                String filterWords1 = PlaybackState.lastQuery;
            }
        }

        if (imageGroups != null) {
            imageGroups.size();
            for (int idxImag = 0; idxImag < imageGroups.size(); idxImag++) {
                String strIndex = imageGroups.get(idxImag).index;
                String filterWords2 = PlaybackState.lastQuery;
            }
        }
        if (movieGroups != null) {
            movieGroups.size();
            for (int idxImag = 0; idxImag < movieGroups.size(); idxImag++) {
                String strIndex = movieGroups.get(idxImag).index;
                String filterWords3 = PlaybackState.lastQuery;
            }
        }

        // Video thumbnail: the highlighted movie of several groups, else the first group
        String strImageTagOld = "";
        String strCaptionTagOld = "";
        if (videoThumbnailGroupList != null)
            if (videoThumbnailGroupList.size() > 1) {
                for (int idxGroup = 0; idxGroup < videoThumbnailGroupList.size(); idxGroup++) {
                    ImageGroup group = videoThumbnailGroupList.get(idxGroup);
                    if (movieGroups == null || movieGroups.size() <= 0)
                        continue;

                    for (MovieGroup movie : movieGroups) {
                        if (group.groupId.equals(movie.groupId) && movie.highlight.equals("1")) {
                            strImageTagOld = getImageUrlSizeOrig(group.imageItems);
                            strCaptionTagOld = "<div style='color:#FFFFFF; text-align:justify'>"
                                    + (PlaybackState.isBookmarked ? movie.altCaption : movie.caption)
                                    + "</div>";
                            movieGroupListThumbnail_F3_3 = movie;
                        }
                    }
                }
                if (strImageTagOld.equals("")) {
                    strImageTagOld = getImageUrlSizeOrig(videoThumbnailGroupList.get(0).imageItems);
                    if (movieGroups != null && movieGroups.size() > 0) {
                        for (MovieGroup movie : movieGroups) {
                            if (videoThumbnailGroupList.get(0).groupId.equals(movie.groupId)) {
                                strCaptionTagOld = "<div style='color:#FFFFFF; text-align:justify'>"
                                        + (PlaybackState.isBookmarked ? movie.altCaption : movie.caption)
                                        + "</div>";
                                movieGroupListThumbnail_F3_3 = movie;
                            }
                        }
                    }
                }
            } else if (videoThumbnailGroupList.size() == 1) {
                strImageTagOld = getImageUrlSizeOrig(videoThumbnailGroupList.get(0).imageItems);
                if (movieGroups != null && movieGroups.size() > 0) {
                    for (MovieGroup movie : movieGroups) {
                        if (videoThumbnailGroupList.get(0).groupId.equals(movie.groupId)) {
                            strCaptionTagOld = "<div class='caption' style='color:#FFFFFF; text-align:justify'>" + (PlaybackState.isBookmarked ? movie.altCaption : movie.caption) +
                                    "</div>";

                            movieGroupListThumbnail_F3_3 = movie;
                        }
                    }
                }
            }
        if (!TextUtils.isEmpty(strImageTagOld) && movieGroupListThumbnail_F3_3 != null) {
            stringBuilder.append("<div class='video'>"
                    + "<a href='https://www.news-reader.example/video-layout-f3-3'>"
                    + "<div class='video-thumbnail'><img src='" + strImageTagOld + "' alt ='' width='100%'/></div>"
                    + "<div class='video-mark'><img src='file:///android_asset/files/play_video.png' height='70px' alt =''/></div>"
                    + "</a>"
                    + "</div>");
        }

        if (!TextUtils.isEmpty(strCaptionTagOld)) {
            stringBuilder.append(strCaptionTagOld);
        }

        if (!TextUtils.isEmpty(urlImageF3_3)) {
            stringBuilder.append("<div class='image-f3-3'>"
                    + "<a href='https://www.news-reader.example/first-image-layout-f3-3'>"
                    + "<img src='" + urlImageF3_3 + "' alt =''/>"
                    + "</a>"
                    + "</div>");
        }

        if (!TextUtils.isEmpty(captionImageF3_3)) {
            stringBuilder.append(captionImageF3_3);
        }

        if (isShowFullText) {
            wv_article_F3_3.getSettings().setTextZoom(100);
            wv_article_F3_3.loadDataWithBaseURL(AppConfig.baseUrl, createHtmlContent(stringBuilder.toString()), "text/html", "UTF-8", null);
        }
        ln_layout_F3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.white) : getResources().getColor(R.color.settings_background));

        wv_article_F3_3.getSettings();
        wv_article_F3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.white) : getResources().getColor(R.color.settings_background));
        wv_article_detail_title_F3_3.getSettings();
        wv_article_detail_title_F3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.white) : getResources().getColor(R.color.settings_background));
        wvBodyTextF3_3.getSettings();
        wvBodyTextF3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.white) : getResources().getColor(R.color.settings_background));

        ln_first_image_watch_a_little_bit_f3_3.setVisibility(isShowFullText ? View.GONE : View.VISIBLE);
        wvBodyTextF3_3.setVisibility(isShowFullText ? View.GONE : View.VISIBLE);

        wv_article_F3_3.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
                rvListThumbnailF3_3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
                rvListThumbnailF3_3.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrlWebview(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openUrlWebview(request.getUrl().toString());
                return true;
            }
        });
    }


    public Article3 mArticle = null;

    private void loadDataLayoutOld(Article3 mArticle) {
        if (mArticle == null) {
            return;
        }

        String stringBuilder = getOtherHeader(mArticle) + "<div>" + getBoldBody(mArticle) + "</div>";

        wvBodyTextArticleContent.setVisibility(View.VISIBLE);
        wvBodyTextArticleContent.getSettings().setTextZoom(100);
        wvBodyTextArticleContent.loadDataWithBaseURL(AppConfig.baseUrl, createHtmlContent(stringBuilder), "text/html", "UTF-8", null);
    }

    private void openChangeFontSizeDialog() {
        DisplayUtil displayUtil = new DisplayUtil(this);
        displayUtil.show();
    }
}

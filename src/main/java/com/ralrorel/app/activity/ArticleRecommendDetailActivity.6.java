package com.ralrorel.app.activity;

import app.download.NetworkMonitor;

import image.DisplayOptions;
import image.ResultPair;

import app.ui.list.ArticleRecommendAdapter;

import listener.ButtonClickListener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.TutorialScreen;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.ServerInfoUtils;

import it.sephiroth.android.library.widget.HListView;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import prefs.PrefsStore;
import datetime.DateAndTime;
import playback.PlaybackGuard;
import jp.belralin.dxviewer.views.FooterMenuListener;
import core.DialogUtil;
import core.Article3;
import core.ImageGroup;
import core.ImageItem;

// Detail screen of a recommended article: thumbnail strip, footer buttons and the
// listeners for help, the body web view, ruby toggling and the footer actions.
public class ArticleRecommendDetailActivity extends BaseActivity implements FooterMenuListener, ButtonClickListener {
    public String articleId = null;
    public String pageNumber = null;
    public Article3 mArticle = null;
    private HListView hlvListArticleDetailThumbnail = null;
    private boolean isVideo;
    private DisplayOptions options;
    private ArticleRecommendAdapter mListDetailThumbnailAdapter = null;
    private List<String> listThumnail = new ArrayList<String>();
    private List<ImageGroup> listImageGroup = new ArrayList<ImageGroup>();
    private ImageButton imbRuby;
    private TextView txtRuby;
    private LinearLayout ruby_group_detail;
    private ImageButton btnHelp;
    private LinearLayout ln_first_image_watch_a_little_bit_f3_1, ln_first_image_watch_a_little_bit_f3_3;
    private ImageView img_first_image_watch_a_little_bit_f3_1, img_first_image_watch_a_little_bit_f3_3, imgPlayMark_F3_1, imgPlayMark_F3_3;
    private LinearLayout container_article_recommend;
    private WebView wvBodyTextArticleContent;
    private WebView wv_article_detail_title, wv_article_detail_title_F3_1, wv_article_detail_title_F3_3;
    private ImageView divider;
    Handler mHandler = new Handler();

    private int countHList = 0;
    private Runnable loadDataIntoView;

    private void setClipThumbnail(Article3 article, boolean isFreeArticle) {
        if (hlvListArticleDetailThumbnail == null) {
            return;
        }

        if (article == null) {
            return;
        }

        List<ImageGroup> tmpImageGroup = new ArrayList<>();
        ArrayList<ImageGroup> listThumbnails = article.imageGroups;

        if (listThumbnails == null || listThumbnails.size() == 0) {
            hlvListArticleDetailThumbnail.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE); 
            ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
            ln_first_image_watch_a_little_bit_f3_3.setVisibility(View.GONE);
            return;
        }

        listThumnail.clear();
        listImageGroup.clear();
        if (!com.ralrorel.app.UserRank.hasFullAccess() && !isFreeArticle) {
            boolean flagExist = false;
            if (listThumbnails.size() > 0) {
                int numberIndexMvImageType = -1;
                int numberIndexDispPosition = -1;
                int numberIndexPubStatus = -1;
                for (int i = 0; i < listThumbnails.size(); i++) {
                    if (listThumbnails.get(i).mvImageType == null || listThumbnails.get(i).mvImageType.isEmpty()) {
                        if (listThumbnails.get(i).dispFlag != null && listThumbnails.get(i).dispFlag.equals("1")) {
                            numberIndexPubStatus = i;
                        }
                        continue;
                    }

                    if (numberIndexMvImageType == -1) {
                        numberIndexMvImageType = i;
                    }

                    if (listThumbnails.get(i).dispFlag != null && listThumbnails.get(i).dispFlag.equals("1")) {
                        numberIndexDispPosition = i;
                    }
                }

                // Only one group is shown: a flagged group with an image type first, then the
                // first group with an image type, then a flagged group, else the first one
                ImageGroup selectImageGroup;
                if (numberIndexDispPosition != -1) {
                    selectImageGroup = listThumbnails.get(numberIndexDispPosition);
                } else if (numberIndexMvImageType != -1) {
                    selectImageGroup = listThumbnails.get(numberIndexMvImageType);
                } else if (numberIndexPubStatus != -1) {
                    selectImageGroup = listThumbnails.get(numberIndexPubStatus);
                } else {
                    selectImageGroup = listThumbnails.get(0);
                }

                listThumbnails.clear();
                listThumbnails.add(selectImageGroup);
                ArrayList<ImageItem> listImageItem = selectImageGroup.imageItems;
                if (listImageItem == null || listImageItem.size() == 0) {
                    return;
                }
                for (ImageItem imageItem : listImageItem) {
                    if(countHList>=1){
                        break;
                    }
                    if (imageItem.type.equals("ORIG")) {
                        listThumnail.add(imageItem.url);
                        listImageGroup.add(selectImageGroup);
                        countHList++;
                        flagExist = true;
                        ResultPair.getInstance().displayImage(imageItem.url, img_first_image_watch_a_little_bit_f3_1, options, null);
                        imgPlayMark_F3_1.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                        img_first_image_watch_a_little_bit_f3_1.setOnClickListener(new View.OnClickListener() 
                        {
                            @Override
                            public void onClick(View v) 
                            {
                                if(!isVideo)
                                {
                                    startPhotoDetailActivity(0);
                                }
                            }
                        });

                  ResultPair.getInstance().displayImage(imageItem.url, img_first_image_watch_a_little_bit_f3_3, options, null);
                  imgPlayMark_F3_3.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                  img_first_image_watch_a_little_bit_f3_3.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) 
                      {
                            if(!isVideo)
                            {
                                startPhotoDetailActivity(0);
                            }
                      }
                  });
                }
                }
                countHList = 0;
                if (!flagExist) {
                    listThumnail.add("");
                }
            }
        } else {
            mListDetailThumbnailAdapter.notifyDataSetChanged();
            List<String> listPathTypeMVimageURLMobile = new ArrayList<String>();
            List<String> listPathTypeMVImageURLPC = new ArrayList<String>();
            List<ImageGroup> listImageGroupMobile = new ArrayList<ImageGroup>();
            List<ImageGroup> listImageGroupPC = new ArrayList<ImageGroup>();
            for (ImageGroup imageGroup : listThumbnails) {
                ArrayList<ImageItem> listImageItem = imageGroup.imageItems;
                if (listImageItem == null || listImageItem.size() == 0) {
                    return;
                }
                String typeImageURL = "";
                boolean ok = false;
                for (ImageItem imageItem : listImageItem) {
                    if (imageItem.type.equals("ORIG")) {
                        ok = true;
                        typeImageURL = imageItem.url;
                        break;
                    }
                }
                if (ok) {
                    if (imageGroup.mvImageType != null && !imageGroup.mvImageType.isEmpty()) {
                        listPathTypeMVimageURLMobile.add(typeImageURL);
                        listImageGroupMobile.add(imageGroup);
                    } else {
                        listPathTypeMVImageURLPC.add(typeImageURL);
                        listImageGroupPC.add(imageGroup);
                    }
                }
            }

            if (listPathTypeMVimageURLMobile.size() > 0) {
                listThumnail.addAll(listPathTypeMVimageURLMobile);
                listImageGroup.addAll(listImageGroupMobile);
            }

            if (listPathTypeMVImageURLPC.size() > 0) {
                listThumnail.addAll(listPathTypeMVImageURLPC);
                listImageGroup.addAll(listImageGroupPC);
            }
        }
        mListDetailThumbnailAdapter.imageGroups = listImageGroup;
        mListDetailThumbnailAdapter.accessLevel = article.accessLevel;
        mListDetailThumbnailAdapter.notifyDataSetChanged();

        if (listThumnail != null && listThumnail.size() != 0) {
            hlvListArticleDetailThumbnail.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.VISIBLE);
            ln_first_image_watch_a_little_bit_f3_3.setVisibility(View.VISIBLE);
        } else {
            hlvListArticleDetailThumbnail.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
            ln_first_image_watch_a_little_bit_f3_3.setVisibility(View.GONE);
        }
    }


    private void setListeners() 
    {
        btnHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TutorialHelperActivity.class);
                intent.putExtra("TUTORIAL", TutorialScreen.GROUP_DETAIL);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        wvBodyTextArticleContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();

            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrlWebview(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openUrlWebview(request.getUrl().toString());
                return true;
            }

        });

        imbRuby.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                setRubyButtonEnable(false);
                showProgressDialog();
                PlaybackState.rubyEnabled = !PlaybackState.rubyEnabled;
                imbRuby.setImageResource(PlaybackState.rubyEnabled ? 2131230972 : 2131230971);
                txtRuby.setTextColor(PlaybackState.rubyEnabled ? getResources().getColor(2131099884) : getResources().getColor(2131099885));
                mHandler.post(loadDataIntoView);
            }
        });

    }

    private void setRubyButton(Article3 mArticle) {

        if (mArticle == null) {
            return;
        }

        if (ServerInfoUtils.hasRuby(mArticle)) {
            ruby_group_detail.setVisibility(View.VISIBLE);
        } else {
            ruby_group_detail.setVisibility(View.INVISIBLE);
        }
    }

    private void setShowHideArticleRecommendList(Article3 article) {
        if (checkShowFullText(article)) {
            container_article_recommend.setVisibility(View.VISIBLE);
        } else {
            container_article_recommend.setVisibility(View.GONE);
        }
    }

    private void setStatusFooterButton(final Article3 mArticle) {
        final UserObject userObject = PrefUtil.getUserObject();
        if (userObject == null) {
            return;
        }

        LinearLayout footer_menu = findViewById(2131362136);
        if (footer_menu == null) {
            return;
        }
        if (footer_menu.getVisibility() != View.VISIBLE) {
            return;
        }

        LinearLayout btnFavorite = findViewById(2131362415);
        ImageView imgFavorite = findViewById(2131362221);
        TextView txtFavorite = findViewById(2131362893);

        LinearLayout btnViewPaper = findViewById(2131362487);
        ImageView imgViewPaper = findViewById(2131362249);
        TextView txtViewPaper = findViewById(2131362933);

        LinearLayout btnChangeFont = findViewById(2131362410);

        LinearLayout btnRead = findViewById(2131362463);
        ImageView imgRead = findViewById(2131362237);
        TextView txtRead = findViewById(2131362914);

        LinearLayout btnShare = findViewById(2131362478);
        ImageView imgShare = findViewById(2131362246);
        TextView txtShare = findViewById(2131362920);


        String audioFlag = mArticle.audioFlag;
        boolean hasAudio = audioFlag != null && audioFlag.equals("1");

        String accessLevel = mArticle.accessLevel;
        boolean isAccessible = accessLevel != null && accessLevel.equals("0");

        String paperAllowedFlag = mArticle.paperAllowedFlag;
        String hidePaperFlag = mArticle.hidePaperFlag;
        String paperRestrictedFlag = mArticle.paperRestrictedFlag;
        boolean isPaperRestricted = paperRestrictedFlag != null && paperRestrictedFlag.equals("1");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
        String accessTypeArticle = mArticle.accessType;
        boolean hasFreeStartDate = false, hasCompareFreeDate = false;
        if (!accessTypeArticle.isEmpty() && (accessTypeArticle.equals("P1") || accessTypeArticle.equals("J1"))) {
            hasFreeStartDate = true;
            try {
                hasCompareFreeDate = df.parse(mArticle.releaseDate).equals(Calendar.getInstance().getTime());

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // Articles without audio keep the read button hidden but enabled
        boolean isAudioEnable = true;
        if (hasAudio) {
            isAudioEnable = isAccessible;
        }

        boolean isPaperVisible = !((hidePaperFlag != null && hidePaperFlag.equals("1"))
                || (isPaperRestricted && !paperAllowedFlag.equals("1")));

        boolean isPaperEnable;
        if (userObject.getUserType() == UserObject.Type.GUEST) {
            isPaperEnable = false;
        } else if (userObject.getUserType() == UserObject.Type.FREE || userObject.getUserType() == UserObject.Type.NON_PAID) {
            if (!isAccessible) {
                isPaperEnable = false;
            } else if (!hasCompareFreeDate) {
                isPaperEnable = false;
                isPaperVisible = false;
            } else {
                isPaperEnable = true;
            }
        } else if (userObject.getUserType() == UserObject.Type.PAID) {
            isPaperEnable = true;
        } else if (userObject.getUserType() == UserObject.Type.PREVIEW_FREE) {
            if (!isAccessible) {
                isPaperEnable = false;
            } else if (!hasFreeStartDate) {
                isPaperEnable = false;
                isPaperVisible = false;
            } else {
                isPaperEnable = true;
            }
        } else if (userObject.getUserType() == UserObject.Type.PREVIEW_PAID) {
            isPaperEnable = true;
        } else {
            isPaperEnable = false;
            isPaperVisible = false;
        }

        boolean isShareEnable;
        if (userObject.getUserType() == UserObject.Type.PREVIEW_PAID || userObject.getUserType() == UserObject.Type.PREVIEW_FREE) {
            isShareEnable = false;
        } else {
            isShareEnable = isAccessible;
        }

        btnFavorite.setEnabled(isAccessible);
        imgFavorite.setImageResource(isAccessible ? 2131230907 : 2131230908);
        txtFavorite.setTextColor(isAccessible ? getResources().getColor(2131099884) : getResources().getColor(2131099885));

        btnViewPaper.setVisibility(isPaperVisible ? View.VISIBLE : View.GONE);
        btnViewPaper.setEnabled(isPaperEnable);
        imgViewPaper.setImageResource(isPaperEnable ? 2131230995 : 2131230996);
        txtViewPaper.setTextColor(isPaperEnable ? getResources().getColor(2131099884) : getResources().getColor(2131099885));

        btnRead.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        btnRead.setEnabled(isAudioEnable);
        imgRead.setImageResource(isAudioEnable ? 2131230955 : 2131230956);
        txtRead.setTextColor(isAudioEnable ? getResources().getColor(2131099884) : getResources().getColor(2131099885));

        btnShare.setEnabled(isShareEnable);
        imgShare.setImageResource(isShareEnable ? 2131230982 : 2131230983);
        txtShare.setTextColor(isShareEnable ? getResources().getColor(2131099884) : getResources().getColor(2131099885));

        // share
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (com.ralrorel.app.UserRank.isPreview()) {
                    getUrlShare(false);
                } else {
                    checkShareCount();
                }
            }
        });

        // clip
        btnFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (com.ralrorel.app.UserRank.isPreview() || PrefsStore.loginType == 1) {
                    DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(2131886471), null);
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                } else {
                    if (NetworkMonitor.isOnline(ArticleRecommendDetailActivity.this)) {
                        startDownloadListArticleDetailDataForClip(articleId);
                    } else {
                        DialogUtil.showMessage(ArticleRecommendDetailActivity.this, getResources().getString(2131886752), null);
                    }
                    return;
                }
            }
        });


        // view the paper page
        btnViewPaper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Article3 mArticle = ArticleRecommendDetailActivity.this.mArticle;
                if (mArticle != null) {
                    AnalyticsTracker.trackFirebaseEvent(ArticleRecommendDetailActivity.this,
                            "グループ詳細画面_紙面を見るボタンタップ",
                            mArticle.headline,
                            DateAndTime.format(mArticle.publishDate, "yyyy-MM-dd+hh:mm"),
                            mArticle.pageName,
                            mArticle.sectionName,
                            null,
                            mArticle.categoryName,
                            mArticle.editionName, null);

                    final String dateTime = DateAndTime.format(mArticle.publishDate, "yyyy-MM-dd+hh:mm");

                    if (!PrefUtil.isDateBlocked(dateTime, "yyyyMMdd")
                            && !"1".equals(String.valueOf(PlaybackState.paperViewFlag))) {
                        if (!com.ralrorel.app.UserRank.hasFullAccess()) {
                            DialogUtil.showAlert(ArticleRecommendDetailActivity.this,
                                    "",
                                    getResources().getString(2131886469),
                                    null);
                            AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                            return;
                        }
                        openDxViewer(dateTime, articleId, pageNumber);
                    } else {
                        openDxViewer(dateTime, articleId, pageNumber);
                    }
                }
            }
        });

        //change font size
        btnChangeFont.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChangeFontSizeDialog();
            }
        });

        // read aloud
        btnRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PlaybackGuard.isPlaybackBlocked()) {
                    DialogUtil.showAlert(ArticleRecommendDetailActivity.this,
                            "エラー", getResources().getString(2131886466), null);
                } else {
                    Article3 mArticle = ArticleRecommendDetailActivity.this.mArticle;

                    if (mArticle == null) {
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this,
                                "エラー",
                                getResources().getString(2131886797), null);
                        return;
                    }

                    String audioPathList = mArticle.audioPath;
                    if (audioPathList == null || audioPathList.isEmpty()) {
                        return;
                    }

                    AnalyticsTracker.trackFirebaseEvent(ArticleRecommendDetailActivity.this,
                            "グループ詳細画面_音声読み上げボタンタップ",
                            mArticle.headline,
                            DateAndTime.format(mArticle.publishDate, "yyyy-MM-dd+hh:mm"),
                            mArticle.pageName,
                            mArticle.sectionName,
                            null,
                            mArticle.categoryName,
                            mArticle.editionName, null);

                    AnalyticsTracker.setReproStringProfile("exp_voice", "有");// プロフィールを有にする
                    startPlayAudioWithgetSignature();
                }
            }
        });
        
    }

    private void setTitle(String title) {
        if (title == null || title.length() == 0) {

            return;
        }
        wv_article_detail_title.getSettings().setTextZoom(100);
        wv_article_detail_title.loadDataWithBaseURL(com.ralrorel.app.AppConfig.baseUrl, createHtml(title, false), "text/html", "UTF-8", null);
        wv_article_detail_title_F3_1.loadDataWithBaseURL(com.ralrorel.app.AppConfig.baseUrl, createHtml(title, false), "text/html", "UTF-8", null);
        wv_article_detail_title_F3_3.loadDataWithBaseURL(com.ralrorel.app.AppConfig.baseUrl, createHtml(title, false), "text/html", "UTF-8", null);

    }

}

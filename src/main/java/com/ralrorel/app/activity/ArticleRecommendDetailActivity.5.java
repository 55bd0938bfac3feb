package com.ralrorel.app.activity;

import app.download.DownloadTask2;

import app.ui.list.ImageListAdapter2;

import ui.ButtonClickListener;
import ui.DisplayUtil;

import app.db.ActivityHelper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.util.PrefUtil;
import java.util.ArrayList;
import java.util.List;

import jp.belralin.dxviewer.views.FooterMenuListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.TaskQueue;
import model.Article3;
import model.ImageGroup;
import model.ImageItem;
import model.MovieGroup;
import broadcast.BroadcastHelper;
import view.ViewUtil;

public class ArticleRecommendDetailActivity extends BaseActivity implements FooterMenuListener, ButtonClickListener {

    public String strMagazineID = null;
    public String articleId = null;
    public Article3 mArticle = null;

    private RecyclerView rvListThumbnailF3_3;
    private List<String> listThumbnailF3_3;
    private WebView wvBodyTextF3_1, wvBodyTextF3_3;
    private boolean isLayoutF3_1;
    private boolean isLayoutF3_3;

    private boolean isShowFullText;
    private ConstraintLayout cslAdImage;
    private int countThumbnailList;
    private ArrayList<ImageGroup> imageGroupListsTemp;
    private MovieGroup movieGroupListThumbnail_F3_3;

    private boolean retryFlg;
    private String currentMediaId;
    private String clickImageUrl;
    private String [] clickTextUrl;
    private TextView[] textAd;
    private LinearLayout[] layoutAd;
    private View[] borderAd;
    private String[] textBody;

    private ImageListAdapter2 articleDetailThumbnailF3_3Adapter;
    private String urlImageF3_3;
    private String captionImageF3_3;

    private boolean isShowFullClick;
    private boolean mIsFullImage = false;

    private ArrayList<ImageGroup> videoThumbnailGroupList;

    private void openUrlWebview(String url)
    {
        if (url.contains("https://www.newsroom.example/video-layout-f3-1/")) {
            String substringId = url.substring(47, url.length() - 1);
            String typeOfVideo  = url.substring(url.length()-1);
            if (isPlayVideoOK()) {
                ArrayList<String> listUrlsReg = new ArrayList<>();
                listUrlsReg.add(substringId);
                if (typeOfVideo.equals("0"))
                    startPlayMovieWithgetSignature(listUrlsReg, 0 );
                else
                    startWebviewForYoutube(listUrlsReg.get(0));
            }
        } else if (url.equals("https://www.newsroom.example/video-layout-f3-3")) {
            if (isPlayVideoOK()) {
                if (movieGroupListThumbnail_F3_3.type.equals("1"))
                {
                    startWebviewForYoutube(movieGroupListThumbnail_F3_3.youtubeId);
                }
                else
                {
                    ArrayList<String> listUrls = new ArrayList<>();
                    listUrls.add(getMovieUrlBySetting(movieGroupListThumbnail_F3_3));
                    String url2 = getMovieUrlBySetting(movieGroupListThumbnail_F3_3);
                    Intent intent = new Intent(getApplicationContext(), PlayVideoActivity.class);
                    intent.putStringArrayListExtra("intent_list_url", listUrls);
                    intent.putExtra("intent_position", 0);
                    startActivity(intent);
                }
            }
        } else if (url.equals("https://www.newsroom.example/first-image-layout-f3-3")) {
            startPhotoDetailActivity(0);
        } else if (url.startsWith("mailto:")) {
            String address = url.substring(7, url.length());
            String[] addresses = new String[]{address};
            Intent mail = new Intent(android.content.Intent.ACTION_SEND);
            mail.setData(Uri.parse("mailto:"));
            mail.setType("message/rfc822");
            mail.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
            startActivity(android.content.Intent.createChooser(mail, getString(R.string.at_mail_type)));
        } else {
            Uri urlColonValid = Uri.parse(url);
            String hostAfterReplace = urlColonValid.getHost();
            String[] splitApi = urlColonValid.getPath().split("/");
            String hostApi = AppConfig.host;
            Uri urlApi = Uri.parse(hostApi.startsWith("http://") || hostApi.startsWith("https://") ? hostApi : "http://" + hostApi);
            String hostApiAfterReplace = urlApi.getHost();
            if (hostApiAfterReplace == null || hostAfterReplace == null) {
                return;
            }
            //check open on app
            if (hostAfterReplace.equals(hostApiAfterReplace) && url.contains("article") && splitApi.length >= 3) {
                Intent intent = new Intent(getApplicationContext(), ArticleRecommendDetailActivity.class);
                intent.putExtra("ViewerMagazineID", strMagazineID);
                intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", splitApi[2]);
                String valueArticleId = splitApi[2];
                startActivity(intent);
            } else if (hostAfterReplace.equals(hostApiAfterReplace)) {
                if (url.contains(".") && (url.substring(url.lastIndexOf(".")).equalsIgnoreCase(".pdf"))) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(urlColonValid);
                    startActivity(i);
                }
                else
                {
                    Intent webViewIntent = new Intent(getApplicationContext(), WebviewGroupDetailActivity.class);
                    webViewIntent.putExtra("WEB_VIEW_GROUP_DETAIL", url);
                    startActivity(webViewIntent);
                }
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(urlColonValid);
                startActivity(i);
            }
        }
    }
    private void reDrawViewer() {
        final Article3 article = getCurrentArticle();
        if (article == null) {
            Log.e(getClass().toString(), "currentArticle = null");
            return;
        }

        mArticle = article;
        PlaybackState.currentCategoryId = article.categoryId;

        // Retry the download once after a delay before giving up
        if (PlaybackState.isAddContOwned(currentMediaId) && !checkShowFullText(article)) {
            if (!retryFlg) {
                retryFlg = true;
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearTimerForLastCallAPI();
                        startDownloadListArticleDetailData(true, false);
                    }
                }, 3000);
                return;
            } else {
                showLoadingDialog(false);
                if (!PrefUtil.getBoolean("requested_dialog")) {
                    PrefUtil.putBoolean("requested_dialog", true);
                    ActivityHelper activityHelper = new ActivityHelper(this);
                    activityHelper.logout(getApplicationContext());
                    retryFlg = false;
                }
            }

            return;
        }
        retryFlg = false;
        // Set the title of the page
        String title = getTitle(article);
        if (title != null && title.length() > 0){
            setTitle(title);
        }
        // check show full image
        boolean isShowFull = checkShowFullText(article);
        if (!isShowFullClick || isShowFull) {
            setClipThumbnail(article, isShowFull);
            if (rvListThumbnailF3_3 != null && isLayoutF3_3) {
                setArticleThumbnailF3_3(article, isShowFull);
            }
        }
        mIsFullImage = isShowFull;
        // Reset flag
        if (isShowFullClick) {
            isShowFullClick = false;
        }

        // Update the footer and ruby button states
        setStatusFooterButton(mArticle);
        setRubyButton(mArticle);
        // Hide the loading dialog
        showLoadingDialog(false);

        String summ = "";
        if (!mArticle.hideTitleFlag.equals("1")){
            summ = mArticle.summary;
        } else {
            if (mArticle.showTitleFlag.equals("1")){
                summ = mArticle.summary;
            }
        }
        // Update title
        setNaviTitle(articleId, ViewUtil.formatMonthDay(this, mArticle), summ);
    }
    private void registerClip(String token) {
        DownloadTask2 dt = new DownloadTask2(AppConfig.clipAddRemoveUrl);
        dt.name = articleId;
        dt.token = token;
        dt.cacheEnabled = false;
        dt.addListener(new ClipRegisterListener());
        TaskQueue.instance.add(dt, 101);
    }
    private void render(JSONArray creatives, ImageView imgAd, TextView[] tvAd) {
        try {
            JSONObject object = creatives.getJSONObject(0);
            String creativesType = object.getString("type");
            if (creativesType.isEmpty()) {
                return;
            }

            if (creativesType.equals("image")) {
                JSONArray photos = object.getJSONArray("creatives");
                JSONObject jsonPhoto = photos.getJSONObject(0);
                clickImageUrl = jsonPhoto.getString("image_click_url");
                String imageUrl = jsonPhoto.getString("image_url");
                new ImageGetTask(imgAd).execute(imageUrl);
            } else if (creativesType.equals("text")) {
                JSONArray textAds = object.getJSONArray("creatives");
                for (int i = 0; i < 3; i++) {
                    if (textAds.length() > i) {
                        JSONObject jsonTextAds = textAds.getJSONObject(i);
                        textBody[i] = jsonTextAds.getString("body");
                        clickTextUrl[i] = jsonTextAds.getString("image_click_url");
                    }else {
                        textBody[i] = "";
                        clickTextUrl[i] = "";
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!textBody[0].isEmpty()) {
                            borderAd[0].setVisibility(View.VISIBLE);
                            textAd[0].setText(textBody[0]);
                            layoutAd[0].setVisibility(View.VISIBLE);
                            layoutAd[0].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(clickTextUrl[0])));
                                }
                            });
                        } else {
                            borderAd[0].setVisibility(View.GONE);
                            layoutAd[0].setVisibility(View.GONE);
                        }

                        if (!textBody[1].isEmpty()) {
                            borderAd[1].setVisibility(View.VISIBLE);
                            textAd[1].setText(textBody[1]);
                            layoutAd[1].setVisibility(View.VISIBLE);
                            layoutAd[1].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(clickTextUrl[1])));
                                }
                            });
                        } else {
                            borderAd[1].setVisibility(View.GONE);
                            layoutAd[1].setVisibility(View.GONE);
                        }

                        if (!textBody[2].isEmpty()) {
                            borderAd[2].setVisibility(View.VISIBLE);
                            textAd[2].setText(textBody[2]);
                            layoutAd[2].setVisibility(View.VISIBLE);
                            layoutAd[2].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(clickTextUrl[2])));
                                }
                            });
                        } else {
                            borderAd[2].setVisibility(View.GONE);
                            layoutAd[2].setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                if (imgAd != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgAd.setVisibility(View.GONE);
                            cslAdImage.setVisibility(View.GONE);
                        }
                    });
                }

                if (tvAd != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            borderAd[0].setVisibility(View.GONE);
                            layoutAd[0].setVisibility(View.GONE);

                            borderAd[1].setVisibility(View.GONE);
                            layoutAd[1].setVisibility(View.GONE);

                            borderAd[2].setVisibility(View.GONE);
                            layoutAd[2].setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Malformed ad data is ignored
        }
    }
    private void sendAction(String action) {
        if (action == null || action.length() == 0) {
            Log.e(getClass().toString(), "action = null");
            return;
        }
        Intent intent = new Intent(action);
        BroadcastHelper.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
    //set thumbnail for f3_3
    private void setArticleThumbnailF3_3(Article3 article, boolean isShowFullImage) {
        if (rvListThumbnailF3_3 == null) {
            Log.e(getClass().toString(), "rvListThumbnailF3_3 = null");
            return;
        }
        if (article == null) {
            Log.e(getClass().toString(), "article = null");
            return;
        }
        imageGroupListsTemp = new ArrayList<>(article.imageGroups);
        ArrayList<ImageGroup> imageGroupLists = new ArrayList<>(imageGroupListsTemp);
        if (imageGroupLists.size() == 0) {
            Log.e(getClass().toString(), "imageGroupList is empty");
            return;
        }
        // caption
        ArrayList<String> captions = new ArrayList<>();

        // image groups with a caption are taken out of the thumbnails list
        videoThumbnailGroupList = new ArrayList<>();
        for (int i = 0; i < imageGroupLists.size(); i++) {
            ImageGroup imageGroup = imageGroupLists.get(i);
            String caption = imageGroup.caption;
            if (caption != null && caption.length() > 0 && isShowFullText) {
                videoThumbnailGroupList.add(imageGroup);
            }
        }

        if (videoThumbnailGroupList.size() > 0) {
            for (ImageGroup imageGroup : videoThumbnailGroupList) {
                imageGroupLists.remove(imageGroup);
            }
        }
        listThumbnailF3_3.clear();
        // get images
        if (UserRank.isRank104() || isShowFullImage) {
            articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
            for (ImageGroup j : imageGroupLists) {
                List<ImageItem> items = j.items;

                if (items == null || items.size() == 0) {
                    Log.e(getClass().toString(), "items = null");
                    break;
                }
                boolean flag = false;
                for (ImageItem item : items) {
                    if (item.type.equals("ORIG")) {
                        listThumbnailF3_3.add(item.url);
                        flag = true;
                        break;
                    }
                }
                String byImage = PlaybackState.isBookmarked ? j.largeUrl : j.smallUrl;
                captions.add(byImage);

                if (!flag) {
                    listThumbnailF3_3.add("");
                    captions.add("");
                }
            }
        } else {
            if (imageGroupLists.size() > 0) {
                ImageGroup j = imageGroupLists.get(0);
                List<ImageItem> items = j.items;

                if (items == null || items.size() == 0) {
                    Log.e(getClass().toString(), "items = null");
                    return;
                }
                boolean flag = false;
                for (ImageItem item : items) {
                    if (countThumbnailList >= 1) break;
                    if (item.type.equals("ORIG")) {
                        listThumbnailF3_3.add(item.url);
                        countThumbnailList++;
                        flag = true;
                    }
                }
                String byImage = PlaybackState.isBookmarked ? j.largeUrl : j.smallUrl;
                captions.add(byImage);
                countThumbnailList = 0;

                if (!flag) {
                    listThumbnailF3_3.add("");
                    captions.add("");
                }
            }
        }

        if (listThumbnailF3_3.size() > 0) {
            setFirstThumbnailF3_3(listThumbnailF3_3.get(0));
            urlImageF3_3 = listThumbnailF3_3.get(0);
            listThumbnailF3_3.remove(0);
        }
        if (captions.size() > 0) {
            captionImageF3_3 = "<div class='caption' style='color:#FFFFFF; text-align:justify; font-size:"+ DisplayUtil.getFontSize()+"px;'>" + captions.get(0) + "</div>";
        }
        articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
        if (listThumbnailF3_3 == null || listThumbnailF3_3.size() == 0) {
            rvListThumbnailF3_3.setVisibility(View.GONE);
        } else
            rvListThumbnailF3_3.setVisibility(View.VISIBLE);
    }
    private void setBoldBody(SpannableStringBuilder ssbRet) {
        if (ssbRet == null || ssbRet.length() == 0) return;
        String bodyText;
        if (isLayoutF3_1 && !isShowFullText) {
            String captionF3_1 = getOtherHeader(getCurrentArticle()) + "<div>" + ssbRet.toString() + "</div>";
            bodyText = createHtmlContent(captionF3_1);
            wvBodyTextF3_1.loadDataWithBaseURL(AppConfig.baseUrl, bodyText, "text/html", "UTF-8", null);
        }
        if (isLayoutF3_3 && !isShowFullText) {
            String captionF3_1 = getOtherHeader(getCurrentArticle()) + "<div>" + ssbRet.toString() + "</div>";
            bodyText = createHtmlContent(captionF3_1);
            wvBodyTextF3_3.loadDataWithBaseURL(AppConfig.baseUrl, bodyText, "text/html", "UTF-8", null);
        }
    }
}

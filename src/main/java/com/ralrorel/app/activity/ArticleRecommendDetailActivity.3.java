package com.ralrorel.app.activity;

import app.ui.list.ArticleRecommendAdapter;
import app.ui.list.ImageListAdapter2;

import listeners.ButtonClickListener;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.util.PrefUtil;

import display.ViewUtil;

import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.belralin.dxviewer.views.FooterMenuListener;

import org.json.JSONArray;

import storage.PrefsStore;

public class ArticleRecommendDetailActivity extends BaseActivity implements FooterMenuListener, ButtonClickListener {

    private HListView hlvListArticleDetailThumbnail = null;
    private ArticleRecommendAdapter mListDetailThumbnailAdapter = null;
    private RelativeLayout mHeaderInfo;
    private TextView mNaviTitle;
    private ImageView divider;
    private List<String> listThumnail = new ArrayList<String>();

    private LinearLayout container_article_recommend;
    private TextView article_recommend_title;
    private RecyclerView rvArticleRecommend;

    LinearLayout linearLayout;

    private List<String> listThumbnailF3_3;
    private ImageButton btnHelp;

    private ImageButton imbRuby;
    private ImageButton btnShowFullText;
    private ImageButton btnShowFullTextF3_1;
    private ImageButton btnShowFullTextF3_3;
    private RelativeLayout menuButtonLayout;

    private LinearLayout ruby_group_detail;
    private TextView txtRuby;

    private TextView tvAddContWarning;
    private LinearLayout imbBack;

    private LinearLayout ln_layout_old_update;
    private LinearLayout ln_layout_F3_1;
    private LinearLayout ln_layout_F3_3;

    // old type
    private WebView wv_article_detail_title;
    private WebView wvBodyTextArticleContent;

    // new type
    // F3.1
    private ImageView img_first_image_watch_a_little_bit_f3_1;
    private ImageView imgPlayMark_F3_1;
    private LinearLayout ln_first_image_watch_a_little_bit_f3_1;
    private LinearLayout ln_layout_F3_1_main_content;
    private WebView wv_article_detail_title_F3_1;
    private WebView wvBodyTextF3_1;
    private WebView wv_article_F3_1;
    // F3.3
    private LinearLayout ln_first_image_watch_a_little_bit_f3_3;
    private WebView wv_article_F3_3;
    private ImageView img_first_image_watch_a_little_bit_f3_3;
    private ImageView imgPlayMark_F3_3;
    private WebView wv_article_detail_title_F3_3;
    private WebView wvBodyTextF3_3;
    private RecyclerView rvListThumbnailF3_3;
    private ImageListAdapter2 articleDetailThumbnailF3_3Adapter;

    private boolean isShowFullText;

    int totalHeight;
    private ScrollView scrollView;

    private ConstraintLayout cslAdImage;
    private LinearLayout cslAdText;
    private ImageView imgAd;
    private TextView[] textAd;
    private LinearLayout[] layoutAd;
    private View[] borderAd;

    private void getViews() {
        this.imbBack = (LinearLayout) findViewById(R.id.imb_back_article_recommend);
        this.mNaviTitle = (TextView) findViewById(R.id.title_navi_article_recommend);
        this.linearLayout = (LinearLayout) findViewById(R.id.layout_navi_article_recommend);
        this.mHeaderInfo = (RelativeLayout) findViewById(R.id.rl_header_article_recommend);

        this.divider = (ImageView) findViewById(R.id.img_divider);
        this.hlvListArticleDetailThumbnail = (HListView) findViewById(R.id.gallery_article_detail);
        this.btnShowFullText = (ImageButton) findViewById(R.id.btnShowFullText_article_recommend);
        this.menuButtonLayout = (RelativeLayout) findViewById(R.id.vgMenu);
        menuButtonLayout.setPadding(10, ViewUtil.dpToPx(getApplicationContext(), 35), 10, ViewUtil.dpToPx(getApplicationContext(), 20));
        RelativeLayout bodyRelative = (RelativeLayout) findViewById(R.id.mNavi);
        bodyRelative.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getApplicationContext().getResources().getDisplayMetrics().heightPixels - totalHeight));

        //ruby
        this.ruby_group_detail = (LinearLayout) findViewById(R.id.ruby_group_detail);
        this.txtRuby = (TextView) findViewById(R.id.txt_ruby);

        this.imbRuby = (ImageButton) findViewById(R.id.imb_ruby);
        this.btnHelp = findViewById(R.id.action_help_btn);
        this.container_article_recommend = (LinearLayout) findViewById(R.id.container_article_recommend);
        this.article_recommend_title = (TextView) findViewById(R.id.article_recommend_title);
        this.rvArticleRecommend = (RecyclerView) findViewById(R.id.rv_article_recommend);
        //tvAddContWarning
        this.tvAddContWarning = (TextView) findViewById(R.id.tv_add_cont_warning);

        this.ln_layout_old_update = (LinearLayout) findViewById(R.id.ln_layout_old_update);
        this.ln_layout_F3_1 = (LinearLayout) findViewById(R.id.ln_layout_F3_1);
        this.ln_layout_F3_3 = (LinearLayout) findViewById(R.id.ln_layout_F3_3);

        // old type
        this.wv_article_detail_title = (WebView) findViewById(R.id.wv_article_detail_title);
        this.wvBodyTextArticleContent = (WebView) findViewById(R.id.wvBodyTextArticleContent);

        // new type
        // F3.1
        this.img_first_image_watch_a_little_bit_f3_1 = findViewById(R.id.img_first_image_watch_a_little_bit_f3_1);
        this.imgPlayMark_F3_1 = findViewById(R.id.img_play_mark_F3_1);
        this.ln_first_image_watch_a_little_bit_f3_1 = findViewById(R.id.ln_first_image_watch_a_little_bit_f3_1);
        this.ln_layout_F3_1_main_content = findViewById(R.id.ln_layout_F3_1_main_content);
        this.wv_article_detail_title_F3_1 = findViewById(R.id.wv_article_detail_title_F3_1);
        this.wvBodyTextF3_1 = findViewById(R.id.wvBodyTextF3_1);
        this.wv_article_F3_1 = findViewById(R.id.wv_article_F3_1);
        this.btnShowFullTextF3_1 = (ImageButton) findViewById(R.id.btnShowFullTextF3_1);

        //F3.3
        this.ln_first_image_watch_a_little_bit_f3_3 = findViewById(R.id.ln_first_image_watch_a_little_bit_f3_3);
        this.wv_article_F3_3 = findViewById(R.id.wv_article_F3_3);
        this.img_first_image_watch_a_little_bit_f3_3 = findViewById(R.id.img_first_image_watch_a_little_bit_f3_3);
        this.imgPlayMark_F3_3 = findViewById(R.id.img_play_mark_F3_3);
        this.wv_article_detail_title_F3_3 = findViewById(R.id.wv_article_detail_title_F3_3);
        this.wvBodyTextF3_3 = findViewById(R.id.wvBodyTextF3_3);
        this.rvListThumbnailF3_3 = findViewById(R.id.rv_list_thumbnail_F3_3);
        this.btnShowFullTextF3_3 = (ImageButton) findViewById(R.id.btnShowFullTextF3_3);

        this.scrollView = findViewById(R.id.scr_body);

        this.cslAdImage = findViewById(R.id.csl_img_content_article_recommend);
        this.cslAdText = findViewById(R.id.csl_text_content_article_recommend);
        this.imgAd = findViewById(R.id.img_ad_article_recommend);
        this.textAd[0] = findViewById(R.id.txt_ad1_content_article_recommend);
        this.textAd[1] = findViewById(R.id.txt_ad2_content_article_recommend);
        this.textAd[2] = findViewById(R.id.txt_ad3_content_article_recommend);
        this.layoutAd[0] = findViewById(R.id.ln_ad1_content_article_recommend);
        this.layoutAd[1] = findViewById(R.id.ln_ad2_content_article_recommend);
        this.layoutAd[2] = findViewById(R.id.ln_ad3_content_article_recommend);
        this.borderAd[0] = findViewById(R.id.divider1_content_article_recommend);
        this.borderAd[1] = findViewById(R.id.divider2_content_article_recommend);
        this.borderAd[2] = findViewById(R.id.divider3_content_article_recommend);
    }

    private void initData() {

        startDownloadListArticleDetailData(true, false);

        this.btnShowFullText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionButtonShowFulltext(view);
                    }
                }
        );

        this.btnShowFullTextF3_1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionButtonShowFulltext(view);
                    }
                }
        );

        this.btnShowFullTextF3_3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionButtonShowFulltext(view);
                    }
                }
        );

        this.imbBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );

    }

    private void initView() {

        mListDetailThumbnailAdapter = new ArticleRecommendAdapter(this, listThumnail);
        this.hlvListArticleDetailThumbnail.o0(mListDetailThumbnailAdapter);
        this.hlvListArticleDetailThumbnail.n1 = true;
        this.hlvListArticleDetailThumbnail.invalidate();
        this.hlvListArticleDetailThumbnail.o1 = true;
        this.hlvListArticleDetailThumbnail.invalidate();

        if(this.rvListThumbnailF3_3 != null && this.rvListThumbnailF3_3.getVisibility() == View.VISIBLE) {
            articleDetailThumbnailF3_3Adapter = new ImageListAdapter2(this, listThumbnailF3_3);
            this.rvListThumbnailF3_3.setHasFixedSize(true);
            this.rvListThumbnailF3_3.setLayoutManager(new GridLayoutManager());
            this.rvListThumbnailF3_3.setAdapter(articleDetailThumbnailF3_3Adapter);
        }

    }

    private boolean isPlayVideoOK() {
        if (isShowFullText)
            return true;
        UserObject userObject = PrefUtil.getUserObject();
        if (userObject == null)
            return false;
        switch (userObject.getUserType()) {
            case PAID:
            case PREVIEW_FREE:
            case PREVIEW_PAID:
                return true;
            default:
                return false;
        }
    }

    private boolean isSessionError(String strSuccess, String strTerminalReasonCode) {

        if (UserRank.isRank101()) return false;

        if ((strSuccess.equals("NG") && (strTerminalReasonCode.equals("EARC0005") || strTerminalReasonCode.equals("EARC0002")))
                || !PrefsStore.getBoolean("session_cookie_exist")) {
            return true;
        }
        return false;
    }

    private void loadAd(final String urlAd, final ImageView imageView, final TextView[] textView) {
        Thread adThread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer body = new StringBuffer("");
                HttpURLConnection urlConnection = null;
                InputStream in = null;
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(urlAd).openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    in = urlConnection.getInputStream();
                    inputStreamReader = new InputStreamReader(in, "UTF-8");
                    bufferedReader = new BufferedReader(inputStreamReader);

                    String l;
                    while ((l = bufferedReader.readLine()) != null) {
                        body.append(l);
                    }

                    String resAd = body.toString();
                    if(resAd != null && !resAd.isEmpty()) {
                        // strip the JSONP callback wrapper
                        resAd = resAd.replace("sdk_handler(", "").replace(")", "");
                        JSONArray jsonArrayAds = new JSONArray(resAd);
                        render(jsonArrayAds, imageView, textView);
                    } else {
                        if(imageView != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setVisibility(View.GONE);
                                    cslAdImage.setVisibility(View.GONE);
                                }
                            });
                        }
                        if(textView != null) {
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
                } catch (Exception e) {
                    e.toString();
                    if(imageView != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setVisibility(View.GONE);
                                cslAdImage.setVisibility(View.GONE);
                            }
                        });
                    }
                    if(textView != null) {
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
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    urlConnection.disconnect();
                }
            }
        });
        adThread.start();
    }

    private void loadAdLayout() {
        if(AppConfig.featureEnabled) {
            cslAdImage.setVisibility(View.VISIBLE);
            cslAdText.setVisibility(View.VISIBLE);
            final String plan1 = "https://h.f1.impact-ad.jp/ad?handler_name=sdk_handler&format=jsonp_raw&section_id="
                    + AppConfig.planCodeBasic + "&pid=" + getPageId();
            loadAd(plan1, imgAd, null);
            final String plan2 = "https://h.f1.impact-ad.jp/ad?handler_name=sdk_handler&format=jsonp_raw&section_id="
                    + AppConfig.planCodeStandard + "&pid=" + getPageId();
            loadAd(plan2, null, textAd);
        } else {
            cslAdImage.setVisibility(View.GONE);
            cslAdText.setVisibility(View.GONE);
        }
    }
}

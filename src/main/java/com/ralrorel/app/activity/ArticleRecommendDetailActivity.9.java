package com.ralrorel.app.activity;

import app.listener.ButtonClickListener;

import app.db.ActivityHelper;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.util.AnalyticsTracker;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import app.prefs.PrefsStore;
import app.common.ViewUtil;
import app.text.TextListUtil;
import app.ui.DownloadListener2;
import jp.belralin.dxviewer.views.FooterMenuListener;
import app.model.ApiResponse;
import app.model.ApiResponse2;
import app.model.Article3;
import app.model.ClipRegisterResponse;
import app.model.DialogUtil;
import app.model.PageSize;
import app.model.ImageGroup;
import app.model.ImageItem;
import app.model.BodyTextItem;

/**
 * 　関連記事画面
 */
public class ArticleRecommendDetailActivity extends BaseActivity implements FooterMenuListener, ButtonClickListener {

    private String clickImageUrl;
    private ConstraintLayout cslAdImage;

    private Context mAppContext = null;

    public String strMagazineID = null;
    public String strPageID = null;
    public String pageNumber = null;
    public ArrayList<PageSize> pagesSize = new ArrayList<>();

    private ApiResponse2 groupArticleDetail = null;

    private ApiResponse requestToken = null;

    // Flag to decide if API was executed after auto login, We need this for handle auto login when session time out use full when session time out in ArticleRecommendDetailActivity
    private boolean isAutoLoginAfterApiExecuted = false;

    private Runnable goBack;

    public class ClipRegisterListener implements DownloadListener2 {

        private ClipRegisterListener() {
        }

        @Override
        public void onHavingData(Object value) {
            if (value == null) {
                dismissProgressDialog();
                DialogUtil.showAlert(getApplicationContext(), "", getResources().getString(R.string.error_cant_connect_server), null);
                return;
            }
            dismissProgressDialog();

            final ClipRegisterResponse clipRegisterData = (ClipRegisterResponse) value;
            if (clipRegisterData.result.equalsIgnoreCase("OK")) {

                if (clipRegisterData.message != null && clipRegisterData.message.length() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clipRegisterDataDialog(clipRegisterData.message);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clipRegisterDataDialog(getResources().getString(R.string.title_clip_register_success));
                        }
                    });
                }
                AnalyticsTracker.trackReproEvent("グループ詳細画面_クリップ", new HashMap<String, Object>() {
                    {
                        put("media_name", getCurrentArticle().mediaId);

                        put("publish_date", ViewUtil.reformatDate(getCurrentArticle().publishDateTime, "yyyy-MM-dd'T'hh:mm:ssZ"));
                        put("men_name", getCurrentArticle().menDisplayName);
                        put("group_id", getCurrentArticle().groupId);
                        put("group_title", getCurrentArticle().titleHeadline);
                        put("category", getCurrentArticle().newsCategoryLv2);
                    }
                });
                AnalyticsTracker.setReproStringProfile("exp_clip", "有");
                PrefsStore.putString("TOKEN_URL", clipRegisterData.tokenUrl);

            } else {
                if (clipRegisterData.message != null && clipRegisterData.message.length() > 0) {
                    DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", clipRegisterData.message, null);
                } else {
                    if (clipRegisterData.errorCode.equalsIgnoreCase("EARS1103")) {
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(R.string.error_clip_share_failed), null);
                    } else if (clipRegisterData.errorCode.equalsIgnoreCase("UIAS0015")) {
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(R.string.error_clip_register_failed), null);
                    } else {
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(R.string.title_clip_error_message), null);
                    }
                }
            }

        }

        @Override
        public void onException(Exception e) {
            dismissProgressDialog();
            if (e instanceof SocketTimeoutException) {
                DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(R.string.error_server_timeout), null);

            } else {
                DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(R.string.error_server_timeout), null);
            }
        }
    }

    public class RequestTokenListener implements DownloadListener2 {

        private RequestTokenListener() {
        }

        @Override
        public void onHavingData(Object value) {
            if (value == null) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                DialogUtil.showAlert(getApplicationContext(), "", getResources().getString(R.string.error_cant_connect_server), null);
                return;
            }


            requestToken = (ApiResponse) value;
            if (isSessionError((String) requestToken.header.code, (String) requestToken.header.message)) {
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLoginForToken(1);
                } else {
                    dismissProgressDialog();
                    isAutoLoginAfterApiExecuted = false;
                    ActivityHelper helper = new ActivityHelper(ArticleRecommendDetailActivity.this);
                    helper.logout(getApplicationContext());
                }
            } else {
                isAutoLoginAfterApiExecuted = false;
                if (requestToken.body == null) {
                    dismissProgressDialog();
                    DialogUtil.showAlert(getApplicationContext(), "", getResources().getString(R.string.error_cant_connect_server), null);
                    return;
                }

                String token = requestToken.body.token;
                registerClip(token);
            }


        }

        @Override
        public void onException(Exception e) {
            isAutoLoginAfterApiExecuted = false;
            dismissProgressDialog();
            DialogUtil.showAlert(getApplicationContext(), "", getString(R.string.error_server_timeout), goBack);
        }
    }

    public class RequestTokenListenerforShowFullText implements DownloadListener2 {

        private RequestTokenListenerforShowFullText() {
        }

        @Override
        public void onHavingData(Object value) {
            if (value == null) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                DialogUtil.showAlert(getApplicationContext(), "", getResources().getString(R.string.error_cant_connect_server), null);
                return;
            }


            requestToken = (ApiResponse) value;
            if (isSessionError((String) requestToken.header.code, (String) requestToken.header.message)) {
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLoginForToken(0);
                } else {
                    dismissProgressDialog();
                    isAutoLoginAfterApiExecuted = false;
                    ActivityHelper helper = new ActivityHelper(ArticleRecommendDetailActivity.this);
                    helper.logout(getApplicationContext());
                }
            } else {
                isAutoLoginAfterApiExecuted = false;
                startDownloadListArticleDetailData(true, true);

            }


        }

        @Override
        public void onException(Exception e) {
            isAutoLoginAfterApiExecuted = false;
            dismissProgressDialog();
            DialogUtil.showAlert(getApplicationContext(), "", getString(R.string.error_server_timeout), goBack);
        }
    }

    public class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;

        public ImageGetTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            String strURL = strings[0];
            InputStream inputStream = null;
            Bitmap bitmap = null;

            try {
                URL url = new URL(strURL);
                inputStream = url.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);

            } catch (MalformedURLException e) {
                return null;

            } catch (IOException e) {
                return null;

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);

            if (bitmap != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickImageUrl != null) {
                            startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(clickImageUrl)));
                        }
                    }
                });
            } else {
                cslAdImage.setVisibility(View.GONE);
            }
        }
    }

    public class AsyncHandleDB extends AsyncTask<Void, Void, Void> {
        private ApiResponse2 mGroupArticleDetail = null;

        public AsyncHandleDB(ApiResponse2 ag) {
            mGroupArticleDetail = ag;
        }


        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public Void doInBackground(Void... params) {

            if (groupArticleDetail.result != null) {
                ArrayList<Article3> listArticle3 = (ArrayList<Article3>) groupArticleDetail.result.items;
                if (listArticle3 != null && listArticle3.size() > 0) {
                    for (Article3 article3 : listArticle3) {
                        if (article3 != null) {

                            // Create a new map of values, where column names are the keys
                            ContentValues values = new ContentValues();

                            values.put("group_id", article3.groupId);
                            values.put("publish_date", article3.publishDate);

                            if (article3.mediaId.equals("SDG")) {
                                values.put("media_id", "S01");
                            } else {
                                values.put("media_id", article3.mediaId);
                            }
                            values.put("media_name", article3.mediaName);
                            values.put("men_id", article3.menId);
                            values.put("men_name", article3.menName);
                            values.put("title_headline", article3.titleHeadline);

                            values.put("magazine_id", strMagazineID);
                            values.put("page_id", strPageID);


                            values.put("other_headline_data", article3.otherHeadlineData);


                            //  カテゴリーレベル1の名前をnews_category_name_lv1に格納
                            values.put("news_category_name_lv1", article3.newsCategoryLv1);

                            //  カテゴリーレベル2の名前をnews_category_name_lv2に格納
                            values.put("news_category_name_lv2", article3.newsCategoryLv2);

                            //  デジタルオリジナルフラグをdigital_original_flagに格納
                            values.put("digital_original_flag", article3.digitalOriginalFlag);

                            //  過去データフラグをpast_data_flagに格納
                            values.put("past_data_flag", article3.pastDataFlag);

                            //  紙掲載期限切れフラグをpaper_publish_expired_flagに格納
                            values.put("paper_publish_expired_flag", article3.paperPublishExpiredFlag);

                            // Page number is the 1-based position of the article's men in pagesSize
                            pageNumber = "1";
                            if (pagesSize != null) {
                                if (pagesSize.size() > 0) {

                                    for (int pageIndex = 0; pageIndex < pagesSize.size(); pageIndex++) {

                                        if (article3.menId.equalsIgnoreCase(pagesSize.get(pageIndex).menId)) {
                                            pageNumber = String.valueOf(pageIndex + 1);
                                            break;
                                        }

                                    }
                                }
                            }
                            values.put("page_number", pageNumber);

                            // 画像のURL
                            if (article3.imageGroups != null && article3.imageGroups.size() > 0 ) {
                                ImageGroup imageGroup = (ImageGroup) article3.imageGroups.get(0);
                                if (imageGroup != null) {
                                    if (imageGroup.images.size() > 0) {
                                        ImageItem imageItem = (ImageItem) imageGroup.images.get(0);
                                        if (imageItem != null) {
                                            if (imageItem.type != null && imageItem.type.toLowerCase().contains("orig")) {
                                                if (imageItem.url != null && !imageItem.url.isEmpty()) {
                                                    values.put("api_image_url", imageItem.url);
                                                } else {
                                                    values.put("api_image_url", "");
                                                }
                                            } else {
                                                values.put("api_image_url", "");
                                            }
                                        } else {
                                            values.put("api_image_url", "");
                                        }
                                    } else {
                                        values.put("api_image_url", "");
                                    }
                                } else {
                                    values.put("api_image_url", "");
                                }
                            }

                            // 本文データ（テキストのみ）
                            if (article3.bodyTexts!=null && article3.bodyTexts.size() > 0) {
                                ArrayList<String> listText = new ArrayList<>();
                                ArrayList<BodyTextItem> bodyTexts = (ArrayList<BodyTextItem>) article3.bodyTexts;
                                for (BodyTextItem bodyTextItem:bodyTexts) {
                                    if (bodyTextItem.text != null) {
                                        listText.add(bodyTextItem.text);
                                    }
                                }
                                if (listText.size() > 0) {
                                    String strText = TextListUtil.joinStrings(listText);
                                    values.put("text_data", strText);
                                } else {
                                    values.put("text_data", "");
                                }
                            }

                            // Update the row for this group, or insert it if it does not exist yet
                            if (mAppContext != null && mAppContext.getContentResolver() != null) {
                                Cursor cursorCheck = mAppContext.getContentResolver().query(AppConfig.uri, null, "group_id" + " = ?", new String[]{article3.groupId}, null);

                                if (cursorCheck != null) {
                                    if (cursorCheck.getCount() > 0) {
                                        mAppContext.getContentResolver().update(AppConfig.uri, values, "group_id= ?", new String[]{article3.groupId});
                                    } else {
                                        mAppContext.getContentResolver().insert(AppConfig.uri, values);
                                    }
                                    cursorCheck.close();
                                }


                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}

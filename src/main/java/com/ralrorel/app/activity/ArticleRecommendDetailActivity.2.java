package com.ralrorel.app.activity;

import app.download.LoginRequest;

import ui.ButtonClickListener;
import ui.AlertType;
import ui.DisplayUtil;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ResultLoaderCallbacks;
import app.loader.ApiLoader;
import app.loader.ApiTaskLoader;
import app.loader.Loader2;
import android.app.LoaderManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import com.ralrorel.app.Constants;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.pojo.ShareArticleUrl;
import com.ralrorel.app.data.pojo.Token;
import article.Article3;
import article.ApiResponse2;
import article.ImageItem;
import article.BodyTextItem;
import article.ReadCountData;
import textutil.PathBuilder;
import viewutil.ViewUtil;
import prefs.PrefsStore;
import api.ApiException;
import api.ApiException2;
import model.ResultPair;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import jp.belralin.dxviewer.views.FooterMenuListener;

import app.ui.TaskQueue;

public class ArticleRecommendDetailActivity extends BaseActivity implements FooterMenuListener, ButtonClickListener {
    private int countShare;
    public String strMagazineID = null;
    public String articleId = null;
    private LoginRequest requestTokenXmlRequest = null;
    private boolean isShowFullText;
    private boolean isAutoLoginAfterApiExecuted = false;
    private TextView mNaviTitle;
    private ActivityHelper helper;
    private LoaderManager mLoaderManager;
    private boolean isLayoutF3_3;

    private void doAutoLogin(final boolean isClip) {
        new AutoLoginTask().start(getApplicationContext(), getLoaderManager(), new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {
                String articleIds = articleId;
                String token = PrefsStore.getString(Constants.KEY_LOGIN_TOKEN, null);
                if (TextUtils.isEmpty(token)) {
                    new ActivityHelper(ArticleRecommendDetailActivity.this).logout(getApplicationContext());
                } else {
                    if(isClip){
                        startDownloadListArticleDetailData(true, false);
                    }else{
                        getTokenForShareSNS();
                    }

                }
            }

            @Override
            public void onLoginAutoFailed(Exception exception) {
                String articleIds = articleId;
                if(((ApiException)exception).errorCode.equals("EARS0102")){
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Retry the download after 3 seconds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownloadListArticleDetailData(true, false);
                        }
                    }, 3000);
                }else{
                    new ActivityHelper(ArticleRecommendDetailActivity.this).logout(getApplicationContext());
                }
            }

        });
    }

    private String createContentUrl(String articleId, String dirSection) {
        StringBuilder fullPath = new StringBuilder();

        fullPath.append(Constants.CONTENT_ROOT_PATH);

        final String sep = File.separator;
        PathBuilder.appendFour(fullPath, sep, articleId, sep, dirSection);
        PathBuilder.appendThree(fullPath, sep, dirSection, ".xml");

        return fullPath.toString();
    }

    private String createHtmlContent(String body) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "body{word-break: break-all;}" +
                "*{margin: 0px;padding: 0px;}" +
                ".video{margin-top: 20px;\n" +
                "position: relative;\n" +
                "width: 100%;}" +
                ".video-thumbnail{width: 100%;}" +
                ".video-mark{position: absolute;\n" +
                "top: 50%;\n" +
                "left: 50%;\n" +
                "transform: translate(-50%,-50%);\n" +
                "}" +
                ".image-f3-1 img{margin-top: 20px;\n" +
                "margin-left: auto;\n" +
                "margin-right: auto;\n" +
                "max-width: 100%;\n" +
                "max-height: 400px;\n" +
                "display: block;\n" +
                "}" +
                ".image-f3-3 img{margin-top: 20px;\n" +
                "margin-left: auto;\n" +
                "margin-right: auto;\n" +
                "max-width: 100%;\n" +
                "max-height: 800px;\n" +
                "display: block;\n" +
                "object-fit: cover;\n" +
                "}" +
                ".bold-text{margin-top: 20px;\n" +
                "}" +
                ".body-text{display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}" +
                ".body-text-f3-1{margin-top: 20px;\n" +
                "display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}" +
                ".caption{font-size: 0.8em;\n" +
                "margin-top: 10px;\n" +
                "}</style>\n" +
                "</head>\n" +
                "<body>\n");
        html.append(body);
        html.append("</body>\n" +
                "</html>");
        return html.toString();
    }

    private String getImageUrlSizeOrig(ArrayList<ImageItem> list) {
        String imageUrl = "";
        for (ImageItem imageItem : list) {
            if (imageItem.type.equals("ORIG")) {
                imageUrl = imageItem.url;
                break;
            }
        }
        if (TextUtils.isEmpty(imageUrl) && list.size() > 0) {
            imageUrl = list.get(0).url;
        }
        return imageUrl;
    }

    private String getPageId() {
        String pageId = UUID.randomUUID().toString();
        pageId = pageId.replace("-", "");
        pageId.toLowerCase();
        pageId.substring(0, 28);
        return pageId;
    }

    private ReadCountData getReadCountInfo(ApiResponse2 mArticleResponse) {
        if (mArticleResponse == null) {
            getClass().toString();
            return null;
        }

        ResultPair result = mArticleResponse.result;
        if (result == null) {
            getClass().toString();
            return null;
        }

        Object data = result.data;
        if (data == null) {
            getClass().toString();
            return null;
        }
        return (ReadCountData) data;
    }

    private int getMax(ApiResponse2 mArticleResponse) {
        if (mArticleResponse == null) {
            getClass().toString();
            return -1;
        }

        ReadCountData readCountData = getReadCountInfo(mArticleResponse);

        if (readCountData == null) {
            getClass().toString();
            return -1;
        }

        return readCountData.max;
    }

    private int getGroupStatus(Article3 mArticle) {
        if (mArticle == null) {
            getClass().toString();
            return -1;
        }

        final String groupStatus = mArticle.statusCode;

        int groupStatusVal = -1;
        try {
            groupStatusVal = Integer.parseInt(groupStatus);

        } catch (Exception e) {
            return -1;
        }

        return groupStatusVal;
    }

    private String createCaptionHtml(String caption, boolean isBold) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "*{margin: 0px;padding: 0px;}body{word-break: break-all;}div{display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}</style>\n" +
                "</head>\n" +
                "<body>\n");
        if (isBold) {
            html.append("<small><div><b>");
            html.append(caption);
            html.append("</b></div></small>");
        } else {
            html.append("<small><div>");
            html.append(caption);
            html.append("</div></small>");
        }
        html.append("</body>\n" +
                "</html>");

        return html.toString();
    }

    private String createCaptionHtmlForF3_3(String caption, boolean isBold) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "*{margin: 0px;padding: 0px;}div{display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}</style>\n" +
                "</head>\n" +
                "<body style='color:#FFFFFF; text-align:justify'>\n");
        if (isBold) {
            html.append("<small><div><b>");
            html.append(caption);
            html.append("</b></div></small>");
        } else {
            html.append("<small><div>");
            html.append(caption);
            html.append("</div></small>");
        }
        html.append("</body>\n" +
                "</html>");

        return html.toString();
    }

    private String createHtml(String body, boolean isBold) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "*{margin: 0px;padding: 0px;}div{display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}</style>\n" +
                "</head>\n" +
                "<body>\n");
        if (isBold) {
            html.append("<div><b>");
            html.append(body);
            html.append("</b></div>");
        } else {
            html.append("<div>");
            html.append(body);
            html.append("</div>");
        }
        html.append("</body>\n" +
                "</html>");

        return html.toString();
    }

    private String getOtherHeader(Article3 mArticle) {
        if (mArticle == null) {
            getClass().toString();
            return null;
        }
        String otherHeader = "";
        if (PlaybackState.isBookmarked) {
            if (mArticle.otherTextAlt.isEmpty()) {
                return otherHeader;
            }
        } else {
            if (mArticle.otherText.isEmpty()) {
                return otherHeader;
            }
        }
        String otherTitleAlt = mArticle.otherTextAlt.replace("\n", "<br>");
        String otherTitle = mArticle.otherText.replace("\n", "<br>");

        if (PlaybackState.isBookmarked) {
            if(isLayoutF3_3 && isShowFullText){
                otherHeader = !mArticle.otherTextAlt.isEmpty() ? ("<br><div class='other-title' style='color:#FFFFFF; font-size:" + DisplayUtil.getOtherFontSize() + "px;'><b>" + otherTitleAlt + "</b></div><br>") : "";
            }else{
                otherHeader = !mArticle.otherTextAlt.isEmpty() ? ("<br><div class='other-title' style='font-size:" + DisplayUtil.getOtherFontSize() + "px;'><b>" + otherTitleAlt + "</b></div><br>") : "";
            }
        } else {
            if(isLayoutF3_3 && isShowFullText){
                otherHeader = !mArticle.otherText.isEmpty() ? ("<br><div class='other-title' style='color:#FFFFFF; font-size:" + DisplayUtil.getOtherFontSize() + "px;'><b>" + otherTitle + "</b></div><br>") : "";
            }else{
                otherHeader = !mArticle.otherText.isEmpty() ? ("<br><div class='other-title' style='font-size:" + DisplayUtil.getOtherFontSize() + "px;'><b>" + otherTitle + "</b></div><br>") : "";
            }
        }
        return otherHeader;
    }

    private SpannableStringBuilder getFullBoldText(Article3 mArticle) {
        SpannableStringBuilder fullBoldText = new SpannableStringBuilder("");
        if (mArticle == null) {
            getClass().toString();
            return null;
        }
        final ArrayList<BodyTextItem> bodyItems = mArticle.bodyItems;
        if (bodyItems == null || bodyItems.size() == 0) {
            getClass().toString();
            return null;
        }
        boolean isFirst = true;
        for (BodyTextItem item : bodyItems) {
            SpannableString spannableString;
            if (PlaybackState.isBookmarked) {
                spannableString = new SpannableString(item.altText);
            } else {
                spannableString = new SpannableString(item.text);
            }
            if (!fullBoldText.equals("") && !isFirst) {
                if (fullBoldText.toString().endsWith("</b><br>")) {
                    if (item.kind.equals("01")) {
                        fullBoldText.append("<b><span class='body-text'>" + spannableString + "</span></b>" + "<br>");
                    } else {
                        fullBoldText.append("\n<br><span class='body-text'>" + spannableString + "</span>");
                    }
                } else {
                    if (item.kind.equals("01")) {
                        fullBoldText.append("<br><br><b><span class='body-text'>" + spannableString + "</span></b>" + "<br>");
                    } else {
                        fullBoldText.append("<br><br><span class='body-text'>" + spannableString + "</span>");
                    }
                }

            } else {
                if (item.kind.equals("01")) {
                    fullBoldText.append("<b><span class='body-text'>" + spannableString + "</span></b>" + "<br>");
                } else {
                    fullBoldText.append("<span class='body-text'>" + spannableString + "</span>");
                }
            }

            isFirst = false;
        }
        if(isLayoutF3_3){
            fullBoldText = new SpannableStringBuilder("<div class='bold-text' style='color:#FFFFFF; text-align:justify; line-height: 1.6em; font-size:" + DisplayUtil.getBodyFontSize() + "px;'>" + fullBoldText + "</div>");
        }else{
            fullBoldText = new SpannableStringBuilder("<div class='bold-text' style='text-align:justify; line-height: 1.6em; font-size:" + DisplayUtil.getBodyFontSize() + "px;'>" + fullBoldText + "</div>");
        }
        return fullBoldText;
    }

    private SpannableStringBuilder getBoldBody(Article3 mArticle) {
        SpannableStringBuilder boldText = new SpannableStringBuilder("");
        if (mArticle == null) {
            getClass().toString();
            return null;
        }
        if (getFullBoldText(mArticle) != null) {
            boldText.append(getFullBoldText(mArticle));
        }
        return boldText;
    }

    private String getChoimise(Article3 mArticle){
        if (mArticle == null) {
            getClass().toString();
            return null;
        }
        final ArrayList<BodyTextItem> bodyItems = mArticle.bodyItems;
        BodyTextItem item = bodyItems.get(0);
        String choimiseStr;
        if (PlaybackState.isBookmarked) {
            choimiseStr = item.altText;
        } else {
            choimiseStr = item.text;
        }
        if(isLayoutF3_3 && isShowFullText){
            choimiseStr = "<div style='color:#FFFFFF; text-align:justify'>" + choimiseStr + "</div>";
        }
        return choimiseStr;
    }


    private String getMovieUrlOldLayoutBySetting(HashMap<String, String> signature) {
        String url = "";
        int quality = PrefsStore.getInt(-1, "PREF_QUALITY_VIDEO");
        switch (quality) {
            case 1:
                url = signature.get("movie_url_high");
                break;
            case 2:
                url = signature.get("movie_url_med");
                break;
            case 3:
                url = signature.get("movie_url_low");
                break;
            default:
                url = signature.get("movie_url_med");
                break;
        }
        return url;
    }

    private String getTitle(Article3 mArticle) {
        if (mArticle == null) {
            getClass().toString();
            return null;
        }
        String title = !PlaybackState.isBookmarked
                ? ((isLayoutF3_3 && isShowFullText
                ? "<div style='color:#FFFFFF; font-size:"
                : "<div style='font-size:")
                + DisplayUtil.getTitleFontSize()
                + "px;'><b>" + mArticle.title + "</b></div>")
                : (isLayoutF3_3 && isShowFullText
                ? "<div  style='color:#FFFFFF; font-size:"
                + DisplayUtil.getTitleFontSize() + "px;'><b>"
                + mArticle.titleLong + "</b></div></html>"
                : "<div style='font-size:"
                + DisplayUtil.getTitleFontSize() + "px;'><b>"
                + mArticle.titleLong + "</b></div>");
        return title;
    }

    private void getTokenForClip() {
        String url = Constants.REQUEST_TOKEN_URL;
        requestTokenXmlRequest = new LoginRequest(strMagazineID, url);
        requestTokenXmlRequest.useCache = false;
        requestTokenXmlRequest.showError = false;
        requestTokenXmlRequest.retry = false;
        RequestTokenListener listener = new RequestTokenListener();
        requestTokenXmlRequest.setListener(listener);
        TaskQueue.instance.add(requestTokenXmlRequest, 90);
    }

    private void getTokenForShareSNS() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(125, null, new ResultLoaderCallbacks<Token>() {

            @Override
            public void onComplete(Token result) {
                if (result != null) {
                    String TokenShare = result.getBody().getResponseInfo().getToken();
                    PrefsStore.putString("TOKEN_URL", TokenShare);
                    boolean isToken = countShare > 0;
                    getUrlShare(isToken);
                } else {
                    helper.dismissProgress();
                }
            }

            @Override
            public Loader2<Token> onCreate(int id, Bundle args) {
                return new ApiLoader(
                        ArticleRecommendDetailActivity.this.getApplicationContext(),
                        13);
            }

            @Override
            public void onReset(Loader2<Token> loader) {
            }

            @Override
            public void onError(Exception e) {
                helper.dismissProgress();

                dismissProgressDialog();
                ApiException ex = (ApiException) e;
                if (ex != null) {
                    if (ex.isAuthError()) {
                        if(!isAutoLoginAfterApiExecuted){
                            isAutoLoginAfterApiExecuted = true;
                            doAutoLogin(false);
                        }else{
                            isAutoLoginAfterApiExecuted = false;
                            getActivityHelper().logout(getApplicationContext());
                        }
                    } else {
                        String message = e instanceof ApiException2
                                ? ((ApiException2) e).getErrorMessage()
                                : e.getMessage();

                        AlertType alertType = AlertType.ERROR;

                        getActivityHelper().showSingleButtonAlert(alertType, message);
                    }
                }
            }
        });

    }

    private void getUrlShare(boolean isToken) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        String mode = isToken ? "t" : "n";
        Bundle args = new Bundle();
        HashMap<String, String> argument = new HashMap<>();
        argument.put("mode", mode);
        argument.put("groupid", getCurrentArticle().id);
        if (isToken) {
            argument.put("token", PrefsStore.getString("TOKEN_URL", ""));
        }
        args.putSerializable("request_info", argument);
        mLoaderManager.restartLoader(124, args, new ResultLoaderCallbacks<ShareArticleUrl>() {
            @Override
            public void onComplete(ShareArticleUrl result) {

                String urlShare = result.getBody().getResponseInfo().getShareUrl();
                shareArticleLink(urlShare);
            }

            @Override
            public Loader2<ShareArticleUrl> onCreate(int id, Bundle args) {
                HashMap<String, String> argument = (HashMap<String, String>) args.getSerializable("request_info");
                return new ApiTaskLoader(
                        ArticleRecommendDetailActivity.this.getApplicationContext(),
                        argument,
                        14);
            }

            @Override
            public void onReset(Loader2<ShareArticleUrl> loader) {
            }

            @Override
            public void onError(Exception e) {
                helper.dismissProgress();
            }
        });

    }

    private void getTokenForShowFullTex() {
        String url = Constants.REQUEST_TOKEN_URL;
        requestTokenXmlRequest = new LoginRequest(strMagazineID, url);
        requestTokenXmlRequest.useCache = false;
        requestTokenXmlRequest.showError = false;
        requestTokenXmlRequest.retry = false;
        RequestTokenListenerforShowFullText listener = new RequestTokenListenerforShowFullText();
        requestTokenXmlRequest.setListener(listener);
        TaskQueue.instance.add(requestTokenXmlRequest, 90);
    }

    private void doAutoLoginForToken(final int ordenList) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        new AutoLoginTask().start(this, mLoaderManager, new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {

                String token = PrefsStore.getString(Constants.KEY_LOGIN_TOKEN, null);
                if (!UserRank.isRank101() && TextUtils.isEmpty(token)) {
                    isAutoLoginAfterApiExecuted = false;
                    dismissProgressDialog();
                    new ActivityHelper(ArticleRecommendDetailActivity.this).logout(getApplicationContext());
                } else {
                    if(ordenList == 0){
                        getTokenForShowFullTex();
                    }else if(ordenList == 1){
                        getTokenForClip();
                    }else{
                        isAutoLoginAfterApiExecuted = false;
                        dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onLoginAutoFailed(Exception exception) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                new ActivityHelper(ArticleRecommendDetailActivity.this).logout(getApplicationContext());
            }
        });
    }

    private void doAutoLoginForSignature(final ArrayList<String> videoIdsSignature, final int position) {
        new AutoLoginTask().start(this, mLoaderManager, new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {
                String token = PrefsStore.getString(Constants.KEY_LOGIN_TOKEN, null);
                if (TextUtils.isEmpty(token)) {
                    dismissProgressDialog();
                    helper.logout(ArticleRecommendDetailActivity.this);
                } else {
                    startPlayMovieWithgetSignature(videoIdsSignature, position);
                }
            }

            @Override
            public void onLoginAutoFailed(Exception exception) {
                String articleIds = articleId;
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                helper.logout(ArticleRecommendDetailActivity.this);
            }
        });
    }

    private void dispNaviTitle() {
        ViewTreeObserver viewTreeObserver = mNaviTitle.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        String naviTitle = mNaviTitle.getText().toString();
                        // 横画面時は1行
                        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                            mNaviTitle.setMaxLines(1);
                            naviTitle = naviTitle.replace("\n", "  ");
                            // 2行縦画面時
                        } else {
                            if (ViewUtil.isEllipsized(mNaviTitle)) {
                                mNaviTitle.setMaxLines(2);
                                naviTitle = naviTitle.replace("  ", "\n");
                            } else {
                                mNaviTitle.setMaxLines(1);
                                naviTitle = naviTitle.replace("\n", "  ");
                            }
                        }
                        mNaviTitle.setText(naviTitle);
                        ViewTreeObserver viewTreeObserver = mNaviTitle.getViewTreeObserver();
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                });
    }

}

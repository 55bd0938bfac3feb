/*
 * Hosts a WebView showing the audio web page, and fills its cookie store from a saved preference
 * string before the first load. The WebViewClient screens each navigation. Links ending in .mp3
 * are logged to analytics and turned into a one-track shared playlist for the player dialog.
 * Member-site links raise an alert instead, and all other links load normally. Footer buttons
 * drive back, forward, reload and stop. Load failures set a flag that is checked when the error
 * arrives and again when the fragment becomes visible, so the user sees the alert even if the
 * error happened while the page was hidden.
 */
package com.ralrorel.app.fragment;

import app.ui.list.AudioAdapter;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.app.MediaPlayerService;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.Audio;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.model.DialogUtil;

public class AudioServiceFragment extends BaseFragment {
    public static final String AUDIO_SERVICE_ID = "audio_service_id" ;
    private View view;
    private ImageView imgGoBack, imgGoForward, imgStopLoading;
    private TextView txtGoBack, txtGoForward, txtStopLoading;
    private LinearLayout linearGoBack, linearGoForward, linearReload, linearStopLoading;
    private Context context;
    private AudioAdapter audioAdapter;
    private WebView wvAudioService;
    private MediaPlayerService player;
    private boolean serviceBound = false;
    private ProgressBar mIndicator;
    private LoaderManager mLoaderManager;
    /**
     * Set to true by onReceivedError and reset by onPageStarted, so it describes only the most
     * recent load; setUserVisibleHint reads it to show an error alert that was held back.
     */
    private boolean errorLoadWebView = false;
    private boolean receiverRegistered;
    /**
     * Stores the id in the arguments bundle under AUDIO_SERVICE_ID, so the framework restores it
     * when it re-creates the fragment.
     */
    public static AudioServiceFragment newInstance(int audioServices) {
        AudioServiceFragment fragment = new AudioServiceFragment();
        Bundle args = new Bundle();
        args.putInt(AUDIO_SERVICE_ID, audioServices);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the analytics calls in the WebViewClient, which take a Context.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoaderManager = getActivity().getLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_audio_service, container, false);
        // assignView looks up child views through the view field, so the field must be set before
        // the call.
        assignView();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Configures the WebView, replaces its cookies, binds the footer buttons and then starts the
     * first load; the load comes last so the client and cookies are already in place when the
     * request goes out.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void assignView() {
        wvAudioService = (WebView) view.findViewById(R.id.wvAudioService);
        wvAudioService.getSettings().setJavaScriptEnabled(true);
        wvAudioService.getSettings().setEnableSmoothTransition(true);
        wvAudioService.getSettings().setDomStorageEnabled(true);
        wvAudioService.getSettings().setPluginState(WebSettings.PluginState.ON);
        wvAudioService.setWebViewClient(mWebViewClient);
        // Every request sends this fixed mobile Safari user agent in place of the WebView default.
        wvAudioService.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");
        // The preference under the AppConfig.host key holds cookies as one semicolon-separated
        // string, e.g. "a=1;b=2" becomes two setCookie calls; null gives an empty array, so the
        // loop does nothing.
        String ppc_cookies = PrefUtil.getString(AppConfig.host, null);;
        String[] cookies = ppc_cookies == null ? new String[0] : ppc_cookies.split(";");
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        // CookieManager is shared across the process, so this clears cookies for every WebView in
        // the app, leaving only the saved preference cookies for this page.
        mCookieManager.removeAllCookie();
        for(String cookie:cookies){
            mCookieManager.setCookie("https://www.news-portal.example/voice/index.html",cookie);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mCookieManager.setAcceptThirdPartyCookies(wvAudioService, true);
        }
        // Persists the cookie changes to storage.
        mCookieManager.flush();

        linearGoBack = (LinearLayout)view.findViewById(R.id.linear_goBack);
        linearGoForward = (LinearLayout)view.findViewById(R.id.linear_goForward);
        linearReload = (LinearLayout)view.findViewById(R.id.linear_reload);
        linearStopLoading = (LinearLayout)view.findViewById(R.id.linear_stopLoading);

        imgGoBack = (ImageView)view.findViewById(R.id.img_btnGoBack);
        imgGoForward = (ImageView)view.findViewById(R.id.img_btnGoForward);
        imgStopLoading = (ImageView)view.findViewById(R.id.img_stopLoading);

        txtGoBack = (TextView)view.findViewById(R.id.txt_goBack);
        txtStopLoading = (TextView)view.findViewById(R.id.txt_stopLoading);
        txtGoForward = (TextView)view.findViewById(R.id.txt_goForward);

        linearGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wvAudioService.canGoBack()){
                    wvAudioService.goBack();
                }
                // Both buttons are re-evaluated, since moving in either direction can change
                // whether back and forward are possible.
                setStatusFooterControl();
            }
        });

        linearGoForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wvAudioService.canGoForward()){
                    wvAudioService.goForward();
                }
                setStatusFooterControl();
            }
        });

        linearReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wvAudioService.reload();
            }
        });

        // onPageStarted sets this button's enabled look on each new load.
        linearStopLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wvAudioService.stopLoading();
            }
        });

        String url = "https://www.news-portal.example/voice/index.html";
        wvAudioService.loadUrl(url);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps the alert from opening before the fragment is running; the flag lets an
        // error that happened while hidden be reported now, and it is reported again on each later
        // visible hint until a new load clears it.
        if (isVisibleToUser && isResumed() && errorLoadWebView) {
            DialogUtil.showAlert(
                    getActivity(),
                    "エラー",
                    getResources().getString(R.string.network_error),
                    null
            );
        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads apply the same rules; older Android versions call
     * the String one, and API 24 and later call the request one. Returning true cancels the
     * WebView's own navigation.
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The test is on the whole URL, so a link with a query string after .mp3 does not
            // match and loads in the WebView.
            if(url.endsWith(".mp3")){

                // The last argument is the file name after the final slash, e.g.
                // ".../voice/ep%201.mp3" gives "ep%201.mp3", sent still URL-encoded.
                AnalyticsTracker.trackFirebaseEvent(
                        context,
                        "音声配信サービス_heartcore_再生ボタンタップ",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        url.substring(url.lastIndexOf("/")+1)
                );

                AnalyticsTracker.trackReproEvent("音声配信サービス_再生", new HashMap<String, Object>() {{
                    put("url", url);
                }});

                // Marks the user's profile as having played audio.
                AnalyticsTracker.setReproStringProfile("exp_voice","有");

                showDialogAudioPlayer(url);
                return true;
            }else if(url.contains("member.news-portal.example")){

                // Any URL containing the member host is not loaded; the voice_leverage_was_free
                // message is shown instead.
                DialogUtil.showAlert(
                        getActivity(),
                        "",
                        getResources().getString(R.string.voice_leverage_was_free),
                        null
                );

                AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);

                return true;
            }
            // false lets the WebView load the URL itself.
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Converted to a String so the same checks as in the older overload apply unchanged.
            String url = request.getUrl().toString();
            if(url.endsWith(".mp3")){

                AnalyticsTracker.trackFirebaseEvent(
                        context,
                        "音声配信サービス_heartcore_再生ボタンタップ",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        url.substring(url.lastIndexOf("/")+1)
                );

                AnalyticsTracker.trackReproEvent("音声配信サービス_再生", new HashMap<String, Object>() {{
                    put("url", url);
                }});

                AnalyticsTracker.setReproStringProfile("exp_voice","有");

                showDialogAudioPlayer(url);

                return true;
            }else if(url.contains("member.news-portal.example")){

                DialogUtil.showAlert(
                        getActivity(),
                        "",
                        getResources().getString(R.string.voice_leverage_was_free),
                        null
                );

                AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);

                return true;
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared on every new load, so a reload that succeeds stops the held-back alert in
            // setUserVisibleHint.
            errorLoadWebView = false;
            if (mIndicator != null) {
                mIndicator.setVisibility(View.VISIBLE);
            }
            linearStopLoading.setEnabled(true);
            imgStopLoading.setImageResource(R.drawable.btn_webview_stop_loading);
            txtStopLoading.setTextColor(getResources().getColor(R.color.white_FFFFFF));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The alert opens immediately only if the fragment is marked visible; otherwise the
            // flag holds it for setUserVisibleHint.
            errorLoadWebView = true;
            if (getUserVisibleHint()) {
                DialogUtil.showAlert(
                        getActivity(),
                        "エラー",
                        getResources().getString(R.string.network_error),
                        null
                );
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Credentials from AppConfig are given only when the challenge comes from
            // AppConfig.host (any case), the portal's bare domain, or a host ending in a dot plus
            // that domain; a host that merely ends in the domain text without the dot does not
            // match. Every other host goes to the default handler, which cancels the request.
            if (host != null && (host.equalsIgnoreCase(AppConfig.host) || host.equals("news-portal.example") || host.endsWith(".news-portal.example"))) {
                handler.proceed(AppConfig.renewalMode, AppConfig.renewalPasscode);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }
    };

    /**
     * Sets each arrow's enabled flag, icon and text colour from the WebView's current history:
     * white and enabled when a step is possible, grey with the disabled icon otherwise.
     */
    private void setStatusFooterControl() {
        if (wvAudioService.canGoBack()){
            linearGoBack.setEnabled(true);
            imgGoBack.setImageResource(R.drawable.btn_webview_go_back);
            txtGoBack.setTextColor(getResources().getColor(R.color.white_FFFFFF));
        } else {
            linearGoBack.setEnabled(false);
            imgGoBack.setImageResource(R.drawable.btn_webview_go_back_disable);
            txtGoBack.setTextColor(getResources().getColor(R.color.gray_999999));
        }

        if (wvAudioService.canGoForward()){
            linearGoForward.setEnabled(true);
            imgGoForward.setImageResource(R.drawable.btn_webview_go_forward);
            txtGoForward.setTextColor(getResources().getColor(R.color.white_FFFFFF));
        } else {
            linearGoForward.setEnabled(false);
            imgGoForward.setImageResource(R.drawable.btn_webview_go_forward_disable);
            txtGoForward.setTextColor(getResources().getColor(R.color.gray_999999));
        }

    }

    /**
     * The title is the file name without its extension and URL-decoded, e.g.
     * ".../voice/ep%201.mp3" gives "ep%201.mp3", then "ep%201", then "ep 1"; if decoding throws,
     * the still-encoded name is kept.
     */
    private void showDialogAudioPlayer(String url) {
        String title = "";
        if (url != null) {
            title = url.substring(url.lastIndexOf("/") + 1);
            if (title != null) {
                title = title.substring(0, title.lastIndexOf("."));

                try {
                    title = URLDecoder.decode(title, "UTF-8");
                } catch (Exception ignored) {}
            }
        }

        // The static playlist is shared, so clearing it drops any earlier queue; it is refilled
        // with only this track at index 0.
        ArrayList<Audio> playlist = com.ralrorel.app.PlaybackState.playlist;
        playlist.clear();
        Audio audio = new Audio();
        audio.setUrl(url);
        audio.setTitle(title);
        // The track carries the same stored cookie string that was used to fill the WebView's
        // cookie store.
        audio.setCookies(PrefUtil.getString(AppConfig.host, null));
        audio.isApiSignatureCookies = false;
        playlist.add(audio);
        com.ralrorel.app.PlaybackState.playlistIndex = 0;

        // The no-argument overload is called only after playlist and playlistIndex have been set.
        showDialogAudioPlayer();
    }
}

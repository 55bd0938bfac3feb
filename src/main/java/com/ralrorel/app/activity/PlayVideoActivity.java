/*
 * Plays the list entry chosen by the intent's URL list and position, either as a web page or as an
 * HLS stream. An entry containing the YouTube address opens in a WebView with JavaScript on, and a
 * tap is simulated at the page centre after it loads. Any other entry goes through ExoPlayer setup
 * in three steps: find the views, build the player and its media source, then wire the close
 * button. The player field is shared by setup, stopVideo and onDestroy. stopVideo releases it and
 * sets it to null, so the back, close and destroy paths release it at most once.
 */
package com.ralrorel.app.activity;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;

import app.util.PathBuilder;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayVideoActivity extends BaseActivity implements View.OnClickListener, ButtonClickListener {
    ImageView imageCloseVideo;
    PlayerView videoView;
    DefaultBandwidthMeter bandwidthMeter;
    DefaultTrackSelector trackSelector;
    ExoPlayer player;

    /**
     * Replaced in createLayout by the "intent_list_url" extra; position indexes into it and
     * defaults to 0.
     */
    ArrayList<String> list = new ArrayList<String>();
    int position = 0;

    private LinearLayout ll_header;
    private FrameLayout fl_ExoPlayer;
    private WebView webViewPlayVideo;
    private ImageView imb_close;
    private final String LINK_YOUTUBE = "https://www.youtube.com";
    @SuppressLint("SetJavaScriptEnabled")
    private void createLayout() {
        fl_ExoPlayer = (FrameLayout) findViewById(R.id.flExoPlayer);
        webViewPlayVideo = (WebView) findViewById(R.id.webViewPlayVideo);
        ll_header = (LinearLayout) findViewById(R.id.llHeader);
        imb_close = (ImageView) findViewById(R.id.imgClose);
        // Both extras are read before branching, and each path makes only its own container
        // visible: the header for the WebView, the frame for ExoPlayer.
        if (getIntent() != null) {
            list = getIntent().getStringArrayListExtra("intent_list_url");
            position = getIntent().getIntExtra("intent_position", 0);
            if (list.get(position).contains(LINK_YOUTUBE)) {
                ll_header.setVisibility(View.VISIBLE);
                webViewPlayVideo.getSettings().setJavaScriptEnabled(true);
                webViewPlayVideo.loadUrl(list.get(position));
                // loadUrl returns before the page finishes, so attaching the client right after
                // still lets its onPageFinished run for this page.
                webViewPlayVideo.setWebViewClient(webViewClient);
                imb_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            else {
                // Order matters: assignViewExoPlayer finds videoView, which assignDataExoPlayer
                // attaches the player to, and imageCloseVideo, which assignEventExoPlayer wires
                // up.
                fl_ExoPlayer.setVisibility(View.VISIBLE);
                assignViewExoPlayer();
                assignDataExoPlayer();
                assignEventExoPlayer();
            }

        }
    }
    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Simulates a tap in the centre of the page once it has loaded
            long downTime = SystemClock.uptimeMillis();
            // Both events share downTime as the gesture start; the down is stamped 100 ms later
            // and the up 2 ms after that.
            long eventTime = downTime + 100;
            float x = 0.0f;
            float y = 0.0f;
            // The division is on ints before widening to float, so a width of 1081 gives x = 540.0
            // and drops the half pixel.
            x = view.getWidth() / 2;
            y = view.getHeight() / 2;

            int metaState = 0;
            MotionEvent motionEventDown = MotionEvent.obtain(
                    downTime,
                    eventTime,
                    MotionEvent.ACTION_DOWN,
                    x,
                    y,
                    metaState
            );
            // Both events are tagged with the pointer source class before dispatch.
            motionEventDown.setSource(InputDevice.SOURCE_CLASS_POINTER);
            MotionEvent motionEventUp = MotionEvent.obtain(
                    downTime,
                    eventTime + 2,
                    MotionEvent.ACTION_UP,
                    x,
                    y,
                    metaState
            );
            motionEventUp.setSource(InputDevice.SOURCE_CLASS_POINTER);
            // Down is dispatched before up, so the view receives one complete tap at its centre.
            view.dispatchTouchEvent(motionEventDown);
            view.dispatchTouchEvent(motionEventUp);
        }
    };
    private void assignViewExoPlayer() {
        videoView = (PlayerView) findViewById(R.id.exoPlayer);
        videoView.requestFocus();
        imageCloseVideo = (ImageView) findViewById(R.id.imgCloseVideo);
    }

    private void assignDataExoPlayer() {
        // The meter and selector are kept in fields and handed to the builder, so the player uses
        // exactly these instances.
        this.bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();

        this.trackSelector = new DefaultTrackSelector(this);

        this.player = new ExoPlayer.Builder(this).setTrackSelector(this.trackSelector).setBandwidthMeter(this.bandwidthMeter).build();

        videoView.setPlayer(this.player);
        // Set before prepare, so playback starts on its own once enough media is buffered.
        this.player.setPlayWhenReady(true);

        // The value stored under AppConfig.signatureUrl is sent as the Cookie header on every
        // request of this data source, including playlist and segment fetches; it is an empty
        // string when nothing is stored.
        String token = PrefUtil.getString(AppConfig.signatureUrl, "");
        //Add cookie to video
        HashMap<String, String> hashMap1 = new HashMap<>();
        hashMap1.put("Cookie", token);

        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        // The user agent is built from the app label, the version name and the OS release, joined
        // through PathBuilder.appendTwo.
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        String versionName = "?";
        try {
            String packageName = getPackageName();
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the user agent keeps "?" as version
        }
        dataSourceFactory.setUserAgent(PathBuilder.appendTwo(new StringBuilder().append(appName).append("/").append(versionName).append(" (Linux;Android "),
                Build.VERSION.RELEASE, ") AndroidXMedia3/1.4.1"));
        dataSourceFactory.setDefaultRequestProperties(hashMap1);
        // An HLS factory is used, so the URL is always read as an HLS playlist whatever its
        // extension.
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);

        // Same entry that createLayout chose for the ExoPlayer path.
        Uri uri = Uri.parse(list.get(position));
        MediaItem mediaItem = MediaItem.fromUri(uri);
        HlsMediaSource streamSource = factory.createMediaSource(mediaItem);

        // Sets the HLS source as the only playlist entry, then prepares the player
        this.player.setMediaSource(streamSource);

        this.player.prepare();
    }

    private void assignEventExoPlayer() {
        imageCloseVideo.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        createLayout();
    }

    @Override
    public void onDestroy() {
        // If the player is still loading, it is stopped before stopVideo releases it.
        ExoPlayer player = this.player;
        if (player != null) {

            if (player.isLoading()) {
                this.player.stop();
            }
        }
        // Does nothing if back or close already released the player, because stopVideo sets the
        // field to null.
        stopVideo();
        super.onDestroy();
    }

    private void stopVideo() {
        // videoView stays null on the WebView path, so only the ExoPlayer path releases anything;
        // the view is detached before the player is released.
        if (videoView != null && this.player != null) {
            videoView.setPlayer(null);
            this.player.release();
            this.player = null;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the player right away rather than waiting for onDestroy.
        stopVideo();
    }


    @Override
    public void onButtonClick(AlertType type, boolean isPositive) {
        // Negative answers are ignored, and among alert types only ALERT_LOGOUT_SUCCESS is acted
        // on.
        if (!isPositive) return;
        switch (type) {
            case ALERT_LOGOUT_SUCCESS:
                // Finishes this activity and those below it in the task, then ends the process.
                finishAffinity();
                System.exit(0);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgCloseVideo:
                finish();
                // finish only schedules the teardown, so the player is released here at once.
                stopVideo();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen event each time the activity resumes, with all optional parameters null.
        AnalyticsTracker.trackFirebaseEvent(this, "\u52d5\u753b\u518d\u751f\u753b\u9762", null, null,
                null, null, null, null, null, null);
    }
}

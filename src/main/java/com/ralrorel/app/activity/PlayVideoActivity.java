package com.ralrorel.app.activity;

import app.task.ViewerPanel;

import net.ResponseChecks;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import media.ClipProperties;
import media.LiveSettings;
import media.LiveSettingsBuilder;
import media.MediaEntry;
import media.Metadata;
import media.ModuleRegistry;
import media.PositionException;
import media.RequestData;
import media.SourceInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;

import app.util.PathBuilder;

import base.Checks;
import base.HandlerProxy;
import base.Platform;
import base.TimeSource;

import caption.CaptionGroup;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import common.Util;

import engine.AudioFocusHelper;
import engine.PlaybackSnapshot;
import engine.PlayerBuilder;
import engine.PlayerCore;
import engine.SourceEntry;
import engine.SourceHolder;
import engine.SourceTimeline;
import engine.SourceUpdate;

import hls.EventCollector;
import hls.FilteringParser;
import hls.TrackerFactory;

import messages.MessageHolder;

import meter.MeterSettings;

import playlist.ParserFactory;
import playlist.PlaylistTracker;

import request.HeaderStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import stream.SessionProvider;
import stream.StreamSource;

import source.BaseSource;
import source.RequestInfo;
import source.ShuffleIndices;

import supply.FixedSupplier;

import task.CollectorTask;

import track.TrackChooser;

import bandwidth.BandwidthEstimator;
import bandwidth.BandwidthSource;
import bandwidth.ListenerEntry;

import collect.ArrayBackedList;
import collect.FixedList;
import collect.ListCursor;

public class PlayVideoActivity extends BaseActivity implements View.OnClickListener, ButtonClickListener {
    ImageView imageCloseVideo;
    PlayerView videoView;
    BandwidthEstimator bandwidthMeter;
    TrackChooser trackSelector;
    ExoPlayer player;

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
        if (getIntent() != null) {
            list = getIntent().getStringArrayListExtra("intent_list_url");
            position = getIntent().getIntExtra("intent_position", 0);
            if (list.get(position).contains(LINK_YOUTUBE)) {
                ll_header.setVisibility(View.VISIBLE);
                webViewPlayVideo.getSettings().setJavaScriptEnabled(true);
                webViewPlayVideo.loadUrl(list.get(position));
                webViewPlayVideo.setWebViewClient(webViewClient);
                imb_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            else {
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
            long eventTime = downTime + 100;
            float x = 0.0f;
            float y = 0.0f;
            x = view.getLeft() + view.getWidth() / 2;
            y = view.getTop() + view.getHeight() / 2;

            int metaState = 0;
            MotionEvent motionEventDown = MotionEvent.obtain(
                    downTime,
                    eventTime,
                    MotionEvent.ACTION_DOWN,
                    x,
                    y,
                    metaState
            );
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
        int state = 4;
        MeterSettings builder = new MeterSettings(this);
        Object shared = BandwidthEstimator.shared;
        HashMap bitrates = (HashMap) builder.bitrates;
        TimeSource clock = (TimeSource) builder.clock;
        boolean resetOnChange = builder.resetOnChange;
        Context context = (Context) builder.context;
        int weight = builder.weight;

        this.bandwidthMeter = new BandwidthEstimator(context, bitrates, weight, clock, resetOnChange);

        RequestInfo params = new RequestInfo(4);

        this.trackSelector = new TrackChooser(this, params);

        PlayerBuilder build = new PlayerBuilder(this);
        TrackChooser selector = this.trackSelector;
        Checks.checkState(!build.built);

        selector.getClass();
        build.trackSelectorSupplier = new FixedSupplier(selector, 11);

        BandwidthEstimator meter = this.bandwidthMeter;
        Checks.checkState(!build.built);
        meter.getClass();
        build.bandwidthMeterSupplier = new FixedSupplier(meter, 10);

        Checks.checkState(!build.built);
        build.built = true;
        this.player = new PlayerCore(build);

        videoView.setPlayer(this.player);
        ((PlayerCore) this.player).setPlayWhenReady(true);

        String token = PrefUtil.getString(AppConfig.signatureUrl, "");
        //Add cookie to video
        HashMap<String, String> hashMap1 = new HashMap<>();
        hashMap1.put("Cookie", token);

        ResponseChecks dataSourceFactory = new ResponseChecks(2, false);
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        String versionName = "?";
        try {
            String packageName = getPackageName();
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the user agent keeps "?" as version
        }
        dataSourceFactory.userAgent = PathBuilder.concat(new StringBuilder().append(appName).append("/").append(versionName).append(" (Linux;Android "),
                Build.VERSION.RELEASE, ") AndroidXMedia3/1.4.1");
        HeaderStore headers = (HeaderStore) dataSourceFactory.properties;
        SourceInfo sourceInfo = null;
        synchronized (headers) {
            headers.snapshot = null;
            ((HashMap) headers.headers).clear();
            ((HashMap) headers.headers).putAll(hashMap1);
        }
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);

        Uri uri = Uri.parse(list.get(position));
        Util util = new Util(2, false);
        ListCursor emptyCursor = FixedList.EMPTY_CURSOR;
        ArrayBackedList emptyList = ArrayBackedList.EMPTY;
        List keys = Collections.emptyList();
        ArrayBackedList emptyEntries = ArrayBackedList.EMPTY;
        LiveSettingsBuilder liveBuilder = new LiveSettingsBuilder();
        RequestData requestData = RequestData.EMPTY;
        if (uri != null) {
            sourceInfo = new SourceInfo(uri, keys, emptyEntries, -9223372036854775807L);
        }
        ClipProperties clip = new ClipProperties(util);
        LiveSettings liveSettings = new LiveSettings(liveBuilder);
        Metadata metadata = Metadata.EMPTY;
        MediaEntry mediaItem = new MediaEntry("", clip, sourceInfo, liveSettings, metadata, requestData);
        sourceInfo.getClass();
        ParserFactory parserFactory = factory.c;
        List streamKeys = sourceInfo.keys;
        ParserFactory playlistParser = !streamKeys.isEmpty() ? new FilteringParser(parserFactory, streamKeys) : parserFactory;
        MessageHolder trackingData = factory.a;
        SessionProvider drmSessionMgr = factory.b;
        RequestInfo compositeFactory = factory.e;
        factory.f.getClass();
        sourceInfo.getClass();
        sourceInfo.getClass();
        RequestInfo loadPolicy = factory.g;
        TrackerFactory trackerFactory = factory.d;
        MessageHolder dataSource = factory.a;
        trackerFactory.getClass();
        PlaylistTracker tracker = new PlaylistTracker(dataSource, loadPolicy, playlistParser);

        long http = factory.j;
        boolean option = factory.h;
        int mode = factory.i;
        StreamSource streamSource = new StreamSource(mediaItem, trackingData, drmSessionMgr, compositeFactory, loadPolicy, tracker, http, option, mode);

        // Sets the HLS source as the only playlist entry, then prepares the player
        PlayerCore playerCore = (PlayerCore) this.player;
        playerCore.verifyThread();
        List<BaseSource> mediaSource = Collections.singletonList(streamSource);

        playerCore.verifyThread();
        playerCore.verifyThread();
        playerCore.currentIndexOf(playerCore.playbackInfo);
        playerCore.currentPosition();
        ++playerCore.pendingOps;
        if (!playerCore.holders.isEmpty()) {
            int size = playerCore.holders.size();
            for (int cmp = size - 1; cmp >= 0; --cmp) {
                playerCore.holders.remove(cmp);
            }

            ShuffleIndices shuffleOrder = playerCore.shuffleOrder;
            int[] newShuffleIndices = new int[shuffleOrder.indices.length - size];
            int index = 0;
            int[] indices = shuffleOrder.indices;

            for (int aux2 : indices) {
                if (aux2 < 0 || aux2 >= size) {
                    newShuffleIndices[index++] = aux2 >= 0 ? aux2 - size : aux2;
                }
            }

            playerCore.shuffleOrder = new ShuffleIndices(newShuffleIndices, new Random(shuffleOrder.random.nextLong()));
        }
        List<SourceHolder> mediaSourceHolders = new ArrayList<SourceHolder>();

        for (int i = 0; i < mediaSource.size(); ++i) {
            BaseSource mediaSource1 = mediaSource.get(i);
            SourceHolder mediaSourceHolder = new SourceHolder(mediaSource1, playerCore.lazyPreparation);
            mediaSourceHolders.add(mediaSourceHolder);
            playerCore.holders.add(i, new SourceEntry(mediaSourceHolder.uid, mediaSourceHolder.source));
        }
        playerCore.shuffleOrder = playerCore.shuffleOrder.withInserted(mediaSourceHolders.size());

        ShuffleIndices mediaSourceList = playerCore.shuffleOrder;
        SourceTimeline shuffleOrder1 = new SourceTimeline(playerCore.holders, mediaSourceList);
        boolean isEmpty = shuffleOrder1.isEmpty();
        int windowCount = shuffleOrder1.count;
        if (!isEmpty) {
            if (-1 >= windowCount) {
                throw new PositionException();
            }
        }

        long currentPosition = -9223372036854775807L;
        int startIndex = shuffleOrder1.firstIndex(playerCore.shuffleEnabled);
        PlaybackSnapshot length = playerCore.maskTimeline(playerCore.playbackInfo, shuffleOrder1, playerCore.positionFor(shuffleOrder1, startIndex, -9223372036854775807L));
        int playbackState = length.state;
        if (startIndex != -1 && playbackState != 1) {
            if (!shuffleOrder1.isEmpty() && startIndex < windowCount) {
                state = 2;
            }
        } else {
            state = playbackState;
        }
        PlaybackSnapshot newInfo = length.withState(state);
        long contentPos = Platform.msToUs(currentPosition);
        ShuffleIndices currentShuffle = playerCore.shuffleOrder;
        playerCore.internal.handler.obtain(17, new SourceUpdate(mediaSourceHolders, currentShuffle, startIndex, contentPos)).send();
        boolean mediaChanged = !playerCore.playbackInfo.periodId.uid.equals(newInfo.periodId.uid) && !playerCore.playbackInfo.timeline.isEmpty();
        long oldMaskingMediaItemIndex = playerCore.contentPositionOf(newInfo);
        playerCore.updateState(newInfo, 0, mediaChanged, 4, oldMaskingMediaItemIndex, -1, false);

        ((PlayerCore) this.player).prepare();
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
        ExoPlayer player = this.player;
        if (player != null) {

            PlayerCore core = (PlayerCore) player;
            core.verifyThread();
            if (core.playbackInfo.loading) {
                ((PlayerCore) this.player).stop();
            }
        }
        super.onDestroy();
    }

    private void stopVideo() {
        if (videoView != null && this.player != null) {
            videoView.setPlayer(null);
            PlayerCore player = (PlayerCore) this.player;
            player.getClass();
            HashSet names = ModuleRegistry.names;
            String registered;
            synchronized (ModuleRegistry.class) {
                registered = ModuleRegistry.namesText;
            }
            Checks.logInfo("Release " + Integer.toHexString(System.identityHashCode(player)) + " [AndroidXMedia3/" + "1.4.1" + "] [" + Platform.deviceInfo + "] [" + registered + "]");
            player.verifyThread();
            if (Platform.sdkInt < 21 && player.audioTrack != null) {
                player.audioTrack.release();
                player.audioTrack = null;
            }

            player.noisyReceiver.stop();
            player.wakeLock.getClass();
            player.wifiLock.getClass();
            AudioFocusHelper focusHelper = player.audioFocus;
            focusHelper.listener = null;
            focusHelper.abandonFocus();
            focusHelper.setState(0);
            if (!player.internal.release()) {
                player.listeners.send(10, new ViewerPanel(22));
            }

            player.listeners.release();
            player.eventHandler.handler.removeCallbacksAndMessages(null);
            BandwidthSource meter = player.bandwidthMeter;
            EventCollector collector = player.collector;
            CopyOnWriteArrayList<ListenerEntry> entries = (CopyOnWriteArrayList<ListenerEntry>) ((BandwidthEstimator) meter).dispatcher.listeners;

            for (ListenerEntry entry : entries) {
                if (entry.listener == collector) {
                    entry.released = true;
                    entries.remove(entry);
                }
            }

            if (player.playbackInfo.offloadSleeping) {
                player.playbackInfo = player.playbackInfo.refreshed();
            }

            PlaybackSnapshot info = player.playbackInfo.withState(1);
            player.playbackInfo = info;
            info = info.withLoadingPeriod(info.periodId);
            player.playbackInfo = info;
            info.bufferedPosition = info.position;
            player.playbackInfo.bufferedDuration = 0L;
            EventCollector analytics = player.collector;
            HandlerProxy handler = analytics.handler;
            Checks.checkNotNull(handler);
            handler.post(new CollectorTask(analytics, 4));
            player.callbacks.release();
            player.removeSurfaceCallbacks();
            Surface surface = player.surface;
            if (surface != null) {
                surface.release();
                player.surface = null;
            }

            player.captions = CaptionGroup.EMPTY;
            ((PlayerCore) this.player).detach();
            ((PlayerCore) this.player).stop();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopVideo();
    }


    @Override
    public void onButtonClick(AlertType type, boolean isPositive) {
        if (!isPositive) return;
        switch (type) {
            case ALERT_LOGOUT_SUCCESS:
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
                stopVideo();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFirebaseEvent(this, "\u52d5\u753b\u518d\u751f\u753b\u9762", null, null,
                null, null, null, null, null, null);
    }
}

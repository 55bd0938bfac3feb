/*
 * Screen with two swipeable tabs (a daily audio list and an audio service page), a side drawer and
 * a shared footer. onCreate reads the delivery-tab extra, then binds views, footer, pager and
 * click handlers in a fixed order. The replay button reads static state in MediaPlayerService and
 * PlaybackState to decide whether to open the player dialog at once or to fetch a signature
 * through a loader first. When that load fails with an auth error, the screen runs one automatic
 * login and retries. A second auth error, or a failed auto-login, logs the user out;
 * isAutoLoginAfterApiExecuted tracks whether the retry has been used.
 */
package com.ralrorel.app.activity;

import app.ui.list.AudioTabAdapter;

import app.dialog.ButtonClickListener;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.auth.ViewUtil;

import api.ApiException;
import api.LoadError;

import app.loader.ApiLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import com.ralrorel.app.dialog.AlertType;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.MediaPlayerService;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.models.AudioHistory;
import com.ralrorel.app.data.pojo.Signature;
import com.ralrorel.app.fragment.AudioFragment;
import com.ralrorel.app.fragment.AudioServiceFragment;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.view.GlobalFooter;


import pager.PageChangeListener;

import footer.FooterClickListener;

import java.util.ArrayList;
import java.util.List;

public class AudioDistributionActivity extends BaseActivity implements ButtonClickListener {
    /**
     * Set in onCreate from getActivityHelper(). The loader and auto-login callbacks use it for
     * progress, alerts and logout, so they depend on onCreate having run.
     */
    public ActivityHelper helper;
    private ImageButton btnCategoryMenu;
    private ImageButton btnReplayAudio;
    private TextView tvAudioTitle;

    private Button imb_login;
    private LinearLayout ln_login_type, ln_search_menu;


    private ViewPager audioViewPager;
    private TabLayout audioTabLayout;
    private List<String> audioTabList;
    private AudioTabAdapter audioTabAdapter;

     /**
      * Page shown when the delivery-tab extra is absent. It starts at 0, the first tab.
      */
     int currentPos = 0;
    /**
     * Taken from EXTRA_DELIVERY_TAB in onCreate and cleared in setupViewPager once used, so it
     * selects the second tab only on that first setup.
     */
    private boolean needFocusDeliveryTab = false;

    /**
     * Intent extra key. A boolean true under it opens the screen on the second tab.
     */
    public final static String EXTRA_DELIVERY_TAB = "EXTRA_DELIVERY_TAB";
    /**
     * Loader id for the signature request. restartLoader with the same id replaces an earlier
     * request with this id instead of adding a second one.
     */
    private final static int GET_SIGNATURE_ID = 126;
    /**
     * Becomes true on the first auth error and is cleared on success, on a second auth error or on
     * a failed auto-login. While it is true, another auth error logs out instead of retrying
     * again.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    /**
     * Fetched on first use in startPlayAudioWithgetSignature and reused afterwards.
     */
    private LoaderManager mLoaderManager = null;


    /**
     * Required by ButtonClickListener and left empty, so dialog button clicks trigger nothing
     * here.
     */
    @Override
    public void onButtonClick(AlertType alertType, boolean matchScreenKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are built because setupViewPager, reached through assignData,
        // consumes it.
        needFocusDeliveryTab = getIntent().getBooleanExtra(EXTRA_DELIVERY_TAB, false);
        setContentView(R.layout.activity_audio_distribution);

        // Cached for the loader and auto-login callbacks, which use helper rather than calling
        // getActivityHelper().
        helper = getActivityHelper();
        addMenu();

        // Order matters. assignView finds the fields and binds the tab layout that assignData and
        // assignEvent then use, so running those two first would hit null views.
        assignView();
        initGlobalMenu();
        assignData();
        assignEvent();

        //解析
        AnalyticsTracker.trackFirebaseEvent(this, "今日の音声",
                null,null, null, null, null, null , null, null);
        AnalyticsTracker.trackReproEvent("今日の音声", null);
    }

    private void assignView(){
        tvAudioTitle = (TextView) findViewById(R.id.tvAudioTitle);
        audioViewPager = findViewById(R.id.view_pager);
        btnCategoryMenu = (ImageButton) findViewById(R.id.btnCategoryMenu);
        btnReplayAudio = (ImageButton) findViewById(R.id.btnReplayAudio);
        audioTabLayout =  findViewById(R.id.tabLayout);

        // Binding here lets the TabLayout build its tabs when setupViewPager sets the adapter
        // later. The getTabAt(0) and getTabAt(1) calls there rely on those tabs existing.
        audioTabLayout.setupWithViewPager(audioViewPager);
        assignHamburgerMenu();
        // Must run after assignHamburgerMenu, which finds imb_login and ln_login_type used here.
        setStatusUserIsLogin();

    }

    private void assignData() {
        tvAudioTitle.setText("音声配信");
        setupViewPager();
    }

    /**
     * Only the replay button's handler needs reasoning. It branches first on
     * MediaPlayerService.isPaused, then on the last audioHistory entry, and ends either in
     * showDialogAudioPlayer or in a signature fetch that opens the dialog once it completes.
     */
    private void assignEvent() {
        btnCategoryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(R.id.drawer_audio_distribution);
            }
        });

        btnReplayAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Not flagged paused: the most recent history entry decides. If
                // isApiSignatureCookies is true, a signature is fetched first; otherwise the
                // dialog opens directly.
                if(!MediaPlayerService.isPaused) {
                    if (MediaPlayerService.audioHistory.size() > 0) {
                        if(MediaPlayerService.audioHistory.get(MediaPlayerService.audioHistory.size() - 1).isApiSignatureCookies == true) {
                            startPlayAudioWithgetSignature();

                        }else{
                            showDialogAudioPlayer(false);
                        }
                    } else {
                        // With no history, the list data is restored first so
                        // PlaybackState.playlist can be checked. An empty playlist opens the
                        // dialog with true; a non-empty one fetches a signature.
                        AudioFragment.restoreAudioListData();
                        if(PlaybackState.playlist.isEmpty()){
                            showDialogAudioPlayer(true);
                        }else{
                            startPlayAudioWithgetSignature();

                        }

                    }

                }else{
                    // Flagged paused but the player is still playing: the dialog opens without a
                    // new signature.
                    if (MediaPlayerService.mediaPlayer.isPlaying()) {
                        showDialogAudioPlayer(false);
                    } else {
                        // This branch expects audioHistory to hold at least one entry and reads
                        // the most recent one.
                        AudioHistory audioHistory = MediaPlayerService.audioHistory.get(MediaPlayerService.audioHistory.size() - 1);
                        //　0の時は一時停止していない
                        if (audioHistory.resumePosition == 0) {
                            if(audioHistory.isApiSignatureCookies == true) {
                                startPlayAudioWithgetSignature();
                            }else{
                                showDialogAudioPlayer(false);
                            }
                        } else {
                            // A saved non-zero resume position opens the dialog without fetching a
                            // signature, whatever isApiSignatureCookies says.
                            showDialogAudioPlayer(false);
                        }
                    }
                }

            }
        });
    }


    /**
     * Wires the drawer's login button and search entry. Each replaces this screen through
     * startActivityAndFinish and then closes the drawer.
     */
    private void assignHamburgerMenu() {
        imb_login = findViewById(R.id.imb_login);
        ln_login_type = findViewById(R.id.ln_login_type);
        ln_search_menu = findViewById(R.id.ln_search_menu);

        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), imb_login.getId(), new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(),
                        LoginActivity.class), false);
                closeMenu(R.id.drawer_audio_distribution);
            }
        });

        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), ln_search_menu.getId(), new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                ActivityHelper activity = getActivityHelper();
                // On the search screen the header back button is disabled. CLEAR_TOP makes an
                // existing SearchActivity in the task receive the intent and closes the activities
                // above it.
                Intent i = new Intent(AudioDistributionActivity.this, SearchActivity.class);
                //検索はもどるできない
                i.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityAndFinish(i, false);
                // Zero resources turn off the transition animation. This must follow the start
                // call to take effect.
                AudioDistributionActivity.this.overridePendingTransition(0, 0);
                closeMenu(R.id.drawer_audio_distribution);
            }
        });
    }


    private void setStatusUserIsLogin() {
        UserObject userObject = PrefUtil.getUserObject();
        // Only a user whose login flag is false and whose type is GUEST sees the login button. Any
        // other combination, for example a non-guest whose flag is false, shows the login-type
        // panel and calls setStatusLogin.
        if(!userObject.getLoginFlg() && userObject.getUserType() == UserObject.Type.GUEST){
            imb_login.setVisibility(View.VISIBLE);
            ln_login_type.setVisibility(View.GONE);
        }else{
            imb_login.setVisibility(View.GONE);
            ln_login_type.setVisibility(View.VISIBLE);
            setStatusLogin();
        }
    }



    private void initGlobalMenu() {
        GlobalFooter mGlobalFooter = getActivityHelper().bindFooter(new FooterClickListener() {
            @Override
            public void onClickOne() {
                ActivityHelper activity = getActivityHelper();
                Intent i = new Intent(AudioDistributionActivity.this, CategoryActivity.class);
                i.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityAndFinish(i, false);
                AudioDistributionActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onClickTwo() {
                ActivityHelper activity = getActivityHelper();
                Intent i = new Intent(AudioDistributionActivity.this, TopActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityAndFinish(i, false);
                AudioDistributionActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onClickThree() {
                ActivityHelper activity = getActivityHelper();

                // Checks run in this order: a preference flag equal to 1 shows the stored message
                // (an empty string if none is saved), then the app-wide maintenance check, and
                // only then rank and selection mode decide access.
                if (PrefUtil.getInt(0, "PREF_KEY_INFOXML_HR_MAINTE_FLG") == 1) {
                    activity.showMessage(PrefUtil.getString("PREF_KEY_INFOXML_HR_MAINTE_MSG", ""));
                } else {
                    if(AppConfig.isUnderMaintenance()) {
                        activity.showMessage(getResources().getString(R.string.human_revolution_premium_service_maintenance_in_progress_message));
                    }else {
                        // Unlike the other footer targets, HumanRevolutionActivity is opened with
                        // startActivity, so this screen stays on the back stack.
                        if (UserRank.isRank104()) {
                            Intent i = new Intent(AudioDistributionActivity.this, HumanRevolutionActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            AudioDistributionActivity.this.overridePendingTransition(0, 0);
                        } else {
                            // A user who fails isRank104 still gets in while
                            // PlaybackState.isSelectionMode is true. Otherwise a no-permission
                            // message is shown and the event is logged.
                            if(PlaybackState.isSelectionMode) {
                                Intent i = new Intent(AudioDistributionActivity.this, HumanRevolutionActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                AudioDistributionActivity.this.overridePendingTransition(0, 0);
                            }else {
                                activity.showMessage(getString(R.string.msg_not_permission));
                                AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                            }
                        }
                    }
                }
            }

            @Override
            public void onClickFour() {
            }

            @Override
            public void onClickFive() {

                ActivityHelper activity = getActivityHelper();
                // Maintenance blocks MyClip before the subscription check, and the return ends the
                // handler.
                if(AppConfig.isUnderMaintenance()){
                    activity.showMessage(getString(R.string.intent_content_maintenance_premium_content_common_message));
                    return;
                }else {

                    if (ActivityHelper.isSubscribedUser()) {
                        Intent i = new Intent(AudioDistributionActivity.this, MyClipActivity.class);
                        i.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivityAndFinish(i, false);
                        AudioDistributionActivity.this.overridePendingTransition(0, 0);


                    } else {
                        activity.showMessage(getString(R.string.msg_isSubscribedUser_false));
                        AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                    }
                }
            }
        });
        // The fourth item stands for this screen, so it is disabled and painted with color_red;
        // onClickFour is empty to match.
        mGlobalFooter.itemFour.setEnabled(false);
        mGlobalFooter.itemFour.setBackgroundColor(mGlobalFooter.getResources().getColor(R.color.color_red));
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. The default back handling runs only when the drawer is
        // already closed.
        if (isShowMenu(R.id.drawer_audio_distribution)) {
            closeMenu(R.id.drawer_audio_distribution);
        } else super.onBackPressed();
    }

    /**
     * Titles in page order, index 0 for AudioFragment and 1 for AudioServiceFragment.
     * setupViewPager indexes this list directly, so its order must match the fragments.
     */
    private void initAudioTabList() {
        audioTabList = new ArrayList<>();
        audioTabList.add("本日の記事音声一覧");
        audioTabList.add("音声配信サービス");
    }


    private void setupViewPager() {
        initAudioTabList();

        audioTabAdapter = new AudioTabAdapter(getSupportFragmentManager());
        // Fragments and titles are added at matching indices before setAdapter, so the tab layout
        // gets one titled tab per page.
        audioTabAdapter.fragments.add(0, AudioFragment.newInstance(0));
        audioTabAdapter.pageTitles.add(0, audioTabList.get(0));
        audioTabAdapter.fragments.add(1, AudioServiceFragment.newInstance(1));
        audioTabAdapter.pageTitles.add(1, audioTabList.get(1));

       audioViewPager.setAdapter(audioTabAdapter);

        // The cast requires the root of item_tab_audio to be a TextView. Inflating with a null
        // root attaches it to no parent.
        TextView tabViewZero = (TextView) LayoutInflater.from(this).inflate(R.layout.item_tab_audio, null);
        tabViewZero.setText(audioTabList.get(0));
        audioTabLayout.getTabAt(0).setCustomView(tabViewZero);

        TextView tabViewOne = (TextView) LayoutInflater.from(this).inflate(R.layout.item_tab_audio, null);
        tabViewOne.setText(audioTabList.get(1));
        audioTabLayout.getTabAt(1).setCustomView(tabViewOne);
        audioViewPager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {

// Position 0 is logged under the daily-audio name; any other position is logged under the service
// name.
if(position == 0) {
    AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "今日の音声", null,null, null, null, null, null , null, null);

    AnalyticsTracker.trackReproEvent("今日の音声", null);
}else{
    AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "音声配信サービス", null,null, null, null, null, null , null, null);

    AnalyticsTracker.trackReproEvent("音声配信サービス", null);
}

            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The flag is cleared before use, so a later setupViewPager call falls back to currentPos.
        if(needFocusDeliveryTab){
            needFocusDeliveryTab = false;
            audioViewPager.setCurrentItem(1);
        }else audioViewPager.setCurrentItem(currentPos);
    }

    /**
     * Shows progress and restarts the signature loader, which issues its request through
     * ApiLoader. On success the retry flag is cleared, progress is hidden and the dialog opens
     * with false. The loaded Signature itself is not read in onComplete.
     */
    private void startPlayAudioWithgetSignature() {
        helper.showProgress();
        if(mLoaderManager == null) mLoaderManager = getLoaderManager();
        mLoaderManager.restartLoader(GET_SIGNATURE_ID, null, new ResultLoaderCallbacks<Signature>() {
            @Override
            public ResultLoader<Signature> onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 12);
            }

            @Override
            public void onComplete(Signature signature) {
                isAutoLoginAfterApiExecuted = false;
                helper.dismissProgress();
                showDialogAudioPlayer(false);
            }

            @Override
            public void onReset(ResultLoader<Signature> loader) {
            }

            @Override
            public void onError(Exception e) {

                AlertType dialogType = AlertType.ERROR;
                try {
                    LoadError catchError = (LoadError) e;
                    // A null e passes the cast as null and reaches the else branch, which only
                    // hides the progress.
                    if (catchError != null) {

                        if (helper.isAuthError(catchError)) {
                            // Example: the first auth error switches the flag from false to true
                            // and starts auto-login, which retries this request. If the retry also
                            // fails with an auth error, the flag is already true, so progress is
                            // hidden, the flag is reset and the user is logged out.
                            if(isAutoLoginAfterApiExecuted == false) {
                                isAutoLoginAfterApiExecuted = true;
                                doAutoLoginForSignature();
                            }else{
                                helper.dismissProgress();
                                isAutoLoginAfterApiExecuted = false;
                                helper.logout(getApplicationContext());
                            }

                        } else {
                            helper.dismissProgress();
                            String errMessage = "";
                            // An error that is also an ApiException supplies getErrorMessage; any
                            // other error uses getMessage.
                            if (e instanceof ApiException) {
                                ApiException apiE = (ApiException) e;
                                errMessage = apiE.getErrorMessage();
                            } else {
                                errMessage = e.getMessage();
                            }

                            helper.showSingleButtonAlert(dialogType, errMessage);
                        }
                    } else {
                        helper.dismissProgress();
                    }
                } catch (ClassCastException classCastException) {
                    // Reached when e is not a LoadError. e is then read as an ApiException for its
                    // message.
                    helper.dismissProgress();
                    String errMessage = "";
                    errMessage = ((ApiException) e).getErrorMessage();
                    helper.showSingleButtonAlert(dialogType, errMessage);
                }
            }
        });
    }

    /**
     * Runs AutoLoginTask with this activity's LoaderManager while the progress from the first
     * request stays visible. On success the flag is left true, so a second auth error on the
     * retried request logs out.
     */
    private void doAutoLoginForSignature()
    {
        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(this, getLoaderManager(), new LoginAutoListener(){

            @Override
            public void onLoginAutoSuccess() {
                String tokenSignatureCookies  = PrefUtil.getString(AppConfig.host, null);
                // A missing or empty string under the AppConfig.host key logs out; otherwise the
                // signature request runs again.
                if(TextUtils.isEmpty(tokenSignatureCookies)){
                    helper.logout(AudioDistributionActivity.this);
                }else {
                    startPlayAudioWithgetSignature();
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                // Cleared so that the next replay tap starts with a fresh retry allowance.
                isAutoLoginAfterApiExecuted = false;
                helper.dismissProgress();
                //ACTION:自動ログインAPIがエラーの場合は、そのままログアウト
                helper.logout(AudioDistributionActivity.this);
            }
        });
    }
}

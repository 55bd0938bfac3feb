/*
 * Shows a list of audio items built from paid articles and starts playback of the one the user
 * taps. Each onResume reloads the articles through loader 111 into the static audioListTemp, which
 * the adapter is built on, and calls notifyDataSetChanged after each change. A tap checks the
 * access restriction, records the index in PlaybackState and requests a signature through loader
 * 126. On success, the items are copied into PlaybackState.playlist with cookies attached and the
 * player dialog is shown. An auth error triggers one automatic login and retry before the user is
 * logged out.
 */
package com.ralrorel.app.fragment;

import app.ui.list.AudioAdapter;
import app.ui.list.AudioClickListener;

import com.ralrorel.app.dialog.AlertType;

import api.ApiException;
import api.LoadError;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiLoader;
import app.loader.ArticleLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import access.RestrictionChecker;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.activity.AudioDistributionActivity;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.ArticleGroupsList;
import com.ralrorel.app.data.pojo.Audio;
import com.ralrorel.app.data.pojo.Signature;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import app.ui.LoadingDialog;

import date.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.DialogUtil;

public class AudioFragment extends BaseFragment {
    
    /**
     * Argument key under which newInstance stores the audio id.
     */
    private static final String AUDIO_ID = "audio_id";
    private static final int GET_SIGNATURE_ID = 126;
    protected LoadingDialog mProgressDialog;
    List<Article> lists;
    private Context context;
    private View view;
    private RecyclerView rvAudio;
    private AudioAdapter audioAdapter;
    private TextView tvEmpty;
    private LoaderManager mLoaderManager;
    /**
     * True while a retry after automatic login is running. It limits the auth retry to one attempt
     * and is cleared on success, on a failed login and on a second auth error.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    private boolean receiverRegistered;
    
    /**
     * Static, so the loaded items are shared by every instance of this fragment and outlive view
     * recreation, and restoreAudioListData can read them without an instance.
     */
    private static List<Audio> audioListTemp = new ArrayList<>();
    
    public AudioFragment() {
    }
    
    public static AudioFragment newInstance(int audioId) {
        AudioFragment fragment = new AudioFragment();
        Bundle args = new Bundle();
        args.putInt(AUDIO_ID, audioId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @SuppressLint("WrongConstant")
    private void assignData() {
        audioAdapter = new AudioAdapter(audioListTemp);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAudio.setLayoutManager(linearLayoutManager);
        rvAudio.setAdapter(audioAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvAudio.getContext(), DividerItemDecoration.VERTICAL);
        rvAudio.addItemDecoration(dividerItemDecoration);
        audioAdapter.listener = new AudioClickListener() {
            @Override
            public void onClickItemAudio(Audio audio, int indexAudio) {
                // When access is restricted, an error alert is shown and nothing plays. Otherwise
                // the tapped position becomes the playlist index that getPlayingArticle later maps
                // back to an article.
                if (RestrictionChecker.isRestricted()) {
                    DialogUtil.showAlert(getActivity(), "エラー", getResources().getString(R.string.ryugaku_permission_revoke_message), null);
                } else {
                    PlaybackState.playlistIndex = indexAudio;
                    startPlayAudioWithgetSignature();
                }
            }
        };
    }
    
    private void assignView() {
        rvAudio = view.findViewById(
                R.id.rvAudio
        );
        tvEmpty = view.findViewById(
                R.id.tv_empty
        );
    }
    
    private void doAutoLoginForSignature() {
        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(getActivity(), getActivity().getLoaderManager(), new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                // After a successful automatic login, an empty AppConfig.host preference is
                // treated as a lost session and logs the user out. Otherwise the signature request
                // runs again, and because the flag is still set, a second auth error logs out.
                if (TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
                    ActivityHelper activityHelper = new ActivityHelper(getActivity());
                    activityHelper.logout(getActivity());
                } else {
                    startPlayAudioWithgetSignature();
                }
            }
            
            @Override
            public void onLoginAutoFailed(Exception exception) {
                // A failed login clears the retry flag and the progress dialog before logging out.
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                ActivityHelper activityHelper = new ActivityHelper(getActivity());
                activityHelper.logout(getActivity());
            }
        });
    }
    
    private void initData() {
        if (mLoaderManager == null) {
            getActivity().getLoaderManager();
        }
        
        HashMap<String, Object> params = new HashMap<>();
        params.put("mode", "vo");
        params.put("datemask", "0");
        
        // The list is emptied and the adapter notified before the request, so stale items
        // disappear while loading. restartLoader then discards any earlier result for id 111.
        audioListTemp.clear();
        if (audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }
        mLoaderManager.restartLoader(111, null, new ResultLoaderCallbacks<ArticleGroupsList>() {
            @Override
            public ResultLoader<ArticleGroupsList> onCreate(int id, Bundle args) {
                return new ArticleLoader(getContext(), params, true);
            }
            
            @Override
            public void onComplete(ArticleGroupsList articleGroupsList) {
                // Only articles with pay status 1 become Audio items, and only when a user is
                // stored. A missing list or user leaves the list empty and shows the empty
                // message. The chain of getters assumes the response has a body and response info.
                if (articleGroupsList != null && articleGroupsList.getBody().getResponseInfo().getArticleListInfo().getArticle() != null) {
                    lists = articleGroupsList.getBody().getResponseInfo().getArticleListInfo().getArticle();
                    if (PrefUtil.getUserObject() != null && lists != null) {
                        for (Article item : lists) {
                            if (item.getApiPayStatus() == 1) {
                                audioListTemp.add(new Audio(item.getTitleHeadline(), item.getPublishDateDisplay(), item.getVoiceUrl()));
                            }
                        }
                    }
                }
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
                // This guard has no braces and covers the whole if-else, so visibility is updated
                // only when the empty-text view exists.
                if (tvEmpty != null)
                    if (audioListTemp == null || audioListTemp.size() == 0) {
                        rvAudio.setVisibility(View.GONE);
                        tvEmpty.setText(R.string.error_note_empty);
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rvAudio.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.GONE);
                    }
                
                // Casting context to AudioDistributionActivity requires this fragment to be
                // attached to that activity. The message shows only if its helper exists and that
                // alert has not been dismissed.
                if (RestrictionChecker.isRestricted()) {
                    ActivityHelper activityHelper = ((AudioDistributionActivity) context).helper;
                    if (activityHelper != null && !activityHelper.isAlertDismissed()) {
                        activityHelper.showMessage(getResources().getString(R.string.ryugaku_permission_revoke_message));
                    }
                }
            }
            
            @Override
            public void onError(Exception exception) {
                ActivityHelper activityHelper = ((AudioDistributionActivity) context).helper;
                
                // A LoadError carries its own message, and other exceptions fall back to
                // getMessage.
                String errorMsg = exception instanceof LoadError ?
                        ((LoadError) exception).getErrorMessage()
                        : exception.getMessage();
                if (activityHelper != null && !activityHelper.isAlertDismissed()) {
                    activityHelper.showSingleButtonAlert(AlertType.ERROR, errorMsg);
                }
            }
            
            @Override
            public void onReset(ResultLoader<ArticleGroupsList> loader) {
            
            }
        });
    }
    
    private Article getPlayingArticle() {
        // The playlist index counts only articles with pay status 1, so it is mapped back by
        // counting those. With statuses [0, 1, 1] and index 1, the third article is returned. If
        // no article matches, the index is used on the full list.
        int count = 0;
        for (Article item : lists) {
            if (item.getApiPayStatus() == 1) {
                if (count == PlaybackState.playlistIndex) {
                    return item;
                }
                count++;
            }
        }
        return lists.get(PlaybackState.playlistIndex);
    }
    
    private void prepareShowDialogAudioPlayer() {
        final Article article = getPlayingArticle();
        // Both events send the publish date reformatted from yyyy-MM-dd+hh:mm to yyyyMMdd, and a
        // profile attribute is set before the player dialog opens.
        AnalyticsTracker.trackFirebaseEvent(getContext(), "今日の音声一覧画面_再生ボタンタップ", article.getMediaId(),
                DateUtil.convertFormat(article.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd"), article.getMenName(), article.getTitleHeadline(), null, article.getNewsCategoryNameLv1(), article.getNewsCategoryNameLv2(), null);
        AnalyticsTracker.trackReproEvent("今日の音声_再生", new HashMap<String, Object>() {
            {
                put("media_name", article.getMediaId());
                put("publish_date", DateUtil.convertFormat(article.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd"));
                put("group_id", article.getGroupId());
                put("group_title", article.getTitleHeadline());
                put("category", article.getNewsCategoryNameLv2());
            }
        });
        AnalyticsTracker.setReproStringProfile("exp_voice", "有");
        showDialogAudioPlayer();
    }
    
    /**
     * Replaces the shared playlist with the loaded items. Being static, it can run without a
     * fragment instance.
     */
    public static void restoreAudioListData() {
        PlaybackState.playlist.clear();
        PlaybackState.playlist.addAll(audioListTemp);
    }
    
    private void startPlayAudio() {
        restoreAudioListData();
        // The playlist is rebuilt with the signature preference value set as cookies on each item.
        // Because both lists hold the same Audio objects, the items in audioListTemp carry the
        // cookies too.
        List<Audio> audios = new ArrayList<>();
        audios.addAll(PlaybackState.playlist);
        PlaybackState.playlist.clear();
        for (Audio item : audios) {
            item.setCookies(PrefUtil.getString(AppConfig.signatureUrl, null));
            PlaybackState.playlist.add(item);
        }
        
        prepareShowDialogAudioPlayer();
    }
    
    private void startPlayAudioWithgetSignature() {
        // The progress dialog stays up until the signature succeeds or an error path dismisses it.
        // If onCreate has not set the loader manager, it is fetched here.
        showProgressDialog();
        if (mLoaderManager == null) {
            mLoaderManager = getActivity().getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_SIGNATURE_ID, null, new ResultLoaderCallbacks<Signature>() {
            @Override
            public ResultLoader<Signature> onCreate(int id, Bundle args) {
                return new ApiLoader(getActivity(), 12);
            }
            
            @Override
            public void onComplete(Signature data) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                startPlayAudio();
            }
            
            @Override
            public void onError(Exception exception) {
                AlertType alertType = AlertType.ERROR;
                // An exception that is not an ApiException fails this cast and is handled in the
                // catch, where it is read as a LoadError for its message.
                try {
                    ApiException ex = (ApiException) exception;
                    if (ex != null) {
                        if (ex.isAuthError()) {
                            // Retry once after an automatic login, otherwise log out
                            if (!isAutoLoginAfterApiExecuted) {
                                isAutoLoginAfterApiExecuted = true;
                                doAutoLoginForSignature();
                            } else {
                                dismissProgressDialog();
                                isAutoLoginAfterApiExecuted = false;
                                ActivityHelper activityHelper = new ActivityHelper(getActivity());
                                activityHelper.logout(getActivity());
                            }
                        } else {
                            // Other API errors close the dialog and show a single-button error
                            // alert, using the load message when one is available.
                            dismissProgressDialog();
                            String errorMsg = exception instanceof LoadError ?
                                    ((LoadError) exception).getErrorMessage()
                                    : exception.getMessage();
                            ActivityHelper activityHelper = new ActivityHelper(getActivity());
                            activityHelper.showSingleButtonAlert(alertType, errorMsg);
                        }
                    } else {
                        dismissProgressDialog();
                    }
                } catch (ClassCastException castError) {
                    dismissProgressDialog();
                    String errorMsg = ((LoadError) exception).getErrorMessage();
                    ActivityHelper activityHelper = new ActivityHelper(getActivity());
                    activityHelper.showSingleButtonAlert(alertType, errorMsg);
                }
            }
            
            @Override
            public void onReset(ResultLoader<Signature> loader) {
            
            }
        });
    }
    
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storing the activity's loader manager here lets initData and the signature request use
        // it.
        mLoaderManager = getActivity().getLoaderManager();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_audio, container, false);
        assignView();
        assignData();
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
    
    public void showProgressDialog() {
        // Any open dialog is closed first, so at most one exists. The user cannot cancel it, and
        // it closes only through dismissProgressDialog.
        dismissProgressDialog();
        mProgressDialog = new LoadingDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    
}

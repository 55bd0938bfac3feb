/*
 * Shows a dialog of audio playback controls over a fragment and talks to MediaPlayerService and
 * PlaybackState through their static fields and through broadcast intents. showDialogAudioPlayer
 * builds the dialog, binds its views and listeners, then calls playAudio, which registers the
 * progress and play-state receivers once and either starts the service or broadcasts a request to
 * play. User actions go out as broadcasts carrying a seek position, a play flag or a speed, and
 * incoming progress broadcasts refresh the seek bar, times, title and play icon. A content
 * observer keeps the volume bar in step with the system volume, and an MP_ERROR broadcast closes
 * the dialog. Most view fields stay null until showDialogAudioPlayer has run, so the listeners and
 * updateUI rely on that call coming first.
 */
package com.ralrorel.app.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrorel.app.MediaLevelListener;
import com.ralrorel.app.MediaPlayerService;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.VolumeContentObserver;

import java.util.ArrayList;
import java.util.Objects;

import date.DateUtil;
import com.ralrorel.app.AppConfig;

import app.model.DialogUtil;

/**
 * The view fields below are rebound each time showDialogAudioPlayer builds a dialog, so after a
 * second call they point at the newest dialog's views.
 */
public class BaseFragment extends Fragment {
    /**
     * Reused intent for the play/pause action; the click handler overwrites its isPlaying extra
     * before each send.
     */
    private Intent intentStatus;
    /**
     * Reused intent for the seek action; its seekpos extra is overwritten on every user drag
     * before sending.
     */
    private Intent intent;
    /**
     * Reused intent for the speed action; every speed control writes the speed extra and then
     * sends it.
     */
    private Intent intentSpeed;

    /**
     * Set the first time playAudio registers the two playback receivers and never cleared, so
     * later calls skip registration.
     */
    private boolean receiverRegistered;

    private SeekBar sbTime, sbVolume;
    private TextView txtTitleAudioPlaying, txtCurrentTime, txtTotalTime;
    private ImageButton btn_play_audio, btn_forward, btn_rewind
            , btn_setting_speed_previous, btn_setting_speed_next;
    private View line_devider, line_devider2;
    private RelativeLayout layout_time;
    private LinearLayout layout_play;
    private LinearLayout layout_volume;
    /**
     * The five speed choices in display order, tagged 1 to 5 in showDialogAudioPlayer. The list is
     * cleared and refilled on each dialog build, so it holds only the current dialog's views.
     */
    private ArrayList<LinearLayout> layout_speed_list = new ArrayList<>();
    private LinearLayout layout_speed_current
            , layout_speed_list_holder, layout_divider;
    private LinearLayout layout_overlay;
    private RelativeLayout layout_speed_current_holder;
    /**
     * Selected speed, one of 0.8, 1.0, 1.2, 1.5 or 2.0. It is seeded from
     * MediaPlayerService.playbackSpeed when the dialog opens and compared by exact float equality
     * against these literals; a value matching none of them is labelled as 2.0.
     */
    private float currentSpeed = 1.0f;
    /**
     * Fetched in showDialogAudioPlayer before setCurrentVolume runs, which reads and writes the
     * music stream through it.
     */
    private AudioManager audioManager = null;
    /**
     * Null until the first dialog is built; closeDialogAudioPlayer and onConfigurationChanged
     * check for that.
     */
    private Dialog dialogPlayAudio;
    private MpErrorReceiver mpErrorReceiver;
    private VolumeContentObserver settingsContentObserver;

    /**
     * Once playAudio registers it for the seekprogress action, each broadcast is handed to
     * updateUI, which expects the dialog views to exist.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * Sets the play button icon from the broadcastbutton action; a missing is_playing_status extra
     * counts as playing and shows the pause icon.
     */
    private BroadcastReceiver broadcastReceiverPlayPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isPlaying = intent.getBooleanExtra("is_playing_status", true);
            btn_play_audio.setImageResource(isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Action names the dialog broadcasts for seeking, play/pause and speed changes.
        intent = new Intent("com.ralrorel.app.sendseekbar");
        intentStatus = new Intent("com.ralrorel.app.button_play");
        intentSpeed = new Intent("com.ralrorel.app.SpeedAudio");

        getActivity();
        // The Handler is bound to the calling thread's looper, here the main thread in onCreate.
        // The observer is registered for all system settings including descendant URIs and is
        // removed again in onDetach.
        Handler mHandler = new Handler();
        settingsContentObserver = new VolumeContentObserver(mHandler);
        Objects.requireNonNull(getActivity())
                .getContentResolver()
                .registerContentObserver(android.provider.Settings.System.CONTENT_URI
                        , true, settingsContentObserver);

        // sbVolume stays null until showDialogAudioPlayer runs, so settings changes before then
        // leave the volume bar untouched.
        settingsContentObserver.listener = new MediaLevelListener() {
            @Override
            public void onChangeMediaLevel() {
                if (sbVolume != null) {
                    setCurrentVolume();
                }
            }
        };

        // Registered for the fragment's whole life and unregistered in onDestroy, so an error
        // closes the dialog whenever one is showing.
        mpErrorReceiver = new MpErrorReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MP_ERROR");
        DateUtil.registerReceiver(requireActivity(), mpErrorReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment's own view is a fixed layout; the player controls live in the separate
        // dialog.
        return inflater.inflate(R.layout.base_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The two playback receivers are registered only after playAudio has run. Unregistering a
        // receiver that is not registered throws IllegalArgumentException, which this catch prints
        // instead of letting it leave onDestroy.
        try {
            Objects.requireNonNull(getActivity()).unregisterReceiver(mpErrorReceiver);
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverPlayPause);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreate; requireNonNull throws if no activity is
        // attached at this point.
        Objects.requireNonNull(getActivity())
                .getContentResolver()
                .unregisterContentObserver(settingsContentObserver);
    }

    /**
     * Builds and shows a new dialog on every call. The steps run in order: bind and tint the
     * views, read the volume, attach listeners, start or resume playback, label the speed, and
     * apply large-screen layout last.
     */
    public void showDialogAudioPlayer() {
        // Starts from the service's current speed so the label and the step buttons begin at what
        // is playing.
        currentSpeed = MediaPlayerService.playbackSpeed;
        dialogPlayAudio = new Dialog(getContext());
        dialogPlayAudio.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        Objects.requireNonNull(dialogPlayAudio.getWindow())
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogPlayAudio.setContentView(R.layout.control_audio_dialog);
        dialogPlayAudio.show();

        sbTime = dialogPlayAudio.findViewById(R.id.seek_bar_time);
        sbVolume = dialogPlayAudio.findViewById(R.id.seek_bar_volume);
        txtTitleAudioPlaying = dialogPlayAudio.findViewById(R.id.txt_name_audio);
        txtCurrentTime = dialogPlayAudio.findViewById(R.id.txt_start_time);
        txtTotalTime = dialogPlayAudio.findViewById(R.id.txt_total_time);
        btn_rewind = dialogPlayAudio.findViewById(R.id.btn_rewind);
        btn_play_audio = dialogPlayAudio.findViewById(R.id.btn_play_audio);
        btn_forward = dialogPlayAudio.findViewById(R.id.btn_forward);
        line_devider = dialogPlayAudio.findViewById(R.id.line_devider);
        line_devider.setBackgroundColor(Color.WHITE);
        line_devider2 = dialogPlayAudio.findViewById(R.id.line_devider_2);
        line_devider2.setBackgroundColor(Color.WHITE);

        // Clearing first keeps the list to exactly the five entries of this dialog.
        layout_speed_list.clear();
        LinearLayout layout_sp_1 = dialogPlayAudio.findViewById(R.id.layout_speed_1);
        // Tags 1 to 5 map to 0.8, 1.0, 1.2, 1.5 and 2.0 in the list click handler and in the tag
        // lookup of the current-speed button.
        layout_sp_1.setTag(1);
        layout_speed_list.add(layout_sp_1);
        LinearLayout layout_sp_2 = dialogPlayAudio.findViewById(R.id.layout_speed_2);
        layout_sp_2.setTag(2);
        layout_speed_list.add(layout_sp_2);
        LinearLayout layout_sp_3 = dialogPlayAudio.findViewById(R.id.layout_speed_3);
        layout_sp_3.setTag(3);
        layout_speed_list.add(layout_sp_3);
        LinearLayout layout_sp_4 = dialogPlayAudio.findViewById(R.id.layout_speed_4);
        layout_sp_4.setTag(4);
        layout_speed_list.add(layout_sp_4);
        LinearLayout layout_sp_5 = dialogPlayAudio.findViewById(R.id.layout_speed_5);
        layout_sp_5.setTag(5);
        layout_speed_list.add(layout_sp_5);

        btn_setting_speed_previous = dialogPlayAudio.findViewById(R.id.layout_speed_previous);
        btn_setting_speed_next = dialogPlayAudio.findViewById(R.id.layout_speed_next);
        layout_speed_current = dialogPlayAudio.findViewById(R.id.layout_speed_current);
        layout_speed_current_holder = dialogPlayAudio.findViewById(R.id.layout_speed_current_holder);
        layout_divider = dialogPlayAudio.findViewById(R.id.layout_divider);
        // Below API 23 the speed selector and its divider are hidden; the listeners are still
        // attached to the hidden views.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layout_speed_current_holder.setVisibility(View.GONE);
            layout_divider.setVisibility(View.GONE);
        }
        layout_speed_list_holder = dialogPlayAudio.findViewById(R.id.layout_speed_list_holder);
        layout_overlay = dialogPlayAudio.findViewById(R.id.layout_overlay);
        // Tints both bars' track and thumb white with SRC_IN, which keeps each drawable's shape
        // and replaces its colour.
        sbTime.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbTime.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbVolume.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbVolume.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // Must be set before setCurrentVolume, which dereferences it.
        audioManager = (AudioManager) Objects.requireNonNull(getContext())
                .getSystemService(Context.AUDIO_SERVICE);

        // setCurrentVolume needs audioManager and sbVolume. playAudio(false) is the opening case,
        // which leaves resumeOnPrepare true in both of its branches. The speed button then starts
        // unselected.
        setCurrentVolume();
        setDialogListener();
        playAudio(false);
        updateCurrentSpeedLayout(false);

        layout_time = dialogPlayAudio.findViewById(R.id.layout_time);
        layout_play = dialogPlayAudio.findViewById(R.id.layout_play);
        layout_volume = dialogPlayAudio.findViewById(R.id.layout_volume);
        // On large screens a landscape dialog gets the roomy margin set, while portrait keeps the
        // layout's own margins, and the speed holder is centred after layout.
        boolean useLargeScreen = getResources().getBoolean(R.bool.use_large_screen);
        if (useLargeScreen) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                updateDialogPlayAudioSize(true);
            }
            updatePositionForCurrentSpeedLayout();
        }
    }

    /**
     * Converts dp values to pixels by display density and writes them into each view's existing
     * layout params. true picks the roomy set (24 dp title margin, up to 5 title lines) and false
     * a compact set (1 dp, one line). At density 2.0 the play row gets 100 px top and bottom
     * margins for true, and 12 px top and 20 px bottom for false.
     */
    private void updateDialogPlayAudioSize(boolean isPortrait) {
        float scale = getResources().getDisplayMetrics().density;
        ViewGroup.MarginLayoutParams paramTimeText =
                (ViewGroup.MarginLayoutParams) txtTitleAudioPlaying.getLayoutParams();
        paramTimeText.topMargin = (int) ((isPortrait ? 24 : 1) * scale);
        txtTitleAudioPlaying.setMaxLines(isPortrait ? 5 : 1);
        ViewGroup.MarginLayoutParams paramTimeLayout =
                (ViewGroup.MarginLayoutParams) layout_time.getLayoutParams();
        paramTimeLayout.topMargin = (int) ((isPortrait ? 24 : 1) * scale);
        ViewGroup.MarginLayoutParams paramPlayLayout =
                (ViewGroup.MarginLayoutParams) layout_play.getLayoutParams();
        paramPlayLayout.topMargin = (int) ((isPortrait ? 50 : 6) * scale);
        paramPlayLayout.bottomMargin = (int) ((isPortrait ? 50 : 10) * scale);
        ViewGroup.MarginLayoutParams paramVLayout =
                (ViewGroup.MarginLayoutParams) layout_volume.getLayoutParams();
        paramVLayout.bottomMargin = (int) ((isPortrait ? 30 : 6) * scale);
        ViewGroup.MarginLayoutParams paramDLayout =
                (ViewGroup.MarginLayoutParams) layout_divider.getLayoutParams();
        paramDLayout.topMargin = (int) ((isPortrait ? 20 : 10) * scale);
        paramDLayout.bottomMargin = (int) ((isPortrait ? 24 : 15) * scale);
        ViewGroup.MarginLayoutParams paramLayout =
                (ViewGroup.MarginLayoutParams) layout_speed_list_holder.getLayoutParams();
        paramLayout.bottomMargin = (int) ((isPortrait ? 90 : 10) * scale);
    }

    /**
     * Posted to layout_divider so it runs after layout, when the divider has a measured width;
     * before layout the width reads 0 and the computed space would be negative.
     */
    private void updatePositionForCurrentSpeedLayout() {
        layout_divider.post(new Runnable() {
            @Override
            public void run() {
                int dividerWidth = layout_divider.getWidth();
                float scale = getResources().getDisplayMetrics().density;
                // Centres a 270 dp block inside the divider's width. At density 2.0 with an 800 px
                // divider: (800 − 540) / 2 = 130 px on each side.
                int space =
                        (dividerWidth - (int) (270 * scale)) / 2;
                if (space > 0) {
                    ViewGroup.MarginLayoutParams currentSpeedLayoutParams =
                            (ViewGroup.MarginLayoutParams) layout_speed_current_holder.getLayoutParams();
                    currentSpeedLayoutParams.leftMargin = space;
                    currentSpeedLayoutParams.rightMargin = space;
                }
                // The three dp terms net to about −2 dp, so the list is pushed in only when space
                // exceeds roughly that. With the numbers above: 130 + 100 + 52 − 156 = 126 px
                // right margin.
                int listRight = space + (int) (50 * scale) + (int) (26 * scale) - (int) (78 * scale);
                if (listRight > 0) {
                    ViewGroup.MarginLayoutParams listLayoutParams =
                            (ViewGroup.MarginLayoutParams) layout_speed_list_holder.getLayoutParams();
                    listLayoutParams.rightMargin = listRight;
                }
            }
        });
    }

    /**
     * Restyles the current-speed button: true gives the selected background and white text while
     * the list is open, and false the normal background and black text. The first two children
     * must be TextViews (value, then unit), or the casts throw.
     */
    public void updateCurrentSpeedLayout(Boolean isChangeToSelect) {
        layout_speed_current.setBackgroundResource(isChangeToSelect ? R.drawable.main_button_selected_bg
                : R.drawable.main_button_enabled_bg);
        View speedValue = layout_speed_current.getChildAt(0);
        View speedUnit = layout_speed_current.getChildAt(1);
        ((TextView) speedValue).setTextColor(isChangeToSelect ? Color.WHITE : Color.BLACK);
        ((TextView) speedValue).setGravity(Gravity.RIGHT);
        ((TextView) speedUnit).setTextColor(isChangeToSelect ? Color.WHITE : Color.BLACK);
        ((TextView) speedUnit).setVisibility(View.VISIBLE);
        // Gravity and unit visibility are reset above on every call, so the centred, unit-less 1.0
        // label does not carry over to other speeds. The exact float checks match because
        // currentSpeed is only ever set from these same literals or from the service.
        if (currentSpeed == 0.8f) {
            ((TextView) speedValue).setText("0.8");
        } else if (currentSpeed == 1.0f) {
            ((TextView) speedValue).setText("標準");
            ((TextView) speedValue).setGravity(Gravity.CENTER);
            ((TextView) speedUnit).setVisibility(View.GONE);
        } else if (currentSpeed == 1.2f) {
            ((TextView) speedValue).setText("1.2");
        } else if (currentSpeed == 1.5f) {
            ((TextView) speedValue).setText("1.5");
        } else {
            ((TextView) speedValue).setText("2.0");
        }
    }

    /**
     * Marks as selected only the entry whose tag equals tag and unselects the rest; a tag outside
     * 1 to 5 leaves every entry unselected.
     */
    public void updateListSpeedLayout(int tag) {
        for (int i = 0; i < layout_speed_list.size(); i++) {
            LinearLayout layout = layout_speed_list.get(i);
            int layoutId = (Integer) layout.getTag();
            updateSpeedLayout(layout, layoutId == tag);
        }
    }

    /**
     * Only TextView children are recoloured; other children keep their look in both states.
     */
    public void updateSpeedLayout(LinearLayout layout, boolean selected) {
        layout.setBackgroundResource(selected
                ? R.drawable.theme_button_selected_triangle_bg
                : R.drawable.theme_button_enabled_triangle_bg);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(selected ? Color.WHITE : Color.BLACK);
            }
        }
    }

    /**
     * The max is set before the progress because SeekBar clamps progress to the current max. For
     * example, with max 15 and volume 7 the bar shows 7 of 15.
     */
    private void setCurrentVolume() {
        int streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        sbVolume.setMax(streamVolumeMax);
        sbVolume.setProgress(streamVolumeCurrent);
    }

    private void setDialogListener() {
        // Only user drags broadcast a seek, so updateUI's own setProgress calls do not send
        // positions back out.
        sbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek position is in the same units the progress broadcast uses for
                // current_pos, milliseconds as read by updateUI.
                if (fromUser) {
                    int current = seekBar.getProgress();
                    intent.putExtra("seekpos", current);
                    Objects.requireNonNull(getContext()).sendBroadcast(intent);

                    sbTime.getMax();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Unlike the time bar, this listener has no fromUser check, so the setProgress in
        // setCurrentVolume also writes the same level back to the music stream.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 changes the music stream volume without showing the system volume UI or
                // playing a sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                sbVolume.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btn_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, skipping is refused with an alert, and neither the index nor
                // playback changes.
                if (AppConfig.isOffline()) {
                    DialogUtil.showAlert(getActivity(), "エラー",
                            getResources().getString(R.string.play_audio_check_network_error), null);
                    return;
                }
                // Wraps around: with a playlist of 3 the index goes from 2 to 0, otherwise it
                // advances by one. playAudio(true) then asks for the new track.
                if (PlaybackState.playlistIndex == PlaybackState.playlist.size() - 1) {
                    PlaybackState.playlistIndex = 0;
                } else {
                    ++PlaybackState.playlistIndex;
                }

                playAudio(true);
            }
        });

        btn_rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.isOffline()) {
                    DialogUtil.showAlert(getActivity(), "エラー",
                            getResources().getString(R.string.play_audio_check_network_error), null);
                    return;
                }
                // Wraps the other way: from 0 to the last index, otherwise back by one.
                if (PlaybackState.playlistIndex == 0) {
                    PlaybackState.playlistIndex = PlaybackState.playlist.size() - 1;
                } else {
                    --PlaybackState.playlistIndex;
                }

                playAudio(true);
            }
        });

        btn_play_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isPlayingNew;
                // Decides from the service player's live state, flips the icon straight away and
                // broadcasts the wanted state; broadcastReceiverPlayPause may later set the icon
                // again from the service's side.
                if (MediaPlayerService.mediaPlayer.isPlaying()) {
                    btn_play_audio.setImageResource(R.drawable.btn_play);
                    isPlayingNew = false;
                } else {
                    btn_play_audio.setImageResource(R.drawable.btn_pause);
                    isPlayingNew = true;
                }
                intentStatus.putExtra("isPlaying", isPlayingNew);
                Objects.requireNonNull(getContext()).sendBroadcast(intentStatus);
            }
        });

        btn_setting_speed_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps down 2.0 → 1.5 → 1.2 → 1.0 → 0.8. At 0.8 the speed stays put but is still
                // broadcast, and any unmatched value goes to 1.5.
                if (currentSpeed == 0.8f) {
                    // already at the slowest speed
                } else if (currentSpeed == 1.0f) {
                    currentSpeed = 0.8f;
                } else if (currentSpeed == 1.2f) {
                    currentSpeed = 1.0f;
                } else if (currentSpeed == 1.5f) {
                    currentSpeed = 1.2f;
                } else {
                    currentSpeed = 1.5f;
                }
                intentSpeed.putExtra("speed", currentSpeed);
                Objects.requireNonNull(getContext()).sendBroadcast(intentSpeed);
                updateCurrentSpeedLayout(false);
            }
        });

        btn_setting_speed_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps up 0.8 → 1.0 → 1.2 → 1.5 → 2.0. At 2.0, or any unmatched value, the speed
                // stays the same and is broadcast anyway.
                if (currentSpeed == 0.8f) {
                    currentSpeed = 1.0f;
                } else if (currentSpeed == 1.0f) {
                    currentSpeed = 1.2f;
                } else if (currentSpeed == 1.2f) {
                    currentSpeed = 1.5f;
                } else if (currentSpeed == 1.5f) {
                    currentSpeed = 2.0f;
                }
                intentSpeed.putExtra("speed", currentSpeed);
                Objects.requireNonNull(getContext()).sendBroadcast(intentSpeed);
                updateCurrentSpeedLayout(false);
            }
        });

        layout_speed_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the speed to its list tag so the open list highlights it; for example, 1.2
                // gives tag 3.
                int layoutSpeedId = currentSpeed == 0.8f ? 1
                        : currentSpeed == 1.0f ? 2
                        : currentSpeed == 1.2f ? 3
                        : currentSpeed == 1.5f ? 4
                        : 5;
                // Opening the list shows the selected style and the overlay that catches taps
                // outside the list.
                updateCurrentSpeedLayout(true);
                layout_overlay.setVisibility(View.VISIBLE);
                layout_speed_list_holder.setVisibility(View.VISIBLE);
                updateListSpeedLayout(layoutSpeedId);
            }
        });

        // Each entry's listener turns its tag into a speed, broadcasts it and closes the list
        // again.
        for (int i = 0; i < layout_speed_list.size(); i++) {
            final LinearLayout layout = layout_speed_list.get(i);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listeners are attached only to the LinearLayout entries, so this check
                    // passes for each of them and the tag unboxes to an Integer.
                    if (view instanceof LinearLayout) {
                        int tag = (Integer) view.getTag();
                        updateListSpeedLayout(tag);
                        if (tag == 1) {
                            currentSpeed = 0.8f;
                        } else if (tag == 2) {
                            currentSpeed = 1.0f;
                        } else if (tag == 3) {
                            currentSpeed = 1.2f;
                        } else if (tag == 4) {
                            currentSpeed = 1.5f;
                        } else if (tag == 5) {
                            currentSpeed = 2.0f;
                        }
                        intentSpeed.putExtra("speed", currentSpeed);
                        Objects.requireNonNull(getContext()).sendBroadcast(intentSpeed);
                        updateCurrentSpeedLayout(false);
                        layout_overlay.setVisibility(View.INVISIBLE);
                        layout_speed_list_holder.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // Tapping outside the list closes it without changing or broadcasting the speed.
        layout_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCurrentSpeedLayout(false);
                layout_overlay.setVisibility(View.INVISIBLE);
                layout_speed_list_holder.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * isPlayNewAudio is false when the dialog opens and true after a skip. resumeOnPrepare is
     * cleared first; it ends true after starting the service, or after the PlayNewAudio broadcast
     * when opening, and stays false after the broadcast for a skip.
     */
    private void playAudio(boolean isPlayNewAudio) {
        MediaPlayerService.resumeOnPrepare = false;
        // Registered through DateUtil with the fragment's context, only on the first call;
        // onDestroy removes them through the activity.
        if (!receiverRegistered) {
            DateUtil.registerReceiver(getContext(), broadcastReceiver,
                    new IntentFilter("com.ralrorel.app.seekprogress"));
            DateUtil.registerReceiver(getContext(), broadcastReceiverPlayPause,
                    new IntentFilter("com.ralrorel.app.broadcastbutton"));
            receiverRegistered = true;
        }

        // isPaused works here as the marker that the service was started: while it is false the
        // service is started and the flag set true, and from then on each call broadcasts
        // PlayNewAudio instead.
        if (!MediaPlayerService.isPaused) {
            Intent serviceIntent = new Intent(getContext(), MediaPlayerService.class);
            getContext().startService(serviceIntent);
            MediaPlayerService.isPaused = true;
            MediaPlayerService.resumeOnPrepare = true;
        } else {
            Intent playNewIntent = new Intent("com.ralrorel.app.PlayNewAudio");
            getContext().sendBroadcast(playNewIntent);
            if (!isPlayNewAudio) {
                MediaPlayerService.resumeOnPrepare = true;
            }
        }
        setEnableButton();
    }

    /**
     * Rewind is disabled and half transparent at index 0. Forward is disabled from the last index
     * on. With a playlist of 1 both buttons are disabled at alpha 0.5.
     */
    private void setEnableButton() {
        btn_rewind.setEnabled(PlaybackState.playlistIndex != 0);
        btn_rewind.setAlpha(PlaybackState.playlistIndex != 0 ? 1f : 0.5f);
        btn_rewind.setImageResource(R.drawable.selector_prev);

        btn_forward.setEnabled(PlaybackState.playlistIndex < PlaybackState.playlist.size() - 1);
        btn_forward.setAlpha(PlaybackState.playlistIndex != PlaybackState.playlist.size() - 1 ? 1f : 0.5f);
        btn_forward.setImageResource(R.drawable.selector_next);
    }

    /**
     * Positions arrive in milliseconds, and missing extras default to 0. The left label shows
     * elapsed time and the right label the remaining time, clamped at 0. For example, 65,500 ms of
     * 3,600,000 shows 00:01:05 and 00:58:55.
     */
    private void updateUI(Intent serviceIntent) {
        int currentPos = serviceIntent.getIntExtra("current_pos", 0);
        int totalTime = serviceIntent.getIntExtra("media_max", 0);
        String songTitle = serviceIntent.getStringExtra("song_title");

        // Max is set before progress so the position is not clamped to a previous track's shorter
        // length.
        sbTime.setMax(totalTime);
        sbTime.setProgress(currentPos);
        int currentSec = currentPos / 1000;
        int totalSec = totalTime / 1000;
        String totalTimeStr = makeTimeToShow(currentSec);
        txtCurrentTime.setText(totalTimeStr);
        int currentTime = totalSec - currentSec;
        if (currentTime < 0) {
            currentTime = 0;
        }
        txtTotalTime.setText(makeTimeToShow(currentTime));
        txtTitleAudioPlaying.setText(songTitle);
        // Within the last second of a track, or whenever the player is not playing, the play icon
        // is shown instead of pause.
        if (!MediaPlayerService.mediaPlayer.isPlaying()
            || (totalTime - currentPos) <= 1000) {
            btn_play_audio.setImageResource(R.drawable.btn_play);
        } else {
            btn_play_audio.setImageResource(R.drawable.btn_pause);
        }
        setEnableButton();
    }

    /**
     * Formats whole seconds as HH:MM:SS with two-digit padding; zero or negative gives 00:00:00,
     * and 100 hours or more prints three hour digits, for example 360000 gives 100:00:00.
     */
    private String makeTimeToShow(int currentPos) {
        if (currentPos <= 0) {
            return "00:00:00";
        }
        int hours = currentPos / 3600;
        int minutes = (currentPos % 3600) / 60;
        int seconds = currentPos % 60;

        String hrsStr = (hours < 10 ? "0" : "") + hours;
        String minStr = (minutes < 10 ? "0" : "") + minutes;
        String secStr = (seconds < 10 ? "0" : "") + seconds;
        return hrsStr + ":" + minStr + ":" + secStr;
    }

    /**
     * Closes the player dialog when an MP_ERROR broadcast arrives, on the receiver registered in
     * onCreate.
     */
    public class MpErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String msg = bundle.getString("message");

            closeDialogAudioPlayer();
        }
    }

    /**
     * Does nothing before the first dialog is built; the reference is kept after dismissal.
     */
    private void closeDialogAudioPlayer() {
        if (dialogPlayAudio != null) {
            dialogPlayAudio.dismiss();
        }
    }

    /**
     * Returns early until a dialog has been built, and handles only portrait and landscape. On
     * large screens the speed holder is re-centred and the roomy margin set is used in either
     * orientation; otherwise portrait gets the roomy set and landscape the compact one.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialogPlayAudio == null) {
            return;
        }
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT
                || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
            boolean useLargeScreen = getResources().getBoolean(R.bool.use_large_screen);
            if (useLargeScreen) {
                updatePositionForCurrentSpeedLayout();
                isPortrait = true;
            }
            updateDialogPlayAudioSize(isPortrait);
        }
    }
}

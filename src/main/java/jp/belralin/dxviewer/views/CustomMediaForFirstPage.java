/*
 * Layout that serves as the MediaController.MediaPlayerControl and as the completion and error
 * listener for a video player. It reports pause and both seek directions as unavailable, with zero
 * buffer and audio session. On a player error it shows an alert with the error caption and the
 * tutorial movie download message when its context is an Activity.
 */
package jp.belralin.dxviewer.views;

import app.download.ErrorDialogListener;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import app.model.DialogUtil;

import jp.belralin.dxviewer.R;

import handler.ControlHandler;

public class CustomMediaForFirstPage extends RelativeLayout implements MediaController.MediaPlayerControl,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final int DEFAULT_VALUE = 0;

    // 動画の長さ変数
    public final int videoDuration;

    /**
     * The constructor's context, kept so onError can show a dialog when it is an Activity.
     */
    public final Context referenceInterface;

    public CustomMediaForFirstPage(Context context, AttributeSet attributes) {
        super(context, attributes);
        new ControlHandler(this, 3);
        new ControlHandler(this, 4);
        this.videoDuration = -1;
        this.referenceInterface = context;
    }

    /**
     * MediaController reads these false results to disable its pause and seek controls.
     */
    @Override
    public final boolean canPause() {
        return false;
    }

    @Override
    public final boolean canSeekBackward() {
        return false;
    }

    @Override
    public final boolean canSeekForward() {
        return false;
    }

    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    @Override
    public final int getBufferPercentage() {
        return 0;
    }

    @Override
    public final int getCurrentPosition() {
        throw null;
    }

    @Override
    public final int getDuration() {
        int duration = this.videoDuration;
        if (duration == -1) {
            throw null;
        }
        return duration;
    }

    @Override
    public final boolean isPlaying() {
        throw null;
    }

    /**
     * 再生完了時のイベントハンドラ
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        throw null;
    }

    /**
     * エラー発生時の処理
     */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // ここでエラーダイアログを表示する。
        if (this.referenceInterface instanceof Activity) {
            // A context that is not an Activity gets no dialog, but the error still counts as
            // handled.
            final Activity anActivity = (Activity) this.referenceInterface;
            String errorTitle = anActivity.getResources().getString(R.string.error_caption);
            String errorMessage = anActivity.getResources().getString(R.string.error_download_tutorialmovie);

            DialogUtil.showAlert(anActivity, errorTitle, errorMessage, new ErrorDialogListener(1));
        }

        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public final void pause() {
        throw null;
    }

    @Override
    public final void seekTo(int pos) {
        throw null;
    }

    @Override
    public final void start() {
        throw null;
    }
}

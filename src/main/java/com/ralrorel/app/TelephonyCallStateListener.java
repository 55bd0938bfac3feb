package com.ralrorel.app;

import android.telephony.TelephonyCallback;

public final class TelephonyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public final MediaPlayerService service;

    public TelephonyCallStateListener(MediaPlayerService serviceRef) {
        super();
        this.service = serviceRef;
    }

    @Override
    public final void onCallStateChanged(int state) {
        if (state == 0) {
            // Idle: clear the call-interruption flag
            if (MediaPlayerService.mediaPlayer != null) {
                MediaPlayerService svc = this.service;
                if (svc.isReady) {
                    svc.isReady = false;
                }
            }
        } else if (state == 1 || state == 2) {
            // Ringing or off-hook: pause playback
            if (MediaPlayerService.mediaPlayer == null) return;
            MediaPlayerService svc2 = this.service;
            svc2.pausePlayback();
            svc2.isReady = true;
        }
    }
}

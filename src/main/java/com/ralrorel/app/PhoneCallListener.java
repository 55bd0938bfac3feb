package com.ralrorel.app;

import android.telephony.PhoneStateListener;

public final class PhoneCallListener extends PhoneStateListener {
    public final MediaPlayerService service;

    public PhoneCallListener(MediaPlayerService serviceRef) {
        super();
        this.service = serviceRef;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        MediaPlayerService svc = this.service;

        if (state == 0) {
            // Idle: clear the call-interruption flag
            if (MediaPlayerService.mediaPlayer != null && svc.isReady) {
                svc.isReady = false;
            }
        } else if (state == 1 || state == 2) {
            // Ringing or off-hook: pause playback
            if (MediaPlayerService.mediaPlayer == null) return;
            svc.pausePlayback();
            svc.isReady = true;
        }
    }
}

/*
 * Pauses playback when a call rings or is answered, through the PhoneStateListener callback, and
 * records that pause in the service's isReady flag.
 */
package com.ralrorel.app;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class PhoneCallListener extends PhoneStateListener {
    public final MediaPlayerService service;

    public PhoneCallListener(MediaPlayerService serviceRef) {
        super();
        this.service = serviceRef;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        MediaPlayerService svc = this.service;

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            // Idle: clear the call-interruption flag
            if (MediaPlayerService.mediaPlayer != null && svc.isReady) {
                svc.isReady = false;
            }
        } else if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Ringing or off-hook: pause playback
            if (MediaPlayerService.mediaPlayer == null) return;
            svc.pausePlayback();
            svc.isReady = true;
        }
    }
}

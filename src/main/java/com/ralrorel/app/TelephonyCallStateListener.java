/*
 * Handles calls the same way as PhoneCallListener, but through
 * TelephonyCallback.CallStateListener, the interface registered with registerTelephonyCallback on
 * newer platform versions. Ringing or off-hook pauses playback and sets isReady; idle clears it.
 */
package com.ralrorel.app;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

public final class TelephonyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public final MediaPlayerService service;

    public TelephonyCallStateListener(MediaPlayerService serviceRef) {
        super();
        this.service = serviceRef;
    }

    @Override
    public final void onCallStateChanged(int state) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            // Idle: clear the call-interruption flag
            if (MediaPlayerService.mediaPlayer != null) {
                MediaPlayerService svc = this.service;
                if (svc.isReady) {
                    svc.isReady = false;
                }
            }
        } else if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Ringing or off-hook: pause playback
            if (MediaPlayerService.mediaPlayer == null) return;
            MediaPlayerService svc = this.service;
            svc.pausePlayback();
            svc.isReady = true;
        }
    }
}

/*
 * Runnable that performs one deferred callback chosen by kind. Kind 0 reports a font retrieval
 * failure to the callback in a FontCallbackHolder, passing notificationId as the failure reason,
 * and any other kind cancels that notification on a SystemForegroundService.
 */
package app.async;

import androidx.work.impl.foreground.SystemForegroundService;

import fonts.FontCallbackHolder;

import androidx.core.content.res.ResourcesCompat;

public final class CallbackRunnable implements Runnable {

    public final Object target;
    public final int kind, notificationId;

    public CallbackRunnable(int notificationId, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ResourcesCompat.FontCallback listener = (ResourcesCompat.FontCallback) ((FontCallbackHolder) target).callback;
                // The holder's callback may be null, and then the failure is dropped.
                if (listener != null) {
                    listener.onFontRetrievalFailed(notificationId);
                }
            }
            break;
            default: {
                ((SystemForegroundService) target).cancelNotification(notificationId);
            }
            break;

        }
    }
}

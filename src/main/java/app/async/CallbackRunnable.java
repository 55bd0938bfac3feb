package app.async;

import androidx.work.impl.foreground.SystemForegroundService;

import events.EventBus;

import fonts.FontRetrievalCallback;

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
                FontRetrievalCallback listener = (FontRetrievalCallback) ((EventBus) target).callback;
                if (listener != null) {
                    listener.onFontRetrievalFailed(notificationId);
                }
            }
            break;
            default: {
                ((SystemForegroundService) target).e.cancel(notificationId);
            }
            break;

        }
    }
}

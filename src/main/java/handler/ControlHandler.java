package handler;

import android.os.Handler;
import android.os.Looper;

/** Message handler of a video player view; the kind says which of its timers it is. */
public final class ControlHandler extends Handler {
    public final Object owner;
    public final int kind;

    public ControlHandler(Object owner, int kind) {
        super(Looper.getMainLooper());
        this.owner = owner;
        this.kind = kind;
    }
}

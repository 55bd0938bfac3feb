package receiver;

import android.content.Intent;

/** Told on the receiver's handler thread that a broadcast arrived. */
public interface ReceiverCallback {
    void onReceived(Intent intent);
}

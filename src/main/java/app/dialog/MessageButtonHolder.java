package app.dialog;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/** The buttons of a dialog, the message each one sends and the handler told which dialog was answered. */
public final class MessageButtonHolder {
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;
    public Message positiveMessage;
    public Message negativeMessage;
    public Message neutralMessage;
    public Handler handler;
    public Object index;
}

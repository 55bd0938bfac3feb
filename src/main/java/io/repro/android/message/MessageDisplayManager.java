/*
 * Turns an event into a visible in-app message. It takes the first matching message from
 * InAppMessageManager, then builds and shows a dialog on the activity's UI thread. After the
 * dialog appears, the dialog is attached to the message and the display is recorded with
 * EventTracker. In panel dialogs, CTA taps are handed back to the message by index.
 */
package io.repro.android.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import io.repro.android.EventTracker;
import io.repro.android.InAppWebViewClient;
import io.repro.android.message.event.Event;
import io.repro.android.message.panel.InAppMessage;
import io.repro.android.message.panel.MessagePanel;

/**
 * Shows the in-app message that an event triggers, over the given activity: HTML messages in a
 * WebView, the others as a dialog with their header, body and CTA buttons.
 */
public final class MessageDisplayManager {
    private static final MessageDisplayManager instance = new MessageDisplayManager();

    public static MessageDisplayManager getInstance() {
        return instance;
    }

    public void show(final Activity activity, Event event) {
        final InAppMessage message = InAppMessageManager.getInstance().findMessage(event);
        // With no match, or a message without a panel, the method ends before any UI work is
        // posted.
        if (message == null || message.hasNoPanel()) {
            return;
        }
        // The triggering event is stored on the calling thread, before the posted runnable runs.
        message.setEvent(event);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have started finishing between posting and running, and a
                // dialog should not be attached to its closing window.
                if (activity.isFinishing()) {
                    return;
                }
                Dialog dialog = message.isHtmlMessage() ? createHtmlDialog(activity, message) : createPanelDialog(activity, message);
                // attach runs before show, so the message already holds its activity and dialog
                // when the dialog appears.
                message.attach(activity, dialog);
                dialog.show();
                // Tracked only after show, so a message skipped for a finishing activity is not
                // counted.
                EventTracker.trackShowInAppMessage(message.getMetadata());
            }
        });
    }

    private Dialog createHtmlDialog(Activity activity, InAppMessage message) {
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new InAppWebViewClient(message, message.getPanel(), message.getId()));
        // The HTML content goes to loadUrl, so WebView treats it as a URL to load, not as raw
        // markup.
        webView.loadUrl(message.getHtmlContent());
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(webView);
        return dialog;
    }

    private Dialog createPanelDialog(Activity activity, final InAppMessage message) {
        MessagePanel panel = message.getPanel();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(panel.getHeader())
                .setMessage(panel.getBody());
        // An empty label means no button of that kind; with both labels empty the dialog has no
        // buttons. Neither label may be null, since isEmpty is called on it.
        if (!panel.getCtaPrimary().isEmpty()) {
            builder.setPositiveButton(panel.getCtaPrimary(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Index 0 is the primary CTA (positive button) and 1 the secondary (negative
                    // button).
                    message.tapCta(0);
                }
            });
        }
        if (!panel.getCtaSecondary().isEmpty()) {
            builder.setNegativeButton(panel.getCtaSecondary(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    message.tapCta(1);
                }
            });
        }
        return builder.create();
    }
}

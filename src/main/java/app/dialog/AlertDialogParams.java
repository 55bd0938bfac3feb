/*
 * Immutable set of values used to build an alert dialog.
 */
package app.dialog;

import com.ralrorel.app.dialog.AlertType;

/**
 * アラートダイアログ作成時に使用するパラメータ
 */
public final class AlertDialogParams {

    public final AlertType type;
    public final String message;
    public final String title;
    public final String buttonText;
    public final boolean cancelable;
    public final boolean singleButton;
    public final boolean simple;

    public AlertDialogParams(AlertType type, String message, String title,
                             String buttonText, boolean singleButton, boolean cancelable) {

        this.type = type;
        this.message = message;
        this.title = title;
        this.buttonText = buttonText;
        this.cancelable = cancelable;
        this.singleButton = singleButton;
        this.simple = false;
    }

    /**
     * Builds a simple alert: no title, cancelable, two buttons rather than one, and simple set to
     * true, whereas the full constructor always sets simple to false.
     */
    public AlertDialogParams(AlertType type, String message, String buttonText) {

        this.type = type;
        this.message = message;
        this.title = null;
        this.buttonText = buttonText;
        this.cancelable = true;
        this.singleButton = false;
        this.simple = true;
    }
}

package app.download;

// The OK button of an error dialog that only informs (e.g. a movie that cannot be played): the
// dialog closes and nothing else is done.
public final class ErrorDialogListener implements Runnable {
    public final int kind;

    public ErrorDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
    }
}

package io.repro.android.message.integration;

/**
 * The image download timeout of in-app messages, as the server's configuration gives it.
 */
public final class MarkupTimeouts {
    private static volatile int imageDownloadTimeout;

    public static void setImageDownloadTimeout(int millis) {
        imageDownloadTimeout = millis;
    }
}

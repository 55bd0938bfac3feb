/*
 * Declares a single method that returns a URL; ServiceUrlMessage implements it.
 */
package io.repro.android.message.serviceurl;

/**
 * URLを返す
 */
public interface UrlProvider {
    String getUrl();
}

/*
 * Declares two yes-or-no status queries, enabled and finished, for implementers to answer.
 */
package jp.belralin.dxviewer.views;

public interface StatusProvider {
    boolean isEnabled();

    boolean isFinished();
}

/*
 * Declares no members; ScrollAnimator keeps an instance as its listener.
 */
package jp.belralin.dxviewer.views;

public interface AnimationCallback {
}

/*
 * Callbacks a footer menu raises when its search, clip or top button is tapped.
 */
package jp.belralin.dxviewer.views;

public interface FooterMenuListener {
    void onSearchPageTap();

    void onClipPageTap();

    void onTopPageTap();
}

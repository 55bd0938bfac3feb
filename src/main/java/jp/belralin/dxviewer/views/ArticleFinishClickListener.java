/*
 * Click handler for the help article screen: both switch branches call finish on the stored
 * activity, so action 0 and action 1 each close the screen.
 */
package jp.belralin.dxviewer.views;

import android.view.View;

public final class ArticleFinishClickListener implements View.OnClickListener {

    public final int action;
    public final HelpArticleActivity activity;

    public ArticleFinishClickListener(HelpArticleActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                activity.finish();
                break;
            }
            default: {
                activity.finish();
                break;
            }
        }
    }
}

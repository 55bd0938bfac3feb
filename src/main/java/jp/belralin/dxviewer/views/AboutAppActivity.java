/*
 * About screen. It picks the tablet or phone layout from ScreenConfig.isTablet, wires the close
 * and home buttons to AboutClickListener, and posts a ProgressRunnable 100 ms later.
 */
package jp.belralin.dxviewer.views;

import android.os.Bundle;
import android.os.Handler;

import app.task.ProgressRunnable;

import app.config.ScreenConfig;

import jp.belralin.dxviewer.R;

public class AboutAppActivity extends ViewerBaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance is not rebuilt: every activity is closed and this one finishes.
        if (savedInstanceState != null) {
            closeAllActivities();
            finish();
            return;
        }

        int lid = ScreenConfig.isTablet ? R.layout.activity_about_app_for_tablet : R.layout.activity_about_app;

        setContentView(lid);

        findViewById(R.id.btn_about_close).setOnClickListener(new AboutClickListener(this, 1));

        findViewById(R.id.btn_about_home).setOnClickListener(new AboutClickListener(this, 0));

        new Handler().postDelayed(new ProgressRunnable(this, 17), 100);
    }
}

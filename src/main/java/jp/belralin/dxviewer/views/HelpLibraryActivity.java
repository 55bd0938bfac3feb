/*
 * Help library screen that picks a tablet or phone layout and wires two views to
 * LibraryClickListener: action 0 scrolls a scroll view and action 1 finishes. It then posts a
 * ProgressRunnable with code 22. A restored instance closes all activities and finishes instead of
 * building the screen.
 */
package jp.belralin.dxviewer.views;

import android.os.Bundle;
import android.os.Handler;

import app.config.ScreenConfig;
import app.task.ProgressRunnable;

public class HelpLibraryActivity extends ViewerBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            closeAllActivities();
            finish();
            return;
        }
        setContentView(
                ScreenConfig.isTablet
                        ? 2131558699
                        : 2131558698);
        findViewById(2131361933).setOnClickListener(new LibraryClickListener(this, 0));
        findViewById(2131361919).setOnClickListener(new LibraryClickListener(this, 1));
        // The Handler is created on the thread running onCreate, so the runnable runs on that
        // thread's looper 100 ms later, after onCreate has returned.
        new Handler().postDelayed(new ProgressRunnable(this, 22), 100);
    }
}

/*
 * Shows a horizontal thumbnail list for the magazine URL passed in the intent, starting a
 * TaskRunner on a new thread with that URL and the app version. It links itself to the shared
 * ViewerFragment's ViewerView and holds isBookmarking true from creation until back is pressed or
 * the activity stops.
 */
package jp.belralin.dxviewer.views;

import android.os.Bundle;
import android.widget.RelativeLayout;

import app.async.TaskRunner;
import app.config.ScreenConfig;
import jp.belralin.dxviewer.R;
import app.ui2.ModeClickListener;
import app.viewer.ViewerFragment;

public class ThumnailListView extends ViewerBaseActivity {
	public RelativeLayout container;

	public ThumbnailHorizontalListView thumbnailList;

	public ViewerFragment magazineState;
	public ViewerView viewer;
	public String magazineUrl = "";

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		this.magazineState.isBookmarking = false;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.thumbnails_view);

		if (this.getIntent() != null) {
			// A missing extra sets the URL to null, replacing the empty default.
			this.magazineUrl = this.getIntent().getStringExtra("STR_MAGAZINE_URL");
		}

		// ViewerFragment.instance must already be set, or the next line throws
		// NullPointerException.
		this.magazineState = ViewerFragment.instance;
		this.viewer = this.magazineState.viewerView;
		this.magazineState.isBookmarking = true;

		this.container = (RelativeLayout) this.findViewById(R.id.bookmark_container);
		this.thumbnailList = (ThumbnailHorizontalListView) this.container
					.findViewById(R.id.bookmarks);

		new Thread(new TaskRunner(this, this.magazineUrl, ScreenConfig.appVersion, 5)).start();

		this.viewer.mThumbnailList = this;

		this.container.setOnClickListener(new ModeClickListener(this, 10));
	}

	@Override
	public final void onStop() {
		super.onStop();
		this.magazineState.isBookmarking = false;
	}
}

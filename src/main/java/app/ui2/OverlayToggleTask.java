/*
 * Runs one of two UI updates as a Runnable, chosen by the constructor used: the
 * AspectRatioFrameLayout form only resets the enabled flag, while the ViewerFragment form shows or
 * hides the fragment's loading overlay. The overlay path compares the requested state with the
 * fragment's isSaving flag, so running the same request twice changes nothing. The overlay views
 * are looked up on the fragment's root view the first time they are needed and stored on the
 * fragment for later runs.
 */
package app.ui2;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.media3.ui.AspectRatioFrameLayout;

import app.viewer.ViewerFragment;

import com.ralrorel.app.R;

import jp.belralin.dxviewer.views.ConsumeTouchListener;

public final class OverlayToggleTask implements Runnable
{
	/**
	 * Branch selector set only by the constructors: 0 for the frame layout form, 1 for the viewer
	 * fragment form.
	 */
	public final int kind;
	public final Object owner;
	/**
	 * Requested overlay state for kind 1; kind 0 only clears it.
	 */
	public boolean enabled;

	public OverlayToggleTask(AspectRatioFrameLayout owner)
	{
		this.kind = 0;
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		final int what = this.kind;
		Object observer = this.owner;
		switch (what)
		{
			case 0:
				this.enabled = false;
				int resizingMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
				((AspectRatioFrameLayout)observer).getClass();
				return;
			default:

				{
					ViewerFragment viewerFragment = (ViewerFragment)observer;
					// Skips all work when the overlay is already in the requested state, for
					// example enabled true while isSaving is already true.
					if (viewerFragment.isSaving != this.enabled) {
						// the loading overlay views are looked up lazily on first use
						if(viewerFragment.loadingBar==null) {
							viewerFragment.loadingBar = (ProgressBar) viewerFragment.rootView.findViewById(R.id.loading_progressbar);
							viewerFragment.loadingLayout = (LinearLayout) viewerFragment.rootView.findViewById(R.id.loading_layout);
							// The background is set only once, when the views are first looked up;
							// backgroundColor must be a string that Color.parseColor accepts.
							viewerFragment.loadingLayout.setBackgroundColor(Color.parseColor(viewerFragment.backgroundColor));
						}
						// Visibility 8 (View.GONE) hides both views unless the overlay is being
						// enabled.
						int visibilityValue = 8;
						if (this.enabled)visibilityValue = View.VISIBLE;

						viewerFragment.loadingBar.setVisibility(visibilityValue);
						viewerFragment.loadingLayout.setVisibility(visibilityValue);
						// Records the new state so the next run with the same value is skipped.
						viewerFragment.isSaving = this.enabled;
						// A fresh ConsumeTouchListener is installed on the overlay every time the
						// state changes.
						viewerFragment.loadingLayout.setOnTouchListener(new ConsumeTouchListener(2));
					}
				}
		}
	}
	public OverlayToggleTask(ViewerFragment owner, boolean enabled)
	{
		this.kind = 1;
		this.owner = owner;
		this.enabled = enabled;
	}
}

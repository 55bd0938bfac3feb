/*
 * Opens a title-less dialog-style screen from the audio layout that fills the screen width. It
 * finds the play button, time labels, seek bar and heading, then sets the heading text.
 */
package com.ralrorel.app.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrorel.app.R;

public class PlayAudioActivity extends BaseActivity {
	
	SeekBar sbProgress;
	TextView tvCurrentTime, tvEndTime, tvGroupHeading;
	ImageButton btnPlayAudio;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which follows.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_play_audio);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitted to the
		// content.
		getWindow().setLayout(-1, -2);

		// assignView must run first, because assignData writes to tvGroupHeading, which stays null
		// until it is found.
		assignView();
		assignData();
		assignEvent();
	}

	private void assignEvent() {
		
	}

	private void assignView() {
		btnPlayAudio = (ImageButton) findViewById(R.id.btnPlayAudio);
		tvGroupHeading = (TextView) findViewById(R.id.tvGroupHeading);
		tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		sbProgress = (SeekBar) findViewById(R.id.sbProgress);
	}

	private void assignData() {
		tvGroupHeading.setText("見出しXXXXXXXXXXXX");
		
	}
	
}

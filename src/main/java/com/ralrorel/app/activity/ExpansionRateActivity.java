package com.ralrorel.app.activity;

import app.auth.ViewUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;

import com.ralrorel.app.R;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.util.ArrayList;

public class ExpansionRateActivity extends BaseActivity {
	private ArrayList<CheckedTextView> mChkTxtViewList;

	{
		mChkTxtViewList = new ArrayList<CheckedTextView>();
	}

	/**
	 * assign CheckedTextView with onClickListener
	 */
	private CheckedTextView assignCheckedTextView(final int id) {
		CheckedTextView chkTxtView = (CheckedTextView) findViewById(id);
		if (null == chkTxtView) {
			return null;
		}

		// add chktxtView to list
		this.mChkTxtViewList.add(chkTxtView);

		// unchecked icon
		chkTxtView.setCheckMarkDrawable(R.drawable.chk_normal);
		chkTxtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked((CheckedTextView) v);
			}
		});

		return chkTxtView;
	}

	/**
	 * assign action to click '設定' button on title.
	 */
	private void assignTitleWithSettingButton() {
		View contentView = getActivityHelper().getContentView();
		if (null == contentView) {
			return;
		}
		// button “設定”
		ViewUtil.findViewAndSetClick(contentView, R.id.header_btn_setup, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// store when checked。
				ExpansionRateActivity.this.storeExpansionRate();

				// after storing, result OK
				ExpansionRateActivity.this.setResult(RESULT_OK, new Intent());

				// finish this Activity.
				ExpansionRateActivity.this.finish();
			}
		});
	}

	/**
	 * initialize CheckedTextView list and initialize CheckedTextView when open the View.
	 */
	private void initCheckedTextViews() {
		CheckedTextView chkTxt3_5 = assignCheckedTextView(R.id.txt_view_scal_3_5);
		CheckedTextView chkTxt2 = assignCheckedTextView(R.id.txt_view_scal_2);
		CheckedTextView chkTxt1 = assignCheckedTextView(R.id.txt_view_scal_1);

		// init check by stored expansion rate
		switch (PrefUtil.getInt(2, "EXPANSION_RATE")) {
		case 1:
			setChecked(chkTxt1);
			break;
		case 2:
			setChecked(chkTxt2);
			break;
		case 3:
			setChecked(chkTxt3_5);
			break;
		}
	}

	/**
	 * Change checked status.
	 */
	private void setChecked(CheckedTextView chkTxtView) {
		// already checked, do nothing.
		if (chkTxtView.isChecked()) {
			return;
		}
		// checked icon
		chkTxtView.setCheckMarkDrawable(R.drawable.chk_large);
		chkTxtView.setChecked(true);
		// set unchecked flag to each CheckTextView
		for (CheckedTextView chkTxtViewEach : this.mChkTxtViewList) {
			if (chkTxtView.getId() == chkTxtViewEach.getId()) {
				continue;
			}
			chkTxtViewEach.setChecked(false);

			// uncheck icon
			chkTxtViewEach.setCheckMarkDrawable(R.drawable.chk_normal);
		}
	}

	/**
	 * Save the checked expansion rate
	 */
	private void storeExpansionRate() {
		int scalVal = 0;
		for (CheckedTextView chkTxtViewEach : this.mChkTxtViewList) {
			if (chkTxtViewEach.isChecked()) {
				switch (chkTxtViewEach.getId()) {
				case R.id.txt_view_scal_1:
					scalVal = 1;
					break;
				case R.id.txt_view_scal_2:
					scalVal = 2;
					break;
				case R.id.txt_view_scal_3_5:
					scalVal = 3;
					break;
				}
			}
		}
		PrefUtil.putInt(scalVal, "EXPANSION_RATE");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// R.layout.activity_settings_scal_select
		setContentView(R.layout.activity_settings_scal_select);

		// initialize title bar
		this.assignTitleWithSettingButton();

		// initialize CheckedTextView
		this.initCheckedTextViews();
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker.trackFirebaseEvent(this, "設定_拡大率の設定", null, null, null, null, null, null, null, null);
	}
}

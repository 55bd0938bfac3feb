/*
 * Lets the user pick one of three video quality levels and keeps the choice in preferences under
 * PREF_QUALITY_VIDEO. On creation the three checkable rows are wired to this activity's click
 * handler, all reset to unchecked, and then the stored value marks one of them. A tap resets all
 * three, marks the tapped row and writes its value at once. The header's left button returns
 * RESULT_OK with an empty intent and closes the screen.
 */
package com.ralrorel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import com.ralrorel.app.R;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import header.HeaderClickListener;

public class SelectQualityVideoActivity extends BaseActivity implements View.OnClickListener{

    private CheckedTextView ctvHigh, ctvStandard, ctvLow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_quality_video);
        assignTitleHeaderView();
        assignView();
        assignListener();
        // The reset runs before loadViewCheck so that at most one row shows the checked drawable
        // on open.
        unCheckAllView();
        loadViewCheck();
    }

    private void assignListener() {
        ctvHigh.setOnClickListener(this);
        ctvStandard.setOnClickListener(this);
        ctvLow.setOnClickListener(this);
    }

    private void assignTitleHeaderView() {
        getActivityHelper().setHeader(getString(R.string.select_quality_video_title), new HeaderClickListener() {
            @Override
            public void onClickLeft() {
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onClickRight() {

            }
        });
    }

    private void assignView(){
        ctvHigh = (CheckedTextView) findViewById(R.id.ctvHigh);
        ctvStandard = (CheckedTextView) findViewById(R.id.ctvStandard);
        ctvLow = (CheckedTextView) findViewById(R.id.ctvLow);
    }

    // Stored quality: 1 = high, 2 = standard, 3 = low; drawable 2131230999 is the checked mark
    private void loadViewCheck() {
        // A default of -1 matches no case, so with nothing stored all three rows stay unchecked.
        int quality = PrefUtil.getInt(-1, "PREF_QUALITY_VIDEO");
        switch (quality) {
            case 1:
                ctvHigh.setChecked(true);
                ctvHigh.setCheckMarkDrawable(R.drawable.ic_check_checked);
                break;
            case 2:
                ctvStandard.setChecked(true);
                ctvStandard.setCheckMarkDrawable(R.drawable.ic_check_checked);
                break;
            case 3:
                ctvLow.setCheckMarkDrawable(R.drawable.ic_check_checked);
                ctvLow.setChecked(true);
                break;
        }
    }

    // Drawable 2131231804 is the unchecked mark
    private void unCheckAllView(){
        // Both the checked state and the mark drawable are reset, because the rows here track them
        // separately and each selection sets both again.
        ctvLow.setChecked(false);
        ctvStandard.setChecked(false);
        ctvHigh.setChecked(false);
        ctvLow.setCheckMarkDrawable(R.drawable.ic_check_unchecked);
        ctvStandard.setCheckMarkDrawable(R.drawable.ic_check_unchecked);
        ctvHigh.setCheckMarkDrawable(R.drawable.ic_check_unchecked);
    }

    @Override
    public void onClick(View view) {
        // Each branch clears every row first, so only the tapped row stays marked. It then saves
        // its value immediately, so leaving the screen needs no confirm step and the header's back
        // button only closes it.
        switch (view.getId()){
            case R.id.ctvHigh:
                unCheckAllView();
                ctvHigh.setChecked(true);
                ctvHigh.setCheckMarkDrawable(R.drawable.ic_check_checked);
                PrefUtil.putInt(1, "PREF_QUALITY_VIDEO");
                break;
            case R.id.ctvStandard:
                unCheckAllView();
                ctvStandard.setChecked(true);
                ctvStandard.setCheckMarkDrawable(R.drawable.ic_check_checked);
                PrefUtil.putInt(2, "PREF_QUALITY_VIDEO");
                break;
            case R.id.ctvLow:
                unCheckAllView();
                ctvLow.setChecked(true);
                ctvLow.setCheckMarkDrawable(R.drawable.ic_check_checked);
                PrefUtil.putInt(3, "PREF_QUALITY_VIDEO");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An analytics event for this screen is sent on every resume, so coming back from another
        // screen counts again.
        AnalyticsTracker.trackFirebaseEvent(this, "設定_動画の画質設定", null, null, null,  null, null, null, null, null);
    }
}

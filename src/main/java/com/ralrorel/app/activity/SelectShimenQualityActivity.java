/*
 * Lets the user pick the paper's image quality. onCreate reads the stored value and marks the
 * matching row. Each tap on a row stores that row's value and re-marks both rows through check.
 */
package com.ralrorel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import com.ralrorel.app.R;
import com.ralrorel.app.util.PrefUtil;

import header.HeaderClickListener;

// The paper's image quality (SETTING_SHIMEN_QUALITY: 1 = standard, 2 = HD), chosen like the video's in SelectQualityVideoActivity.
public class SelectShimenQualityActivity extends BaseActivity implements View.OnClickListener {

    private CheckedTextView ctvStandard, ctvHd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_quality_shimen);
        getActivityHelper().setHeader(getString(R.string.select_quality_shimen_title), new HeaderClickListener() {
            @Override
            public void onClickLeft() {
                // Leaving always reports RESULT_OK with an empty intent; the choice needs no
                // extra, because onClick has already stored it.
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onClickRight() {
            }
        });
        ctvStandard = (CheckedTextView) findViewById(R.id.ctvShimenStandard);
        ctvHd = (CheckedTextView) findViewById(R.id.ctvShimenHd);
        ctvStandard.setOnClickListener(this);
        ctvHd.setOnClickListener(this);
        // With nothing stored, the default 1 marks the standard row.
        check(PrefUtil.getInt(1, "SETTING_SHIMEN_QUALITY"));
    }

    /**
     * Any value other than 1 or 2 leaves both rows unchecked; the check-mark drawable is set
     * alongside the checked state so the icon matches it.
     */
    private void check(int quality) {
        ctvStandard.setChecked(quality == 1);
        ctvHd.setChecked(quality == 2);
        ctvStandard.setCheckMarkDrawable(quality == 1 ? R.drawable.ic_check_checked : R.drawable.ic_check_unchecked);
        ctvHd.setCheckMarkDrawable(quality == 2 ? R.drawable.ic_check_checked : R.drawable.ic_check_unchecked);
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than the HD row is taken as standard (1).
        int quality = view.getId() == R.id.ctvShimenHd ? 2 : 1;
        PrefUtil.putInt(quality, "SETTING_SHIMEN_QUALITY");
        check(quality);
    }
}

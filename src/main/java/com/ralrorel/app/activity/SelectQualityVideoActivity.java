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
        setContentView(2131558470);
        assignTitleHeaderView();
        assignView();
        assignListener();
        unCheckAllView();
        loadViewCheck();
    }

    private void assignListener() {
        ctvHigh.setOnClickListener(this);
        ctvStandard.setOnClickListener(this);
        ctvLow.setOnClickListener(this);
    }

    private void assignTitleHeaderView() {
        getActivityHelper().setHeader(getString(2131886609), new HeaderClickListener() {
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
        int quality = PrefUtil.getInt(-1, "PREF_QUALITY_VIDEO");
        switch (quality) {
            case 1:
                ctvHigh.setChecked(true);
                ctvHigh.setCheckMarkDrawable(2131230999);
                break;
            case 2:
                ctvStandard.setChecked(true);
                ctvStandard.setCheckMarkDrawable(2131230999);
                break;
            case 3:
                ctvLow.setCheckMarkDrawable(2131230999);
                ctvLow.setChecked(true);
                break;
        }
    }

    // Drawable 2131231804 is the unchecked mark
    private void unCheckAllView(){
        ctvLow.setChecked(false);
        ctvStandard.setChecked(false);
        ctvHigh.setChecked(false);
        ctvLow.setCheckMarkDrawable(2131231804);
        ctvStandard.setCheckMarkDrawable(2131231804);
        ctvHigh.setCheckMarkDrawable(2131231804);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ctvHigh:
                unCheckAllView();
                ctvHigh.setChecked(true);
                ctvHigh.setCheckMarkDrawable(2131230999);
                PrefUtil.putInt(1, "PREF_QUALITY_VIDEO");
                break;
            case R.id.ctvStandard:
                unCheckAllView();
                ctvStandard.setChecked(true);
                ctvStandard.setCheckMarkDrawable(2131230999);
                PrefUtil.putInt(2, "PREF_QUALITY_VIDEO");
                break;
            case R.id.ctvLow:
                unCheckAllView();
                ctvLow.setChecked(true);
                ctvLow.setCheckMarkDrawable(2131230999);
                PrefUtil.putInt(3, "PREF_QUALITY_VIDEO");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFirebaseEvent(this, "設定_動画の画質設定", null, null, null,  null, null, null, null, null);
    }
}

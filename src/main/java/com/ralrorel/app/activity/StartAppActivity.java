/*
 * Settings screen that chooses which screen the app opens at launch, offering two options and
 * writing the choice straight to the CURRENT_START_APP preference. onCreate sets the layout, wires
 * the back button and registers both options, then checks the one matching the stored value. Each
 * tap goes through setChecked, which keeps a single option checked and saves it at once, so the
 * back button only returns RESULT_OK with an empty intent. Every time the screen resumes an
 * analytics event is sent.
 */
package com.ralrorel.app.activity;

import app.auth.ViewUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import com.ralrorel.app.R;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;

import java.util.ArrayList;

public class StartAppActivity extends BaseActivity {

    private ArrayList<CheckedTextView> mChkTxtViewList = new ArrayList<>();

    private CheckedTextView assignCheckedTextView(int chkViewId) {
        CheckedTextView chkTxtVie = (CheckedTextView) findViewById(chkViewId);
        if (chkTxtVie == null) {
            return null;
        }

        mChkTxtViewList.add(chkTxtVie);
        chkTxtVie.setCheckMarkDrawable(R.drawable.ic_check_unchecked);
        chkTxtVie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView cv = (CheckedTextView) v;
                setChecked(cv);
            }
        });
        return chkTxtVie;
    }

    private void assignTitleWithSettingButton() {
        View view = this.getActivityHelper().getContentView();
        if (view != null) {
            ViewUtil.findViewAndSetClick(view, R.id.start_app_back_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * A missing preference reads as CURRENT_TOP; a stored value other than the two listed checks
     * nothing, so neither option looks selected until the user taps one.
     */
    private void initCheckedTextViews() {
        CheckedTextView chkView1 = assignCheckedTextView(R.id.layoutTop);
        CheckedTextView chkView2 = assignCheckedTextView(R.id.layoutShimen);
        switch (PrefUtil.getString("CURRENT_START_APP", "CURRENT_TOP")) {
            case "CURRENT_TOP":
                setChecked(chkView1);
                break;
            case "CURRENT_VIEW_SHIMEN":
                setChecked(chkView2);
                break;
        }
    }

    /**
     * Tapping the option already checked does nothing; otherwise the tapped option becomes the
     * only checked one and the choice is saved immediately.
     */
    private void setChecked(CheckedTextView chkTxtView) {
        if (chkTxtView.isChecked()) {
            return;
        }

        chkTxtView.setCheckMarkDrawable(R.drawable.ic_check_checked);
        chkTxtView.setChecked(true);
        for(CheckedTextView cv : mChkTxtViewList){
            if (chkTxtView.getId() != cv.getId()) {
                cv.setChecked(false);
                cv.setCheckMarkDrawable(R.drawable.ic_check_unchecked);
            }
        }
        storeExpansionRate();
    }

    /**
     * Writes the start-screen choice: scans the options and stores the string of the checked one,
     * falling back to CURRENT_TOP when no option is checked.
     */
    private void storeExpansionRate() {
        String configStartApp = "CURRENT_TOP";

        for(CheckedTextView cv : mChkTxtViewList) {
            if (cv.isChecked()) {
                switch (cv.getId()) {
                    case R.id.layoutTop:
                        configStartApp = "CURRENT_TOP";
                        break;
                    case R.id.layoutShimen:
                        configStartApp = "CURRENT_VIEW_SHIMEN";
                        break;
                }
            }
        }

        PrefUtil.putString("CURRENT_START_APP", configStartApp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app);
        assignTitleWithSettingButton();
        initCheckedTextViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, not only on first creation, so returning to this screen from
        // elsewhere logs the event again.
        AnalyticsTracker.trackFirebaseEvent(StartAppActivity.this, "\u8a2d\u5b9a_\u8d77\u52d5\u753b\u9762\u8a2d\u5b9a", null, null, null, null, null, null, null, null);
    }

}

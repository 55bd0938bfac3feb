/*
 * Lets the user pick one background download time from a list of checkable views and returns that
 * choice to the calling screen. onCreate reads the current choice from the launching intent,
 * inflates the layout, wires the back button and then registers every option, checking the one
 * that matches. Each tap goes through setChecked, which leaves exactly the tapped option checked
 * and rebuilds selectedTime by scanning the registered list. The back button returns selectedTime
 * under EXTRA_DATA_BACKGROUND_DOWNLOAD_TIME with RESULT_OK and closes the screen.
 */
package com.ralrorel.app.activity;

import app.auth.ViewUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import com.ralrorel.app.R;

import java.util.ArrayList;

public class SettingBackgroundDownloadTimeActivity extends BaseActivity {

    /**
     * One key serves both directions: the caller passes the current choice in under it, and the
     * result intent carries the new choice back under the same key.
     */
    public static final String EXTRA_DATA_BACKGROUND_DOWNLOAD_TIME = "EXTRA_DATA_BACKGROUND_DOWNLOAD_TIME";

    /**
     * Every option found in the layout, in registration order; setChecked clears the others
     * through it and storeBackgroundDownloadTime scans it, so a view missing from this list can
     * never be unchecked or reported.
     */
    private ArrayList<CheckedTextView> mChkTxtViewList = new ArrayList<>();

    /**
     * Current choice as a BACKGROUND_DOWNLOAD_TIME_n string; it starts as the intent extra and is
     * replaced each time setChecked changes the selection.
     */
    String selectedTime;

    /**
     * Looks up one option, adds it to the shared list, shows the unchecked icon and routes its
     * clicks to setChecked. When the id is not in the layout it returns null before registering
     * anything, so that option takes no part in the selection.
     */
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
        // The back button is only wired when the helper has a content view, so without one this
        // button returns no result.
        View view = this.getActivityHelper().getContentView();
        if (view != null) {
            ViewUtil.findViewAndSetClick(view, R.id.button_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The choice is sent back even if the user changed nothing, in which case the
                    // caller receives the same value it passed in.
                    intent.putExtra(EXTRA_DATA_BACKGROUND_DOWNLOAD_TIME, selectedTime);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Registers the options for times 5 through 28 in that order, then checks the one named by
     * selectedTime; registration must come first because setChecked relies on the full list.
     */
    private void initCheckedTextViews() {
        CheckedTextView chkView1 = assignCheckedTextView(R.id.layoutDownloadTime5);
        CheckedTextView chkView2 = assignCheckedTextView(R.id.layoutDownloadTime6);
        CheckedTextView chkView3 = assignCheckedTextView(R.id.layoutDownloadTime7);
        CheckedTextView chkView4 = assignCheckedTextView(R.id.layoutDownloadTime8);
        CheckedTextView chkView5 = assignCheckedTextView(R.id.layoutDownloadTime9);
        CheckedTextView chkView6 = assignCheckedTextView(R.id.layoutDownloadTime10);
        CheckedTextView chkView7 = assignCheckedTextView(R.id.layoutDownloadTime11);
        CheckedTextView chkView8 = assignCheckedTextView(R.id.layoutDownloadTime12);
        CheckedTextView chkView9 = assignCheckedTextView(R.id.layoutDownloadTime13);
        CheckedTextView chkView10 = assignCheckedTextView(R.id.layoutDownloadTime14);
        CheckedTextView chkView11 = assignCheckedTextView(R.id.layoutDownloadTime15);
        CheckedTextView chkView12 = assignCheckedTextView(R.id.layoutDownloadTime16);
        CheckedTextView chkView13 = assignCheckedTextView(R.id.layoutDownloadTime17);
        CheckedTextView chkView14 = assignCheckedTextView(R.id.layoutDownloadTime18);
        CheckedTextView chkView15 = assignCheckedTextView(R.id.layoutDownloadTime19);
        CheckedTextView chkView16 = assignCheckedTextView(R.id.layoutDownloadTime20);
        CheckedTextView chkView17 = assignCheckedTextView(R.id.layoutDownloadTime21);
        CheckedTextView chkView18 = assignCheckedTextView(R.id.layoutDownloadTime22);
        CheckedTextView chkView19 = assignCheckedTextView(R.id.layoutDownloadTime23);
        CheckedTextView chkView20 = assignCheckedTextView(R.id.layoutDownloadTime24);
        CheckedTextView chkView21 = assignCheckedTextView(R.id.layoutDownloadTime25);
        CheckedTextView chkView22 = assignCheckedTextView(R.id.layoutDownloadTime26);
        CheckedTextView chkView23 = assignCheckedTextView(R.id.layoutDownloadTime27);
        CheckedTextView chkView24 = assignCheckedTextView(R.id.layoutDownloadTime28);

        // Maps the incoming string to its view. A string not listed here, for example
        // BACKGROUND_DOWNLOAD_TIME_4, reaches the default branch.
        switch (selectedTime) {
            case "BACKGROUND_DOWNLOAD_TIME_5":
                setChecked(chkView1);
                break;
            // The 6 case shares the default branch, so any unrecognised value ends up selecting
            // the time 6 option, and selectedTime is then rewritten to BACKGROUND_DOWNLOAD_TIME_6.
            case "BACKGROUND_DOWNLOAD_TIME_6":
            default:
                setChecked(chkView2);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_7":
                setChecked(chkView3);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_8":
                setChecked(chkView4);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_9":
                setChecked(chkView5);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_10":
                setChecked(chkView6);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_11":
                setChecked(chkView7);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_12":
                setChecked(chkView8);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_13":
                setChecked(chkView9);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_14":
                setChecked(chkView10);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_15":
                setChecked(chkView11);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_16":
                setChecked(chkView12);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_17":
                setChecked(chkView13);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_18":
                setChecked(chkView14);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_19":
                setChecked(chkView15);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_20":
                setChecked(chkView16);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_21":
                setChecked(chkView17);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_22":
                setChecked(chkView18);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_23":
                setChecked(chkView19);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_24":
                setChecked(chkView20);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_25":
                setChecked(chkView21);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_26":
                setChecked(chkView22);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_27":
                setChecked(chkView23);
                break;
            case "BACKGROUND_DOWNLOAD_TIME_28":
                setChecked(chkView24);
                break;
        }
    }

    /**
     * Makes chkTxtView the only checked option and then recomputes selectedTime. Tapping the
     * option that is already checked returns at once, so it cannot be unchecked by a second tap
     * and selectedTime keeps its value.
     */
    private void setChecked(CheckedTextView chkTxtView) {
        if (chkTxtView.isChecked()) {
            return;
        }

        chkTxtView.setCheckMarkDrawable(R.drawable.ic_check_checked);
        chkTxtView.setChecked(true);
        // Other options are told apart by view id rather than by reference; each one whose id
        // differs is cleared and given the unchecked icon.
        for(CheckedTextView cv : mChkTxtViewList){
            if (chkTxtView.getId() != cv.getId()) {
                cv.setChecked(false);
                cv.setCheckMarkDrawable(R.drawable.ic_check_unchecked);
            }
        }
        // The value is derived from the list rather than from chkTxtView, so it always matches
        // whichever option the loop left checked.
        selectedTime = storeBackgroundDownloadTime();
    }

    /**
     * Scans every registered option and returns the string for a checked one; if more than one
     * were checked the last in list order would win, and it returns null when none is checked.
     * Example: with layoutDownloadTime9 checked it returns BACKGROUND_DOWNLOAD_TIME_9.
     */
    private String storeBackgroundDownloadTime() {
        String time = null;

        for(CheckedTextView cv : mChkTxtViewList) {
            if (cv.isChecked()) {
                // Each layout id maps to the string with the same number, so layoutDownloadTime17
                // gives BACKGROUND_DOWNLOAD_TIME_17; this table has to stay in step with the
                // switch in initCheckedTextViews or a saved value will not select its option
                // again.
                switch (cv.getId()) {
                    case R.id.layoutDownloadTime5 :
                        time = "BACKGROUND_DOWNLOAD_TIME_5";
                        break;
                    case R.id.layoutDownloadTime6 :
                        time = "BACKGROUND_DOWNLOAD_TIME_6";
                        break;
                    case R.id.layoutDownloadTime7 :
                        time = "BACKGROUND_DOWNLOAD_TIME_7";
                        break;
                    case R.id.layoutDownloadTime8 :
                        time = "BACKGROUND_DOWNLOAD_TIME_8";
                        break;
                    case R.id.layoutDownloadTime9 :
                        time = "BACKGROUND_DOWNLOAD_TIME_9";
                        break;
                    case R.id.layoutDownloadTime10 :
                        time = "BACKGROUND_DOWNLOAD_TIME_10";
                        break;
                    case R.id.layoutDownloadTime11 :
                        time = "BACKGROUND_DOWNLOAD_TIME_11";
                        break;
                    case R.id.layoutDownloadTime12 :
                        time = "BACKGROUND_DOWNLOAD_TIME_12";
                        break;
                    case R.id.layoutDownloadTime13 :
                        time = "BACKGROUND_DOWNLOAD_TIME_13";
                        break;
                    case R.id.layoutDownloadTime14 :
                        time = "BACKGROUND_DOWNLOAD_TIME_14";
                        break;
                    case R.id.layoutDownloadTime15 :
                        time = "BACKGROUND_DOWNLOAD_TIME_15";
                        break;
                    case R.id.layoutDownloadTime16 :
                        time = "BACKGROUND_DOWNLOAD_TIME_16";
                        break;
                    case R.id.layoutDownloadTime17 :
                        time = "BACKGROUND_DOWNLOAD_TIME_17";
                        break;
                    case R.id.layoutDownloadTime18 :
                        time = "BACKGROUND_DOWNLOAD_TIME_18";
                        break;
                    case R.id.layoutDownloadTime19 :
                        time = "BACKGROUND_DOWNLOAD_TIME_19";
                        break;
                    case R.id.layoutDownloadTime20 :
                        time = "BACKGROUND_DOWNLOAD_TIME_20";
                        break;
                    case R.id.layoutDownloadTime21 :
                        time = "BACKGROUND_DOWNLOAD_TIME_21";
                        break;
                    case R.id.layoutDownloadTime22 :
                        time = "BACKGROUND_DOWNLOAD_TIME_22";
                        break;
                    case R.id.layoutDownloadTime23 :
                        time = "BACKGROUND_DOWNLOAD_TIME_23";
                        break;
                    case R.id.layoutDownloadTime24 :
                        time = "BACKGROUND_DOWNLOAD_TIME_24";
                        break;
                    case R.id.layoutDownloadTime25 :
                        time = "BACKGROUND_DOWNLOAD_TIME_25";
                        break;
                    case R.id.layoutDownloadTime26 :
                        time = "BACKGROUND_DOWNLOAD_TIME_26";
                        break;
                    case R.id.layoutDownloadTime27 :
                        time = "BACKGROUND_DOWNLOAD_TIME_27";
                        break;
                    case R.id.layoutDownloadTime28 :
                        time = "BACKGROUND_DOWNLOAD_TIME_28";
                        break;
                }
            }
        }
        return time;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initCheckedTextViews, which switches on this value to decide the initially
        // checked option.
        selectedTime = getIntent().getStringExtra(EXTRA_DATA_BACKGROUND_DOWNLOAD_TIME);

        // The layout has to be set before assignTitleWithSettingButton and initCheckedTextViews,
        // since both look up views inside it.
        setContentView(R.layout.activity_setting_background_download_time);
        assignTitleWithSettingButton();
        initCheckedTextViews();
    }

}

/*
 * Shows a settings screen where five on/off switches and a download-time choice are edited against
 * values held in PrefUtil, and kept only when the user taps save. onCreate loads the stored values
 * into the switches and the time label. Switch clicks, and picker results that change the time,
 * call setIsChanged, which compares the screen against storage and enables or dims the save
 * button. The time is chosen in SettingBackgroundDownloadTimeActivity, which is started for a
 * result with the current key and read back in onActivityResult. Saving writes every value through
 * storeBackgroundDownload, and while isChanged is set the back button asks for confirmation.
 */
package com.ralrorel.app.activity;

import app.auth.ViewUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrorel.app.R;
import com.ralrorel.app.data.enums.RequestCode;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

public class SettingBackgroundDownloadActivity extends BaseActivity {

  /**
   * Each switch mirrors one boolean under the matching BACKGROUND_DOWNLOAD_* key; they are
   * assigned in onCreate after setListener runs, which works because the click handlers read them
   * only when clicked.
   */
  private Switch switch01;
  private Switch switch04;
  private Switch switch06;
  private Switch switch07;
  private Switch switchWifi;
  /**
   * Holds the stored key of the chosen time, such as BACKGROUND_DOWNLOAD_TIME_5, not its display
   * text.
   */
  String selectedTime;
  /**
   * Snapshot of selectedTime taken just before the time picker opens, so onActivityResult can tell
   * whether the choice moved.
   */
  String selectedTimeOld;
  /**
   * The save button view; it must be assigned before setListener runs, because setListener
   * disables and dims it straight away.
   */
  TextView seveButton;

  /**
   * True while the screen differs from storage; set only by setIsChanged and read by the back
   * button handler.
   */
  boolean isChanged = false;

  /**
   * Turns a stored time key into its display string and writes it to the labelTime view; a null
   * key would throw NullPointerException, since a Java switch on a string calls hashCode.
   */
  private void setBackgroundDownloadTime(String dataTime) {
    String timeText;

    switch (dataTime) {
      case "BACKGROUND_DOWNLOAD_TIME_5":
        timeText = getResources().getString(R.string.time_5);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_6":
        timeText = getResources().getString(R.string.time_6);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_7":
        timeText = getResources().getString(R.string.time_7);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_8":
        timeText = getResources().getString(R.string.time_8);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_9":
        timeText = getResources().getString(R.string.time_9);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_10":
        timeText = getResources().getString(R.string.time_10);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_11":
        timeText = getResources().getString(R.string.time_11);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_12":
        timeText = getResources().getString(R.string.time_12);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_13":
        timeText = getResources().getString(R.string.time_13);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_14":
        timeText = getResources().getString(R.string.time_14);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_15":
        timeText = getResources().getString(R.string.time_15);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_16":
        timeText = getResources().getString(R.string.time_16);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_17":
        timeText = getResources().getString(R.string.time_17);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_18":
        timeText = getResources().getString(R.string.time_18);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_19":
        timeText = getResources().getString(R.string.time_19);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_20":
        timeText = getResources().getString(R.string.time_20);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_21":
        timeText = getResources().getString(R.string.time_21);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_22":
        timeText = getResources().getString(R.string.time_22);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_23":
        timeText = getResources().getString(R.string.time_23);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_24":
        timeText = getResources().getString(R.string.time_24);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_25":
        timeText = getResources().getString(R.string.time_25);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_26":
        timeText = getResources().getString(R.string.time_26);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_27":
        timeText = getResources().getString(R.string.time_27);
        break;
      case "BACKGROUND_DOWNLOAD_TIME_28":
        timeText = getResources().getString(R.string.time_28);
        break;
      // Any key outside TIME_5 through TIME_28 shows the time_6 text, while the stored key itself
      // is left unchanged.
      default:
        timeText = getResources().getString(R.string.time_6);
        break;

    }

    TextView getTimeText = (TextView) findViewById(R.id.labelTime);
    getTimeText.setText(timeText);
  }

  /**
   * Recomputes isChanged by checking each switch against its stored value, then the time key,
   * stopping at the first difference. For example, stored S04 false with switch04 now on sets
   * isChanged true and shows the save button enabled at full opacity; turning it back off makes
   * every check match, so the button returns to disabled at 0.3 alpha.
   */
  private void setIsChanged() {
    if (PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S01") != switch01.isChecked()) {
      isChanged = true;
    } else if (PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S04") != switch04.isChecked()) {
      isChanged = true;
    } else if (PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S06") != switch06.isChecked()) {
      isChanged = true;
    } else if (PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S07") != switch07.isChecked()) {
      isChanged = true;
    } else if (PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_WIFI") != switchWifi.isChecked()) {
      isChanged = true;
    } else if (!TextUtils.isEmpty(selectedTime)
        && !selectedTime.equals(PrefUtil.getString("BACKGROUND_DOWNLOAD_TIME", "BACKGROUND_DOWNLOAD_TIME_5"))) {
      isChanged = true;
    } else {
      isChanged = false;
    }

    seveButton.setEnabled(isChanged);
    seveButton.setAlpha(isChanged ? 1.0F : 0.3F);
  }

  private void setListener() {
    // Listeners are attached only when the helper returns a content view; if it is null, none of
    // the three buttons respond and the save button is not dimmed here.
    View header = getActivityHelper().getContentView();
    if (header != null) {

      // 戻るボタン
      ViewUtil.findViewAndSetClick(header, R.id.backButton, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With unsaved edits, leaving needs confirmation: the positive button closes without
          // saving, and the negative button just dismisses the dialog and stays.
          if (isChanged) {
            AlertDialog alertDialog = new AlertDialog.Builder(SettingBackgroundDownloadActivity.this).create();
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_message_complete_yes),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                    setResult(RESULT_OK);
                    finish();

                  }
                });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_message_complete_no),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                });
            alertDialog.setTitle("");
            alertDialog.setMessage(getString(R.string.dialog_messege_select_save_confirmation));
            alertDialog.show();
          } else {
            // Both exit paths report RESULT_OK, whether or not anything was saved.
            setResult(RESULT_OK);
            finish();
          }

        }
      });
      // 保存ボタン
      ViewUtil.findViewAndSetClick(header, R.id.saveButton, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Writes first, then recomputes: with storage now matching every control, setIsChanged
          // clears isChanged and dims the save button.
          storeBackgroundDownload();
          setIsChanged();
          AlertDialog alertDialog = new AlertDialog.Builder(SettingBackgroundDownloadActivity.this).create();
          alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                  // OK only sets the result; the screen stays open until back is pressed.
                  setResult(RESULT_OK);

                }
              });
          alertDialog.setTitle("");
          alertDialog.setMessage(getString(R.string.save_text));
          alertDialog.show();
        }
      });
      // Starts disabled because the freshly loaded switches and time match storage.
      seveButton.setEnabled(false);
      seveButton.setAlpha(0.3F);

      ViewUtil.findViewAndSetClick(header, R.id.setting_get_time_layout, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 取得時間設定
          selectedTimeOld = selectedTime;
          // The picker receives the current key, and its answer comes back in onActivityResult
          // under the same extra name and request code.
          Intent intent = new Intent(SettingBackgroundDownloadActivity.this,
              SettingBackgroundDownloadTimeActivity.class);
          intent.putExtra("EXTRA_DATA_BACKGROUND_DOWNLOAD_TIME", selectedTime);
          getActivityHelper().startActivityForResult(intent, RequestCode.SettingBackgroundDownloadTime.getCode());
        }
      });
    }

  }

  /**
   * Persists all five switches and the time key through PrefUtil; it runs only from the save
   * button.
   */
  private void storeBackgroundDownload() {

    // データ保存

    PrefUtil.putBoolean("BACKGROUND_DOWNLOAD_S01", switch01.isChecked());
    PrefUtil.putBoolean("BACKGROUND_DOWNLOAD_S04", switch04.isChecked());
    PrefUtil.putBoolean("BACKGROUND_DOWNLOAD_S06", switch06.isChecked());
    PrefUtil.putBoolean("BACKGROUND_DOWNLOAD_S07", switch07.isChecked());
    PrefUtil.putBoolean("BACKGROUND_DOWNLOAD_WIFI", switchWifi.isChecked());
    // Stores selectedTime as it is; after a picker round trip, it holds whatever key the picker
    // returned.
    PrefUtil.putString("BACKGROUND_DOWNLOAD_TIME", selectedTime);

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK reply to the time request is handled; a cancelled picker leaves
    // selectedTime and the label untouched.
    if (requestCode == RequestCode.SettingBackgroundDownloadTime.getCode()
        && resultCode == RESULT_OK) {
      // 時間選択
      String time = data.getStringExtra("EXTRA_DATA_BACKGROUND_DOWNLOAD_TIME");
      // selectedTime is replaced before the comparison so that setIsChanged sees the new key.
      selectedTime = time;
      // If the picker returns the key it was given, setIsChanged is skipped and isChanged keeps
      // its earlier value.
      if(!selectedTimeOld.equals(time)){
        setIsChanged();
      }
      // The label is refreshed even when the key did not change.
      setBackgroundDownloadTime(selectedTime);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting_background_download);

    // Looked up before setListener because that method dims it immediately.
    seveButton = (TextView) findViewById(R.id.saveButton);
    setListener();
    // Each switch re-runs setIsChanged on every click, so toggling it on and back off returns the
    // save button to disabled.
    switch01 = (Switch) findViewById(R.id.switch01);
    switch01.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setIsChanged();
      }
    });
    switch04 = (Switch) findViewById(R.id.switch04);
    switch04.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setIsChanged();
      }
    });
    switch06 = (Switch) findViewById(R.id.switch06);
    switch06.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setIsChanged();
      }
    });
    switch07 = (Switch) findViewById(R.id.switch07);
    switch07.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setIsChanged();
      }
    });
    switchWifi = (Switch) findViewById(R.id.switchWifi);
    switchWifi.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setIsChanged();
      }
    });
    // Loading stored values after the listeners exist is fine because setChecked does not fire
    // click listeners, so loading never marks the screen as changed.
    switch01.setChecked(PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S01"));
    switch04.setChecked(PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S04"));
    switch06.setChecked(PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S06"));
    switch07.setChecked(PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S07"));
    switchWifi.setChecked(PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_WIFI"));
    // Uses the same TIME_5 default as setIsChanged, so a screen with nothing stored starts with no
    // difference.
    selectedTime = PrefUtil.getString("BACKGROUND_DOWNLOAD_TIME",
        "BACKGROUND_DOWNLOAD_TIME_5");
    setBackgroundDownloadTime(selectedTime);

  }

  @Override
  public void onResume() {
    super.onResume();
    // Logs a Firebase analytics event for this screen on every resume, including returns from the
    // time picker, with all remaining arguments passed as null.
    AnalyticsTracker.trackFirebaseEvent(this,
        "設定_自動ダウンロード", null, null,
        null, null, null,
        null, null, null);
  }
}

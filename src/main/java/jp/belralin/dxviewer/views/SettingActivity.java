/*
 * Builds the settings screen. Each control gets a SettingClickListener with its own integer code.
 * The delete buttons are disabled when there is nothing to delete. The screen shows the OS
 * version, screen diagonal, device class and app version, and binds a spinner to the stored
 * DEFAULT_SHIMEN index. setOverlayVisibility locks input, and onKeyDown swallows every key while
 * the overlay is shown. When opened with the invisible-open extra, deleting the current content is
 * disabled and Back returns result code 4.
 */
package jp.belralin.dxviewer.views;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import app.auth.ViewUtil;
import app.config.ScreenConfig;
import jp.belralin.dxviewer.R;
import prefs.PrefsStore;
import app.util.PathBuilder;

public class SettingActivity extends ViewerBaseActivity {

    public static final int MODE_DEFAULT       = 0;

    public android.widget.Spinner shimenSpinner;

    // INVISIBLE_OPEN_CONTENT 指定時のフラグ
    public boolean                 invisibleOpen;

    public TextView deviceInfoView;
    public TextView versionView;

    // オーバーレイ表示中の入力ロック
    public boolean                 inputLocked           = false;
    public String                        basePath;

    public Button primaryButton, secondaryButton;

    public final SettingActionRunnable firstClickListener   = new SettingActionRunnable(this, 0);
    public final SettingActionRunnable secondClickListener  = new SettingActionRunnable(this, 1);

    /**
     * Showing the overlay clears its click listener and sets inputLocked, which makes onKeyDown
     * consume every key. Any other visibility value unlocks input. The frame's visibility is
     * applied last in both cases.
     */
    public static void setOverlayVisibility(final SettingActivity context, final int visibility) {
        if (visibility == View.VISIBLE) {
            context.findViewById(R.id.overlay_frameLayout).setOnClickListener(null);
            context.inputLocked = true;
        } else {
            context.inputLocked = false;
        }
        context.findViewById(R.id.overlay_frameLayout).setVisibility(visibility);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each configuration change requests portrait again, so this screen is held in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        // 親クラス
        super.onCreate(savedInstanceState);


        // A non-null bundle means the activity is being recreated. Instead of restoring, it closes
        // all activities and ends itself, so the rest of onCreate runs only on a fresh launch.
        if (savedInstanceState != null) {
            closeAllActivities();
            finish();
            return;
        }

        // インテントの引き継ぎデータ
        if (getIntent() != null) {
            // マガジンID
            getIntent().getStringExtra("ViewerMagazineID");
             // ページID
            getIntent().getStringExtra("ViewerPageID");
            // ページ番号
            getIntent().getIntExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", 0);
            // 記事ID
            getIntent().getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID");

            // Defaults to false when the extra is absent. The delete-current button then stays
            // enabled and Back just finishes.
            invisibleOpen = getIntent().getBooleanExtra("jp.belralin.dxviewer.intent.extra.INVISIBLE_OPEN_CONTENT", false);
        }

        // レイアウトの割り当て
        this.setContentView(ScreenConfig.isTablet ? R.layout.activity_tablet_setting : R.layout.activity_setting);

        // Path stored under the device id as key, or null when none is stored.
        basePath = PrefsStore.getString(ScreenConfig.deviceId, null);

        // 設定画面 戻るボタン
        ((ImageButton)SettingActivity.this.findViewById(R.id.setting_imageButton_back)).setOnClickListener(new SettingClickListener(SettingActivity.this, 0));

        // 閲覧中のコンテンツ削除ボタン
        Button deleteContentButton = (Button) SettingActivity.this.findViewById(R.id.setting_button_delete_using);
        // The integer differs for each control: 0 back, 1 delete current, 2 delete all, 3 and 4
        // the two lower buttons, 5 the version row.
        deleteContentButton.setOnClickListener(new SettingClickListener(SettingActivity.this, 1));
        if (invisibleOpen == true) {
            deleteContentButton.setEnabled(invisibleOpen == true ? false : true);
            deleteContentButton.setTextColor(getResources().getColor(R.color.a6a6a6));
        }
        // 全コンテンツ削除ボタン

        Button btnDeleteAll = ((Button) SettingActivity.this.findViewById(R.id.setting_button_delete_all));
        btnDeleteAll.setOnClickListener(new SettingClickListener(SettingActivity.this, 2));

        // Both delete buttons are greyed out when nullText is null, or when the directory
        // defaultText + "/" + nullText is missing or empty. The checks short-circuit left to
        // right, so the directory is listed only after the null and existence checks pass.
        if (ViewUtil.nullText == null || new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", ViewUtil.nullText)).exists() == false || new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", ViewUtil.nullText)).list().length == 0) {
            deleteContentButton.setEnabled(false);
            deleteContentButton.setTextColor(getResources().getColor(R.color.a6a6a6));
            btnDeleteAll.setEnabled(false);
            btnDeleteAll.setTextColor(getResources().getColor(R.color.a6a6a6));
        }

        // OS 情報 アンドロイドバージョン
        ((TextView)SettingActivity.this.findViewById(R.id.setting_textView_osversionvalue)).setText("Android " + Build.VERSION.RELEASE);

        // デバイス 情報
        this.deviceInfoView = ((TextView)SettingActivity.this.findViewById(R.id.setting_textView_devicfemodelvalue));

        // デバイス モデル名 インチ
        double inches = 0;
        android.util.DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Diagonal in inches from pixels divided by dpi on each axis. For example, 1080x1920
        // pixels at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.5894.
        inches = Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2) + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2));
        // Going through String.valueOf keeps the double's decimal text. FLOOR then truncates to
        // two places, so 4.5894 becomes 4.58 and is never rounded up.
        inches = new BigDecimal(String.valueOf(inches)).setScale(2, RoundingMode.FLOOR).doubleValue();


        // Shown under the model name as two more lines, for example "4.58 inch" then "smartphone".
        String deviceInfo = String.valueOf(inches) + " inch" + "\n" + (ScreenConfig.isTablet ? "tablet" : "smartphone");
        this.deviceInfoView.setText(Build.MODEL + "\n" + deviceInfo);

        // アプリ バーション情報
        this.versionView = (TextView)SettingActivity.this.findViewById(R.id.setting_textView_versionvalue);

        PackageManager packageManager = getPackageManager();
        try {
            // Flag 0 asks only for basic package info. If the lookup fails, the version text keeps
            // whatever the layout gave it.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionNumber = packageInfo.versionName;
            this.versionView.setText(versionNumber);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        primaryButton = ((Button) SettingActivity.this.findViewById(R.id.setting_button));
        secondaryButton = ((Button) SettingActivity.this.findViewById(R.id.setting_button_uperase));


        primaryButton.setOnClickListener(new SettingClickListener(SettingActivity.this, 3));

        secondaryButton.setOnClickListener(new SettingClickListener(SettingActivity.this, 4));

        // バージョン情報ボタン
        ((TableLayout)SettingActivity.this.findViewById(R.id.setting_tableLayout_version)).setOnClickListener(new SettingClickListener(SettingActivity.this, 5));

        //
        // スピナー初期値セット
        //
        this.shimenSpinner = (android.widget.Spinner)SettingActivity.this.findViewById(R.id.setting_spinner_for_shimen);
        final String[] items = this.getResources().getStringArray(R.array.default_shimen_labels);
        android.widget.ArrayAdapter<CharSequence> adapter = new android.widget.ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.shimenSpinner.setAdapter(adapter);

        // The stored index picks the initial spinner entry. It is 0 when nothing has been saved
        // yet.
        int position = PrefsStore.prefs.getInt("DEFAULT_SHIMEN", 0);
        this.shimenSpinner.setSelection(position);

        //
        // スピナー選択リスナー
        //
        this.shimenSpinner.setOnItemSelectedListener(new ShimenSpinnerListener());

    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // While the overlay is up, every key, Back included, is consumed and does nothing.
        if (this.inputLocked == true) {
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.invisibleOpen == true) {
                // 呼び出し元へ結果コード 4 を返す
                this.setResult(4);
                // When this activity is embedded in a parent, the parent gets the same result, so
                // code 4 reaches whoever started the parent.
                if(getParent() != null) {
                    getParent().setResult(4);
                }
                finish();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}

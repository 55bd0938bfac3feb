/*
 * Offers five font-size steps as radio buttons and keeps the chosen step in the shared
 * AppConfig.counter, running from 0 for the smallest to 4 for the largest. The static getters map
 * that step to point sizes for body, small, large, subtitle, heading and large heading text, so
 * every screen that calls them picks up a change without holding its own state. Picking a new step
 * stores it in the default shared preferences under SETTING_FONTSIZE and asks the hosting detail
 * activity to redraw, and then the dialog closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.activity.ArticleRecommendDetailActivity;
import com.ralrorel.app.activity.BaseActivity;
import com.ralrorel.app.activity.ClipArticleDetailViewPagerActivity;
import com.ralrorel.app.activity.HumanDbPageDetailActivity;
import com.ralrorel.app.activity.ListArticleDetailViewPagerActivity;

import prefs.PrefsStore;
import app.compat.ColorUtil;

public final class DisplayUtil extends Dialog implements RadioButton.OnCheckedChangeListener {

    /**
     * Host activity; its concrete type decides which refresh call runs after a change, and it
     * supplies the colors used for highlighting.
     */
    public final BaseActivity activity;
    public RadioButton radioSmall;
    public RadioButton radioMedium;
    public RadioButton radioLarge;
    public RadioButton radioXLarge;
    public RadioButton radioXXLarge;

    /**
     * Step written when the smallest radio button is picked.
     */
    public static final int DEFAULT_SIZE_INDEX = 0;

    public DisplayUtil(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Body text size for the current step: 12, 14, 16, 22 or 26 for steps 0 to 4. Any other
     * counter value gives 0.
     */
    public static int getBodyFontSize() {
        int size;
        switch (AppConfig.counter) {
            case 0:
                size = 12;
                break;
            case 1:
                size = 14;
                break;
            case 2:
                size = 16;
                break;
            case 3:
                size = 22;
                break;
            case 4:
                size = 26;
                break;
            default:
                size = 0;
        }
        return size;
    }

    /**
     * ミニテキストフォントサイズ取得
     *
     * @return int size
     */
    public static int getSmallFontSize() {
        // Steps 3 and 4 both give 20, so the two largest settings share one small-text size; step
        // 1, for example, gives 11.
        int size;
        switch (AppConfig.counter) {
            case 0:
                size = 9;
                break;
            case 1:
                size = 11;
                break;
            case 2:
                size = 13;
                break;
            case 3:
                size = 20;
                break;
            case 4:
                size = 20;
                break;
            default:
                size = 0;
        }
        return size;
    }

    /**
     * フォントサイズ取得
     *
     * @return int size
     */
    public static int getLargeFontSize() {

        // Large text sits 3 points above body text for steps 0 to 2 and 2 points above it for
        // steps 3 and 4; step 2, for example, gives 19 against a body size of 16.
        int size;
        switch (AppConfig.counter) {
            case 0:
                size = 15;
                break;
            case 1:
                size = 17;
                break;
            case 2:
                size = 19;
                break;
            case 3:
                size = 24;
                break;
            case 4:
                size = 28;
                break;
            default:
                size = 0;
        }
        return size;
    }

    /**
     * Subtitle sizes run 11, 13, 15, 21 and 23 for steps 0 to 4, one point below body text through
     * step 3 and three points below at step 4; out-of-range steps give 0.
     */
    public static int getSubtitleFontSize() {
        int size;
        switch (AppConfig.counter) {
            case 0:
                size = 11;
                break;
            case 1:
                size = 13;
                break;
            case 2:
                size = 15;
                break;
            case 3:
                size = 21;
                break;
            case 4:
                size = 23;
                break;
            default:
                size = 0;
        }
        return size;
    }

    /**
     * フォントサイズ取得
     *
     * @return int size
     */
    public static int getHeadingFontSize() {

        // Heading sizes grow by 2 per step up to step 2 (16, 18, 20) and then jump to 24 and 26;
        // out-of-range steps give 0.
        int size;
        switch (AppConfig.counter) {
            case 0:
                size = 16;
                break;
            case 1:
                size = 18;
                break;
            case 2:
                size = 20;
                break;
            case 3:
                size = 24;
                break;
            case 4:
                size = 26;
                break;
            default:
                size = 0;
        }
        return size;
    }

    /**
     * Large heading is the biggest size at every step: 20, 22, 24, 28 and 32. Step 4, for example,
     * gives 32 against a heading size of 26.
     */
    public static int getLargeHeadingFontSize() {

        int size;
        switch (AppConfig.counter) {
            case 0:
                size = 20;
                break;
            case 1:
                size = 22;
                break;
            case 2:
                size = 24;
                break;
            case 3:
                size = 28;
                break;
            case 4:
                size = 32;
                break;
            default:
                size = 0;
        }
        return size;
    }

    /**
     * Resets all five buttons to normal weight and the common text color, then marks only the
     * button for the current step in bold with the highlight color; a counter outside 0 to 4
     * leaves every button plain. It restyles text only and never changes which button is checked,
     * so it does not trigger onCheckedChanged.
     */
    public void highlightSelectedSize() {

        radioSmall.setTypeface(null, Typeface.NORMAL);
        radioMedium.setTypeface(null, Typeface.NORMAL);
        radioLarge.setTypeface(null, Typeface.NORMAL);
        radioXLarge.setTypeface(null, Typeface.NORMAL);
        radioXXLarge.setTypeface(null, Typeface.NORMAL);
        radioSmall.setTextColor(ColorUtil.getColor(activity, R.color.common_text));
        radioMedium.setTextColor(ColorUtil.getColor(activity, R.color.common_text));
        radioLarge.setTextColor(ColorUtil.getColor(activity, R.color.common_text));
        radioXLarge.setTextColor(ColorUtil.getColor(activity, R.color.common_text));
        radioXXLarge.setTextColor(ColorUtil.getColor(activity, R.color.common_text));

        switch (AppConfig.counter) {
            case 0:
                radioSmall.setTextColor(ColorUtil.getColor(activity, R.color.common_highlight_text));
                radioSmall.setTypeface(null, Typeface.BOLD);
                break;
            case 1:
                radioMedium.setTextColor(ColorUtil.getColor(activity, R.color.common_highlight_text));
                radioMedium.setTypeface(null, Typeface.BOLD);
                break;
            case 2:
                radioLarge.setTextColor(ColorUtil.getColor(activity, R.color.common_highlight_text));
                radioLarge.setTypeface(null, Typeface.BOLD);
                break;
            case 3:
                radioXLarge.setTextColor(ColorUtil.getColor(activity, R.color.common_highlight_text));
                radioXLarge.setTypeface(null, Typeface.BOLD);
                break;
            case 4:
                radioXXLarge.setTextColor(ColorUtil.getColor(activity, R.color.common_highlight_text));
                radioXXLarge.setTypeface(null, Typeface.BOLD);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calls with isChecked false are ignored, so only a button that becomes checked changes
        // the step.
        if (isChecked) {
            // An id not listed here leaves the counter as it was.
            switch (buttonView.getId()) {
                case R.id.display_font_size_setting_radio_small:
                    AppConfig.counter = DEFAULT_SIZE_INDEX;
                    break;
                case R.id.display_font_size_setting_radio_medium:
                    AppConfig.counter = 1;
                    break;
                case R.id.display_font_size_setting_radio_large:
                    AppConfig.counter = 2;
                    break;
                case R.id.display_font_size_setting_radio_xlarge:
                    AppConfig.counter = 3;
                    break;
                case R.id.display_font_size_setting_radio_xxlarge:
                    AppConfig.counter = 4;
                    break;
            }

            // Compares the new step with the value PrefUtil reads for SETTING_FONTSIZE, so
            // picking the current size again neither writes preferences nor refreshes the
            // activity.
            int backup = com.ralrorel.app.util.PrefUtil.getInt(2, "SETTING_FONTSIZE");
            if (backup != AppConfig.counter) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PrefsStore.context);
                if (preferences != null) {
                    // apply writes the change in the background without blocking the UI thread.
                    preferences.edit().putInt("SETTING_FONTSIZE", AppConfig.counter).apply();
                }
                // Only these four detail activities get a refresh call; any other host activity
                // gets none here.
                if (activity instanceof ListArticleDetailViewPagerActivity) {
                    ((ListArticleDetailViewPagerActivity) activity).refreshFragment(true);
                } else if (activity instanceof ClipArticleDetailViewPagerActivity) {
                    ((ClipArticleDetailViewPagerActivity) activity).refreshFragment(true);
                } else if (activity instanceof HumanDbPageDetailActivity) {
                    ((HumanDbPageDetailActivity) activity).refreshFragment(false, true);
                } else if (activity instanceof ArticleRecommendDetailActivity) {
                    ((ArticleRecommendDetailActivity) activity).updateLayout(true);
                }
            }
            // The dialog closes after every selection, changed or not, and the restyle after it
            // keeps the highlight current if the dialog is shown again.
            this.dismiss();
            this.highlightSelectedSize();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_countup_display_util);
        // A dim of 0.2 darkens the activity behind the dialog only lightly.
        this.getWindow().setDimAmount(0.2f);

        radioSmall = findViewById(R.id.display_font_size_setting_radio_small);
        radioMedium = findViewById(R.id.display_font_size_setting_radio_medium);
        radioLarge = findViewById(R.id.display_font_size_setting_radio_large);
        radioXLarge = findViewById(R.id.display_font_size_setting_radio_xlarge);
        radioXXLarge = findViewById(R.id.display_font_size_setting_radio_xxlarge);

        // Styles the buttons for the stored step before any listener is attached.
        this.highlightSelectedSize();

        radioSmall.setOnCheckedChangeListener(this);
        radioMedium.setOnCheckedChangeListener(this);
        radioLarge.setOnCheckedChangeListener(this);
        radioXLarge.setOnCheckedChangeListener(this);
        radioXXLarge.setOnCheckedChangeListener(this);

        // Mode 1 behaves the same as mode 0 in BackKeyDismissListener, so the back key dismisses.
        setOnKeyListener(new BackKeyDismissListener(1));
    }
}

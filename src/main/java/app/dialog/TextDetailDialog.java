/*
 * Shows a block of text in an untitled, non-cancelable dialog sized to the screen's shorter side.
 * A Close button dismisses it, and a Memo button dismisses it and then opens the memo screen on
 * the owning HumanDbPageDetailActivity. Views are looked up and wired in onCreate, so the view
 * fields stay null until the dialog is created.
 */
package app.dialog;

import app.config.ScreenConfig;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.HumanDbPageDetailActivity;

public final class TextDetailDialog extends Dialog implements View.OnClickListener {

    public final HumanDbPageDetailActivity activity;
    public final String text;

    public TextView textView;
    public Button closeButton;
    public Button memoButton;

    public TextDetailDialog(HumanDbPageDetailActivity activity, String text) {
        super(activity);
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_countup_text_detail);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // use the shorter side of the screen
        if (width > height) {
            // For example, a 1920 by 1080 landscape display gives a width of 1080, the same as in
            // portrait.
            width = height;
        }

        // The height wraps the content, and the text view scrolls when the text is taller than the
        // space it gets.
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        // Back presses and outside taps do not cancel, so only the buttons and the back key
        // listener set below close the dialog.
        this.setCancelable(false);

        textView = findViewById(R.id.dialog_countup_text);
        closeButton = findViewById(R.id.dialog_countup_close);
        memoButton = findViewById(R.id.dialog_countup_memo);

        // Text size is in dp: 20 on tablets and 18 elsewhere.
        float fontSize = ScreenConfig.isTablet ? 20.0f : 18.0f;
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        textView.setText(text);
        textView.setMovementMethod(new ScrollingMovementMethod());
        closeButton.setOnClickListener(this);
        memoButton.setOnClickListener(this);
        setOnKeyListener(new BackKeyDismissListener(0));
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_countup_close:
                this.dismiss();
                break;
            case R.id.dialog_countup_memo:
                // The dialog is dismissed before the memo screen opens.
                this.dismiss();
                this.activity.openMemoScreen();
                break;
        }
    }
}

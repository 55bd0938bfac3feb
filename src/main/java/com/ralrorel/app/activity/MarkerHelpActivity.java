/*
 * Shows the marker help screen, with a checkbox whose state is saved to preferences and a close
 * button, and turns one fixed sentence in the help text into a link. An intent extra decides which
 * preference key the checkbox writes. At tap time, the "app_mode_file_exist" preference picks
 * which of two help URLs the link opens.
 */
package com.ralrorel.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrorel.app.R;
import com.ralrorel.app.util.PrefUtil;

import listener.ScrollListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * マーカー機能のヘルプ画面
 */
public class MarkerHelpActivity extends BaseActivity implements ScrollListener, View.OnClickListener {
    private CheckBox checkBox;
    private Button closeButton;
    private TextView textView;




    /**
     * Stores the checked state under the "human" key when the intent extra is true, otherwise
     * under the other key; nothing is saved when there is no intent.
     */
    public void checkBox(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (getIntent() != null){
            if (getIntent().getBooleanExtra("marker_help_first_view_human",false)){
                PrefUtil.putBoolean("marker_help_first_view_human",checked);
            }else {
                PrefUtil.putBoolean("marker_help_first_biew",checked);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        // Both views share this listener, so the view ID decides between saving the checkbox and
        // closing.
        if (id == checkBox.getId()) {
            checkBox(v);
        }
        if (id == closeButton.getId()) {
            finish();
        }
    }

    /**
     * Left empty; this screen takes no action on scroll.
     */
    @Override
    public void onScrollChanged() {

    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_marker_help);
        checkBox = (CheckBox) findViewById(R.id.checkBox);

        closeButton = (Button) findViewById(R.id.close);

        checkBox.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        textView = (TextView) findViewById(R.id.marker_help_time);

        String text = getString(R.string.marker_help_time);
        Spannable s = Spannable.Factory.getInstance().newSpannable(text);

        // The pattern is the literal sentence, so only exact occurrences in the string become
        // links; if the string lacks it, the text is shown without any link.
        Matcher m = Pattern.compile("同内容は、「設定」＞「ヘルプ」からもご確認いただけます。").matcher(text);

        while (m.find()) {
            ClickableSpan c = new ClickableSpan() {
                @Override public void onClick(View view) {
                    // Read on each tap: "1" selects help_page_url2, while any other value,
                    // including the default "0", selects help_page_url3.
                    String appModeFileExist = PrefUtil.getString("app_mode_file_exist","0");
                    String helpHtmlUrl = appModeFileExist.equals("1") ? getString(R.string.help_page_url2) : getString(R.string.help_page_url3);

                    final Intent template_test_intent = new Intent();
                    template_test_intent.setAction(Intent.ACTION_VIEW);
                    template_test_intent.setData(Uri.parse(helpHtmlUrl));
                    startActivity(template_test_intent);
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
            s.setSpan(c, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(s);
        textView.setTextColor(Color.BLACK);
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }
}

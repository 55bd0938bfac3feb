package com.ralrorel.app.activity;

import app.auth.ViewUtil;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.R;
import com.ralrorel.app.util.PrefUtil;

import header.HeaderClickListener;

import java.util.Calendar;

public class AboutAppActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app);

        assignTitleHeaderView();
        setVersionNameText();
        setCopyrightNameText();
        assignButtonEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void assignTitleHeaderView() {
        // The left header button acts as back; the right one is left with no action.
        getActivityHelper().setHeader(getString(R.string.title_about_app), new HeaderClickListener() {
            @Override
            public void onClickRight() {
                // Do nothing
            }

            @Override
            public void onClickLeft() {
                onBackPressed();
            }
        });
    }

    private void setVersionNameText() {
        TextView versionText = this.findViewById(R.id.txt_version_name);

        // The cast requires the application class to be GlobalApp; any other application class
        // makes it throw ClassCastException.
        final GlobalApp app = (GlobalApp) this.getApplicationContext();
        versionText.setText(this.getString(R.string.title_version) + " " + app.getVersionName());
    }

    private void setCopyrightNameText() {
        TextView copyrightText = this.findViewById(R.id.txt_copyright);

        // Copyright end year comes from the stored API date, falling back to the current year
        String date = PrefUtil.getString("api_datetime", "");
        String year;
        // Only values longer than four characters are sliced, so a value shaped like "YYYY-MM-DD"
        // gives its leading YYYY. A bare four-character value, an empty string or null falls back
        // to the year on the device clock.
        if (date != null && date.length() > 4) {
            year = date.substring(0, 4);
        } else {
            Calendar calendar = Calendar.getInstance();
            year = String.valueOf(calendar.get(Calendar.YEAR));
        }
        // The start year and the holder name are fixed text; only the end year changes.
        copyrightText.setText(new StringBuilder().append("COPYRIGHT").append("\u00A9").append(" ").append("2006").append("-").append(year).append(" ").append("EXAMPLE NEWS CO").toString());
    }

    private void assignButtonEvents() {
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), R.id.btn_confirm_app, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from resources on each click.
                String confirmUrl = getString(R.string.url_confirm_app);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(confirmUrl));
                startActivity(i);
            }
        });
    }

}

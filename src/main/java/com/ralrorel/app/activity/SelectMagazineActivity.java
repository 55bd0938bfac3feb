/*
 * Settings screen with two entries that each open SelectShimenQualityActivity for a result,
 * passing a different SETTING_QUALITY value, and a header back arrow that closes the screen.
 */
package com.ralrorel.app.activity;

import app.auth.ViewUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrorel.app.R;

public class SelectMagazineActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_select_magazine);
        assignTitleWithSettingButton();
        assignClickEvent();
    }

    private void assignClickEvent() {
        View contentView = getActivityHelper().getContentView();
        // Both entries start the same screen with request code 0; only the SETTING_QUALITY extra
        // differs between them.
        ViewUtil.findViewAndSetClick(contentView, R.id.item_magazine, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectMagazineActivity.this, SelectShimenQualityActivity.class);
                intent.putExtra("SETTING_QUALITY", "SETTING_QUALITY_SEIKYO");
                getActivityHelper().startActivityForResult(intent, 0);
            }
        });

        ViewUtil.findViewAndSetClick(contentView, R.id.item_magazine_hd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectMagazineActivity.this, SelectShimenQualityActivity.class);
                intent.putExtra("SETTING_QUALITY", "SETTING_QUALITY_SEIKYO_LOCAL");
                getActivityHelper().startActivityForResult(intent, 0);
            }
        });
    }

    private void assignTitleWithSettingButton() {
        View contentView = getActivityHelper().getContentView();
        // The back arrow gets a click handler only when the helper returns a content view.
        if (contentView != null) {
            ViewUtil.findViewAndSetClick(contentView, R.id.header_arrow_left, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}

/*
 * Shows a tutorial as a pager of images, choosing the images from the TutorialScreen passed in the
 * TUTORIAL extra and recording in preferences that this tutorial has been seen. onCreate builds
 * image paths inside a folder picked by the display's aspect ratio, sets the per-tutorial flag,
 * and hands the list together with isTapToClose to TutorialPagerAdapter. When no screen type
 * arrives the activity finishes straight away, and back presses are ignored.
 */
package com.ralrorel.app.activity;

import app.util.PathBuilder;

import app.ui.list.TutorialPagerAdapter;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.viewpager.widget.ViewPager;

import com.ralrorel.app.R;
import com.ralrorel.app.data.enums.TutorialScreen;
import com.ralrorel.app.util.PrefUtil;

import base.ActivityContext;

import java.io.File;
import java.util.ArrayList;

public class TutorialHelperActivity extends ActivityContext {

    private final int RATIO_16_9 = 1;
    private final int RATIO_18_9 = 2;

    private final String TUTORIAL_16_9 = "tutorial_16_9";
    private final String TUTORIAL_18_9 = "tutorial_18_9";

    private ViewPager viewPager;
    private TutorialPagerAdapter helperAdapter;
    private boolean isTapToClose;

    private TutorialScreen screenType;
    private ArrayList<String> imageList;

    /**
     * Integer division of the real display size means only a height at least twice the width
     * counts as tall: 2160/1080 gives 2 and RATIO_18_9, while 1920/1080 gives 1 and RATIO_16_9; in
     * landscape the quotient is 0, so the result is RATIO_16_9.
     */
    private int checkScreenRatio() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int h = dm.heightPixels;
        int w = dm.widthPixels;
        if (h/w >= 2) {
            return RATIO_18_9;
        }
        return RATIO_16_9;
    }

    /**
     * Joins the ratio folder, the file separator, the name and .png, so a tall screen asks for
     * tutorial_18_9/tutorial_top.png; the ratio is measured again on every call.
     */
    private String getPathImage(String name) {
        String prefix = (checkScreenRatio() == RATIO_16_9) ? TUTORIAL_16_9 : TUTORIAL_18_9;
        return PathBuilder.appendThree(new StringBuilder().append(prefix),
                File.separator,name,".png");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_helper);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // The extra is only read when the intent has extras; otherwise screenType stays null and
        // the next check closes the screen.
        if (getIntent().getExtras() != null) {
            this.screenType = (TutorialScreen) getIntent().getSerializableExtra("TUTORIAL");
        }

        if (screenType == null) {
            finish();
            return;
        }

        // Only the two single-image tutorials set isTapToClose, and only the first time they are
        // shown; the seen flag is written at once, so every later visit leaves isTapToClose false.
        imageList = new ArrayList<>();
        switch (screenType) {
            case CHOOSE_SHIMEN:
                imageList.add(getPathImage("tutorial_choose_shimen"));
                if (!PrefUtil.getBoolean("CHOOSE_SHIMEN")) {
                    isTapToClose = true;
                    PrefUtil.putBoolean("CHOOSE_SHIMEN", true);
                }
                break;
            case TOP_SCREEN_CATEGORY:
                imageList.add(getPathImage("tutorial_top"));
                if (!PrefUtil.getBoolean("TOP_SCREEN_CATEGORY")) {
                    isTapToClose = true;
                    PrefUtil.putBoolean("TOP_SCREEN_CATEGORY", true);
                }
                break;
            case CLIP_LIST:
                imageList.add(getPathImage("tutorial_clip_1"));
                imageList.add(getPathImage("tutorial_clip_2"));
                imageList.add(getPathImage("tutorial_clip_3"));
                imageList.add(getPathImage("tutorial_clip_4"));

                // The multi-page tutorials only record that they were shown and never set
                // isTapToClose.
                if (!PrefUtil.getBoolean("CLIP_LIST")) {
                    PrefUtil.putBoolean("CLIP_LIST", true);
                }
                break;
            case GROUP_DETAIL:
                imageList.add(getPathImage("tutorial_group_detail_1"));
                imageList.add(getPathImage("tutorial_group_detail_2"));
                imageList.add(getPathImage("tutorial_group_detail_3"));
                imageList.add(getPathImage("tutorial_group_detail_4"));

                if (!PrefUtil.getBoolean("GROUP_DETAIL")) {
                    PrefUtil.putBoolean("GROUP_DETAIL", true);
                }
                break;
            case GROUP_DETAIL_CLIP:
                imageList.add(getPathImage("tutorial_detail_clip_1"));
                imageList.add(getPathImage("tutorial_detail_clip_2"));

                if (!PrefUtil.getBoolean("GROUP_DETAIL_CLIP")) {
                    PrefUtil.putBoolean("GROUP_DETAIL_CLIP", true);
                }
                break;
            // finish() does not stop this method, so execution continues and the adapter is still
            // created, here with an empty image list.
            default:
                finish();
                break;
        }

        helperAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), imageList, isTapToClose);
        viewPager.setAdapter(helperAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection after teardown; the runtime is free to ignore
        // the request.
        System.gc();
    }

    @Override
    public void onBackPressed() {
        //Disable
    }

}

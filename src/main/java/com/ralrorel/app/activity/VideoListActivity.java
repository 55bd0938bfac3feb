/*
 * Shows a screen with two tabs whose titles come from string resources, a header back button that
 * finishes the activity, and a side drawer with login and search entries. onCreate binds the
 * header and pager views and wires the back click. init then builds the pager adapter and binds
 * the drawer controls. Only after that does setStatusUserIsLogin choose between the login button
 * and the login-type area, because it uses views found while binding the drawer. Every onResume
 * reports the same screen event to two analytics calls.
 */
package com.ralrorel.app.activity;

import app.ui.list.VideoPagerAdapter;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import app.db.ActivityHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrorel.app.R;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity implements View.OnClickListener, ButtonClickListener {
    private List<String> listTab;
    public ActivityHelper helper;
    private TextView txt_header_title;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout ln_header_back,ln_login_type,ln_search_menu;

    private DrawerLayout dl_top;
    private ImageButton imb_help;
    private Button imb_login;

    /**
     * Must run before assginEvents and init, which dereference the views found here; a missing id
     * would leave a field null and crash those later calls.
     */
    private void assginControls() {
        txt_header_title = findViewById(R.id.txt_header_title);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ln_header_back = (LinearLayout) findViewById(R.id.ln_header_back);
    }

    private void assginEvents() {
        ln_header_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ln_header_back) {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // Kept in a field because the search-menu click uses it later; the login click calls
        // getActivityHelper() again instead.
        helper = getActivityHelper();

        assginControls();
        assginEvents();
        init();

        addMenu();
        // Must stay after init: imb_login and ln_login_type are assigned only in
        // assignHamburgerMenu, so calling this earlier would hit null views.
        setStatusUserIsLogin();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private void init() {
        String palying = getResources().getString(R.string.video_list_header);
        txt_header_title.setText(palying);

        // Tab order follows list order, so the first title becomes the first tab;
        // setupWithViewPager builds the tabs from the adapter's pages.
        listTab = new ArrayList<>();
        listTab.add(getString(R.string.txt_video_list1));
        listTab.add(getString(R.string.txt_video_list2));
        VideoPagerAdapter adapter = new VideoPagerAdapter(getSupportFragmentManager(), listTab);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        assignHamburgerMenu();
    }
    private void assignHamburgerMenu() {
        dl_top = findViewById(R.id.dl_top);
        imb_login = findViewById(R.id.imb_login);
        ln_login_type = findViewById(R.id.ln_login_type);
        ln_search_menu = findViewById(R.id.ln_search_menu);

        // Opens the login screen through the helper with false as its second argument, then closes
        // the drawer on its start side.
        imb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), LoginActivity.class), false);
                dl_top.closeDrawer(Gravity.START);
            }
        });

        ln_search_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent( VideoListActivity.this, SearchActivity.class);
                // The extra is set to true for the search screen; CLEAR_TOP reuses an existing
                // search activity in the task, and overridePendingTransition(0, 0) turns off the
                // switch animation.
                it.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                helper.startActivityAndFinish(it,false);
                overridePendingTransition(0, 0);
                dl_top.closeDrawer(Gravity.START);
            }
        });
    }

    /**
     * The login button shows only when the user is not logged in and is a guest. Every other case,
     * such as a logged-in user or a non-guest who is logged out, shows the login-type area and
     * calls setStatusLogin.
     */
    private void setStatusUserIsLogin() {
        UserObject userObject = PrefUtil.getUserObject();
        if (!userObject.getLoginFlg() && userObject.getUserType() == UserObject.Type.GUEST) {
            imb_login.setVisibility(View.VISIBLE);
            ln_login_type.setVisibility(View.GONE);
        } else {
            imb_login.setVisibility(View.GONE);
            ln_login_type.setVisibility(View.VISIBLE);

            setStatusLogin();
        }
    }

    /**
     * No alert type is handled here; every button press is ignored.
     */
    @Override
    public void onButtonClick(AlertType alertType, boolean isPositive) {

    }

    @Override
    public void onResume() {
        super.onResume();

        //※動画一覧画面に来た際に呼ぶ
        AnalyticsTracker.trackFirebaseEvent(this, "\u52d5\u753b\u4e00\u89a7\u753b\u9762",
                null, null, null, null,
                null, null, null, null);

        // The same event name goes to the second tracker with no extra parameters.
        AnalyticsTracker.trackReproEvent("\u52d5\u753b\u4e00\u89a7\u753b\u9762", null);
    }
}

/*
 * Lets the user check items in a SelectValueModels list received through the intent, in
 * multi-select or single-select mode. The adapter is given the same list instance, so edits in
 * onClickItem show up after notifyDataSetChanged. Tapping the header's left button returns the
 * edited list with RESULT_OK and goes back.
 */
package com.ralrorel.app.activity;

import app.ui.list.SelectValueAdapter;
import app.ui.list.SelectValueClickListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.data.SelectValueModels;

import header.HeaderClickListener;

import java.util.ArrayList;

public class ResultSettingArticleActivity extends BaseActivity implements SelectValueClickListener {
    private ArrayList<SelectValueModels> valueList = new ArrayList<>();
    private boolean isSingle = false;
    private RecyclerView rv;
    private SelectValueAdapter adapter;
    private HeaderClickListener titleHeaderListener = new HeaderClickListener() {
        @Override
        public void onClickLeft() {
            Intent returnIntent = new Intent();
            // The edited list goes back under the same extra key it arrived with.
            returnIntent.putExtra("intent_list_checked", valueList);
            setResult(Activity.RESULT_OK, returnIntent);
            onBackPressed();
        }

        @Override
        public void onClickRight() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_value);
        if (getIntent() != null) {
            valueList = (ArrayList<SelectValueModels>) getIntent().getSerializableExtra("intent_list_checked");
            // Defaults to single-select when the extra is absent; the mode also picks the header
            // title.
            isSingle = getIntent().getBooleanExtra("intent_is_single", true);
        }
        assignTitleHeaderView();
        assginView();
        // Order matters: the header is set first, then the RecyclerView is found, since init needs
        // rv.
        init();
    }

    private void assignTitleHeaderView() {
        getActivityHelper().setHeader(getString(isSingle ? R.string.head_notification : R.string.word_title), titleHeaderListener);
    }

    private void assginView() {
        rv = (RecyclerView) findViewById(R.id.rv);
    }

    private void init() {
        adapter = new SelectValueAdapter(getApplicationContext(), valueList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickItem(SelectValueModels models) {
        if (!isSingle) {
            for (int i = 0; i < valueList.size(); i++) {
                // Multi-select flips only the first item with the same id and stops there.
                if (models.getId().equals(valueList.get(i).getId())) {
                    valueList.get(i).setChecked(!valueList.get(i).isChecked());
                    break;
                }
            }
        }
        else {
            // Single-select unchecks every item, then checks each one whose id matches; with ids
            // A, B, C, tapping B leaves only B checked, and tapping an already checked B keeps it
            // checked.
            for (int i = 0; i < valueList.size(); i++) {
                valueList.get(i).setChecked(false);
                if (models.getId().equals(valueList.get(i).getId())) {
                    valueList.get(i).setChecked(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}

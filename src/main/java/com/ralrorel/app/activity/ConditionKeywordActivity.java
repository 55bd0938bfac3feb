/*
 * Edits a search keyword. The text field is filled from the intent_key_word extra, and pressing
 * the header's left button returns the trimmed text under the same key with RESULT_OK and
 * finishes.
 */
package com.ralrorel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.ralrorel.app.R;

import header.HeaderClickListener;

public class ConditionKeywordActivity extends BaseActivity {
    private EditText edtKeyword;
    private String keyWord = "";




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_keyword);

        edtKeyword = (EditText) findViewById(R.id.edit_keyword);
        assignTitleHeaderView();

        if (getIntent().getExtras() != null) {
            keyWord = getIntent().getStringExtra("intent_key_word");
            edtKeyword.setText(keyWord);
            // Puts the cursor after the existing text so typing appends to it.
            edtKeyword.setSelection(edtKeyword.getText().length());
        }
    }

    private void assignTitleHeaderView() {
        getActivityHelper().setHeader(getString(R.string.keyword), new HeaderClickListener() {

            @Override
            public void onClickRight() {

            }

            @Override
            public void onClickLeft() {
                // Trimming means, for example, that "  ab " comes back as "ab" and whitespace-only
                // input as an empty string.
                String txtKey = edtKeyword.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("intent_key_word", txtKey.equals("") ? "" : txtKey);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}

/*
 * Lets the user edit a search keyword and returns it to the caller. The caller's KEYWORD extra
 * fills the field, with the cursor at the end and typing capped at 50 characters. Both the
 * keyboard's search action and the header back area return the trimmed text as KEYWORD with
 * RESULT_OK. The back key inside the field only hides the keyboard. Touching outside the focused
 * field clears its focus and also hides the keyboard.
 */
package com.ralrorel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.app.R;
import com.ralrorel.app.view.KeyPreImeEditText;

import base.ActivityContext;

import listener.BackKeyListener;

public class HumanDBBookmarkInputKeywordActivity extends ActivityContext {

	private String mKeyword;

	private LinearLayout ln_header_back;
	private KeyPreImeEditText edtKeyword;
	private ImageView imgSearchDelete;

	private void assignView() {
		// On the field's back-key event the keyboard is hidden and the screen stays open.
		edtKeyword.backKeyListener = new BackKeyListener() {
			@Override
			public void onBackKeyActionDown(int keyCode, KeyEvent event) {
				hideKeyboard();
			}
		};
		edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any other editor action returns false, so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					Intent intent = new Intent();
					// Leading and trailing spaces are dropped, so "  abc " comes back as "abc".
					intent.putExtra("KEYWORD", edtKeyword.getText().toString().trim());
					setResult(RESULT_OK, intent);
					finish();
					return true;
				}

				return false;
			}
		});

		imgSearchDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edtKeyword.setText("");
			}
		});
		
		// Going back also returns RESULT_OK with the current text, so the caller receives the
		// edited keyword even when no search was run.
		ln_header_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("KEYWORD", edtKeyword.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initView() {
		ln_header_back = (LinearLayout)findViewById(R.id.ln_header_back);
		edtKeyword = (KeyPreImeEditText) findViewById(R.id.edt_search_txt);
		imgSearchDelete = (ImageView) findViewById(R.id.img_delete_search);
	}

	private void setupEditTextSearch() {
		Intent intent = getIntent();
		if (null != intent) {
			mKeyword = intent.getStringExtra("KEYWORD");
		}
		// If the extra is missing, mKeyword stays null and the field shows empty text, so the
		// selection is placed at 0.
		edtKeyword.setText(mKeyword);
		edtKeyword.setSelection(edtKeyword.getText().toString().length());
		// The filter is added after the text is set, so it limits later typing rather than the
		// prefilled value.
		edtKeyword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_human_db_bookmark_search);
		// initView must run first, because assignView and setupEditTextSearch use the fields it
		// assigns.
		initView();
		assignView();
		setupEditTextSearch();
	}

	public void hideKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != inputMgr) {
			inputMgr.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				View v = getCurrentFocus();
				if ( v instanceof EditText) {
					Rect outRect = new Rect();
					v.getGlobalVisibleRect(outRect);
					// Raw coordinates and the global visible rect are both in screen space, so the
					// check compares like with like.
					if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
					 v.clearFocus();
					 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				break;
		}
		// The event is always passed on, so the tap still reaches the view under it.
		return super.dispatchTouchEvent( event );
	}
}

/*
 * Lets the user highlight ranges of a page's body text in one of five background colors, recolor
 * or remove existing highlights, and upload the result. Markers are read from the local database
 * into currentMarkers, keyed by text type, start and end. Selection callbacks and taps open a
 * color popup placed over the range, and each change redraws the highlights and sets the Save
 * button by comparing against the loaded list. Saving fetches a token, logging in automatically
 * first when needed, then sends the markers through a loader, replaces the page's database rows
 * and closes the screen. Popup placement relies on startLoc and cbounds, which are measured after
 * the popup is laid out, so that measuring must finish before any positioning.
 */
package com.ralrorel.app.activity;

import app.download.LoginRequest;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.DisplayUtil;

import app.db.ActivityHelper;
import app.db.HumanMarkerDbHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.widget.EmptyActionModeCallback;

import com.google.gson.reflect.TypeToken;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.MakerObject;
import com.ralrorel.app.data.MarkerModel;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.BookMarkerAddRemove;
import com.ralrorel.app.data.pojo.Page;
import com.ralrorel.app.util.JsonSerializer;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.view.NotifyingScrollView;
import com.ralrorel.app.view.NotifyingSelectionTextView;

import app.config.ScreenConfig;

import date.DateUtil;

import listener.ScrollListener;
import listener.TextSelectionListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ui.DownloadListener;
import app.ui.TaskQueue;

import app.model.ApiResponse;
import app.model.DialogUtil;

import app.auth.ViewUtil;

import api.LoadError;

import app.json.JsonParseException;

public class HumanDbMarkerActivity extends BaseActivity implements ScrollListener, TextSelectionListener, View.OnClickListener,
        ButtonClickListener {
    /**
     * Text-type tags stored as the first field of every marker key; textType holds one of these,
     * or "" when no selectable view is active.
     */
    private static final String LAYOUT_BODY = "text_body";
    private static final String LAYOUT_OTHER_TITLE = "other_headline_data";
    private static final int LOADER_ID_CLIP = 1;
    /**
     * Loader id used by callMarkerApi; restartLoader with this id drops any earlier loader with
     * the same id, so each save runs a fresh request.
     */
    private final int UPDATE_MARKER = 234;
    /**
     * Checked in onTextSelected: once currentMarkers holds 50 or more entries, a new selection
     * shows the limit alert instead of the color popup.
     */
    private final int MAX_MARKER = 50;
    /**
     * Joins the fields of a marker key, e.g. "text_body&&10&&25". String.split takes a regex, but
     * "&&" has no special meaning there, so the split is literal; a text type that contained "&&"
     * would break parsing.
     */
    private static final String SEPARATOR = "&&";
    /**
     * Passed to PopupWindow.update, where -1 keeps the current width or height, so the update
     * calls only move the popup.
     */
    private static final int DEFAULT_WIDTH = -1;
    private static final int DEFAULT_HEIGHT = -1;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String KEY_LAST_TEXT_TYPE = "KEY_LAST_TEXT_TYPE";
    private static final String KEY_MARKER_SET_BACKUP = "KEY_MARKER_SET_BACKUP";
    private static final String KEY_IS_EDIT_MODE = "KEY_IS_EDIT_MODE";
    private static final String KEY_IS_SELECT_MODE = "KEY_IS_SELECT_MODE";
    private static final String KEY_LAST_SCROLL_Y = "KEY_LAST_SCROLL_Y";
    private static final String KEY_LAST_SELECTED_START = "KEY_LAST_SELECTED_START";
    private static final String KEY_LAST_SELECTED_END = "KEY_LAST_SELECTED_END";
    /**
     * Y threshold under which a popup placed above the selection would cover the top panel. It is
     * set after the popup's first layout to the top panel height plus the popup height, with the
     * popup height doubled before Marshmallow in showPopup.
     */
    private int VISIBLE_LIMIT_TOP = 0;
    /**
     * Shared result of both calculatePopupLocation overloads; each call overwrites and returns
     * this same Point, so callers must read it before calling again.
     */
    private final Point currLoc = new Point();
    /**
     * Reference point taken from the popup's on-screen center in showPopup/showPopupEdit;
     * calculatePopupLocation subtracts it to turn text-layout coordinates into popup offsets.
     */
    private final Point startLoc = new Point();
    /**
     * Visible rectangle of the popup content, filled during measuring; its height is the popup
     * height used for placement below the selection.
     */
    private final Rect cbounds = new Rect();
    private final PopupWindow popupWindow = new PopupWindow();
    private NotifyingScrollView scrollView;
    private TextView tvTitle;
    private NotifyingSelectionTextView tvBody, tvOtherTitle, tvBodyHide, tvOtherTitleHide;
    private RelativeLayout topPanel;

    private Button btnSave;
    private LinearLayout ln_header_back;
    private LinearLayout menu_colors;
    /**
     * Maps the color index stored in MarkerModel (0 to 4) to the hex string parsed in
     * refreshTextView; initPopup wires each index to one menu button.
     */
    private HashMap<Integer, String> colors;

    private Article item;
    private String page_id;

    private Page page;
    private HumanMarkerDbHelper dbMarkerHumanDBProvider;
    /**
     * Markers as loaded from the database; isMarkersChange compares currentMarkers against this
     * list, and this class never changes it after loading.
     */
    private List<MarkerModel> oldMarkerList;
    private final ActionMode.Callback emptyActionMode = new EmptyActionModeCallback();

    private LoginRequest requestTokenXmlRequest = null;
    /**
     * Working set of markers keyed by type&&start&&end. Insertion order matters:
     * onSingleTapConfirmed scans the keys in reverse, so the most recently inserted marker that
     * covers the tap wins.
     */
    private LinkedHashMap<String, MarkerModel> currentMarkers = new LinkedHashMap<String, MarkerModel>();
    private String textType = "";
    /**
     * Limits the session-error path of the token request to one auto-login retry; a second session
     * error in a row logs out instead.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    /**
     * Set by onDoubleTap so that onTextSelected skips, once, the selection callback that the
     * double tap itself triggers.
     */
    private boolean isDoubleTap = false;
    /**
     * True while an existing marker is being edited; its range is then taken from
     * currSelStartEdit/currSelEndEdit rather than from the text view's selection.
     */
    private boolean isEditMode = false;
    private boolean isSelectMode = false;
    private int currSelStartEdit = 0, currSelEndEdit = 0;
    /**
     * Set when a select-mode popup is restored after rotation, so that showPopup scrolls back to
     * the saved position once before it measures.
     */
    private boolean isRestoreSinceChangeRotation = false;
    /**
     * True on API 22 and lower, i.e. before Marshmallow; several popup offsets and the choice to
     * post showPopup depend on it.
     */
    private boolean isLowerThanMarshmallow = Build.VERSION.SDK_INT <= 22;
    private LoaderManager mLoaderManager;
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.human_drawer_marker);
        // Created before getView because initData, called from getView, queries the markers
        // through it.
        dbMarkerHumanDBProvider = new HumanMarkerDbHelper(this);
        mLoaderManager = getLoaderManager();
        getView();
    }

    /**
     * Builds the marker-limit alert, binds and styles the views, loads the page, sets up the popup
     * and routes touches to the shared gesture detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void getView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.simple_popup, null);
        popupWindow.setContentView(layout);
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        // Shown by onTextSelected when the marker limit is reached; its only button just dismisses
        // it.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.message_limit_text_selection));
        alertDialog.setButton(getString(R.string.message_object_alter_result_dlg_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        scrollView = findViewById(R.id.scroll);
        // The activity implements ScrollListener, and its onScrollChanged moves an open popup as
        // the content scrolls.
        scrollView.host = this;

        float titleSize = DisplayUtil.getLargeHeadingFontSize();
        float otherTitleSize = DisplayUtil.getHeadingFontSize();
        float bodySize = DisplayUtil.getBodyFontSize();

        topPanel = findViewById(R.id.top_panel);
        tvTitle = findViewById(R.id.tv_title);
        tvBody = findViewById(R.id.tv_body);
        tvBodyHide = findViewById(R.id.tv_body_hide);
        tvOtherTitle = findViewById(R.id.other_headline_data);
        tvOtherTitleHide = findViewById(R.id.other_headline_data_hide);

        colors = new HashMap<>();
        colors.put(0, "#f4f1b9");
        colors.put(1, "#f4dee3");
        colors.put(2, "#aae2f9");
        colors.put(3, "#c0f4cb");
        colors.put(4, "#f4d4b2");

        // Runs before btnSave is bound, which is why refreshTextView checks btnSave for null.
        initData();

        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        tvTitle.setLineSpacing(0.0f, 1.1f);
        tvTitle.setTypeface(null, Typeface.BOLD);

        tvBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodySize);
        tvBodyHide.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodySize);
        tvBody.setLineSpacing(0.0f, 1.2f);
        tvBodyHide.setLineSpacing(0.0f, 1.2f);
        tvBody.host = this;
        tvBody.setCustomSelectionActionModeCallback(emptyActionMode);

        tvOtherTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, otherTitleSize);
        tvOtherTitleHide.setTextSize(TypedValue.COMPLEX_UNIT_DIP, otherTitleSize);
        tvOtherTitle.host = this;
        tvOtherTitle.setCustomSelectionActionModeCallback(emptyActionMode);

        ln_header_back = findViewById(R.id.ln_header_back);
        btnSave = findViewById(R.id.btn_saved);
        ln_header_back.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled; refreshTextView turns it on once currentMarkers differs from the
        // database list.
        btnSave.setEnabled(false);
        btnSave.setTextColor(getResources().getColor(R.color.color_E8F0FC));

        initPopup();

        // One detector serves both selectable views; GestureTap finds its target view from
        // textType, which the touch listeners set before they forward each event.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureTap());

        // Tapping the title closes an open popup and clears the active view, then redraws the
        // highlights.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    textType = "";
                    refreshTextView();
                }
            }
        });

        tvOtherTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // textType changes only while no popup is open, so touching the other view while
                // the menu shows does not move the pending color action to it.
                if (!popupWindow.isShowing()) {
                    textType = LAYOUT_OTHER_TITLE;
                }
                v.performClick();
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the TextView, so its own selection handling
                // still runs after the detector sees it.
                return false;
            }
        });

        tvBody.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!popupWindow.isShowing()) {
                    textType = LAYOUT_BODY;
                }
                v.performClick();
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Opens the help screen while this preference is still false.
        if (!PrefUtil.getBoolean("marker_help_first_view_human")) {
            helpView();
        }
    }

    private void helpView() {
        Intent intent = new Intent(this, MarkerHelpActivity.class);
        intent.putExtra("marker_help_first_view_human", true);
        startActivity(intent);
    }

    /**
     * Reads the page and its id from the intent extras, shows the title and body, and seeds
     * currentMarkers from the database. The page extra has to be present, because the title and
     * getBody dereference it.
     */
    private void initData() {
        if (getIntent() != null) {
            page = (Page) getIntent().getSerializableExtra("INTENT_PAGE_DETAIL");
            page_id = getIntent().getStringExtra("PAGE_ID");

            String title = page.getBookName() + " " + page.getVolumeName()
                    + " " + page.getChapterName() + " " + page.getPageNumber() + "ページ";
            String body = getBody(page);

            tvTitle.setText(title);
            // Both the visible and the hidden body get the same HTML text; refreshTextView later
            // replaces only the hidden copy's text, adding the highlight spans.
            if (!TextUtils.isEmpty(body)) {
                tvBody.setText(DateUtil.fromHtml(body));
                tvBodyHide.setText(DateUtil.fromHtml(body));
            }

            oldMarkerList = dbMarkerHumanDBProvider.queryMarkers(page_id);
            // Each loaded marker is copied into a new MarkerModel under its key, while
            // oldMarkerList keeps the loaded objects as the baseline. If two rows share a key,
            // they collapse into one map entry, the sizes then differ, and Save starts out
            // enabled.
            for (MarkerModel m : oldMarkerList) {
                MarkerModel mar = new MarkerModel(m);
                String key = mar.getTextType() + SEPARATOR + mar.getIndexStart() + SEPARATOR + mar.getIndexEnd();
                currentMarkers.put(key, mar);
            }
            refreshTextView();
            // Both headline views are hidden here, so in this screen touches and selections only
            // reach the body.
            tvOtherTitle.setVisibility(View.GONE);
            tvOtherTitleHide.setVisibility(View.GONE);
        }
    }

    /**
     * In edit mode the first back press only leaves edit mode and closes the popup; otherwise
     * leaving goes through the discard confirmation.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode) {
        	isEditMode = false;
        	if (popupWindow.isShowing()) {
        		popupWindow.dismiss();
        	}
        } else {
        	showConfirmDialog();
        }
    }

    /**
     * Finds the view for the current textType and posts a popup reposition on it, so the
     * reposition runs after the view's pending work; it does nothing when textType is "".
     */
    private void processShowMenuColors() {
        NotifyingSelectionTextView textView = null;
        if (textType.equals(LAYOUT_OTHER_TITLE)) {
            textView = tvOtherTitle;
        } else if (textType.equals(LAYOUT_BODY)) {
            textView = tvBody;
        }

        if (textView != null) {
            final TextView mTextView = textView;
            textView.post(new Runnable() {

                @Override
                public void run() {
                    updatePopupWindowLocation(mTextView);
                }
            });
        }
    }

    /**
     * Works out the popup position for the view's live selection: it gets the bounds of the
     * selection path in layout coordinates and subtracts startLoc and the scroll offset. It
     * returns the shared currLoc.
     */
    private Point calculatePopupLocation(TextView textView, int gravity) {
        int startOffset = textView.getSelectionStart();
        int endOffset = textView.getSelectionEnd();

        // With an empty selection, the previous currLoc is returned unchanged, so the popup stays
        // where it was.
        if (startOffset == endOffset)
            return currLoc;

        int min = Math.min(startOffset, endOffset);
        int max = Math.max(startOffset, endOffset);

        // Clamps negative offsets to 0; TextView reports -1 when there is no selection.
        int first = Math.max(0, min);
        int last = Math.max(0, max);
        RectF bounds = new RectF();
        Path selectionPath = new Path();
        textView.getLayout().getSelectionPath(first, last, selectionPath);
        selectionPath.computeBounds(bounds, true);

        // start with the center of the selection in our viewport
        Point startLoc = this.startLoc;
        int xPrim = startLoc.x;
        int yPrim = startLoc.y;

        int popupHeight = cbounds.height();
        int paddingLeft = textView.getPaddingLeft();

        // top and bottom of the selection(inverted)
        int top = Math.round(bounds.top - yPrim);
        // Placement below the selection: bounds.bottom minus startLoc.y plus the popup height.
        // With bottom 460, startLoc.y 100 and popup height 120, this gives 480 before the scroll
        // is subtracted.
        int bottom = Math.round(bounds.bottom - (yPrim - popupHeight));

        // scroll offset added
        int scrollY = scrollView.getScrollY();

        // select the top or bottom placement
        if (gravity == Gravity.TOP) {
            xPrim = Math.round(bounds.centerX() + paddingLeft - xPrim);
            yPrim = top;
        } else if (gravity == Gravity.BOTTOM) {
            xPrim = Math.round(bounds.centerX() + paddingLeft - xPrim);
            yPrim = bottom;
        }

        // normalise it to our viewport
        yPrim -= scrollY;

        // extra padding between the popup and the selection area
        if (gravity == Gravity.TOP) {
            currLoc.set(xPrim, yPrim);
        } else if (gravity == Gravity.BOTTOM) {
            // Below placement moves down two more line heights, e.g. 80 px with a 40 px line
            // height, so the popup clears the selection handles' rows.
            currLoc.set(xPrim, yPrim + textView.getLineHeight() * 2);
        }

        return currLoc;
    }

    /**
     * Same calculation as the other overload, but the range comes from the caller (the marker
     * being edited) instead of the live selection, and an empty range is not returned early.
     */
    private Point calculatePopupLocation(TextView textView, int startEdit, int endEdit, int gravity) {
        int min = Math.min(startEdit, endEdit);
        int max = Math.max(startEdit, endEdit);

        int first = Math.max(0, min);
        int last = Math.max(0, max);
        RectF bounds = new RectF();
        Path selectionPath = new Path();
        textView.getLayout().getSelectionPath(first, last, selectionPath);
        selectionPath.computeBounds(bounds, true);

        // start with the center of the selection in our viewport
        Point startLoc = this.startLoc;
        int xPrim = startLoc.x;
        int yPrim = startLoc.y;

        int popupHeight = cbounds.height();
        // The left padding here is always taken from tvBody, whichever view is passed in.
        int paddingLeft = tvBody.getPaddingLeft();

        // top and bottom of the selection(inverted)
        int top = Math.round(bounds.top - yPrim);
        int bottom = Math.round(bounds.bottom - (yPrim - popupHeight));

        // scroll offset added
        int scrollY = scrollView.getScrollY();

        // select the top or bottom placement
        if (gravity == Gravity.TOP) {
            xPrim = Math.round(bounds.centerX() + paddingLeft - xPrim);
            yPrim = top;
        } else if (gravity == Gravity.BOTTOM) {
            xPrim = Math.round(bounds.centerX() + paddingLeft - xPrim);
            yPrim = bottom;
        }

        // normalise it to our viewport
        yPrim -= scrollY;

        // extra padding between the popup and the selection area
        if (gravity == Gravity.TOP) {
            currLoc.set(xPrim, yPrim);
        } else if (gravity == Gravity.BOTTOM) {
            currLoc.set(xPrim, yPrim + textView.getLineHeight() * 2);
        }

        return currLoc;
    }

    /**
     * Places the popup above the range and shows the color row only when that spot lies between
     * VISIBLE_LIMIT_TOP and the bottom limit. When the spot is above VISIBLE_LIMIT_TOP, it
     * re-places the popup below the range and checks again against shifted limits.
     */
    private void updatePopupWindowLocation(final TextView textView) {
        // One line height before Marshmallow, two from Marshmallow on; e.g. a 40 px line gives 40
        // or 80.
        int heighLine_Padding = textView.getLineHeight() * (isLowerThanMarshmallow ? 1 : 2);
        
        Point point;
        if (isEditMode) {
        	point = calculatePopupLocation(textView, currSelStartEdit, currSelEndEdit, Gravity.TOP);
        } else {
        	point = calculatePopupLocation(textView, Gravity.TOP);
        }
        popupWindow.update(point.x, point.y, DEFAULT_WIDTH, DEFAULT_HEIGHT);

        // Bottom limit: scroll view height plus popup height, with the popup height doubled before
        // Marshmallow. For example, 1600 + 120 = 1720 from Marshmallow on, or 1600 + 240 = 1840
        // before it.
        int heightLimited = scrollView.getHeight() +
        	(isLowerThanMarshmallow ? (popupWindow.getContentView().getHeight() * 2) : popupWindow.getContentView().getHeight());

        // Using the numbers above from Marshmallow on: visible when y >= VISIBLE_LIMIT_TOP and y <
        // 1720 - 80 + 40 = 1680; before Marshmallow the upper bound is 1840 - 40 + 0 = 1800.
        menu_colors.setVisibility(point.y >= VISIBLE_LIMIT_TOP &&
                 point.y < (heightLimited - heighLine_Padding) + (textView.getLineHeight() * (isLowerThanMarshmallow ? 0 : 1)) 
                 ? View.VISIBLE : View.INVISIBLE);
        
        // Above the limit means the top placement would cover the top panel, so the popup flips
        // below the range.
        if (point.y < VISIBLE_LIMIT_TOP) {
        	if (isEditMode) {
        		point = calculatePopupLocation(textView, currSelStartEdit, currSelEndEdit, Gravity.BOTTOM);
            } else {
            	point = calculatePopupLocation(textView, Gravity.BOTTOM);
            }
        	
        	popupWindow.update(point.x, point.y, DEFAULT_WIDTH, DEFAULT_HEIGHT);
            // Below placement allows y from VISIBLE_LIMIT_TOP + padding - lineHeight (e.g. +40
            // from Marshmallow on, +0 before it) up to heightLimited, plus the padding when not
            // editing.
            menu_colors.setVisibility(point.y >= (VISIBLE_LIMIT_TOP + heighLine_Padding - textView.getLineHeight())
                     && point.y < ((heightLimited + (isEditMode ? 0 : heighLine_Padding)))
                     ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Handles taps on the active selectable view: a double tap drops the selection, and a single
     * tap on an existing marker opens the edit popup for it.
     */
    public class GestureTap extends GestureDetector.SimpleOnGestureListener {
        /**
         * Time of the last confirmed single tap; onSingleTapConfirmed uses it to treat quick
         * second taps as double taps.
         */
        private long previousTapTime = 0;

        /**
         * Marks the next selection callback to be ignored, then hides the view and turns off
         * selectability to drop the selection. The posted runnable restores visibility and
         * selectability after the pending events; for the body it also resets the text from the
         * page HTML.
         */
        public boolean onDoubleTap(MotionEvent e) {
            isDoubleTap = true;

            NotifyingSelectionTextView textView = null;
            if (textType.equals(LAYOUT_OTHER_TITLE)) {
                textView = tvOtherTitle;
            } else if (textType.equals(LAYOUT_BODY)) {
                textView = tvBody;
            }

            if (textView != null) {
                final NotifyingSelectionTextView mTextView = textView;
                mTextView.clearFocus();
                mTextView.setTextIsSelectable(false);
                mTextView.setVisibility(View.INVISIBLE);
                mTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (textType.equals(LAYOUT_BODY)) {
                            mTextView.setText(DateUtil.fromHtml(getBody(page)));
                        }
                        mTextView.setVisibility(View.VISIBLE);
                        mTextView.setTextIsSelectable(true);
                    }
                });
            }

            return false;
        }

        /**
         * Saves the scroll position, rebuilds the tapped view's text and maps the tap to a
         * character offset. It then looks for a marker that covers that offset and opens the edit
         * popup when one is found.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            NotifyingSelectionTextView textView = null;
            if (textType.equals(LAYOUT_OTHER_TITLE)) {
                textView = tvOtherTitle;
            } else if (textType.equals(LAYOUT_BODY)) {
                textView = tvBody;
            }

            final Layout layout = textView != null ? textView.getLayout() : null;
            final NotifyingSelectionTextView mTextView = textView;
            // The scroll Y is stored in PlaybackState.fontSize; showPopupEdit and rotation restore
            // scroll back to this value.
            PlaybackState.fontSize = scrollView.getScrollY();

            if (mTextView != null) {
                mTextView.clearFocus();
                mTextView.setTextIsSelectable(false);
            }

            // A confirmed tap within 500 ms of the previous one is handled as a double tap, e.g.
            // taps at 1000 and 1400 ms.
            if (e.getEventTime() - previousTapTime < 500) {
                onDoubleTap(e);
                return true;
            }

            if (mTextView != null) {
                if (textType.equals(LAYOUT_BODY)) {
                    // Setting the body text again from the page HTML removes any current selection
                    // before the hit test.
                    mTextView.setText(DateUtil.fromHtml(getBody(page)));
                }
                mTextView.setTextIsSelectable(true);

                // On tablets the x is shifted by the view's scroll, minus its left padding, plus
                // 10, before the offset lookup.
                final int x = (int) e.getX() + (ScreenConfig.isTablet ? (mTextView.getScrollX() - mTextView.getPaddingLeft() + 10) : 0);
                final int y = (int) e.getY();

                if (layout != null) {
                    // Converts the tap into a line, then a character offset, using the layout read
                    // before selectability was turned off.
                    final int line = layout.getLineForVertical(y);
                    final int offset = layout.getOffsetForHorizontal(line, x);
                    isSelectMode = false;
                    isEditMode = false;
                    currSelStartEdit = 0;
                    currSelEndEdit = 0;

                    // Reverse insertion order, so the newest marker covering the offset is chosen
                    // when markers overlap.
                    ArrayList<String> keys = new ArrayList<String>(currentMarkers.keySet());
                    Collections.reverse(keys);
                    for (String key : keys) {
                        // This local textType shadows the field; the comparison below uses the
                        // field through HumanDbMarkerActivity.this.
                        String textType = key.split(SEPARATOR)[0];
                        currSelStartEdit = Integer.parseInt(key.split(SEPARATOR)[1]);
                        currSelEndEdit = Integer.parseInt(key.split(SEPARATOR)[2]);
                        // A marker from 10 to 25 matches offsets 11 through 25 but not 10, and
                        // only when it belongs to the tapped view's type.
                        if (offset > currSelStartEdit & offset <= currSelEndEdit && textType.equals(HumanDbMarkerActivity.this.textType)) {
                        	isEditMode = true;
                            break;
                        }
                    }
                    
                    if (isEditMode) {

                        int start = currSelStartEdit;
                        int end = currSelEndEdit;
                        showPopupEdit(textView);
                    }
                }
            }

            previousTapTime = e.getEventTime();
            return true;
        }
    }

    /**
     * Opens the color popup for the active view. It first shows the popup at 0,0 so it gets laid
     * out, then measures it into cbounds and startLoc, and only then positions it through
     * processShowMenuColors.
     */
    private void showPopup() {
        NotifyingSelectionTextView textView = null;
        if (textType.equals(LAYOUT_OTHER_TITLE)) {
            textView = tvOtherTitle;
        } else if (textType.equals(LAYOUT_BODY)) {
            textView = tvBody;
        }

        if (textView != null) {
            final PopupWindow popupWindow = this.popupWindow;
            final View popupContent = popupWindow.getContentView();

            final NotifyingSelectionTextView mTextView = textView;
            ViewUtil.runOnLayout(textView, new Runnable() {
                @Override
                public void run() {
                    // The 0,0 location is temporary; calculatePopupLocation and PopupWindow.update
                    // set the real position after measuring.
                    popupWindow.showAtLocation(mTextView, Gravity.TOP, 0, 0);
                    popupContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself after the first layout, so
                            // VISIBLE_LIMIT_TOP is computed once for each time the popup is shown.
                            VISIBLE_LIMIT_TOP = topPanel.getHeight() + popupContent.getHeight() * (isLowerThanMarshmallow ? 2 : 1);
                            popupContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                    });

                    ViewUtil.runOnLayout(popupContent, new Runnable() {

                        @Override
                        public void run() {
                            Rect displayRect = new Rect();
                            int[] viewLocation = new int[2];
                            // hold the frame location on screen
                            popupContent.getLocationOnScreen(viewLocation);
                            // get the current location
                            popupContent.getLocalVisibleRect(cbounds);
                            // get the current displayed frame
                            popupContent.getWindowVisibleDisplayFrame(displayRect);

                            // After rotation, the saved scroll is applied once here, and the flag
                            // is cleared so that later popups do not scroll.
                            boolean flag = isRestoreSinceChangeRotation;
                            if (isRestoreSinceChangeRotation) {
                                isRestoreSinceChangeRotation = false;
                                scrollView.smoothScrollTo(0, PlaybackState.fontSize);
                            }
                            int scrollY = scrollView.getScrollY();
                            int[] layoutBodyY = new int[2];
                            mTextView.getLocationInWindow(layoutBodyY);

                            // The view's window y minus the top of the visible frame. For example,
                            // popup screen y 300, center 60, view y 250, frame top 50 and scroll
                            // 100 give 300 + 60 - 200 - 100 = 60.
                            int displayRectOffset = layoutBodyY[1] - displayRect.top;
                            int xPrim = viewLocation[0] + cbounds.centerX();
                            int yPrim = viewLocation[1] + cbounds.centerY() - displayRectOffset - scrollY;

                            // get the start location of the view
                            startLoc.set(xPrim, yPrim);
                            // process the position of menus and show them
                            processShowMenuColors();
                        }

                    });
                }
            });
        }
    }

    /**
     * Same measuring sequence as showPopup, used for an existing marker. Here VISIBLE_LIMIT_TOP
     * never doubles the popup height, a layout pass is requested explicitly, and the scroll always
     * returns to the saved position.
     */
    private void showPopupEdit(TextView textView) {
        final PopupWindow popupWindow = this.popupWindow;
        final View popupContent = popupWindow.getContentView();

        final TextView mTextView = textView;
        ViewUtil.runOnLayout(textView, new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(mTextView, Gravity.TOP, 0, 0);
                popupContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        VISIBLE_LIMIT_TOP = topPanel.getHeight() + popupContent.getHeight();
                        popupContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                });

                popupContent.requestLayout();

                ViewUtil.runOnLayout(popupContent, new Runnable() {

                    @Override
                    public void run() {
                        Rect displayRect = new Rect();
                        int[] viewLocation = new int[2];
                        // hold the frame location on screen
                        popupContent.getLocationOnScreen(viewLocation);
                        // get the current location
                        popupContent.getLocalVisibleRect(cbounds);
                        // get the current displayed frame
                        popupContent.getWindowVisibleDisplayFrame(displayRect);

                        scrollView.smoothScrollTo(0, PlaybackState.fontSize);
                        int scrollY = scrollView.getScrollY();
                        int[] layoutBodyY = new int[2];
                        mTextView.getLocationInWindow(layoutBodyY);

                        int displayRectOffset = layoutBodyY[1] - displayRect.top;
                        int xPrim = viewLocation[0] + cbounds.centerX();
                        int yPrim = viewLocation[1] + cbounds.centerY() - displayRectOffset - scrollY;

                        // get the start location of the view
                        startLoc.set(xPrim, yPrim);
                        // process the position of menus and show them
                        processShowMenuColors();
                    }

                });
            }
        });
    }

    /**
     * The int parameter is the color index and shadows the String field; the marker range comes
     * from the edited marker or from the live selection. For example, the body selected from 10 to
     * 25 with index 2 stores key "text_body&&10&&25" with color 2.
     */
    private void drawTextColor(int textType) {
        NotifyingSelectionTextView textView = null;
        if (this.textType.equals(LAYOUT_OTHER_TITLE)) {
            textView = tvOtherTitle;
        } else if (this.textType.equals(LAYOUT_BODY)) {
            textView = tvBody;
        }

        if (textView != null) {
            int start = isEditMode ? currSelStartEdit : textView.getSelectionStart();
            int end = isEditMode ? currSelEndEdit : textView.getSelectionEnd();
            String key = this.textType + SEPARATOR + start + SEPARATOR + end;
            if (isEditMode) {
                // In edit mode the old entry is removed first, so the put moves the marker to the
                // end of the insertion order. Without edit mode, putting an existing key replaces
                // its color but keeps its position.
                currentMarkers.remove(key);
                isEditMode = false;
            }
            MarkerModel model = new MarkerModel(page_id, this.textType, start, end, textType);
            currentMarkers.put(key, model);
        }

        refreshTextView();
    }

    /**
     * Turns the page text into the HTML given to DateUtil.fromHtml: it strips em tags and, when
     * both "span" and "popupId" appear, renames them to "a" and "href". The renaming covers every
     * occurrence in the whole string.
     */
    private String getBody(Page page) {
        String bodyText = page.getText();
        
        if (bodyText.contains("<em>")) {
        	bodyText = bodyText.replace("<em>", "");
        }
        
        if (bodyText.contains("</em>")) {
        	bodyText = bodyText.replace("</em>", "");
        }      
       
        if (bodyText.contains("span") && bodyText.contains("popupId")) {
        	bodyText = bodyText.replace("span", "a");
        	bodyText = bodyText.replace("popupId","href");
        }
        
        return bodyText;
    }

    /**
     * Draws the body markers as background spans on a copy of tvBody's text and puts the copy into
     * tvBodyHide, then updates the Save button from isMarkersChange. Markers of other types are
     * not drawn here, and nothing is drawn while the body text is empty.
     */
    private void refreshTextView() {
        String dataBody = tvBody.getText().toString();

        if (!TextUtils.isEmpty(dataBody)) {
	        Spannable spannableBody = Spannable.Factory.getInstance().newSpannable(tvBody.getText());
	        for (Map.Entry<String, MarkerModel> marker : currentMarkers.entrySet()) {
	            String textType = marker.getKey().split(SEPARATOR)[0];
	            if (textType.equals(LAYOUT_BODY)) {
	                int start = Integer.parseInt(marker.getKey().split(SEPARATOR)[1]);
	                int end = Integer.parseInt(marker.getKey().split(SEPARATOR)[2]);
	                int color_number = marker.getValue().getColor();
	                // Both ends are clamped to the text length; with 100 characters, a marker from
	                // 90 to 120 is drawn from 90 to 100.
	                spannableBody.setSpan(new BackgroundColorSpan(Color.parseColor(colors.get(color_number))), Math.min(start, dataBody.length()), Math
	                        .min(end, dataBody.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            }
	        }
	        tvBodyHide.setText(spannableBody);
	
	        clearFocus();
        }
        
        // btnSave is still null during the first call from initData, when only the spans are
        // applied.
        if (btnSave != null) {
            if (isMarkersChange()) {
                btnSave.setEnabled(true);
                btnSave.setTextColor(getResources().getColor(R.color.color_1E66D0));
            } else {
                btnSave.setEnabled(false);
                btnSave.setTextColor(getResources().getColor(R.color.color_E8F0FC));
            }
        }
    }

    /**
     * Reports whether currentMarkers differs from the loaded list. A different count answers at
     * once; otherwise every current key must exist in the old list with the same color. For
     * example, one old marker at 10 to 25 with color 0, whose current copy has color 2, counts as
     * changed.
     */
    private boolean isMarkersChange() {
        if (oldMarkerList.size() != currentMarkers.size()) {
            return true;
        }

        LinkedHashMap<String, MarkerModel> oldMarkerHash = new LinkedHashMap<String, MarkerModel>();
        for (int i = 0; i < oldMarkerList.size(); i++) {
            MarkerModel marker = oldMarkerList.get(i);
            oldMarkerHash.put(marker.getTextType() + SEPARATOR + marker.getIndexStart() + SEPARATOR + marker.getIndexEnd(), marker);
        }

        for (Map.Entry<String, MarkerModel> marker : currentMarkers.entrySet()) {
            String textType = marker.getKey().split(SEPARATOR)[0];
            int start = Integer.parseInt(marker.getKey().split(SEPARATOR)[1]);
            int end = Integer.parseInt(marker.getKey().split(SEPARATOR)[2]);
            int color_number = marker.getValue().getColor();
            
            String key = textType + SEPARATOR + start + SEPARATOR + end;
            if(!(oldMarkerHash.containsKey(key) && oldMarkerHash.get(key).getColor() == color_number)) {
            	return true;
            }
        }

        return false;
    }

    private void clearFocus() {
        topPanel.clearFocus();

        tvTitle.clearFocus();
        tvOtherTitle.clearFocus();
        tvBody.clearFocus();
    }

    /**
     * Deletes the marker being edited and redraws; outside edit mode, only the view's focus is
     * cleared.
     */
    private void removeMarker() {
        NotifyingSelectionTextView textView = null;
        if (textType.equals(LAYOUT_OTHER_TITLE)) {
            textView = tvOtherTitle;
        } else if (textType.equals(LAYOUT_BODY)) {
            textView = tvBody;
        }

        if (textView != null) {
            if (isEditMode) {
                String key = textType + SEPARATOR + currSelStartEdit + SEPARATOR + currSelEndEdit;
                currentMarkers.remove(key);
                refreshTextView();
            }

            textView.clearFocus();
        }
    }

    /**
     * Finishes at once when nothing changed; otherwise it asks before discarding the edits, and
     * only the positive button closes the popup and finishes.
     */
    private void showConfirmDialog() {
    	if (isMarkersChange()) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        // Not cancelable by default, but the key listener below dismisses on back, and
	        // touching outside still cancels.
	        builder.setCancelable(false);
	        builder.setMessage("編集内容が破棄されますがよろしいですか。");
	        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
	
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                if (popupWindow.isShowing()) {
	                    popupWindow.dismiss();
	                }
	                HumanDbMarkerActivity.this.finish();
	            }
	        });
	
	        Dialog dialog = builder.create();
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                if (keyCode == KeyEvent.KEYCODE_BACK) {
	                    dialog.dismiss();
	                }
	                return false;
	            }
	        });
	        // However the dialog closes, edit mode is left and its popup closed, so the marker
	        // under edit is no longer targeted.
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (isEditMode) {
						isEditMode = false;
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				}
			});
	        dialog.show();
    	} else {
    		HumanDbMarkerActivity.this.finish();
    	}
    }

    /**
     * Inflates the popup content that stays in use, replacing the one set in getView. menu_colors
     * is the row whose visibility updatePopupWindowLocation toggles, and each color button applies
     * its index and then closes the popup.
     */
    private void initPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.simple_popup, null);
        menu_colors = view.findViewById(R.id.menu_colors);
        popupWindow.setContentView(view);
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        view.findViewById(R.id.menu_remove).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeMarker();
                popupWindow.dismiss();
            }
        });

        view.findViewById(R.id.menu_yellow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Integer.parseInt("0") gives index 0, the first entry in the colors map.
                drawTextColor(Integer.parseInt("0"));
                popupWindow.dismiss();
            }
        });

        view.findViewById(R.id.menu_red).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawTextColor(Integer.parseInt("1"));
                popupWindow.dismiss();
            }
        });

        view.findViewById(R.id.menu_blue).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawTextColor(Integer.parseInt("2"));
                popupWindow.dismiss();
            }
        });

        view.findViewById(R.id.menu_green).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawTextColor(Integer.parseInt("3"));
                popupWindow.dismiss();
            }
        });

        view.findViewById(R.id.menu_orange).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawTextColor(Integer.parseInt("4"));
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Screen size in pixels, used by onRestoreInstanceState to shift the saved scroll after
     * rotation.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * A headline selection takes priority over a body selection; "" means neither view has a
     * non-empty selection.
     */
    private String getSelectedTextType() {
        if (tvOtherTitle.getSelectionStart() != tvOtherTitle.getSelectionEnd()) {
            return LAYOUT_OTHER_TITLE;
        } else if (tvBody.getSelectionStart() != tvBody.getSelectionEnd()) {
            return LAYOUT_BODY;
        }

        return "";
    }

    /**
     * Back asks before discarding; Save shows progress and starts the token, upload and database
     * update chain.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ln_header_back.getId()) {
            showConfirmDialog();
        } else if (id == btnSave.getId()) {
            getActivityHelper().showProgress();
            startDownloadRequestToken();
        }
    }

    /**
     * Uses the cookie stored under AppConfig.host. With no cookie, it either auto-logs in or logs
     * out, depending on the NEXT_START_DO_AUTO_LOGIN preference; with a cookie, it copies it to
     * "Accept-Cookie" and requests a token.
     */
    private void startDownloadRequestToken() {
    	String cookies = PrefUtil.getString(AppConfig.host, null);
        if (TextUtils.isEmpty(cookies)) {
        	boolean enabledAutoLogin = PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN");
	       	if (!enabledAutoLogin) {
	       		ActivityHelper activityHelper = new ActivityHelper(this);
	       		activityHelper.logout(getApplicationContext());
	       	} else {
	       		doAutoLogin();
	       	}
        } else {
        	PrefUtil.putString("Accept-Cookie", cookies);
        	getToken();
        }
    }
    
    /**
     * Builds a token request to AppConfig.tokenUrl with RequestTokenListener attached and adds it
     * to TaskQueue.instance with 90.
     */
    private void getToken() {
        String url = AppConfig.tokenUrl;
        requestTokenXmlRequest = new LoginRequest("S01", url);
        requestTokenXmlRequest.cacheOnly = false;
        requestTokenXmlRequest.keepOnError = false;
        requestTokenXmlRequest.wrapStream = false;
        DownloadListener listener = new RequestTokenListener();
        requestTokenXmlRequest.addListener(listener);
        TaskQueue.instance.add(requestTokenXmlRequest, 90);
    }

    /**
     * Rank 101 users never count as having a session error. For the others, a session error is
     * status "NG" with code EARC0005 or EARC0002, or the session_cookie_exist preference being
     * false.
     */
    private boolean isSessionError(String status, String errorCode) {
    	if (UserRank.isRank101()) {
    		return false;
    	}
    	
    	return (status.equals("NG") && (errorCode.equals("EARC0005") || errorCode.equals("EARC0002")))
    	        || !PrefUtil.getBoolean("session_cookie_exist");
    }

    /**
     * Sends the markers with the token through an ApiTaskLoader. On success it rewrites the page's
     * markers in the database, updates the selected list item and finishes; on failure it logs out
     * or shows the error.
     */
    private void callMarkerApi(String token) {
        Bundle args = new Bundle();
        ArrayList<HashMap<String, String>> reqParams = createParams(token);
        args.putSerializable("request_info", reqParams);
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(UPDATE_MARKER, args, new ResultLoaderCallbacks() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                @SuppressWarnings("unchecked")
                ArrayList<HashMap<String, String>> reqParams = (ArrayList<HashMap<String, String>>) args.getSerializable("request_info");
                return new ApiTaskLoader(getApplicationContext(), reqParams, 2);
            }

            @Override
            public void onComplete(Object result) {
                // Casts the loader result to BookMarkerAddRemove and passes it to the typed
                // overload.
                onComplete((BookMarkerAddRemove) result);
            }

            public void onComplete(BookMarkerAddRemove result) {
                // Deletes all of this page's rows from the "maker" table, then inserts every
                // current marker, so the database matches what was sent.
                SQLiteDatabase db = dbMarkerHumanDBProvider.getWritableDatabase();
                db.delete("maker", "page_id = ?", new String[]{page_id});
                db.close();
                for (Map.Entry<String, MarkerModel> marker : currentMarkers.entrySet()) {
                    dbMarkerHumanDBProvider.insertMarker(marker.getValue());
                }
                if (popupWindow.isShowing()) {
                	popupWindow.dismiss();
                }
                // A missing marker string from the server becomes "" before it is written to the
                // selected item in PlaybackState.sortedList.
                String maker = result.getMarker();
                if (TextUtils.isEmpty(maker)) {
                    maker = "";
                }
                PlaybackState.sortedList.get(PlaybackState.selectedPosition).setMarker(maker);

                getActivityHelper().dismissProgress();
                HumanDbMarkerActivity.this.finish();
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            @Override
            public void onError(Exception error) {

                error.printStackTrace();
                final ActivityHelper activityHelper = getActivityHelper();
                // An auth error or a missing session cookie clears the stored cookie and logs out;
                // any other error hides the progress and shows its message.
                if (ActivityHelper.isAuthError(error) || !PrefUtil.getBoolean("session_cookie_exist")) {
                	PrefUtil.putString(AppConfig.host, "");
                	getActivityHelper().logout(getApplicationContext());
                } else {
                	activityHelper.dismissProgress();
                	
                	String message;
                	// A LoadError supplies its own message; other exceptions use getMessage.
                	if (error instanceof LoadError) {
		                    message = ((LoadError) error).getErrorMessage();
		                } else {
		                    message = error.getMessage();
		                }
		                activityHelper.showSingleButtonAlert(
		                        AlertType.ERROR,
		                        message
		                );
                }
               
            }
        });
    }

    /**
     * Flattens currentMarkers into one request record holding the token, the page id and the
     * marker JSON. Each marker's length is end - start, e.g. 10 to 25 gives start "10" and length
     * "15", and the text order is always "0".
     */
    private ArrayList<HashMap<String, String>> createParams(String token) {
        ArrayList<MakerObject.Markers> list = new ArrayList<MakerObject.Markers>();

        for (Map.Entry<String, MarkerModel> marker : currentMarkers.entrySet()) {
            String textType = marker.getKey().split(SEPARATOR)[0];
            int start = Integer.parseInt(marker.getKey().split(SEPARATOR)[1]);
            int end = Integer.parseInt(marker.getKey().split(SEPARATOR)[2]);
            int color_number = marker.getValue().getColor();

            MakerObject.Markers item = new MakerObject.Markers();
            item.setLength(String.valueOf(end - start));
            item.setStart_position(String.valueOf(start));
            item.setText_type(textType);
            item.setMarker_color(String.valueOf(color_number));
            item.setText_order("0");

            list.add(item);
        }

        MakerObject marker = new MakerObject();
        marker.setMarkers(list);

        ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> record = new HashMap<String, String>();
        record.put("token", token);
        record.put("page_id", page_id);

        // A non-empty list is sent as JSON inside a CDATA wrapper; an empty one sends "", which
        // the save then mirrors by clearing the page's rows.
        if (marker.getMarkers().size() > 0) {
            JsonSerializer serializer = new JsonSerializer();
            record.put("marker", "<![CDATA[" + serializer.toJson(marker) + "]]>");
        } else {
            record.put("marker", "");
        }

        params.add(record);
        return params;
    }

    @Override
    public void onButtonClick(AlertType alertType, boolean isOk) {
    }

    /**
     * Runs after onCreate, so initData has already filled currentMarkers from the database. The
     * saved JSON replaces that map, and the selection, edit state and scroll are restored,
     * reopening the edit or select popup when one was open.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String markerJson = savedInstanceState.getString(KEY_MARKER_SET_BACKUP);
            if (null != markerJson && 0 < markerJson.length()) {
                Type type = new TypeToken<LinkedHashMap<String, MarkerModel>>() {
                }.getType();
                JsonSerializer converter = new JsonSerializer();
                try {
                    // When parsing fails, the markers loaded from the database stay in place.
                    currentMarkers = (LinkedHashMap<String, MarkerModel>) converter.fromJson(markerJson, type);
                } catch (JsonParseException e) {
                }
            }

            textType = savedInstanceState.getString(KEY_LAST_TEXT_TYPE, "");
            currSelStartEdit = savedInstanceState.getInt(KEY_LAST_SELECTED_START, 0);
            currSelEndEdit = savedInstanceState.getInt(KEY_LAST_SELECTED_END, 0);
            // The stored scroll Y is restored into PlaybackState.fontSize, then adjusted for the
            // new orientation below.
            PlaybackState.fontSize = savedInstanceState.getInt(KEY_LAST_SCROLL_Y);

            // adjust the saved scroll position to the new orientation
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (PlaybackState.fontSize > getScreenWidth()) {
                	PlaybackState.fontSize += getScreenWidth();
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (PlaybackState.fontSize > getScreenHeight()) {
                	PlaybackState.fontSize -= getScreenHeight();
                }
            }

            if (isMarkersChange()) {
                btnSave.setEnabled(true);
                btnSave.setTextColor(getResources().getColor(R.color.color_1E66D0));
            } else {
                btnSave.setEnabled(false);
                btnSave.setTextColor(getResources().getColor(R.color.color_E8F0FC));
            }

            NotifyingSelectionTextView textView = null;
            if (textType.equals(LAYOUT_OTHER_TITLE)) {
                textView = tvOtherTitle;
            } else if (textType.equals(LAYOUT_BODY)) {
                textView = tvBody;
            }

            if (textView != null) {
                isEditMode = savedInstanceState.getBoolean(KEY_IS_EDIT_MODE, false);
                isSelectMode = savedInstanceState.getBoolean(KEY_IS_SELECT_MODE, false);
                // The edit popup reopens over the saved marker range, scrolling to
                // PlaybackState.fontSize.
                if (isEditMode) {
                    clearFocus();
                    String query = PlaybackState.lastQuery;
                    showPopupEdit(textView);
                } else {
                    // In select mode the view regains focus, and isRestoreSinceChangeRotation
                    // makes showPopup scroll back once more after measuring.
                    textView.requestFocus();
                    final int fScrollY = PlaybackState.fontSize;
                    isRestoreSinceChangeRotation = true;
                    scrollView.smoothScrollTo(0, fScrollY);
                    if (isSelectMode) {
                        if (isLowerThanMarshmallow) {
                        	popupWindow.getContentView().post(new Runnable() {
    	                        @Override
    	                        public void run() {
                                    showPopup();
                                }
    	                    });
                        } else {
                        	showPopup();
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the markers as JSON together with the active view, edit range, modes and scroll, for
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        JsonSerializer serializer = new JsonSerializer();
        outState.putString(KEY_MARKER_SET_BACKUP, serializer.toJson(currentMarkers));
        outState.putString(KEY_LAST_TEXT_TYPE, textType);
        outState.putInt(KEY_LAST_SELECTED_START, currSelStartEdit);
        outState.putInt(KEY_LAST_SELECTED_END, currSelEndEdit);
        // Edit mode is saved only while its popup is open, so a rotation with no popup visible
        // does not reopen one.
        outState.putBoolean(KEY_IS_EDIT_MODE, isEditMode && popupWindow.isShowing());
        outState.putBoolean(KEY_IS_SELECT_MODE, isSelectMode);
        outState.putInt(KEY_LAST_SCROLL_Y, scrollView.getScrollY());
    }

    /**
     * Keeps an open popup over its range as the content scrolls.
     */
    @Override
    public void onScrollChanged() {
        int scrollY = scrollView.getScrollY();
        if (popupWindow.isShowing()) {
            processShowMenuColors();
        }
    }

    /**
     * Called when a selection appears. It leaves edit mode, skips the selection caused by a double
     * tap, moves an open popup, and otherwise opens a new popup unless the marker limit is
     * reached.
     */
    @Override
    public void onTextSelected() {
        isEditMode = false;
        isSelectMode = true;
        if (isDoubleTap) {
            // ignore the selection caused by a double tap
            isDoubleTap = false;
            return;
        }
        if (popupWindow.isShowing()) {
            processShowMenuColors();
        } else {
            int count = currentMarkers.size();
            int count_select = currentMarkers.size();
            // With 50 or more markers the alert is shown, once while it stays open, and no popup
            // opens.
            if (count_select >= MAX_MARKER) {
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            } else {
                textType = getSelectedTextType();

                NotifyingSelectionTextView textView = null;
                if (textType.equals(LAYOUT_OTHER_TITLE)) {
                    textView = tvOtherTitle;
                } else if (textType.equals(LAYOUT_BODY)) {
                    textView = tvBody;
                }

                if (textView != null && textView.getSelectionStart() != textView.getSelectionEnd()) {
                    // Before Marshmallow, showPopup is posted on the popup content so it runs
                    // after the pending work.
                    if (isLowerThanMarshmallow) {
                    	popupWindow.getContentView().post(new Runnable() {
	                        @Override
	                        public void run() {
	                            showPopup();
	                        }
	                    });
                    } else {
                    	showPopup();
                    }
                }
            }
        }
    }

    @Override
    public void onTextUnselected() {
        popupWindow.dismiss();
    }

    /**
     * The popup is dismissed first so its window does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Handles the token response: it retries once through auto-login on a session error, shows
     * alerts for a missing or non-OK response, and otherwise passes the token to callMarkerApi.
     */
    public class RequestTokenListener implements DownloadListener {
        private RequestTokenListener() {
        }

        @Override
        public void onHavingData(Object data) {
            // No data ends the save; the progress dismissal is posted to the UI thread before the
            // alert is shown.
            if (data == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivityHelper().dismissProgress();
                    }
                });
                DialogUtil.showAlert(HumanDbMarkerActivity.this, "", getResources().getString(R.string.message_generic_alter_dlg_no_data_for_token), null);
                return;
            }

            ApiResponse itemResponse = (ApiResponse) data;
            // source.first carries the status and source.second the error code, both read as
            // Strings.
            if (isSessionError((String) itemResponse.source.first, (String) itemResponse.source.second)) {
                // The first session error triggers an auto-login, whose success calls getToken
                // again; a second error in a row resets the flag and logs out.
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLogin();
                } else {
                	getActivityHelper().dismissProgress();
                    isAutoLoginAfterApiExecuted = false;
                    ActivityHelper activityHelper = new ActivityHelper(HumanDbMarkerActivity.this);
                    activityHelper.logout(getApplicationContext());
                }
            } else {
                isAutoLoginAfterApiExecuted = false;
                // Any status other than "OK" ends the save with an alert.
                if (!((String) itemResponse.source.first).equals("OK")) {
                	getActivityHelper().dismissProgress();
                    // show dialog  
                    DialogUtil.showAlert(HumanDbMarkerActivity.this, "", getResources().getString(2131886463), null);
                    return;
                }

                // An "OK" response without a target carries no token, so the save stops with the
                // no-data alert.
                if (itemResponse.target == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivityHelper().dismissProgress();
                        }
                    });
                    DialogUtil.showAlert(HumanDbMarkerActivity.this, "", getResources().getString(R.string.message_generic_alter_dlg_no_data_for_token), null);
                    return;
                }

                String token = itemResponse.target.token;
                callMarkerApi(token);
            }
        }

        @Override
        public void onException(Exception e) {
	        	
        	// A failed request resets the retry flag, so the next save may auto-login again.
        	isAutoLoginAfterApiExecuted = false;
            getActivityHelper().dismissProgress();
            DialogUtil.showAlert(HumanDbMarkerActivity.this, "", getResources().getString(2131886463), null);
        }
    }
    
    /**
     * Runs AutoLoginTask on the activity's loader manager. After success it requests the token
     * again when a cookie exists or the user is rank 101; otherwise, and on failure, it resets the
     * retry flag and logs out.
     */
    private void doAutoLogin() {
        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {
			
			@Override
			public void onLoginAutoSuccess() {
				String cookies = PrefUtil.getString(AppConfig.host, null);
		    	
		    	// not rank 101 and no session cookie: log out
		    	if (!UserRank.isRank101() && TextUtils.isEmpty(cookies)) {
		    			isAutoLoginAfterApiExecuted = false;
		    			getActivityHelper().logout(getApplicationContext());
		    	} else {
			        // Same cookie hand-off as in startDownloadRequestToken, followed by a new
			        // token request.
			        PrefUtil.putString("Accept-Cookie", cookies);
			        getToken();
			    }
			}
			
			@Override
			public void onLoginAutoFailed(Exception exception) {
				isAutoLoginAfterApiExecuted = false;
				getActivityHelper().logout(getApplicationContext());
			}
		});
	}
}

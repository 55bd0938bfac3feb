/*
 * Runs a screen where the user highlights ranges of an article's sub-heading and body in one of
 * five colors, then saves the highlights to the server and the local database. The article text
 * and scroll position come from static PlaybackState fields. Saved highlights load from
 * MarkerDbHelper into currentMarkers, an ordered map keyed "type&&start&&end", which
 * refreshTextView draws as background spans onto the twin "Hide" views. Touch listeners record
 * which view is targeted and feed GestureTap. Selection callbacks open a color popup whose buttons
 * add, recolor or remove entries. Save runs startDownloadRequestToken, then getToken,
 * RequestTokenListener and callMarkerApi; rotation state goes through onSaveInstanceState and
 * onRestoreInstanceState.
 */
package com.ralrorel.app.activity;

import app.download.LoginRequest;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.DisplayUtil;

import app.db.ActivityHelper;
import app.db.MarkerDbHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import app.auth.ViewUtil;

import app.config.ScreenConfig;

import app.json.JsonParseException;

import app.ui.DownloadListener;
import app.ui.TaskQueue;

import app.model.ApiResponse;
import app.model.DialogUtil;

import api.LoadError;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.text.Spanned;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.widget.EmptyActionModeCallback;

import com.google.gson.reflect.TypeToken;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.MakerObject;
import com.ralrorel.app.data.MarkerModel;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.MarkerAddRemove;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.util.JsonSerializer;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.view.NotifyingScrollView;
import com.ralrorel.app.view.NotifyingSelectionTextView;

import date.DateUtil;

import listener.ScrollListener;
import listener.TextSelectionListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * Receives scroll events from NotifyingScrollView and selection events from
 * NotifyingSelectionTextView, because getView makes this activity the host of those views. It also
 * handles the back and save buttons and alert button callbacks.
 */
public class MarkerActivity extends BaseActivity implements ScrollListener, TextSelectionListener, View.OnClickListener,
        ButtonClickListener {

    /**
     * Text-type tags. Each is the first segment of every marker key and is sent unchanged as
     * text_type in createParams, so changing one breaks matching with markers that are already
     * stored.
     */
    private static final String LAYOUT_BODY = "text_body";
    private static final String LAYOUT_OTHER_TITLE = "other_headline_data";
    /**
     * Joins and splits marker keys. Example: a body marker from 12 to 30 gets the key
     * "text_body&&12&&30". split() treats this as a regex, and "&" has no special meaning there,
     * so the key splits into exactly three parts.
     */
    private static final String SEPARATOR = "&&";
    /**
     * Loader id used with restartLoader, so each save discards any earlier loader with this id and
     * runs the request again.
     */
    private final int UPDATE_MARKER = 234;
    private static final int LOADER_ID_CLIP = 1;
    /**
     * onTextSelected opens the popup for a new selection only while fewer than this many markers
     * exist. At 50 it shows alertDialog instead. Tapping an existing marker to recolor it is not
     * limited.
     */
    private final int MAX_MARKER = 50;
    /**
     * Bundle keys that carry the marker map, target view, edit range, modes and scroll offset
     * across a configuration change.
     */
    private static final String KEY_LAST_SELECTED_START = "KEY_LAST_SELECTED_START";
    private static final String KEY_LAST_SELECTED_END = "KEY_LAST_SELECTED_END";
    private static final String KEY_LAST_TEXT_TYPE = "KEY_LAST_TEXT_TYPE";
    private static final String KEY_IS_EDIT_MODE = "KEY_IS_EDIT_MODE";
    private static final String KEY_IS_SELECT_MODE = "KEY_IS_SELECT_MODE";
    private static final String KEY_MARKER_SET_BACKUP = "KEY_MARKER_SET_BACKUP";
    private static final String KEY_LAST_SCROLL_Y = "KEY_LAST_SCROLL_Y";
    /**
     * Inner layout of the popup. When the selection leaves the visible band,
     * updatePopupWindowLocation hides this layout instead of dismissing the popup.
     */
    private LinearLayout menu_colors;
    private NotifyingScrollView scrollView;
    /**
     * Smallest popup y at which the menu is shown. A global-layout listener recomputes it as the
     * top panel height plus the popup height, with the popup height doubled on SDK 22 and lower in
     * showPopup.
     */
    private int VISIBLE_LIMIT_TOP = 0;
    /**
     * Passing -1 as width and height to PopupWindow.update keeps the popup's current size, so only
     * its position changes.
     */
    private static final int DEFAULT_HEIGHT = -1;
    private static final int DEFAULT_WIDTH = -1;


    private Button btnSave;
    private ImageButton btnBack;
    /**
     * Shared output of both calculatePopupLocation methods. Each call overwrites it, so a returned
     * Point is valid only until the next call.
     */
    private final Point currLoc = new Point();
    /**
     * Anchor point of the popup, set once the popup content is laid out. Every later position is
     * computed relative to it.
     */
    private final Point startLoc = new Point();
    /**
     * Visible bounds of the popup content. Its height serves as the popup height when placing the
     * popup below a selection.
     */
    private final Rect cbounds = new Rect();
    /**
     * The only popup instance. initPopup replaces the content view that getView first sets, and
     * every show, update and dismiss goes through this object.
     */
    private final PopupWindow popupWindow = new PopupWindow();
    /**
     * Installed as the selection action-mode callback of both selectable text views.
     */
    private final ActionMode.Callback emptyActionMode = new EmptyActionModeCallback();
    private TextView tvTitle;
    /**
     * Keeps the plain article text so the user can select it. tvBodyHide receives the same text
     * with the marker spans applied.
     */
    private NotifyingSelectionTextView tvBody;
    private NotifyingSelectionTextView tvBodyHide;
    /**
     * Markers as loaded from the database when the screen opens. This list never changes
     * afterwards and is the baseline that isMarkersChange compares against.
     */
    private List<MarkerModel> oldMarkerList;
    /**
     * Created in onCreate before getView, because initData queries it during getView.
     */
    MarkerDbHelper mMakerDB;
    private NotifyingSelectionTextView tvOtherTitle;
    private Article item;
    private NotifyingSelectionTextView tvOtherTitleHide;
    private LoginRequest requestTokenXmlRequest = null;
    /**
     * Set in onCreate. callMarkerApi fetches it again if it is null, and doAutoLogin passes it to
     * the login task.
     */
    private LoaderManager mLoaderManager;
    private RelativeLayout topPanel;
    /**
     * Working set of markers. A LinkedHashMap keeps insertion order: putting an existing key again
     * keeps its position, while removing and re-adding moves it to the end. Tap lookup walks this
     * order in reverse, so the newest overlapping marker wins.
     */
    private LinkedHashMap<String, MarkerModel> currentMarkers = new LinkedHashMap<String, MarkerModel>();
    /**
     * Which view the current selection or tap belongs to. An empty string means none, and most
     * handlers then do nothing. Touch listeners change it only while the popup is hidden, so an
     * open popup keeps its target.
     */
    private String textType = "";
    /**
     * Set by onDoubleTap so that the next onTextSelected call returns without opening a popup,
     * then cleared there.
     */
    private boolean isDoubleTap = false;
    private boolean isEditMode = false;
    private boolean isSelectMode = false;
    /**
     * Range of the marker being edited, filled by the tap lookup and saved across rotation.
     * drawTextColor and removeMarker use it only while isEditMode is set.
     */
    private int currSelStartEdit = 0, currSelEndEdit = 0;
    /**
     * Set on restore so that the next showPopup first scrolls back to the saved offset once, then
     * clears it.
     */
    private boolean isRestoreSinceChangeRotation = false;
    /**
     * True for SDK 22 and lower. Several popup offsets and limits are doubled on these versions.
     */
    private boolean isLowerThanMarshmallow = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    /**
     * Maps a color index to its hex string. The index is what MarkerModel stores and what is sent
     * as marker_color.
     */
    private HashMap<Integer, String> colors = new HashMap<Integer, String>();
    /**
     * Allows one automatic re-login per save. A second session error in a row logs the user out
     * instead of looping.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    private AlertDialog alertDialog;
    private boolean isChecked = false;


    /**
     * Called after spans are rendered so that no view keeps focus or an active selection
     * highlight.
     */
    private void clearFocus() {
        topPanel.clearFocus();
        tvTitle.clearFocus();
        tvOtherTitle.clearFocus();
        tvBody.clearFocus();
    }


    /**
     * While a marker is being edited, the first back press only leaves edit mode and closes the
     * popup. Otherwise it asks before discarding changes.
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
     * Receives the touch events that the sub-heading and body listeners forward. Those listeners
     * return false, so the TextView's own selection handling still runs.
     */
    public class GestureTap extends GestureDetector.SimpleOnGestureListener {
        /**
         * Event time of the last confirmed single tap. Two confirmed single taps less than 500 ms
         * apart are treated as a double tap.
         */
        private long previousTapTime = 0;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            NotifyingSelectionTextView selectionTextView = null;
            if (textType.equals(LAYOUT_OTHER_TITLE)) {
                selectionTextView = tvOtherTitle;
            } else if (textType.equals(LAYOUT_BODY)) {
                selectionTextView = tvBody;
            }
            TextView tv = selectionTextView;
            Layout layout = tv != null ? tv.getLayout() : null;
            // Stores the current scroll offset in PlaybackState.fontSize. showPopupEdit scrolls
            // back to it after the text is reset.
            PlaybackState.fontSize = scrollView.getScrollY();
            if (tv != null) {
                // Turns selection off before the text is replaced, which drops any selection still
                // active on the view.
                tv.clearFocus();
                tv.setTextIsSelectable(false);
            }
            // Example: previous tap at 1000 ms and this one at 1400 ms gives 400 < 500, so the tap
            // goes to onDoubleTap. previousTapTime is not updated on this path.
            if (e.getEventTime() - previousTapTime < 500) {
                onDoubleTap(e);
                return true;
            }
            if (tv != null) {
                // Resetting the text to its source string removes any leftover selection from the
                // selectable view before the marker lookup.
                if (textType.equals(LAYOUT_OTHER_TITLE)) {
                    tv.setText(PlaybackState.selectedCategory);
                }
                if (textType.equals(LAYOUT_BODY)) {
                    tv.setText(DateUtil.fromHtml(PlaybackState.styledText.toString()));
                }
                tv.setTextIsSelectable(true);
                int x = (int) e.getX();
                // On tablets, x is shifted by the view's horizontal scroll, minus its left
                // padding, plus a fixed 10 before the character offset is looked up.
                if (ScreenConfig.isTablet) {
                    x = x + tv.getScrollX() - tv.getPaddingLeft() + 10;
                }
                int y = (int) e.getY();
                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    int offset = layout.getOffsetForHorizontal(line, x);
                    isSelectMode = false;
                    isEditMode = false;
                    currSelStartEdit = 0;
                    currSelEndEdit = 0;
                    // Checks keys newest first. Example: body 5–20 was added, then body 10–15; a
                    // tap at offset 12 matches 10–15.
                    ArrayList<String> listMarker = new ArrayList<String>(currentMarkers.keySet());
                    Collections.reverse(listMarker);
                    for (String tag : listMarker) {
                        // This local textType shadows the field. The comparison below reads the
                        // field through MarkerActivity.this.
                        String textType = tag.split(SEPARATOR)[0];
                        int startPos = Integer.parseInt(tag.split(SEPARATOR)[1]);
                        int endPos = Integer.parseInt(tag.split(SEPARATOR)[2]);
                        currSelStartEdit = startPos;
                        currSelEndEdit = endPos;
                        // The range is open at its start and closed at its end. For a marker from
                        // 10 to 15, offsets 11 to 15 match and offset 10 does not. If nothing
                        // matches, the edit range keeps the last key it checked, but isEditMode
                        // stays false.
                        if (offset > currSelStartEdit && offset <= currSelEndEdit && textType.equals(MarkerActivity.this.textType)) {
                            isEditMode = true;
                            break;
                        }
                    }
                    if (isEditMode) {
                        int startEdit = currSelStartEdit;
                        int endEdit = currSelEndEdit;
                        // Opens the color popup for the matched marker, which lets the user
                        // recolor or remove it.
                        showPopupEdit(tv);
                    }
                }
            }
            previousTapTime = e.getEventTime();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Hides the view and resets its text on the next frame, then shows it again with
            // selection enabled. The flag makes the selection callback that follows skip opening
            // the popup.
            isDoubleTap = true;
            TextView tv = null;
            if (textType.equals(LAYOUT_OTHER_TITLE)) {
                tv = tvOtherTitle;
            } else if (textType.equals(LAYOUT_BODY)) {
                tv = tvBody;
            }
            if (tv != null) {
                tv.clearFocus();
                tv.setTextIsSelectable(false);
                tv.setVisibility(View.INVISIBLE);
                final TextView finalTv = tv;
                tv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (textType.equals(LAYOUT_OTHER_TITLE)) {
                            finalTv.setText(PlaybackState.selectedCategory);
                        }
                        if (textType.equals(LAYOUT_BODY)) {
                            finalTv.setText(DateUtil.fromHtml(PlaybackState.styledText.toString()));
                        }
                        finalTv.setVisibility(View.VISIBLE);
                        finalTv.setTextIsSelectable(true);
                    }
                });
            }
            return false;
        }
    }

    private void helpView() {
        // Opens the help screen with the first-view extra set to false.
        final Intent intent = new Intent(this, MarkerHelpActivity.class);
        intent.putExtra("marker_help_first_view_human", false);
        startActivity(intent);
    }

    /**
     * Adds or recolors one marker in the targeted view, then redraws. In edit mode the stored
     * range is used and the old key is removed first. In select mode the live selection is used.
     */
    private void drawTextColor(int colorPosition) {
        TextView tv = null;
        if (textType.equals(LAYOUT_OTHER_TITLE)) {
            tv = tvOtherTitle;
        } else if (textType.equals(LAYOUT_BODY)) {
            tv = tvBody;
        }
        if (tv != null) {
            // In select mode, selecting characters 3 to 9 of the body with color 2 stores the key
            // "text_body&&3&&9". If that key already exists, the entry is overwritten in place.
            int startTag = isEditMode ? currSelStartEdit : Math.min(tv.getSelectionStart(), tv.getSelectionEnd());
            int endTag = isEditMode ? currSelEndEdit : Math.max(tv.getSelectionStart(), tv.getSelectionEnd());
            String markerKey = textType + SEPARATOR + startTag + SEPARATOR + endTag;
            // The key is built from the same range, so removing it and putting it again moves the
            // recolored marker to the end of the order. That makes it the first match for later
            // taps.
            if (isEditMode) {
                currentMarkers.remove(markerKey);
                isEditMode = false;
            }
            MarkerModel markerModel = new MarkerModel(PlaybackState.clipArticleId,
                    textType, startTag, endTag, colorPosition);
            currentMarkers.put(markerKey, markerModel);
        }
        // Runs even when no view is targeted, so the spans and the save button state are always
        // brought up to date.
        refreshTextView();

    }

    /**
     * Shows the popup for a new selection. It waits for the text view to be laid out, shows the
     * popup, then waits for the popup's own layout. After that it records the visible limit and
     * the anchor, and positions the popup.
     */
    private void showPopup() {
        TextView tv = null;
        if (textType.equals(LAYOUT_OTHER_TITLE)) {
            tv = tvOtherTitle;
        } else if (textType.equals(LAYOUT_BODY)) {
            tv = tvBody;
        }
        if (tv != null) {
            final View popupContent = popupWindow.getContentView();
            final TextView finalTv = tv;
            ViewUtil.runOnLayout(tv, new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(finalTv, Gravity.TOP, 0, 0);
                    popupContent.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Example: a top panel of 120 px and a popup of 80 px give 200
                                    // on SDK 23 and higher, and 280 on SDK 22 and lower.
                                    VISIBLE_LIMIT_TOP = topPanel.getHeight() + (isLowerThanMarshmallow
                                            ? (popupContent.getHeight() * 2) : popupContent.getHeight());
                                    // The listener removes itself, so the limit is computed once
                                    // per show and not on every later layout pass.
                                    popupContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            });
                    ViewUtil.runOnLayout(popupContent, new Runnable() {
                        @Override
                        public void run() {
                            Rect tmp = new Rect();
                            int[] contentLoc = new int[2];
                            popupContent.getLocationOnScreen(contentLoc);
                            popupContent.getLocalVisibleRect(cbounds);
                            popupContent.getWindowVisibleDisplayFrame(tmp);
                            int cx = cbounds.centerX();
                            int cy = cbounds.centerY();
                            boolean needRescroll = isRestoreSinceChangeRotation;
                            // After a rotation, scrolls back to the saved offset once before the
                            // anchor is measured.
                            if (isRestoreSinceChangeRotation) {
                                isRestoreSinceChangeRotation = false;
                                scrollView.smoothScrollTo(0, PlaybackState.fontSize);
                            }
                            int scrollY = scrollView.getScrollY();
                            int[] location = new int[2];
                            finalTv.getLocationInWindow(location);
                            int y = location[1];
                            // Anchor = popup center on screen, minus the view's distance from the
                            // top of the visible frame, minus scroll. Example: content at y 50
                            // with center 40, view at window y 300, frame top 50, scroll 100 gives
                            // 50 + 40 − 250 − 100 = −260.
                            startLoc.set(contentLoc[0] + cx, contentLoc[1] + cy
                                    - (y - tmp.top)
                                    - scrollY);
                            processShowMenuColors();
                        }
                    });
                }
            });
        }
    }

    /**
     * Positions the popup on the next frame, so the selection and scroll changes that triggered
     * the call are already laid out when it measures.
     */
    private void processShowMenuColors() {
        TextView tv = null;
        if (textType.equals(LAYOUT_OTHER_TITLE)) {
            tv = tvOtherTitle;
        } else if (textType.equals(LAYOUT_BODY)) {
            tv = tvBody;
        }
        if (tv != null) {
            final TextView finalTv = tv;
            tv.post(new Runnable() {
                @Override
                public void run() {
                    updatePopupWindowLocation(finalTv);
                }
            });
        }
    }

    /**
     * Same steps as showPopup, used for an existing marker. The visible limit is not doubled on
     * older SDKs, and the view always scrolls back to the offset saved at tap time before
     * measuring.
     */
    private void showPopupEdit(TextView tv) {
        final TextView finalTv = tv;
        final View popupContent = popupWindow.getContentView();
        ViewUtil.runOnLayout(tv, new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(finalTv, Gravity.TOP, 0, 0);
                popupContent.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                VISIBLE_LIMIT_TOP = topPanel.getHeight()
                                        + popupContent.getHeight();
                                popupContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                //make the poppup recalculate position to display
                popupContent.requestLayout();
                ViewUtil.runOnLayout(popupContent, new Runnable() {
                    @Override
                    public void run() {
                        Rect tmp = new Rect();
                        int[] contentLoc = new int[2];
                        popupContent.getLocationOnScreen(contentLoc);
                        popupContent.getLocalVisibleRect(cbounds);
                        popupContent.getWindowVisibleDisplayFrame(tmp);
                        int cx = cbounds.centerX();
                        int cy = cbounds.centerY();
                        scrollView.smoothScrollTo(0, PlaybackState.fontSize);
                        int scrollY = scrollView.getScrollY();

                        int[] location = new int[2];
                        finalTv.getLocationInWindow(location);
                        int y = location[1];
                        startLoc.set(contentLoc[0] + cx, contentLoc[1] + cy
                                - (y - tmp.top)
                                - scrollY);
                        processShowMenuColors();
                    }
                });

            }
        });
    }

    private void showConfirmDialog() {
        // Asks for confirmation only when the markers differ from the database snapshot. Otherwise
        // it finishes at once.
        if (isMarkersChange()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("編集内容が破棄されますがよろしいですか。");
            builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // OK closes the popup and finishes without saving. Cancel only closes the dialog.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    finish();
                }
            });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            // Back closes the dialog. Returning false still lets the key go on to default dialog
            // handling.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        arg0.dismiss();
                    }

                    return false;
                }
            });
            // However the dialog closes, an open marker edit is ended and its popup is dismissed.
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
            finish();
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void getView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Temporary content. initPopup sets the content view that is used afterwards, with the
        // button handlers attached.
        popupWindow.setContentView(inflater.inflate(R.layout.menu_colors, null));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Alert shown when the marker limit is reached. Its only button closes it.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.text_max_marker));
        alertDialog.setButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               alertDialog.dismiss();
            }
        });
        scrollView = (NotifyingScrollView) this.findViewById(R.id.marker_scroll);
        // Makes this activity the host of the scroll view.
        scrollView.host = this;
        float xlFontSize = DisplayUtil.getLargeHeadingFontSize();
        float lFontSize = DisplayUtil.getLargeFontSize();
        float bFontSize = DisplayUtil.getBodyFontSize();
        topPanel = (RelativeLayout) findViewById(R.id.topPanel);
        tvTitle = (TextView) this.findViewById(R.id.marker_tvTitle);
        tvBody = (NotifyingSelectionTextView) this.findViewById(R.id.marker_tvBody);
        tvBodyHide = (NotifyingSelectionTextView) this.findViewById(R.id.marker_tvBodyHide);
        tvOtherTitle = (NotifyingSelectionTextView) this.findViewById(R.id.marker_tv_other_title);
        tvOtherTitleHide = (NotifyingSelectionTextView) this.findViewById(R.id.marker_tv_other_title_hide);

        colors.put(0, "#f4f1b9");// yellow
        colors.put(1, "#f4dee3");// pink
        colors.put(2, "#aae2f9");// blue
        colors.put(3, "#c0f4cb");// green
        colors.put(4, "#f4d4b2");// orange

        // Loads the texts and stored markers before the font sizes below are applied.
        initData();
        // title
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, xlFontSize);
        tvTitle.setLineSpacing(0, 0.8f);
        tvTitle.setTypeface(null, Typeface.BOLD);
        // body
        tvBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bFontSize);
        tvBodyHide.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bFontSize);

        tvBody.setLineSpacing(0, 1.2f);
        tvBodyHide.setLineSpacing(0, 1.2f);
        // Makes this activity the host of the selectable view and replaces its selection
        // action-mode callback.
        tvBody.host = this;
        tvBody.setCustomSelectionActionModeCallback(emptyActionMode);
        // other title
        tvOtherTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, lFontSize);
        tvOtherTitleHide.setTextSize(TypedValue.COMPLEX_UNIT_DIP, lFontSize);
        tvOtherTitle.host = this;
        tvOtherTitle.setCustomSelectionActionModeCallback(emptyActionMode);

        btnBack = (ImageButton) findViewById(R.id.marker_ibtnBack);
        btnSave = (Button) findViewById(R.id.marker_btnSave);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSave.setEnabled(false);
        btnSave.setTextColor(getResources().getColor(R.color.btn_disable));

        // Attaches the color and remove handlers to a freshly inflated popup content view.
        initPopup();
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureTap());
        // Tapping the title while the popup is open closes it and clears the target, so the next
        // selection starts fresh.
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

        // Points the target at the sub-heading only while the popup is hidden. performClick keeps
        // click semantics for accessibility. Returning false leaves selection handling to the
        // TextView.
        tvOtherTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!popupWindow.isShowing()) {
                    textType = LAYOUT_OTHER_TITLE;
                }
                v.performClick();
                gestureDetector.onTouchEvent(event);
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

        // Opens the help screen automatically while this preference flag is not set.
        isChecked = PrefUtil.getBoolean("marker_help_first_biew");
        if (!isChecked) {
            helpView();
        }
    }


    /**
     * Builds the popup. The yellow, pink, blue, green and orange buttons pass color indexes 0 to
     * 4, which match the keys of colors. Every button dismisses the popup after acting.
     */
    private void initPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.menu_colors, null);
        menu_colors = (LinearLayout) view.findViewById(R.id.menu_colors);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.grp_edit_header_remove).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeMarker();
                        popupWindow.dismiss();
                    }
                });
        view.findViewById(R.id.grp_edit_header_yelow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawTextColor(0);
                        popupWindow.dismiss();
                    }
                });
        view.findViewById(R.id.grp_edit_header_pink).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawTextColor(1);
                        popupWindow.dismiss();
                    }
                });
        view.findViewById(R.id.grp_edit_header_blue).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawTextColor(2);
                        popupWindow.dismiss();
                    }
                });
        view.findViewById(R.id.grp_edit_header_green).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawTextColor(3);
                        popupWindow.dismiss();
                    }
                });
        view.findViewById(R.id.grp_edit_header_orange).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawTextColor(4);
                        popupWindow.dismiss();
                    }
                });
    }

    /**
     * Deletes the marker being edited and redraws. Outside edit mode it only clears the view's
     * focus.
     */
    private void removeMarker() {
        TextView tv = null;
        if (textType.equals(LAYOUT_OTHER_TITLE)) {
            tv = tvOtherTitle;
        } else if (textType.equals(LAYOUT_BODY)) {
            tv = tvBody;
        }
        if (tv != null) {
            if (isEditMode) {
                String key = textType + SEPARATOR + currSelStartEdit + SEPARATOR
                        + currSelEndEdit;
                currentMarkers.remove(key);
                refreshTextView();
            }
            tv.clearFocus();
        }
    }


    /**
     * Fills the selectable views and their span twins from PlaybackState. An empty category hides
     * both sub-heading views and leaves their text empty, so refreshTextView skips them.
     */
    private void initData() {
        tvTitle.setText(PlaybackState.lastQuery);
        tvBody.setText(DateUtil.fromHtml(PlaybackState.styledText.toString()));
        tvBodyHide.setText(DateUtil.fromHtml(PlaybackState.styledText.toString()));
        if (TextUtils.isEmpty(PlaybackState.selectedCategory)) {
            tvOtherTitle.setVisibility(View.GONE);
            tvOtherTitleHide.setVisibility(View.GONE);
        } else {
            tvOtherTitle.setText(PlaybackState.selectedCategory);
            tvOtherTitleHide.setText(PlaybackState.selectedCategory);
        }
        // Loads the stored markers for the current group. Each is turned into a new model under
        // the same key format that the rest of the class splits.
        oldMarkerList = mMakerDB.queryMarkers(PlaybackState.clipArticleId, "");
        for (MarkerModel mark : oldMarkerList) {
            MarkerModel markerModel = new MarkerModel(mark);
            String tag = markerModel.getTextType() + SEPARATOR + markerModel.getIndexStart()
                    + SEPARATOR + markerModel.getIndexEnd();
            currentMarkers.put(tag, markerModel);
        }
        refreshTextView();

    }

    /**
     * Replace span for markered textview in this case
     */
    private void refreshTextView() {
        // Rebuilds the spans from scratch on every call. Each marker of a type becomes a
        // background span on that view's twin. A marker's color must be a key of colors and its
        // range must fit the text. Example: "text_body&&3&&9" with color 0 covers characters 3 to
        // 8.
        String body = tvOtherTitle.getText().toString();
        if (!TextUtils.isEmpty(body)) {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(body);
            for (Entry<String, MarkerModel> entry : currentMarkers.entrySet()) {
                if (entry.getKey().split(SEPARATOR)[0].equals(LAYOUT_OTHER_TITLE)) {
                    int indexStart = Integer.parseInt(entry.getKey().split(SEPARATOR)[1]);
                    int indexEnd = Integer.parseInt(entry.getKey().split(SEPARATOR)[2]);
                    spannable.setSpan(new BackgroundColorSpan(Color.parseColor(colors.get(entry.getValue().getColor()))),
                            indexStart,
                            indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tvOtherTitleHide.setText(spannable);
            clearFocus();

        }
        if (!TextUtils.isEmpty(tvBody.getText().toString())) {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(tvBody.getText());
            for (Entry<String, MarkerModel> entry : currentMarkers.entrySet()) {
                if (entry.getKey().split(SEPARATOR)[0].equals(LAYOUT_BODY)) {
                    int indexStart = Integer.parseInt(entry.getKey().split(SEPARATOR)[1]);
                    int indexEnd = Integer.parseInt(entry.getKey().split(SEPARATOR)[2]);
                    spannable.setSpan(new BackgroundColorSpan(Color.parseColor(colors.get(entry.getValue().getColor()))),
                            indexStart,
                            indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tvBodyHide.setText(spannable);
            clearFocus();
        }
        // btnSave is null during the first call from initData. Afterwards the button is enabled
        // only while the markers differ from the database snapshot.
        if (btnSave != null) {
            if (isMarkersChange()) {
                btnSave.setEnabled(true);
                btnSave.setTextColor(getResources().getColor(R.color.btn_enable));
            } else {
                btnSave.setEnabled(false);
                btnSave.setTextColor(getResources().getColor(R.color.btn_disable));
            }
        }
    }
    @Override
    public void onScrollChanged() {
        int scrollY = scrollView.getScrollY();
        if (popupWindow.isShowing()) {
            processShowMenuColors();
        }
    }

    /**
     * Screen size in pixels for the current orientation. onRestoreInstanceState uses these values
     * to adjust the saved scroll offset.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void onTextUnselected() {
        popupWindow.dismiss();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == btnBack.getId()) {
            showConfirmDialog();
        } else if (id == btnSave.getId()) {
            getActivityHelper().showProgress();
            startDownloadRequestToken();
        }
    }

    /**
     * Requests a one-off token with caching, session and retry turned off. RequestTokenListener
     * receives the result.
     */
    private void getToken() {
        String url = AppConfig.tokenUrl;
        requestTokenXmlRequest = new LoginRequest(PlaybackState.searchFilterA, url);
        requestTokenXmlRequest.cacheOnly = false;
        requestTokenXmlRequest.keepOnError = false;
        requestTokenXmlRequest.wrapStream = false;
        DownloadListener localListener = new RequestTokenListener();
        requestTokenXmlRequest.addListener(localListener);
        TaskQueue.instance.add(requestTokenXmlRequest, 90);
    }

    /**
     * Handles the token response. A null response or missing target shows a server error. A
     * session error triggers one auto-login, and a second one in a row logs out. A status other
     * than "OK" shows a session error. Otherwise the token is passed to callMarkerApi.
     */
    public class RequestTokenListener implements DownloadListener {
        private RequestTokenListener() {
        }

        @Override
        public void onHavingData(Object paramData) {
            if (paramData == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivityHelper().dismissProgress();
                    }
                });
                DialogUtil.showAlert(MarkerActivity.this, "", getResources()
                        .getString(R.string.server_error_try_again), null);
                return;
            }

            ApiResponse response = (ApiResponse) paramData;
            if (isSessionError((String) response.source.first, (String) response.source.second)) {
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLogin();
                } else {
                    getActivityHelper().dismissProgress();
                    isAutoLoginAfterApiExecuted = false;
                    new ActivityHelper(MarkerActivity.this).logout(getApplicationContext());
                }
                return;
            }
            // Resets the retry guard after a response without a session error, so a later save may
            // auto-login once again.
            isAutoLoginAfterApiExecuted = false;
            if (!response.source.first.equals("OK")) {
                getActivityHelper().dismissProgress();
                DialogUtil.showAlert(MarkerActivity.this, "", getResources()
                        .getString(R.string.session_error), null);
                return;
            }
            if (response.target == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivityHelper().dismissProgress();
                    }
                });
                DialogUtil.showAlert(MarkerActivity.this, "", getResources()
                        .getString(R.string.server_error_try_again), null);
                return;
            }
            String token = response.target.token;
            callMarkerApi(token);
        }

        @Override
        public void onException(Exception e) {
            isAutoLoginAfterApiExecuted = false;
            getActivityHelper().dismissProgress();
            DialogUtil.showAlert(MarkerActivity.this, "", getResources()
                    .getString(R.string.session_error), null);
        }

    }

    /**
     * Passes the request parameters through the loader bundle under "request_info", which onCreate
     * reads back.
     */
    private void callMarkerApi(String token) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("request_info", createParams(token));
        if (mLoaderManager == null)
            mLoaderManager = getLoaderManager();
        mLoaderManager.restartLoader(UPDATE_MARKER, bundle, new ResultLoaderCallbacks() {

            @Override
            public void onComplete(Object data) {
                MarkerAddRemove history = (MarkerAddRemove) data;
                onComplete(history);
            }

            public void onComplete(MarkerAddRemove result) {
                // On success the group's stored markers are deleted first and then each current
                // marker is inserted, so the database matches the saved set exactly. An empty set
                // leaves no rows.
                mMakerDB.deleteMarkers(PlaybackState.clipArticleId);
                for (Entry<String, MarkerModel> entry : currentMarkers
                        .entrySet()) {

                    mMakerDB.insertMarker(entry.getValue());
                }

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // Stores the server's marker string on the current category entry, with null
                // stored as an empty string, before closing the screen.
                String str = result.getMarker();
                if (str == null) {
                    PlaybackState.categoryList.get(PlaybackState.categoryIndex)
                            .setMarker("");
                } else {
                    PlaybackState.categoryList.get(PlaybackState.categoryIndex)
                            .setMarker(str);
                }
                getActivityHelper().dismissProgress();
                finish();

            }

            @SuppressWarnings("unchecked")
            @Override
            public ResultLoader onCreate(int id, Bundle bundle) {
                ResultLoader loader = null;
                ArrayList<HashMap<String, String>> params = (ArrayList<HashMap<String, String>>) bundle
                        .getSerializable("request_info");
                loader = new ApiTaskLoader(getApplicationContext(), params, 11);
                return loader;
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                ActivityHelper activityHelper = getActivityHelper();
                // A non-authentication error while the session-cookie flag is set shows the error
                // message. Anything else clears the stored cookie and logs out.
                if (!ActivityHelper.isAuthError(e) && PrefUtil.getBoolean("session_cookie_exist")) {
                    activityHelper.dismissProgress();
                    String errorMessage = e instanceof LoadError ?
                            ((LoadError) e).getErrorMessage() : e.getMessage();
                    activityHelper.showSingleButtonAlert(AlertType.ERROR, errorMessage);
                } else {
                    PrefUtil.putString(AppConfig.host, "");
                    getActivityHelper().logout(getApplicationContext());
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
                // nothing to release
            }
        });

    }


    /**
     * Builds one parameter map with token, groupid and marker. Each key is turned back into start,
     * length, type and color index, all as strings. Example: "text_body&&3&&9" with color 2 gives
     * start "3", length "6", type "text_body" and color "2".
     */
    private ArrayList<HashMap<String, String>> createParams(String token) {
        ArrayList<MakerObject.Markers> listMarker = new ArrayList<MakerObject.Markers>();
        HashMap<String, String> item = null;
        for (Entry<String, MarkerModel> entry : currentMarkers
                .entrySet()) {
            String textType = entry.getKey().split(
                    SEPARATOR)[0];
            int startPos = Integer.parseInt(entry.getKey()
                    .split(SEPARATOR)[1]);
            int endPos = Integer.parseInt(entry.getKey()
                    .split(SEPARATOR)[2]);
            int colorIndex = entry.getValue().getColor();
            MakerObject.Markers maker = new MakerObject.Markers();
            maker.setLength(String.valueOf((endPos - startPos)));
            maker.setStart_position((String.valueOf(startPos)));
            maker.setText_type(textType + "");
            maker.setMarker_color(colorIndex + "");

            listMarker.add(maker);
        }
        MakerObject markerObject = new MakerObject();
        markerObject.setMarkers(listMarker);
        ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
        item = new HashMap<String, String>();
        item.put("token", token);
        item.put("groupid", PlaybackState.clipArticleId);
        // The marker JSON is sent inside a CDATA section. With no markers an empty string is sent,
        // and the request still carries the token and group.
        if (markerObject.getMarkers().size() > 0) {
            JsonSerializer serializer = new JsonSerializer();
            String jsonMarker = serializer.toJson(markerObject);
            String contentCDATA = "<![CDATA[" + jsonMarker
                    + "]]>";
            item.put("marker", contentCDATA);
        } else {
            item.put("marker", "");
        }
        params.add(item);
        return params;
    }

    private void startDownloadRequestToken() {
        // The session cookie is stored under the host preference key. It is copied to
        // "Accept-Cookie" before the token request. With no cookie, the code auto-logs in if the
        // next-start flag is set, and otherwise logs out.
        String cookie = PrefUtil.getString(AppConfig.host, null);
        if (!TextUtils.isEmpty(cookie)) {
            PrefUtil.putString("Accept-Cookie", cookie);
            getToken();
        } else {
            boolean doAutoLogin = PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN");
            if (doAutoLogin) {
                doAutoLogin();
            } else {
                ActivityHelper activityHelper = new ActivityHelper(this);
                activityHelper.logout(getApplicationContext());
            }
        }
    }

    /**
     * Logs in in the background and retries the token step. That happens only if the user has the
     * rank checked by isRank101 or a cookie now exists. Both failure paths reset the retry guard
     * and log out.
     */
    private void doAutoLogin() {
        AutoLoginTask loginTask = new AutoLoginTask();
        loginTask.start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                String cookie = PrefUtil.getString(AppConfig.host, null);
                boolean isRank101 = UserRank.isRank101();
                if (isRank101 || !TextUtils.isEmpty(cookie)) {
                    PrefUtil.putString("Accept-Cookie", cookie);
                    getToken();
                } else {
                    isAutoLoginAfterApiExecuted = false;
                    getActivityHelper().logout(getApplicationContext());
                }
            }

            @Override
            public void onLoginAutoFailed(Exception exception) {
                isAutoLoginAfterApiExecuted = false;
                getActivityHelper().logout(getApplicationContext());
            }
        });
    }

    /**
     * Users with the rank checked by isRank101 never get a session error. An "NG" status with one
     * of the two listed codes is one. Otherwise the result depends only on the session-cookie
     * flag, so a missing flag counts as an error even for status "OK". errorCode is read only when
     * status is "NG".
     */
    private boolean isSessionError(String status, String errorCode) {
        if (UserRank.isRank101()) {
            return false;
        }
        if (status.equals("NG") && (errorCode.equals("EARC0005") || errorCode.equals("EARC0002"))) {
            return true;
        }
        boolean cookieExist = PrefUtil.getBoolean("session_cookie_exist");
        return !cookieExist;
    }

    /**
     * The database helper must exist before getView, because initData queries it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker);
        mMakerDB = new MarkerDbHelper(this);
        mLoaderManager = getLoaderManager();
        getView();
    }

    /**
     * Returns the view that holds a non-empty selection, checking the sub-heading first. It
     * returns an empty string when neither has one.
     */
    private String getSelectedTextType() {
        if (tvOtherTitle.getSelectionStart() != tvOtherTitle.getSelectionEnd()) {
            return LAYOUT_OTHER_TITLE;
        } else if (tvBody.getSelectionStart() != tvBody.getSelectionEnd()) {
            return LAYOUT_BODY;
        }
        return "";
    }

    @Override
    public void onTextSelected() {
        isEditMode = false;
        isSelectMode = true;
        if (isDoubleTap) {
            isDoubleTap = false;
            return;
        }
        if (popupWindow.isShowing()) {
            processShowMenuColors();
        } else {
            int size = currentMarkers.size();
            // Example: with 49 markers the popup opens; with 50 the limit alert appears.
            if (size < MAX_MARKER) {
                textType = getSelectedTextType();
                TextView tv = null;
                if (textType.equals(LAYOUT_OTHER_TITLE)) {
                    tv = tvOtherTitle;
                } else if (textType.equals(LAYOUT_BODY)) {
                    tv = tvBody;
                }
                if (tv != null && tv.getSelectionStart() != tv.getSelectionEnd()) {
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
            } else {
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Places the popup relative to the live selection. TOP puts it above the selection and BOTTOM
     * puts it below, adding two lines. Example: selection top 500 and anchor y −260 give 760; with
     * scroll 100 the y becomes 660.
     */
    private Point calculatePopupLocation(TextView text, int verticalGravity) {
        int startTag = text.getSelectionStart();
        int endTag = text.getSelectionEnd();
        // without a selection the last computed location is kept
        if (startTag != endTag) {
            // Orders the two ends, because the selection start can come after its end, and keeps
            // both at zero or above.
            int start = Math.max(0, Math.min(startTag, endTag));
            int end = Math.max(0, Math.max(startTag, endTag));
            RectF selectionBounds = new RectF();
            Path selectionPath = new Path();
            text.getLayout().getSelectionPath(start, end, selectionPath);
            selectionPath.computeBounds(selectionBounds, true);
            int popupX = startLoc.x;
            int popupY = startLoc.y;
            int bh = cbounds.height();

            int paddingLeft = text.getPaddingLeft();

            int top = Math.round(selectionBounds.top - popupY);
            int bot = Math.round(selectionBounds.bottom - (popupY - bh));

            int sy = scrollView.getScrollY();

            int x = Math.round(selectionBounds.centerX() + paddingLeft - popupX);
            int y = Math.round((verticalGravity == Gravity.TOP ? top : bot));
            currLoc.set(x, y - sy + (verticalGravity == Gravity.TOP ? 0 : 2 * text.getLineHeight()));
        }
        return currLoc;
    }

    /**
     * Moves the popup above the selection first. If that lands above the visible limit, it moves
     * the popup below the selection. Each time the menu, not the popup, is hidden when it falls
     * outside the allowed band.
     */
    private void updatePopupWindowLocation(TextView text) {
        // Example on SDK 23 or higher: line height 40 gives an offset of 80. With a scroll view
        // 1000 px high and a popup 80 px high, bHeight is 1080. The menu then shows for y in [200,
        // 1040).
        int offset = (text.getLineHeight() * (isLowerThanMarshmallow ? 1 : 2));
        Point location;
        if (isEditMode) {
            location = calculatePopupLocation(text, currSelStartEdit, currSelEndEdit, Gravity.TOP);
        } else {
            location = calculatePopupLocation(text, Gravity.TOP);
        }
        popupWindow.update(location.x, location.y, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        int bHeight = scrollView.getHeight()
                + (isLowerThanMarshmallow ? popupWindow.getContentView().getHeight() * 2
                : popupWindow.getContentView().getHeight());
        menu_colors.setVisibility((location.y >= VISIBLE_LIMIT_TOP
                && (location.y < bHeight - offset + (text.getLineHeight() * (isLowerThanMarshmallow ? 0 : 1)))) ? View.VISIBLE : View.INVISIBLE);

        if (location.y < VISIBLE_LIMIT_TOP) {
            if (isEditMode) {
                location = calculatePopupLocation(text, currSelStartEdit, currSelEndEdit, Gravity.BOTTOM);
            } else {
                location = calculatePopupLocation(text, Gravity.BOTTOM);
            }
            popupWindow.update(location.x, location.y, DEFAULT_WIDTH, DEFAULT_HEIGHT);
            // Band used below the selection: with the numbers above, y must be at least 240 and
            // less than 1080, or less than 1160 when not editing.
            menu_colors.setVisibility((location.y >= VISIBLE_LIMIT_TOP + offset - text.getLineHeight()
                    && (location.y < bHeight + ((isEditMode ? 0 : offset)))) ?
                    View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Same placement as the live-selection version, but it uses a given range, so a marker being
     * edited is tracked without any selection. It always recomputes and always uses the body's
     * left padding.
     */
    private Point calculatePopupLocation(TextView text, int startSel, int endSel, int verticalGravity) {
        int start = Math.max(0, Math.min(startSel, endSel));
        int end = Math.max(0, Math.max(startSel, endSel));
        RectF selectionBounds = new RectF();
        Path selectionPath = new Path();
        text.getLayout().getSelectionPath(start, end, selectionPath);
        selectionPath.computeBounds(selectionBounds, true);
    /*
      Read the popupWindow's start location from where it was set in showPopup(),
      and the current location of the selection handles.
      If the popupWindow is above the selectionBounds, then offset by the selectionBounds' top.
      If the popupWindow is below the selectionBounds, then offset by the popupWindow's height minus the selectionBounds' bottom.
      This accounts for the text scrolling above or below the popupWindow's start location as well as selection handle movement.
    */
        int popupX = startLoc.x;
        int popupY = startLoc.y;
        int bh = cbounds.height();

        int paddingLeft = tvBody.getPaddingLeft();

        int top = Math.round(selectionBounds.top - popupY);
        int bot = Math.round(selectionBounds.bottom - (popupY - bh));

        int sy = scrollView.getScrollY();

        int x = Math.round(selectionBounds.centerX() + paddingLeft - popupX);
        int y = Math.round((verticalGravity == Gravity.TOP ? top : bot));
        currLoc.set(x, y - sy + (verticalGravity == Gravity.TOP ? 0 : 2 * text.getLineHeight()));
        return currLoc;
    }

    @Override
    public void onButtonClick(AlertType dlg, boolean positive) {
        // Goes to the login screen only on a positive answer to the alert type at that ordinal.
        // Other answers are ignored.
        if (positive && dlg.ordinal() == 10) {
            getActivityHelper().navigateToLogin();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String jsonMarkers = savedInstanceState.getString(KEY_MARKER_SET_BACKUP);
            if (jsonMarkers != null && jsonMarkers.length() > 0) {
                Type type = new TypeToken<LinkedHashMap<String, MarkerModel>>() {}.getType();
                try {
                    LinkedHashMap<String, MarkerModel> markers =
                            (LinkedHashMap<String, MarkerModel>) new JsonSerializer().fromJson(jsonMarkers, type);
                    currentMarkers = markers;
                    refreshTextView();
                } catch (JsonParseException ex) {
                }
            }
            textType = savedInstanceState.getString(KEY_LAST_TEXT_TYPE, "");
            currSelStartEdit = savedInstanceState.getInt(KEY_LAST_SELECTED_START, 0);
            currSelEndEdit = savedInstanceState.getInt(KEY_LAST_SELECTED_END, 0);
            PlaybackState.fontSize = savedInstanceState.getInt(KEY_LAST_SCROLL_Y);
            // Adjusts the saved scroll offset for the new orientation. Example: portrait width
            // 1080 with a saved offset of 1500 gives 2580. Landscape height 1080 with a saved
            // offset of 1500 gives 420.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    && PlaybackState.fontSize > getScreenWidth()) {
                PlaybackState.fontSize = PlaybackState.fontSize + getScreenWidth();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && PlaybackState.fontSize > getScreenHeight()) {
                PlaybackState.fontSize = PlaybackState.fontSize - getScreenHeight();
            }
            // Brings the save button state in line with the restored markers.
            if (isMarkersChange()) {
                btnSave.setEnabled(true);
                btnSave.setTextColor(getResources().getColor(R.color.btn_enable));
            } else {
                btnSave.setEnabled(false);
                btnSave.setTextColor(getResources().getColor(R.color.btn_disable));
            }
            TextView tv = null;
            if (textType.equals(LAYOUT_OTHER_TITLE)) {
                tv = tvOtherTitle;
            } else if (textType.equals(LAYOUT_BODY)) {
                tv = tvBody;
            }
            if (tv != null) {
                isEditMode = savedInstanceState.getBoolean(KEY_IS_EDIT_MODE, false);
                isSelectMode = savedInstanceState.getBoolean(KEY_IS_SELECT_MODE, false);

                // Edit mode reopens the edit popup at the saved range. Otherwise the view regains
                // focus, the flagged rescroll is applied, and a select-mode popup reopens.
                if (isEditMode) {
                    clearFocus();
                    String str = PlaybackState.lastQuery;
                    showPopupEdit(tv);
                } else {
                    tv.requestFocus();
                    int posTmp = PlaybackState.fontSize;
                    isRestoreSinceChangeRotation = true;
                    scrollView.smoothScrollTo(0, posTmp);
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


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JsonSerializer jsonSerializer = new JsonSerializer();
        outState.putString(KEY_MARKER_SET_BACKUP, jsonSerializer.toJson(currentMarkers));
        outState.putString(KEY_LAST_TEXT_TYPE, textType);
        outState.putInt(KEY_LAST_SELECTED_START, currSelStartEdit);
        outState.putInt(KEY_LAST_SELECTED_END, currSelEndEdit);
        outState.putBoolean(KEY_IS_EDIT_MODE, isEditMode && popupWindow.isShowing());
        outState.putBoolean(KEY_IS_SELECT_MODE, isSelectMode);
        int scrollY = scrollView.getScrollY();
        outState.putInt(KEY_LAST_SCROLL_Y, scrollY);
    }

    /**
     * Markers count as changed when the counts differ, or when any current key is missing from the
     * snapshot or has a different color. Order is ignored. Example: snapshot body 3–9 in color 0
     * and current body 3–9 in color 2 counts as changed.
     */
    private boolean isMarkersChange() {
        boolean result = false;
        if (oldMarkerList.size() != currentMarkers.size()) {
            result = true;
        } else {
            LinkedHashMap<String, MarkerModel> oldMarkers = new LinkedHashMap<>();
            int oldMarkerSize = oldMarkerList.size();
            for (int i = 0; i < oldMarkerSize; i++) {
                MarkerModel mark = oldMarkerList.get(i);
                oldMarkers.put(mark.getTextType() + SEPARATOR + mark.getIndexStart() + SEPARATOR + mark.getIndexEnd(), mark);
            }
            for (Entry<String, MarkerModel> entry : currentMarkers.entrySet()) {
                String textType = entry.getKey().split(SEPARATOR)[0];
                int startPos = Integer.parseInt(entry.getKey().split(SEPARATOR)[1]);
                int endPos = Integer.parseInt(entry.getKey().split(SEPARATOR)[2]);
                int colorIndex = entry.getValue().getColor();
                String newMarkerTag = textType + SEPARATOR + startPos + SEPARATOR + endPos;
                if (!(oldMarkers.containsKey(newMarkerTag)
                        && oldMarkers.get(newMarkerTag).getColor() == colorIndex)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public void startPhotoDetailActivity(int index) {
        String bookId = PlaybackState.lastQuery;
        throw new NullPointerException();
    }

}

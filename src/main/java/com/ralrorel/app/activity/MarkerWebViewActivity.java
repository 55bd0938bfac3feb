/*
 * Lets the user highlight runs of child elements inside an article's HTML sections shown in a
 * WebView, choose one of five colors from a popup, and save the resulting marker list to a server
 * and to the local marker database. onCreate reads the section list and article id from the
 * intent, loads stored markers twice (a baseline and an editable list), builds one HTML page with
 * jQuery handlers, and replays the stored highlights once the page has finished loading. Page
 * scripts report back through postDiv and postMessage, which set the current section and the
 * tapped marker, while Java drives the page with evaluateJavascript and parses the JSON each
 * script returns. Saving runs a cookie check, an optional auto-login, a token request and then a
 * loader call; success rewrites the database and finishes the activity.
 */
package com.ralrorel.app.activity;

import app.download.LoginRequest;

import token.TokenResponse;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import app.db.ActivityHelper;
import app.db.MarkerDbHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.MakerObject;
import com.ralrorel.app.data.MarkerHtml;
import com.ralrorel.app.data.MarkerModel;
import com.ralrorel.app.data.pojo.MarkerAddRemove;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.JsonSerializer;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.view.WebViewSelection;

import date.DateUtil;

import com.ralrorel.app.AppConfig;

import callback.WebViewCallback;

import app.ui.DownloadListener;
import app.ui.TaskQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiException;
import api.LoadError;

import app.util.PathBuilder;

import app.model.ApiResponse;
import app.model.DialogUtil;

/**
 * Registered as the WebView's host and as its JavaScript interface; also receives dialog button
 * callbacks through ButtonClickListener.
 */
public class MarkerWebViewActivity extends BaseActivity implements WebViewCallback, ButtonClickListener {
	private WebViewSelection webView;
	/**
	 * A single color popup is reused both for a fresh text selection and for a tap on an existing
	 * marker; being final, every listener wired in initPopup refers to this same window.
	 */
	private final PopupWindow popupWindow = new PopupWindow();
	private LinearLayout llProgresWaiting;
	private ImageButton imbBack;
	private RelativeLayout rlTop;
	private Button btnSave;

	/**
	 * The size fields below are pixel values filled by global layout listeners; they stay 0 until
	 * the first layout pass, so popup placement before then works with zero bounds.
	 */
	private int HEGHIT_WEBVIEW = 0;
	private int WIDTH_WEBVIEW = 0;
	private int WIDTH_TOOL_TIP = 0;
	private int HEIGHT_TOOL_TIP = 0;
	/**
	 * Height of the rlTop header, added to WebView-relative coordinates to turn them into window
	 * coordinates for the popup.
	 */
	private int MARGIN_TOP_TO_WEBVIEW = 0;
	/**
	 * Set in onCreate; converts the CSS-pixel rectangle returned by getBoundingClientRect into
	 * device pixels.
	 */
	private float density = 0;
	/**
	 * Starts at 40 and is multiplied by density exactly once in onCreate, e.g. 40 × 2.0 = 80 px;
	 * scaling it again anywhere else would double the gap.
	 */
	private int MARGIN_POPUP_TO_SELECT_TEXT = 40;

	/**
	 * Passed to PopupWindow.update, where -1 for width and height keeps the current size; it is
	 * also passed as the x position.
	 */
	private static final int DEFAULT_WIDTH = -1;
	private static final int DEFAULT_HEIGHT = -1;
	/**
	 * True while text is selected or an existing marker has been tapped; the color buttons, back
	 * key and end of action mode clear it, and the asynchronous script callbacks check it again
	 * before showing the popup.
	 */
	private boolean isSelection = false;
	/**
	 * Device-pixel top and bottom of the current selection rectangle, written by the
	 * progressMarker callback and read by showPopUp and postMessage.
	 */
	private int top = 0;
	private int bottom = 0;

	private int indexText = 0;
	/**
	 * Editable marker list. Order matters: replays paint in list order, so later entries cover
	 * earlier ones where they overlap, and isMarkersChange compares entries by position.
	 */
	private List<MarkerModel> listMarker = new ArrayList<>();
	/**
	 * Baseline loaded from the database, used only to decide whether anything has changed.
	 */
	private List<MarkerModel> oldMarkerList;
	/**
	 * Index into listMarker of the marker the user tapped, or -1 when the popup serves a new
	 * selection; marker, removeMarkerAll and progressPopUp branch on it.
	 */
	private int positionHighlight = -1;
	/**
	 * Id of the section div the current action applies to; set from the page by postDiv on
	 * touchstart and by postMessage, and spliced into jQuery selectors.
	 */
	private String tyleDiv;
	private MarkerModel markerModelSelected;

	private String dataHeader;
	private String dataOther;
	private String dataBody;
	private static final String SEPARATOR = "&&";
	private LoaderManager mLoaderManager;
	private String articleId;
	private MarkerDbHelper mMakerDB;

	/**
	 * The token request most recently queued by getToken.
	 */
	private LoginRequest requestTokenXmlRequest = null;
	/**
	 * Ensures a session error triggers auto-login only once per save attempt; a second session
	 * error logs out instead.
	 */
	private boolean isAutoLoginAfterApiExecuted = false;
	/**
	 * Loader id; restartLoader with this id replaces any earlier marker upload still held by the
	 * LoaderManager.
	 */
	private final int UPDATE_MARKER = 234;
	private boolean isChecked = false;

	/**
	 * Sections received in the "INTENT_DATA" extra; each supplies a div id and an HTML fragment.
	 */
	ArrayList<com.ralrorel.app.data.MarkerHtml> listHtml = new ArrayList<>();
	/**
	 * New highlights are refused once listMarker holds 50 entries; recoloring an existing marker
	 * is still allowed.
	 */
	private final int MAX_MARKER = 50;
	/**
	 * Built once in getView and shown by marker when the limit is reached.
	 */
	private AlertDialog alertDialog;

	/**
	 * Wires the back button to the discard check and the save button to the progress indicator
	 * plus the token flow. It also registers this activity twice as a JavaScript interface, as
	 * window.getIndex and window.getDiv, so page scripts can call postMessage and postDiv. It must
	 * run after assignView, because the fields it uses are null until then.
	 */
	@SuppressLint("AddJavascriptInterface")
	private void assignListen() {
		imbBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showConfirmDialog();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress indicator is dismissed later in the token and loader callbacks.
				getActivityHelper().showProgress();
				startDownloadRequestToken();
			}
		});
		webView.host = this;
		webView.addJavascriptInterface(this, "getIndex");
		webView.addJavascriptInterface(this, "getDiv");
	}

	/**
	 * Looks up the views; it has to run before every other initializer that dereferences these
	 * fields.
	 */
	private void assignView() {
		webView = (WebViewSelection) findViewById(R.id.webView);
		llProgresWaiting = findViewById(R.id.llProgresWaiting);
		imbBack = findViewById(R.id.imbBack);
		rlTop = findViewById(R.id.rlTop);
		btnSave = (Button) findViewById(R.id.btnSave);
	}

	/**
	 * Records the header height after the first layout, starts Save disabled and prepares the
	 * dialog that reports the marker limit.
	 */
	private void getView() {
		rlTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				MARGIN_TOP_TO_WEBVIEW = rlTop.getHeight();
				// Removing the listener keeps only the first measured height, so later changes to
				// the header size are not picked up.
				rlTop.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		/** 設定ボタン制御 */
		btnSave.setEnabled(false);
		btnSave.setTextColor(getResources().getColor(R.color.btn_end));
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(getString(R.string.msg_no_marker));
		alertDialog.setButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
	}


	/**
	 * Builds the whole page in memory and loads it. Each section becomes a div whose id is the
	 * section id and whose CSS class is chosen by substring; for example, "text_body_1" contains
	 * "text_body" and gets the setting-body class. A section id matching none of the three keys
	 * adds no div but still gets event handlers.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Stores the WebView size once it has been laid out; showPopUp uses the height to decide
		// whether the popup fits.
		webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				WIDTH_WEBVIEW = webView.getWidth();
				HEGHIT_WEBVIEW = webView.getHeight();
				webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		webView.setWebViewClient(webViewClient);

		ArrayList<com.ralrorel.app.data.MarkerHtml> listHtmlTmp = listHtml;
		StringBuilder html = new StringBuilder();
		for (com.ralrorel.app.data.MarkerHtml item : listHtmlTmp) {
			// The three checks are independent, so an id containing more than one key would append
			// more than one div with that id.
			if (item.getDiv().contains("text_header")) {
				html.append("<div id=\"" + item.getDiv() + "\" class=\"setting-header disable margin-div\">" + DateUtil.sanitize(item.getHtml()) + "</div>");
			}
			if (item.getDiv().contains("other_headline_data")) {
				html.append("<div id=\"" + item.getDiv() + "\" class=\"setting-header-other margin-div\">" + DateUtil.sanitize(item.getHtml()) + "</div>");
			}
			if (item.getDiv().contains("text_body")) {
				html.append("<div id=\"" + item.getDiv() + "\" class=\"setting-body margin-div\">" + DateUtil.sanitize(item.getHtml()) + "</div>");
			}
		}
		StringBuilder scriptHeader = new StringBuilder();
		scriptHeader.append("<!DOCTYPE html>\n<html>\n");
		scriptHeader.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"marker/style.css\">\n");
		// Disables pointer events on links so taps on anchors cannot start navigation;
		// shouldOverrideUrlLoading also returns true.
		scriptHeader.append("<style>a{\n       pointer-events: none;\n       cursor: default;\n     }</style>");
		scriptHeader.append("<script type=\"text/javascript\" src=\"marker/jquery-3.3.1.min.js\"></script>\n");
		scriptHeader.append("<script type=\"text/javascript\">");

		ArrayList<String> arrDiv = new ArrayList<>();
		for (com.ralrorel.app.data.MarkerHtml item : listHtmlTmp) {
			arrDiv.add(item.getDiv());
		}

		StringBuilder script = new StringBuilder();
		script.append("$(document).ready(function () {");
		// Everything appended to script from here on runs inside jQuery's document-ready handler,
		// which is closed with "})" further down.
		script.append(DateUtil.buildMarkerScript(listHtmlTmp));

		StringBuilder builderListener = new StringBuilder();
		// For every section except one whose id is exactly "text_header", a click on any
		// descendant div posts {index, type} to window.getIndex.postMessage, where index is the
		// clicked div's position among its siblings. The type value is written without quotes;
		// org.json's lenient parser in postMessage still reads it as a string.
		for (com.ralrorel.app.data.MarkerHtml anArrDiv : listHtmlTmp) {
			if (!anArrDiv.getDiv().equals("text_header")) {
				builderListener.append("$(\"#" + anArrDiv.getDiv() + " div\").on(\"click\", function () {\n" +
						"  var index = $(this).index();\n"
						+ "  var messsage = \"{\\\"index\\\": \" + index + \", \\\"type\\\": " + anArrDiv.getDiv() + "}\";"
						+ "  window.getIndex.postMessage(messsage);" + "\n});");
			}
		}
		script.append(builderListener.toString());

		// On touchstart, the touched section reports its id through window.getDiv.postDiv, adds
		// the disable class to every other section and removes it from itself, so only the touched
		// section lacks that class.
		StringBuilder builderListenerX = new StringBuilder();
		for (com.ralrorel.app.data.MarkerHtml anArrDiv : listHtmlTmp) {
			if (!anArrDiv.getDiv().equals("text_header")) {
				// on touch, disable every other div
				builderListenerX.append("$(\"#" + anArrDiv.getDiv() + "\").on(\"touchstart\", function () {\n" +
						"  window.getDiv.postDiv(\"" + anArrDiv.getDiv() + "\");" + "\n");
				String currentX = anArrDiv.getDiv();
				StringBuilder currentR = new StringBuilder();
				for (com.ralrorel.app.data.MarkerHtml anArrDivX : listHtmlTmp) {
					if (!currentX.equals(anArrDivX.getDiv())) {
						currentR.append("$(\"#" + anArrDivX.getDiv() + "\").addClass(\"disable\");");
					}
				}
				builderListenerX.append(currentR.toString());
				builderListenerX.append("  $(this).removeClass(\"disable\");\n});");
			}
		}
		script.append(builderListenerX.toString());
		// Final order: header, stylesheet, jQuery, the inline script closed with "})" and
		// "</script>", then "<body>", the section divs, and the closing tags; insert(0, ...)
		// prepends everything before the section divs already in html.
		scriptHeader.append(script.append("})").toString());
		html.insert(0, scriptHeader.toString() + "</script>" + "<body>\n");
		html.append("</body>\n</html>");
		webView.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "UTF-8", null);
	}

	/**
	 * Assigned during construction, so it already exists when initWebView installs it.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Replays each stored marker in list order only after the page has loaded, because the
			// highlight scripts need the section elements to exist.
			llProgresWaiting.setVisibility(View.GONE);
			for (MarkerModel item : listMarker) {
				loadHightLight(item.getTextType(),
						item.getIndexStart(), item.getIndexEnd(), getColorFromIntToString(item.getColor()));
			}
			// Opens the help screen whenever this preference reads false; this class never writes
			// it.
			isChecked = PrefUtil.getBoolean("marker_help_first_biew");
			if (!isChecked) {
				helpView();
			}
			super.onPageFinished(view, url);
		}

		// Both overloads return true, so the WebView never loads a new URL; the request-based
		// variant only exists from API 24, hence the annotation.
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

	};

	private void helpView() {
		startActivity(new Intent(this, MarkerHelpActivity.class));
	}

	/**
	 * Runs the highlight script produced by AppConfig.highlightScript for one marker and ignores
	 * its result.
	 */
	private void loadHightLight(String type, int startPoint, int endPoint, String color) {
		String sc = AppConfig.highlightScript(startPoint, type, color, endPoint);

		webView.evaluateJavascript(sc,
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {

					}
				});
	}

	/**
	 * Inflates the color popup. Its layout listener measures the tooltip once and then calls
	 * progressMarker, so positioning has a real tooltip height. Each color button passes a hex
	 * string that getColorFromStringToInt must recognize; any other string would be stored as -1.
	 */
	private void initPopup() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
		popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				WIDTH_TOOL_TIP = popupView.getWidth();
				HEIGHT_TOOL_TIP = popupView.getHeight();
				popupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				progressMarker();
			}
		});

		popupWindow.setContentView(popupView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupView.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the tapped marker is removed; with a fresh selection positionHighlight is
				// -1, so removeMarkerAll does nothing and the popup simply closes.
				removeMarkerAll();
				isSelection = false;
				dismissPopUp();
				webView.clearFocus();
			}
		});
		popupView.findViewById(R.id.btnYellow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelection = false;
				marker("#f4f1b9");
			}
		});
		popupView.findViewById(R.id.btnPink).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelection = false;
				marker("#f4dee3");
			}
		});
		popupView.findViewById(R.id.btnBule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelection = false;
				marker("#aae2f9");
			}
		});
		popupView.findViewById(R.id.btnGreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelection = false;
				marker("#c0f4cb");
			}
		});
		popupView.findViewById(R.id.btnOrange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelection = false;
				marker("#f4d4b2");
			}
		});
	}

	/**
	 * With a tapped marker, this recolors it in place; the 0, 0 positions passed to
	 * checkUpdateMarker are ignored on that branch. With a fresh selection, it enforces the limit
	 * and then runs a script that measures, paints and reports the range.
	 */
	private void marker(final String color) {
		if (positionHighlight > -1) {
			checkUpdateMarker(articleId, tyleDiv, 0, 0, getColorFromStringToInt(color));
			statusBtnSave();
		} else {
			if (listMarker.size() >= MAX_MARKER) {
				if (!alertDialog.isShowing()) {
					alertDialog.show();
				}
				return;
			}
			// The script climbs from the selection's start and end text nodes up to the direct
			// children of #tyleDiv; how far it climbs depends on whether the parent is rb, b, a, u
			// or div. startPoint is inclusive and endPoint is exclusive, hence the +1. Example:
			// text selected from the 3rd child div to the 5th gives div/div, so startPoint = 2,
			// endPoint = 5, and slice(2, 5) paints children 2, 3 and 4.
			String sc = "(function highLightText() {\n" +
					"   var json = {};" +
					"   var color = \"" + color + "\";\n" +
					"   var selection = window.getSelection();\n" +
					"   var rangeObject = selection.getRangeAt(0);\n" +
					"   var rect = rangeObject.getBoundingClientRect();\n" +
					"   var start_name = $(rangeObject.startContainer.parentNode)[0].localName;\n" +
					"   var end_name = $(rangeObject.endContainer.parentNode)[0].localName;\n" +
					"       if(start_name === \"rb\" && end_name === \"rb\"){\n" +
					"           if ($(rangeObject.startContainer.parentNode.parentNode.parentNode)[0].localName===\"b\" && $(rangeObject.endContainer.parentNode.parentNode.parentNode)[0].localName===\"b\") {\n" +
					"                startPoint = $(rangeObject.startContainer.parentNode).parent().parent().parent().index();\n" +
					"                endPoint = $(rangeObject.endContainer.parentNode).parent().parent().parent().index() + 1;\n" +
					"            }else if ($(rangeObject.endContainer.parentNode.parentNode)[0].localName===\"ruby\") {\n" +
					"                startPoint = $(rangeObject.startContainer.parentNode).parent().parent().parent().index();\n" +
					"                endPoint = $(rangeObject.endContainer.parentNode).parent().parent().index() + 1;\n" +
					"            }else {\n" +
					"                startPoint = $(rangeObject.startContainer.parentNode).parent().parent().index();\n" +
					"                endPoint = $(rangeObject.endContainer.parentNode).parent().parent().index() + 1;\n" +
					"            }" +
					"        } else if(start_name === \"div\" && end_name === \"div\") {\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).index() + 1;\n" +
					"        } else if(start_name === \"rb\" && end_name === \"div\") {\n" +
					"            if ($(rangeObject.startContainer.parentNode.parentNode.parentNode)[0].localName===\"b\") {\n" +
					"                startPoint = $(rangeObject.startContainer.parentNode).parent().parent().parent().index();\n" +
					"                endPoint = $(rangeObject.endContainer.parentNode).index() + 1;\n" +
					"            }else{\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).index() + 1;\n" +
					"            }" +
					"        } else if(start_name === \"div\" && end_name === \"rb\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().parent().index() + 1;\n" +
					"        } else if(start_name === \"div\" && end_name === \"a\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().index() + 1;\n" +
					"        } else if(start_name === \"rb\" && end_name === \"a\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().index() + 1;\n" +
					"        } else if(start_name === \"a\" && end_name === \"rb\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().parent().index() + 1;\n" +
					"        } else if(start_name === \"a\" && end_name === \"div\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).index() + 1;\n" +
					"        } else if(start_name === \"a\" && end_name === \"a\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().index() + 1;\n" +
					"        } else if(start_name === \"div\" && end_name === \"b\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().index() + 1;\n" +
					"        }else if(start_name === \"b\" && end_name === \"b\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().index() + 1;\n" +
					"        }else if(start_name === \"b\" && end_name === \"div\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).index() + 1;\n" +
					"        } else if(start_name === \"rb\" && end_name === \"u\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().parent().index() + 1;\n" +
					"        } else if(start_name === \"u\" && end_name === \"rb\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().index() + 1;\n" +
					"        } else if(start_name === \"u\" && end_name === \"div\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).index() + 1;\n" +
					"        } else if(start_name === \"u\" && end_name === \"u\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().parent().index() + 1;\n" +
					"        } else if(start_name === \"div\" && end_name === \"u\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().parent().index() + 1;\n" +
					"        } else if(start_name === \"rb\" && end_name === \"b\"){\n" +
					"            startPoint = $(rangeObject.startContainer.parentNode).parent().parent().parent().index();\n" +
					"            endPoint = $(rangeObject.endContainer.parentNode).parent().index() + 1;\n" +
					"        } else if(start_name === \"b\" && end_name === \"rb\"){\n" +
					"            if ($(rangeObject.endContainer.parentNode.parentNode.parentNode)[0].localName===\"b\") {\n" +
					"                startPoint = $(rangeObject.startContainer.parentNode).parent().index();\n" +
					"                endPoint = $(rangeObject.endContainer.parentNode).parent().parent().parent().index() + 1;\n" +
					"            }else{\n" +
					"                startPoint = $(rangeObject.startContainer.parentNode).parent().index();\n" +
					"                endPoint = $(rangeObject.endContainer.parentNode).parent().parent().index() + 1;\n" +
					"            }" +
					"        }" +
					"   $.each($(\"#" + tyleDiv + " > *\").slice(startPoint, endPoint), function(i, span) {\n" +
					"        $(span).css('background-color', color);\n" +
					"   })\n" +
					"   json.startPoint=startPoint;" +
					"   json.endPoint=endPoint;" +
					"   json.color=color;" +
					"   return json})()";
			// The callback receives the returned object as JSON text; if it cannot be parsed, the
			// exception is printed and no marker is recorded.
			webView.evaluateJavascript(sc, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						checkUpdateMarker(articleId, tyleDiv, jsonObject.getInt("startPoint"), jsonObject.getInt("endPoint"), getColorFromStringToInt(color));
						statusBtnSave();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * メーカーを作成した後、メーカーのステータスを確認します。
	 */
	private void checkUpdateMarker(String articleId, String tylediv,
								   int startPoint, int endPoint, int color) {
		if (positionHighlight <= -1) {
			for (MarkerModel item : listMarker) {
				if (item.getIndexStart() == startPoint && item.getIndexEnd() == endPoint && item.getTextType().equals(tylediv)) {
					listMarker.remove(item);
					break;
				}
			}
			MarkerModel markerModel = new MarkerModel(articleId, tylediv, startPoint, endPoint, color);
			listMarker.add(markerModel);
		} else {
			MarkerModel selectedMarker = listMarker.get(positionHighlight);
			selectedMarker.setColor(color);

			listMarker.remove(positionHighlight);
			listMarker.add(selectedMarker);
			changeMarkerWhenHighLight();
		}
		webView.clearFocus();
		dismissPopUp();
	}

	/**
	 * マーカーを更新
	 */
	private void changeMarkerWhenHighLight() {
		for (MarkerModel item : listMarker) {
			loadHightLight(item.getTextType(), item.getIndexStart(), item.getIndexEnd(), getColorFromIntToString(item.getColor()));
		}
	}

	/**
	 * Integer codes 0–4 are what the list, database and upload use; hex strings are what the page
	 * uses. Round trip: "#aae2f9" → 2 → "#aae2f9"; an unknown code gives "", and an unknown string
	 * gives -1.
	 */
	private String getColorFromIntToString(int color) {
		switch (color) {
			case 0: // yellow
				return "#f4f1b9";
			case 1: // pink
				return "#f4dee3";
			case 2: // blue
				return "#aae2f9";
			case 3: // green
				return "#c0f4cb";
			case 4: // orange
				return "#f4d4b2";

		}
		return "";
	}

	private int getColorFromStringToInt(String color) {
		switch (color) {
			case "#f4f1b9": // yellow
				return 0;
			case "#f4dee3": // pink
				return 1;
			case "#aae2f9": // blue
				return 2;
			case "#c0f4cb": // green
				return 3;
			case "#f4d4b2": // orange
				return 4;

		}
		return -1;
	}

	/**
	 * Strips the style attribute from children [start, end) of the tapped marker's section. Once
	 * that script has run, the marker is dropped and all remaining markers are repainted, because
	 * clearing styles also wipes overlapping markers. Example: A covers 2–6 and B covers 4–8;
	 * removing A clears children 2–5, including B's 4 and 5, and the repaint restores them.
	 */
	private void removeMarkerAll() {
		if (positionHighlight > -1) {
			MarkerModel model = listMarker.get(positionHighlight);
			if (model == null) return;
			// The script text is assembled by PathBuilder.appendTwo from the builder, the section
			// id and the closing part.
			String script = PathBuilder.appendTwo(new StringBuilder("(function removeAllHighLights() {\n" +
					"   var startPoint = ").append(model.getIndexStart()).append(";\n" +
					"   var endPoint = ").append(model.getIndexEnd()).append(";" +
					"   $.each($(\"#"), model.getTextType(), " > *\").slice(startPoint, endPoint), function(i, span) {\n" +
					"        $(this).removeAttr(\"style\");\n" +
					"   })\n" +
					"})()");

			webView.evaluateJavascript(script,
					new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							listMarker.remove(positionHighlight);
							statusBtnSave();
							for (MarkerModel item : listMarker) {
								loadHightLight(item.getTextType(),
										item.getIndexStart(), item.getIndexEnd(), getColorFromIntToString(item.getColor()));
							}
						}
					});
		}
	}

	private void dismissPopUp() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onButtonClick(AlertType type, boolean positive) {
		if (positive && type.ordinal() == 10) {
			getActivityHelper().navigateToLogin();
		}
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		isSelection = false;
		dismissPopUp();
		super.onActionModeFinished(mode);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		positionHighlight = -1;
		mode.getMenu().clear();
		mode.setTitle(getResources().getString(R.string.title_action_bar));
		isSelection = true;
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		webView.evaluateJavascript("(function(){" +
				"   var json = {};" +
				"   var selection = window.getSelection(); \n"
				+ "   var range = selection.getRangeAt(0); \n"
				+ "   var rect = range.getBoundingClientRect();"
				+ "    json.left=rect.left;"
				+ "   json.top=rect.top;"
				+ "   json.right=rect.right;" +
				"   json.bottom=rect.bottom;" +
				"   return json})()",
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int pten = (int) (jsonObject.getInt("top") * density);
							progressPopUp(pten + MARGIN_TOP_TO_WEBVIEW - MARGIN_POPUP_TO_SELECT_TEXT);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		super.onActionModeStarted(mode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marker_web_view);
		density = getResources().getDisplayMetrics().density;
		MARGIN_POPUP_TO_SELECT_TEXT = (int) (MARGIN_POPUP_TO_SELECT_TEXT * density);
		mLoaderManager = getLoaderManager();
		mMakerDB = new MarkerDbHelper(this);

		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		assignView();
		initData();

		initWebView();
		getView();
		assignListen();
		initPopup();
		// トラック画面
		AnalyticsTracker.trackFirebaseEvent(this, "クリップ_グループ詳細_マーカー",
				null, null, null, null, null,
				null, null, null);
	}


	/**
	 * Markers are queried by PlaybackState.clipArticleId with an empty second argument, not by the
	 * intent's article id. The query runs twice: once to keep a baseline, once for the list being
	 * edited.
	 */
	private void initData() {
		if (getIntent() != null) {
			listHtml = (ArrayList<com.ralrorel.app.data.MarkerHtml>) getIntent().getSerializableExtra("INTENT_DATA");
			articleId = getIntent().getStringExtra("INTENT_ARTICLE");
		}
		oldMarkerList = mMakerDB.queryMarkers(PlaybackState.clipArticleId, "");
		listMarker = mMakerDB.queryMarkers(PlaybackState.clipArticleId, "");
	}

	/**
	 * The first test reduces to top ≥ 2 × margin, i.e. enough room to put the popup above the
	 * selection. Example: with a margin of 80, top = 200 passes and the popup is placed above,
	 * provided it also clears the tooltip height and lies inside the WebView. Otherwise the popup
	 * goes below, using PathBuilder.scaleAndOffset, if it fits within the WebView height; in any
	 * other case it is hidden.
	 */
	private void showPopUp() {
		if (top - MARGIN_POPUP_TO_SELECT_TEXT + MARGIN_TOP_TO_WEBVIEW >= MARGIN_POPUP_TO_SELECT_TEXT + MARGIN_TOP_TO_WEBVIEW) {
			if (top > MARGIN_POPUP_TO_SELECT_TEXT - MARGIN_TOP_TO_WEBVIEW + HEIGHT_TOOL_TIP && top < HEGHIT_WEBVIEW) {
				progressPopUp(top - MARGIN_POPUP_TO_SELECT_TEXT + MARGIN_TOP_TO_WEBVIEW);
			} else {
				dismissPopUp();
			}
		} else {
			if (bottom + HEIGHT_TOOL_TIP + MARGIN_POPUP_TO_SELECT_TEXT < HEGHIT_WEBVIEW && bottom > 0) {
				progressPopUp(PathBuilder.scaleAndOffset(MARGIN_POPUP_TO_SELECT_TEXT, 3, 2, bottom + HEIGHT_TOOL_TIP));
			} else {
				dismissPopUp();
			}

		}
	}

	/**
	 * Re-measures the selection each time it is called, which keeps the popup following the text
	 * as the page scrolls. isSelection is checked again in the callback because it can change
	 * while the script is running.
	 */
	private void progressMarker() {
		if (isSelection) {
			webView.evaluateJavascript("(function(){" +
					"   var json = {};" +
					"   var selection = window.getSelection(); \n"
					+ "   var range = selection.getRangeAt(0); \n"
					+ "   var rect = range.getBoundingClientRect();"
					+ "    json.left=rect.left;"
					+ "   json.top=rect.top;"
					+ "   json.right=rect.right;" +
					"   json.bottom=rect.bottom;" +
					"   return json})()",
					new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								top = (int) (jsonObject.getInt("top") * density);
								bottom = (int) (jsonObject.getInt("bottom") * density);
								if (isSelection) {
									showPopUp();
								} else {
									dismissPopUp();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			dismissPopUp();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressMarker();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (isSelection) {
			isSelection = false;
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			webView.clearFocus();
			return;
		}
		showConfirmDialog();

	}

	/**
	 * Called from the page's touchstart handler. JavascriptInterface methods run on a WebView
	 * background thread, so this only stores the section id.
	 */
	@JavascriptInterface
	public void postDiv(String message) {
		tyleDiv = message;
	}

	/**
	 * Called from the page's click handler on a background thread. It scans listMarker from the
	 * end, so the last-painted marker covering the index wins; coverage is half-open [start, end).
	 * Example: A(2,6) and B(4,8) in the same section with index 5 selects B. If parsing fails, the
	 * previous indexText and tyleDiv are used.
	 */
	@JavascriptInterface
	public void postMessage(String msg) {
		isSelection = false;
		try {
			JSONObject jsonObject = new JSONObject(msg);
			indexText = jsonObject.getInt("index");
			tyleDiv = jsonObject.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = listMarker.size() - 1; i >= 0; i--) {
			if (indexText >= listMarker.get(i).getIndexStart() && indexText < listMarker.get(i).getIndexEnd() &&
					listMarker.get(i).getTextType().equals(tyleDiv)) {
				markerModelSelected = listMarker.get(i);
				isSelection = true;
				positionHighlight = i;
				break;
			} else {
				isSelection = false;
			}
		}

		// View and WebView work has to happen on the UI thread, hence the hop here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSelection) {
					// Creates a range from offset 0 of child start to offset 0 of child end, which
					// covers children start to end−1; the popup is then placed using the last
					// measured top.
					String js1 = "(function selectElement() {\n" +
							"   if (window.getSelection) {\n" +
							"       var sel = window.getSelection();\n" +
							"       sel.removeAllRanges();\n" +
							"       var range = document.createRange();\n" +
							"       range.setStart($(\"#" + tyleDiv + " > *\")[" + markerModelSelected.getIndexStart() + "],0);\n" +
							"       range.setEnd($(\"#" + tyleDiv + " > *\")[" + markerModelSelected.getIndexEnd() + "],0);\n" +
							"       sel.addRange(range);\n" +
							"   }})()";

					webView.evaluateJavascript(js1, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							progressPopUp(top + MARGIN_TOP_TO_WEBVIEW - MARGIN_POPUP_TO_SELECT_TEXT);
						}
					});
				} else {
					dismissPopUp();
				}
			}
		});

	}

	/**
	 * Moves the popup if it is already showing, otherwise shows it with top gravity at y = popupY.
	 * On API 22 and lower this work is posted to the popup's content view, and for a fresh
	 * selection (positionHighlight −1) the action bar height is added to y.
	 */
	private void progressPopUp(int popupY) {
		if (popupWindow.isShowing()) {

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
				popupWindow.getContentView().post(new Runnable() {
					@Override
					public void run() {
						final TypedValue tv = new TypedValue();
						int actionBarHeight = 0;
						if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
							actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
						int y = positionHighlight > -1 ? popupY : actionBarHeight + popupY;
						popupWindow.update(DEFAULT_WIDTH, y, DEFAULT_WIDTH, DEFAULT_HEIGHT);
					}
				});
			} else {
				popupWindow.update(DEFAULT_WIDTH, popupY, DEFAULT_WIDTH, DEFAULT_HEIGHT);
			}
		} else {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
				popupWindow.getContentView().post(new Runnable() {
					@Override
					public void run() {
						final TypedValue tv = new TypedValue();
						int actionBarHeight = 0;
						if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
							actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
						int y = positionHighlight > -1 ? popupY : actionBarHeight + popupY;
						popupWindow.showAtLocation(webView, Gravity.TOP, 0, y);
					}
				});
			} else {
				popupWindow.showAtLocation(webView, Gravity.TOP, 0, popupY);
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				WIDTH_WEBVIEW = webView.getWidth();
				HEGHIT_WEBVIEW = webView.getHeight();
				webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

	}

	@Override
	public void onTouch(MotionEvent event) {
		int actionMasked = event.getAction();
	}

	@Override
	public void onScroll(int l, int t, int oldl, int oldt) {

	}

	/**
	 * Reports a change when the sizes differ, or when entries at the same index differ in start,
	 * end or color; the section type is not compared. Example: the same two markers in swapped
	 * order count as a change.
	 */
	private boolean isMarkersChange() {
		if (oldMarkerList.size() != listMarker.size()) return true;

		for (int i = 0; i < listMarker.size(); i++) {
			if (listMarker.get(i).getIndexEnd() != oldMarkerList.get(i).getIndexEnd()
					|| listMarker.get(i).getIndexStart() != oldMarkerList.get(i).getIndexStart()
					|| listMarker.get(i).getColor() != oldMarkerList.get(i).getColor()) {
				return true;
			}
		}
		return false;
	}

	/** 設定ボタン制御 */
	private void statusBtnSave() {
		if (this.btnSave != null) {
			if (isMarkersChange()) {
				this.btnSave.setEnabled(true);
				this.btnSave.setTextColor(getResources().getColor(R.color.white));
			} else {
				this.btnSave.setEnabled(false);
				this.btnSave.setTextColor(getResources().getColor(R.color.btn_end));
			}
		}
	}

	/**
	 * With unsaved changes, asks before leaving; OK finishes without saving, and Cancel or the
	 * back key only closes the dialog. Without changes it finishes at once.
	 */
	private void showConfirmDialog() {
		if (isMarkersChange()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage("編集内容が破棄されますがよろしいですか。");
			builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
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
			// Returning false after dismissing lets the dialog's default key handling continue.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
			// Any dismissal also ends an active selection and hides the popup.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (isSelection) {
						isSelection = false;
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				}
			});
			dialog.show();
		} else finish();
	}

	/**
	 * The session cookie is stored under AppConfig.host. With a cookie, it is copied to
	 * "Accept-Cookie" and a token is fetched. Without one, the flow logs out, or auto-logs in
	 * first when NEXT_START_DO_AUTO_LOGIN is set.
	 */
	private void startDownloadRequestToken() {
		String cookie = PrefUtil.getString(AppConfig.host, null);
		if (TextUtils.isEmpty(cookie)) {
			// クッキースを持っていない時。
			if (!PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
				// ① 自動ログインをしない。
				// ログアウト処理
				new ActivityHelper(this).logout(getApplicationContext());
				return;
			} else {
				// ② 自動ログインを実行
				doAutoLogin();
			}
		} else {
			// クッキースを持っている時。トークンを取ります。
			PrefUtil.putString("Accept-Cookie", cookie);
			getToken();
		}
	}

	/**
	 * On success the cookie is read again; users for whom UserRank.isRank101() is true continue
	 * even without one, and everyone else is logged out if it is empty.
	 */
	private void doAutoLogin() {
		new AutoLoginTask().start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {

			@Override
			public void onLoginAutoFailed(Exception ex) {
				isAutoLoginAfterApiExecuted = false;
				getActivityHelper().logout(getApplicationContext());
			}

			@Override
			public void onLoginAutoSuccess() {
				String cookie = PrefUtil.getString(AppConfig.host, null);
				if (!UserRank.isRank101() && TextUtils.isEmpty(cookie)) {
					isAutoLoginAfterApiExecuted = false;
					getActivityHelper().logout(getApplicationContext());
					return;
				}
				PrefUtil.putString("Accept-Cookie", cookie);
				getToken();
			}
		});
	}

	/**
	 * Queues a token request on the shared TaskQueue with argument 90; RequestTokenListener
	 * handles the outcome.
	 */
	private void getToken() {
		// トークンを取っています。
		String url = AppConfig.tokenUrl;
		requestTokenXmlRequest = new LoginRequest(PlaybackState.searchFilterA, url);
		requestTokenXmlRequest.cacheOnly = false;
		requestTokenXmlRequest.keepOnError = false;
		requestTokenXmlRequest.wrapStream = false;

		RequestTokenListener requestListener = new RequestTokenListener();
		requestTokenXmlRequest.addListener(requestListener);
		TaskQueue.instance.add(requestTokenXmlRequest, 90);
	}

	/**
	 * Handles the outcomes in order: null response → empty-response alert; session error → one
	 * auto-login retry and then logout; status other than "OK" → trouble alert; null token model →
	 * empty-response alert; otherwise upload the markers with the token.
	 */
	public class RequestTokenListener implements DownloadListener {
		private RequestTokenListener() {
		}

		@Override
		public void onHavingData(Object object) {
			if (object == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActivityHelper().dismissProgress();
					}
				});
				DialogUtil.showAlert(MarkerWebViewActivity.this, "", getResources().getString(R.string.err_response_empty), null);
				return;
			}
			ApiResponse rspObj = (ApiResponse) object;
			// source holds the result status first and the error code second.
			if (isSessionError((String) rspObj.source.first, (String) rspObj.source.second)) {
				// Trace: the first session error sets the flag and auto-logs in, which calls
				// getToken again; a second session error finds the flag set and logs out. Any
				// non-session response clears the flag below.
				if (!isAutoLoginAfterApiExecuted) {
					isAutoLoginAfterApiExecuted = true;
					doAutoLogin();
				} else {
					getActivityHelper().dismissProgress();
					isAutoLoginAfterApiExecuted = false;
					new ActivityHelper(MarkerWebViewActivity.this).logout(getApplicationContext());
				}
				return;
			}
			isAutoLoginAfterApiExecuted = false;
			if (!((String) rspObj.source.first).equals("OK")) {
				// トークン取得APIがOK以外の時。
				getActivityHelper().dismissProgress();
				DialogUtil.showAlert(MarkerWebViewActivity.this, "", getResources().getString(R.string.err_trouble), null);
				return;
			}
			TokenResponse tokenResponse = rspObj.target;
			if (tokenResponse == null) {
				// モデルがNullの時。
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActivityHelper().dismissProgress();
					}
				});
				DialogUtil.showAlert(MarkerWebViewActivity.this, "", getResources().getString(R.string.err_response_empty), null);
				return;
			}

			String token = tokenResponse.token;
			callMarkerApi(token);
		}

		@Override
		public void onException(Exception exception) {
			isAutoLoginAfterApiExecuted = false;
			getActivityHelper().dismissProgress();
			DialogUtil.showAlert(MarkerWebViewActivity.this, "", getResources().getString(R.string.err_trouble), null);
		}
	}

	/**
	 * Never true when UserRank.isRank101() is true. Because && binds tighter than ||, a false
	 * "session_cookie_exist" preference alone is enough; for example, result "OK" with that
	 * preference false still counts as a session error.
	 */
	private boolean isSessionError(String result, String errorCode) {
		if (UserRank.isRank101()) return false;
		return result.equals("NG") && (errorCode.equals("EARC0005") || errorCode.equals("EARC0002")) || !PrefUtil.getBoolean("session_cookie_exist");
	}

	/**
	 * Parameters travel to the loader through the Bundle. On success, the database markers for
	 * articleId are replaced with listMarker, the current category's marker string is updated
	 * (null becomes ""), and the activity finishes. On error, the user stays on the screen only if
	 * the code is not EARC0005 and the session cookie preference is set; otherwise the cookie is
	 * cleared and the user is logged out.
	 */
	private void callMarkerApi(String token) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("request_info", createParams(token));
		if (mLoaderManager == null) {
			mLoaderManager = getLoaderManager();
		}
		mLoaderManager.restartLoader(UPDATE_MARKER, bundle, new ResultLoaderCallbacks<MarkerAddRemove>() {
			@Override
			public ResultLoader onCreate(int id, Bundle args) {
				ArrayList<HashMap<String, String>> params = (ArrayList<HashMap<String, String>>) args.getSerializable("request_info");
				// Builds the API loader from the serialized parameter list, passing 11 as its
				// third argument.
				return new ApiTaskLoader(getApplicationContext(), params, 11);
			}

			@Override
			public void onComplete(MarkerAddRemove response) {
				response.toString();
				mMakerDB.deleteMarkers(articleId);
				for (MarkerModel markerModel : listMarker) {
					mMakerDB.insertMarker(markerModel);
				}
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				String marker = response.getMarker();
				if (marker == null) {
					PlaybackState.categoryList.get(PlaybackState.categoryIndex).setMarker("");
				} else {
					PlaybackState.categoryList.get(PlaybackState.categoryIndex).setMarker(marker);
				}
				getActivityHelper().dismissProgress();
				finish();
			}

			@Override
			public void onReset(ResultLoader<MarkerAddRemove> arg0) {
			}

			@Override
			public void onError(Exception err) {
				err.printStackTrace();
				ActivityHelper activityHelper = getActivityHelper();
				if (!"EARC0005".equals(err instanceof ApiException ? ((ApiException) err).errorCode : null)) {
					if (PrefUtil.getBoolean("session_cookie_exist")) {
						activityHelper.dismissProgress();
						String msg = err instanceof LoadError ? ((LoadError) err).getErrorMessage() : err.getMessage();
						activityHelper.showSingleButtonAlert(AlertType.ERROR, msg);
						return;
					}
				}
				// 再度ログインに戻ります。
				PrefUtil.putString(AppConfig.host, "");
				getActivityHelper().logout(getApplicationContext());
			}

		});
	}

	/**
	 * Each marker is sent as a start position and a length, where length = end − start; e.g.
	 * children 3–7 give start 3, length 4. text_order "0" is set only when the type is exactly
	 * "text_body". The marker JSON is wrapped in CDATA, and an empty list sends an empty marker
	 * field with the token and groupid.
	 */
	private ArrayList<HashMap<String, String>> createParams(String token) {

		ArrayList<MakerObject.Markers> listPost = new ArrayList<>();
		for (MarkerModel model : listMarker) {
			String text_type = model.getTextType();
			int start_position = model.getIndexStart();
			int length = model.getIndexEnd();
			int marker_color = model.getColor();
			MakerObject.Markers objReq = new MakerObject.Markers();
			if (text_type.equals("text_body")) {
				objReq.setText_order("0");
			}
			objReq.setLength(String.valueOf(length - start_position));
			objReq.setStart_position(String.valueOf(start_position));
			objReq.setText_type(text_type);
			objReq.setMarker_color(String.valueOf(marker_color));
			listPost.add(objReq);
		}

		MakerObject requestObject = new MakerObject();
		requestObject.setMarkers(listPost);

		ArrayList<HashMap<String, String>> paramsList = new ArrayList<>();
		HashMap<String, String> paramsIn = new HashMap<>();
		paramsIn.put("token", token);
		paramsIn.put("groupid", this.articleId);
		int markerCount = requestObject.getMarkers().size();
		if (markerCount > 0) {
			String toJson = new JsonSerializer().toJson(requestObject);
			paramsIn.put("marker", "<![CDATA[" + toJson + "]]>");
		} else {
			paramsIn.put("marker", "");
		}
		paramsList.add(paramsIn);
		return paramsList;
	}
}

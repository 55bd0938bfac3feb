/*
 * Shows the user's saved clips as category tabs in a pager, with period filter, starred-only sort,
 * keyword search, multi-select delete and a drag-to-reorder category screen. A list load goes
 * prepareCallClipList → doCallApiClipList (loader 1) → onComplete, which caches the result in
 * MyClipCache and rebinds tabs through bindDataOnAdapter. Deleting goes confirm alert →
 * onButtonClick → prepareCallClipDelete → startDownloadRequestToken → RequestTokenListener →
 * doCallApiClipDelete (loader 2). A session failure triggers one doAutoLogin retry flagged
 * isAfterAutoLogin; a second failure logs out. Screen mode lives in isShowSearching,
 * isShowDeleting and isCatalogList, which header buttons and onBackPressed unwind.
 */
package com.ralrorel.app.activity;

import app.download.LoginRequest;

import token.TokenResponse;

import app.ui.list.CategoryAdapter;
import app.ui.list.DateSpinnerAdapter;
import app.ui.list.ClipPagerAdapter;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import app.db.ActivityHelper;
import app.db.CategoryDbHelper;
import app.db.LoginAutoListener;
import app.db.AutoLoginTask;

import app.loader.ApiTaskLoader;
import app.loader.ClipListLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import app.auth.ViewUtil;
import date.DateUtil;
import api.LoadError;
import app.compat.ColorUtil;
import listener.BackKeyListener;
import footer.FooterClickListener;
import drag.DropListener;
import pager.PageChangeListener;
import app.model.ApiResponse;
import app.model.DialogUtil;
import status.ServerStatus;
import prefs.PrefsStore;
import app.config.ScreenConfig;
import result.ResultPair;
import app.ui.DownloadListener;
import app.ui.TaskQueue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.CategoryModel;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.caches.MyClipCache;
import com.ralrorel.app.data.caches.MyClipCacheData;
import com.ralrorel.app.data.enums.TutorialScreen;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.Clip;
import com.ralrorel.app.data.pojo.ClipAddRemove;
import com.ralrorel.app.fragment.CheckNotifyDialogFragment;
import com.ralrorel.app.fragment.MyClipFragment;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.ServerInfoUtils;
import com.ralrorel.app.view.DrapDropListView.DragSortListView;
import com.ralrorel.app.view.GlobalFooter;
import com.ralrorel.app.view.GlobalHeader;
import com.ralrorel.app.view.KeyPreImeEditText;
import com.ralrorel.app.view.NonScrollableViewPager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements the alert-button callback for the delete confirmation, the check-notify dialog
 * callback used when the user leaves a tab or option while articles are checked, and tab selection
 * so checks are cleared or guarded on tab change.
 */
public class MyClipActivity extends BaseActivity
		implements
			ButtonClickListener,
			CheckNotifyDialogFragment.OnCheckNotifyDialogClickListener, TabLayout.OnTabSelectedListener {
	/** Constant for params. */
	public static final String TEST_URL = "http://development.example/news/shimen/S01/20150914/20150914.xml";
	/**
	 * With PARAM_NEXTVIEW_VALUE_MARKER below, the NEXTVIEW values that switch onCreate into direct
	 * mode, matched ignoring case; any other value or no extra gives the normal list screen.
	 */
	public static final String PARAM_NEXTVIEW_VALUE_MEMO = "memo";
	public static final String PARAM_NEXTVIEW_VALUE_MARKER = "marker";
	/**
	 * Intent extra key read in onCreate and forwarded unchanged to the article detail screen in
	 * direct mode.
	 */
	public static final String PARAM_NEXTVIEW = "NEXTVIEW";
	/**
	 * Boolean extra key; when true, the first-run tutorial is not launched even if the CLIP_LIST
	 * preference is unset.
	 */
	public static final String  PARAM_NOT_NEED_TUTORIAL = "tutorial";
	/**
	 * Replaced in onCreate by the NEXTVIEW extra, which is null when absent, so every check on it
	 * tests for null first.
	 */
	private String nextview = "";
	/** Constant for Loader IDs. */
	private final static int LOADER_ID_CLIP = 1;
	/**
	 * Deletion uses its own loader id so restarting it never cancels or replaces a list request
	 * running under LOADER_ID_CLIP.
	 */
	private final static int LOADER_ID_CLIP_ADD_REMOVE = 2;

	/**
	 * Assigned in initFirstView, which direct mode never runs, so the request methods fetch it
	 * themselves when still null.
	 */
	private LoaderManager mLoaderManager;

	/**
	 * A fresh instance is created on search and pull-to-refresh; bindDataOnAdapter attaches
	 * whichever instance is current to the pager.
	 */
	private ClipPagerAdapter mAdapter;

	/**
	 * Holds one MyClipFragment per tab; most handlers reach the active fragment through
	 * getFragment(getCurrentItem()), so the adapter must be set before those handlers fire.
	 */
	private NonScrollableViewPager mViewPager;

	private TabLayout mTabLayout;

	/**
	 * Page info of the last list response, kept in step with MyClipCache so a recreated activity
	 * can restore it.
	 */
	private Clip.Body.ResponseInfo.PageInfo mPageInfo;

	/** API token */
	private String mToken;

	/** Search keywords. */
	private String mSearchKeywords = null;

	/** Current response clip object. **/
	private Clip mClip;

	/**
	 * The active tab's articles: onPageSelected replaces it with the fragment's list,
	 * bindDataOnAdapter rebuilds it from the response, and removeData deletes checked entries from
	 * it in place.
	 */
	private ArrayList<Article> mArticleList = new ArrayList<Article>();

	/** Request Token Xml Request */
	private LoginRequest requestTokenXmlRequest = null;

	private ApiResponse requestToken = null;

	/** Check call auto login */
	public boolean isAfterAutoLoginPulic = false;

	/** Check if category sort screen is displaying */
	private boolean isCatalogList = false;

	/**
	 * Records whether the search result bar was visible when delete mode or the search editor
	 * opened, so leaving that mode restores the search view instead of the plain list.
	 */
	private boolean isSearched = false;

	private boolean isSearching = false;
	/** Check if text below list header is showing */
	private boolean isShowTextNoice = true;
	/** value for paging */
	private int currentPage = 1;
	/**
	 * -1 until a response or fragment supplies a page count.
	 */
	private int maxPage = -1;
	/**
	 * Category sent to ClipListLoader; "-1" is also what the all-category reloads pass, and
	 * onPageSelected copies the current fragment's id here.
	 */
	private String selectedCategoryId = "-1";

	/** Previous tab index for cancelation */
	private int previousTabIndexClip = -1;
	/** Check press ok */
	private boolean isFilterOrSort = false;

	/**
	 * Set when the user acknowledges the post-delete message; the next list completion then only
	 * rebuilds categoryList and clears this flag instead of rebinding tabs.
	 */
	private boolean isDeleting = false;

	/**
	 * Passed to ClipListLoader and reset to false before each new filter, sort, search or
	 * post-delete load; onComplete copies page and max page only while it is already true, then
	 * sets it true.
	 */
	private boolean isCategoryShown;

	/** Header back button disable flag */
	private boolean isTitleBtnDisable;

	/**
	 * Alert callback for direct mode: closes the activity after a maintenance or load failure,
	 * since that layout has no list to fall back to.
	 */
	private Runnable goBack = new Runnable() {
		@Override
		public void run() {
			MyClipActivity.this.finish();
		}
	};

	/**
	 * Sets the process-wide ScreenConfig and PrefsStore values the viewer reads, then opens it for
	 * one article. The course id is the media id followed by the publish date turned from
	 * yyyy-MM-dd+hh:mm into yyyyMMdd, so media "S01" gets "S01" plus eight date digits.
	 */
	public void goToClipHighlight(Article article) {
		ViewUtil.nullText = getString(R.string.prefs_name);
		Intent intent = null;
		boolean isLandscape = ScreenConfig.isLandscape;
		String publishDate = article.getPublishDate();
		ScreenConfig.hasCustomTheme = PrefUtil.isDateBlocked(publishDate, null);
		ScreenConfig.deviceId = DateUtil.convertFormat(article.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
		final ScreenConfig config = ScreenConfig.instance;
		config.selectedCourseId = article.getMediaId() + DateUtil.convertFormat(article.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
        PrefsStore.setCourseId(config.selectedCourseId);
        // Clip kind 1 opens MenClipActivity; every other kind, including any unknown value, opens
        // ClipHighLightActivity.
        if (article.getClipKind()!=1) {
            intent = new Intent(this,ClipHighLightActivity.class);
        } else {
            intent = new Intent(this,MenClipActivity.class);
        }
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Unlike the detail screen, this URL comes from createClipURL, which may add the hd path
		// segment depending on the quality setting.
		intent.putExtra("STR_MAGAZINE_URL", createClipURL(article.getMediaId(),article.getPublishDate()));
		intent.putExtra("STR_GROUP_ID", article.getGroupId());
		intent.putExtra("STR_PAGE_NAME", article.getMenName());

		intent.putExtra("STR_TITLE_HEADLINE", article.getTitleHeadline());
		intent.putExtra("STR_MEN_ID", article.getMenId());
		intent.putExtra("STR_MEN_NAME", article.getMenName());
		intent.putExtra("STR_MEDIA_ID", article.getMediaId());
		intent.putExtra("STR_CLIP_KIND", article.getClipKind());
		intent.putExtra("PUBLISH_DATE",article.getPublishDate());
		intent.putExtra("NEWS_CATEGOLY_NAME_LV1", article.getNewsCategoryNameLv1());
		intent.putExtra("NEWS_CATEGOLY_NAME_LV2", article.getNewsCategoryNameLv2());
		intent.putExtra("MOVIE_FLAG", String.valueOf(article.getMovieFlag()));

		startActivity(intent);
	}

	/**
	 * Same global setup as goToClipHighlight, but always opens the detail pager with the plain
	 * createShimenURL address and only group, page name and media id as extras.
	 */
	public void goToClipArticleDetail(Article article) {
		ViewUtil.nullText = getString(R.string.prefs_name);

		boolean isLandscape = ScreenConfig.isLandscape;
		String publishDate = article.getPublishDate();
		ScreenConfig.hasCustomTheme = PrefUtil.isDateBlocked(publishDate, null);
		ScreenConfig.deviceId = DateUtil.convertFormat(article.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
		final ScreenConfig config = ScreenConfig.instance;
		config.selectedCourseId = article.getMediaId() + DateUtil.convertFormat(article.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
        PrefsStore.setCourseId(config.selectedCourseId);
		Intent intent = new Intent(this, ClipArticleDetailViewPagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("STR_MAGAZINE_URL", createShimenURL(article.getMediaId(), article.getPublishDate()));
		intent.putExtra("STR_GROUP_ID", article.getGroupId());
		intent.putExtra("STR_PAGE_NAME", article.getMenName());
		String mediaId = article.getMediaId();
		// Media id "SDG" is sent as "S01"; any other id, including null, passes through unchanged.
		intent.putExtra("STR_MEDIA_ID", mediaId != null && mediaId.equals("SDG") ? "S01" : mediaId);
		startActivity(intent);
	}

	/**
	 * Check if session error in response
	 */
	private boolean isSessionError(String status, String error_code) {
		boolean isError = false;

		// Rank 101 users are never treated as session errors, whatever the status. Otherwise a
		// session error is: status "NG" with code EARC0005 or EARC0002, or any status while the
		// session_cookie_exist preference is false.
		if (UserRank.isRank101()) {
			isError = false;
		}
		else {
			if (status.equals("NG")) {
				if (error_code.equals("EARC0005") || error_code.equals("EARC0002") || !PrefUtil.getBoolean("session_cookie_exist")) {
					isError = true;
				}
			} else {
				if (!PrefUtil.getBoolean("session_cookie_exist")) {
					isError = true;
				}
			}
		}

		return isError;
		}

	/**
	 * Chooses between two layouts. In direct mode (NEXTVIEW marker or memo) it only loads the
	 * first clip page and jumps to one article; otherwise it builds the full list screen. The
	 * tutorial check runs in both modes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent passedIntent = getIntent();
		if (passedIntent != null) {
			isTitleBtnDisable = passedIntent.getBooleanExtra("HEADER_BACK_BUTTON_DISABLE", false);
			nextview = passedIntent.getStringExtra(PARAM_NEXTVIEW);
		}

		if (nextview!= null &&  ( (nextview.equalsIgnoreCase(PARAM_NEXTVIEW_VALUE_MARKER)) || (nextview.equalsIgnoreCase(PARAM_NEXTVIEW_VALUE_MEMO)) )) {
			// Direct mode never calls setUpComponent, so the list views and mLoaderManager stay
			// unset; only mHelper and the loader callbacks are used on this path.
			setContentView(R.layout.activity_my_clip_direct);
			mHelper = getActivityHelper();
			if (ServerStatus.isUnderMaintenance()) {
				DialogUtil.showAlert(MyClipActivity.this, "エラー", getResources().getString(R.string.playback_blocked_message),
						goBack);
			} else {
				mHelper.showProgress();
				// A null keyword becomes an empty string in urlEncode, and the direct loader
				// ignores the keyword anyway.
				doCallApiClipListforDirect(null,nextview);
			}
		} else {
			// Order matters: setUpComponent runs initFirstView, which binds imb_login and
			// ln_login_type in assignHamburgerMenu, and setStatusUserIsLogin needs those views.
			setContentView(R.layout.activity_my_clip);
			addMenu();
			setUpComponent();
			setStatusUserIsLogin();
		}

		// The tutorial launches only while the CLIP_LIST preference is false and the caller did
		// not pass PARAM_NOT_NEED_TUTORIAL; the zero transition makes it appear over this screen
		// without animation.
		if (!PrefUtil.getBoolean("CLIP_LIST")) {
			if (!passedIntent.getBooleanExtra(PARAM_NOT_NEED_TUTORIAL,false)) {
				Intent intentTutorial = new Intent(getApplicationContext(), TutorialHelperActivity.class);
				intentTutorial.putExtra("TUTORIAL", TutorialScreen.CLIP_LIST);
				startActivity(intentTutorial);
				overridePendingTransition(0, 0);
			}
		}
		helper = getActivityHelper();
	}

	public ActivityHelper helper;

	ActivityHelper mHelper;
	RelativeLayout rootView;
	LinearLayout linearLayout;
	FrameLayout frameLayout;
	KeyPreImeEditText edtSearch;
	TextView mHeaderTxt;

	/**
	 * Filter or sort position chosen while articles were checked, held until the check-notify
	 * dialog is confirmed in onOKClicked.
	 */
	private int sortPos, filterPos;

	@Override
	public void onResume() {

		super.onResume();
		AnalyticsTracker.trackFirebaseEvent(this, "クリップ_一覧画面", null, null, null, null, null, null, null, null);
		AnalyticsTracker.trackReproEvent("クリップ一覧画面", null);
	}

	/**
	 * A guest who is not logged in sees the login button; every other user sees the login-type
	 * area, filled by setStatusLogin.
	 */
	private void setStatusUserIsLogin() {
		UserObject user = PrefUtil.getUserObject();
		if (!user.getLoginFlg() && user.getUserType() == UserObject.Type.GUEST) {
			imb_login.setVisibility(View.VISIBLE);
			ln_login_type.setVisibility(View.GONE);
		} else {
			imb_login.setVisibility(View.GONE);
			ln_login_type.setVisibility(View.VISIBLE);
			setStatusLogin();
		}
	}

	/**
	 * Binds header views and their click handlers, then hands off to initFirstView, which loads or
	 * restores data.
	 */
	private void setUpComponent() {
		viewMyClip = findViewById(R.id.view_my_clip);
		viewFilter = findViewById(R.id.view_filter);
		viewSortStar = findViewById(R.id.view_sort_star);
		viewSearchClip = findViewById(R.id.view_search_clip);
		viewCategorySort = findViewById(R.id.view_category_sort);
		btnDelete = (ImageButton) findViewById(R.id.title_btn_delete);
		txtTitle = (TextView) findViewById(R.id.title_txt_title);
		btnMenu = (ImageButton) findViewById(R.id.title_btn_menu);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		btn_help = (ImageButton) findViewById(R.id.title_btn_help);

		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(R.id.drawer_layout);
			}
		});

		btn_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentTutorial = new Intent(getApplicationContext(), TutorialHelperActivity.class);
				intentTutorial.putExtra("TUTORIAL", TutorialScreen.CLIP_LIST);
				startActivity(intentTutorial);
				overridePendingTransition(0, 0);
			}
		});

		// Enters delete mode: the current fragment switches to type 2 (the value getListType
		// reports for deleting), the category bar and search icon hide, and the menu button
		// becomes a back button through showMenuBackWithTitle.
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "クリップ_削除画面", null, null, null, null, null, null, null, null);
				AnalyticsTracker.trackReproEvent("クリップ一覧画面_削除画面", null);
				isSearched = viewSearchClip.getVisibility() == View.VISIBLE;
				isShowDeleting = true;
				myclipDeleteLayout.setVisibility(View.VISIBLE);
				viewSearchClip.findViewById(R.id.layout_search).setVisibility(View.GONE);

				MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
						.getItem(mViewPager.getCurrentItem());
				mCurrentFragment.setTypeView(2);
				mCurrentFragment.updateUI();

				vSettingCategory.setVisibility(View.GONE);

				imgSearch.setVisibility(View.GONE);
				showMenuBackWithTitle();
			}
		});

		imgSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isSearched = viewSearchClip.getVisibility() == View.VISIBLE;

				// Prefills the editor with the last keywords only when the list view is showing;
				// from the search screen it starts empty.
				final String searchText = viewMyClip.getVisibility() == View.VISIBLE ? mSearchKeywords : "";
				showSearchScreen(searchText);
				showMenuBackOnSearchPage(mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem()).toString());
			}
		});

		// Opens the app-wide search screen and finishes this one; HEADER_BACK_BUTTON_DISABLE is
		// passed so that screen shows its alternate header button.
		ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), R.id.ln_search_menu, new OnClickListener() {

			@SuppressLint("WrongConstant")
			@Override
			public void onClick(View v) {
				ActivityHelper mHelper = getActivityHelper();
				final Intent intentSearch = new Intent(MyClipActivity.this, SearchActivity.class);
				intentSearch.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
				intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mHelper.startActivityAndFinish(intentSearch, false);
				overridePendingTransition(0, 0);
				final DrawerLayout dl_top = (DrawerLayout) findViewById(R.id.drawer_layout);
				if (dl_top != null) {
					dl_top.closeDrawer(GravityCompat.START);
				}
			}
		});
		initFirstView();
	}

	/**
	 * The footer, drawer and select buttons are bound, and the loader manager and category
	 * database helper are created, before any data is bound, because bindDataOnAdapter reads the
	 * category table. Data then comes either from a fresh request or from MyClipCache.
	 */
	private void initFirstView() {
		assignGlobalFooter();
		assignHamburgerMenu();
		assignCheckSelectButtons();
		mLoaderManager = getLoaderManager();
		dbCategoryProvider = new CategoryDbHelper(this);
		// A fresh load runs only when the service is available and PlaybackState.isLastPage is
		// set; the flag is cleared so later creations restore from the cache, and readingMode 0
		// starts on the first tab.
		if (ServerStatus.isServiceAvailable() && PlaybackState.isLastPage) {
			isCategoryShown = false;
			PlaybackState.readingMode = 0;
			prepareCallClipList(false, false, true);
			PlaybackState.isLastPage = false;
		} else if (MyClipCache.hasCache()) {
			// Restores the fields a previous instance saved; mSearchKeywords comes back so later
			// reloads repeat the same search.
			final MyClipCacheData cache = MyClipCache.getCache();
			mToken = cache.getToken();
			mPageInfo = cache.getPageInfo();
			mSearchKeywords = cache.getSearchKeyword();
			mClip = cache.getClip();
		}
		imgCalendar = (ImageView) findViewById(R.id.img_calendar);
		imgStar = (ImageView) findViewById(R.id.img_star);
		// Get all button onClick
		tvFilterType = (TextView) viewMyClip.findViewById(R.id.tv_filter_type);
		btnCatalogMenu = (ImageView) viewMyClip.findViewById(R.id.btn_catalog_menu);
		rlFilter = (RelativeLayout) viewMyClip.findViewById(R.id.rl_filter);
		rlSort = (RelativeLayout) viewMyClip.findViewById(R.id.rl_sort);
		rlFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setupListFilterOption();
			}
		});
		rlSort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setupListSortOption();
			}
		});
		btnCatalogMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setupViewCatalogList(categoryList);
			}
		});
		// Get the view containing the setting panel
		vSettingCategory = (LinearLayout) viewMyClip.findViewById(R.id.lv_setting_category);
		vSettingCategory.setVisibility(View.VISIBLE);
		// Get the view containing the check deleting panel
		myclipDeleteLayout = (LinearLayout) viewMyClip.findViewById(R.id.myclip_delete_layout);
		myclipDeleteLayout.setVisibility(View.GONE);
		// Get the ViewPager and set its PagerAdapter so that it can display
		// items
		mTabLayout = (TabLayout) viewMyClip.findViewById(R.id.tab_layout);
		mTabLayout.addOnTabSelectedListener(this);
		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mViewPager = (NonScrollableViewPager) viewMyClip.findViewById(R.id.pager);
		// On a page change: remembers the old readingMode for onOKClicked, stores the new
		// position, applies the current mode's view type (2 delete, 1 search, 0 list) to the new
		// fragment, then copies that fragment's articles, paging and category into the activity
		// fields the filter, sort and delete code reads.
		mViewPager.addOnPageChangeListener(new PageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Must be read before readingMode is overwritten on the next line, or the previous
				// tab index would be lost.
				previousTabIndexClip = PlaybackState.readingMode;
				PlaybackState.readingMode = position;
				final MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
						.getItem(mViewPager.getCurrentItem());
				if (isShowDeleting) {
					mCurrentFragment.setTypeView(2);
					vSettingCategory.setVisibility(View.GONE);
				} else if (isShowSearching) {
					mCurrentFragment.setTypeView(1);
					vSettingCategory.setVisibility(View.VISIBLE);
				} else {
					mCurrentFragment.setTypeView(0);
					vSettingCategory.setVisibility(View.VISIBLE);
				}

				mArticleList = mCurrentFragment.getViewArticleList();
				currentPage = mCurrentFragment.getPage();
				maxPage = mCurrentFragment.getMaxPage();
				selectedCategoryId = mCurrentFragment.getCategoryId();
				final int numberOfartile = mArticleList.size();
				final int currentPage = MyClipActivity.this.currentPage;
				final int maxPage = MyClipActivity.this.maxPage;

				mCurrentFragment.updateUI();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// At drag start in delete mode, asks for confirmation if the current tab has
				// checked items; otherwise silently unchecks everything in the active list so
				// checks never carry over to another tab.
				switch (state) {
					case ViewPager.SCROLL_STATE_IDLE : {
					}
					break;

					case ViewPager.SCROLL_STATE_DRAGGING : {
						int currentPageIndex = mViewPager.getCurrentItem();
						if (isShowDeleting) {
							moveCheckNotify();
						} else {
							for (Article article : mArticleList) {
								article.isChecked = false;
							}
						}
					}
					break;

					default :
						break;
				}
			}
		});
		// Links tabs to the pager early; bindDataOnAdapter links them again whenever it replaces
		// the adapter.
		mTabLayout.setupWithViewPager(mViewPager);
		mAdapter = new ClipPagerAdapter(getSupportFragmentManager());
		// When a cached response exists, tabs are built from its categories before the adapter is
		// attached.
		if (mClip != null) {
			mAdapter.updateTabs(mClip.getCategoryList(),true);
		}
		mViewPager.setAdapter(mAdapter);
		// Get sort and filter options
		if (PlaybackState.startIndex != -1) {
			// startIndex -1 means no filter was chosen; otherwise the saved filter and its label
			// are restored. The visibility test is true inside this branch, so the calendar icon
			// is always hidden while a saved filter applies.
			filterType = PlaybackState.startIndex;
			tvFilterType.setText(arrFilterOptions.get(filterType));
			imgCalendar.setVisibility(PlaybackState.startIndex != -1 ? View.GONE : View.VISIBLE);
		}
		// endIndex -1 means no sort was chosen; otherwise sortType is restored and one of two star
		// images is picked by whether it is 0.
		if (PlaybackState.endIndex != -1) {
			sortType = PlaybackState.endIndex;
			imgStar.setImageResource(sortType == 0 ? R.drawable.ic_sort_star_selected : R.drawable.ic_sort_star_default);
		}
		// With cached data the tabs are rebuilt and the saved tab reselected; with none,
		// showClipEmptyScreen only disables the select buttons.
		if (mClip != null) {
			restoreScreenWithCache(PlaybackState.readingMode);
		} else {
			showClipEmptyScreen();
		}
	}

	/**
	 * Select-all and cancel-all delegate to the current fragment. Delete checks maintenance, then
	 * asks for confirmation only when at least one article is checked; the answer arrives in
	 * onButtonClick.
	 */
	private void assignCheckSelectButtons() {
		final View drawer = getActivityHelper().getContentView();
		ViewUtil.findViewAndSetClick(drawer, R.id.myclip_btn_select_all, new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem()))
						.onAllCheckedChange(true);
			}
		});
		ViewUtil.findViewAndSetClick(drawer, R.id.myclip_btn_cancel_all, new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem()))
						.onAllCheckedChange(false);
			}
		});
		ViewUtil.findViewAndSetClick(drawer, R.id.myclip_btn_delete, new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityHelper mHelper = getActivityHelper();
				// Check server maintenance
				if (ServerStatus.isUnderMaintenance()) {
					mHelper.showSingleButtonAlert(AlertType.ERROR, getString(R.string.no_network_message));
					return;
				}

				// get all items are checked flag
				final ArrayList<Article> checkedList = ((MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
						.getItem(mViewPager.getCurrentItem())).getCheckedArticleList();
				if (checkedList.size() > 0) {
					// Analytics are sent per checked article before the user confirms, so they are
					// recorded even if the deletion is cancelled.
					sendGaEventWithClipDelete(checkedList);
					mHelper.showConfirm(AlertType.CONFIRM_DELETE_CLIP, getString(R.string.confirm_delete_clip), getString(R.string.button_delete));
				}
			}
		});
		}

	/**
	 * Created by setupViewCatalogList; onDrop and storeSortList read it, so both depend on the
	 * sort screen having been opened at least once.
	 */
	private CategoryAdapter adapter;
	private CategoryDbHelper dbCategoryProvider;

	/**
	 * After a drag moves a row, shifts the list's checked positions so every check follows its
	 * item. Positions between from and to move one step toward from, and the dragged item wraps to
	 * the other end of that range. Checked positions are gathered into runs of consecutive keys,
	 * and each run's two ends are toggled.
	 */
	private DropListener onDrop = new DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping a row onto its own position changes nothing, so the adapter and checks are
			// left alone.
			if (from != to) {
				AbsListView listView = (DragSortListView) viewCategorySort.findViewById(R.id.lv_catalog);
				CategoryModel item = (CategoryModel) adapter.getItem(from);
				// Removing then inserting the same object shifts every row between from and to by
				// one, which the checked-state code below mirrors.
				adapter.remove(item);
				adapter.insert(item, to);
				// Rotate the checked states of the moved range together with the dropped item
				SparseBooleanArray checkedStates = listView.getCheckedItemPositions();
				int rangeLast;
				int rangeStart;
				if (to < from) {
					rangeLast = from;
					rangeStart = to;
				} else {
					rangeStart = from;
					rangeLast = to;
				}
				// rangeEnd is exclusive; for from 1 and to 3 the affected rows are 1, 2 and 3 and
				// rangeEnd is 4.
				int rangeEnd = rangeLast + 1;
				int[] runStarts = new int[checkedStates.size()];
				int[] runEnds = new int[checkedStates.size()];
				int size = checkedStates.size();
				int high = checkedStates.size();
				int index = 0;
				// Binary search for the first key inside the range
				while (high - index > 0) {
					// Ends with index at the first stored key that is not below rangeStart, or at
					// size if there is none.
					int mid = (index + high) >> 1;
					if (checkedStates.keyAt(mid) < rangeStart) {
						index = mid + 1;
						continue;
					}
					high = mid;
				}
				// Skips stored entries inside the range whose value is false, since
				// SparseBooleanArray can keep unchecked positions as keys.
				for (; index < size && checkedStates.keyAt(index) < rangeEnd && !checkedStates.valueAt(index); index++) {
				}
				// No checked position inside the range: index becomes -1 and no checks are moved.
				if (index == size || checkedStates.keyAt(index) >= rangeEnd) {
					index = -1;
				}
				int runCount;
				if (index != -1) {
					// Runs are half-open [start, end). With checks at 1, 2 and 4 inside a range
					// ending at 5, the runs are [1,3) and [4,5).
					int runStart = checkedStates.keyAt(index);
					int runEnd = runStart + 1;
					runCount = 0;
					for (int j = index + 1; j < checkedStates.size(); j++) {
						int key = checkedStates.keyAt(j);
						if (key >= rangeEnd) {
							break;
						}
						if (checkedStates.valueAt(j)) {
							if (key == runEnd) {
								runEnd++;
							} else {
								runStarts[runCount] = runStart;
								runEnds[runCount] = runEnd;
								runCount++;
								runEnd = key + 1;
								runStart = key;
							}
						}
					}
					// A run reaching the range's end is treated as wrapping to rangeStart, so a
					// run at the bottom and one at the top of the range can be joined.
					if (runEnd == rangeEnd) {
						runEnd = rangeStart;
					}
					runStarts[runCount] = runStart;
					runEnds[runCount] = runEnd;
					int total = runCount + 1;
					// Joins the wrapped last run with a first run that starts at rangeStart,
					// giving one run that spans the boundary; otherwise every run is counted.
					if (total > 1 && runStarts[0] == rangeStart && runEnd == rangeStart) {
						runStarts[0] = runStarts[runCount];
					} else {
						runCount = total;
					}
				} else {
					runCount = 0;
				}
				// One run whose start equals its end means the whole range was checked; rotating
				// it changes nothing, so the loops are skipped.
				if (runCount != 1 || runStarts[0] != runEnds[0]) {
					// Moving down (from < to): for from 1, to 3 with only row 2 checked, row 1 is
					// checked and row 2 unchecked, matching the item that moved up. Positions that
					// fall outside the range wrap by its span, so a check on row 1 itself moves to
					// row 3.
					if (from < to) {
						for (int k = 0; k != runCount; k++) {
							int span = rangeEnd - rangeStart;
							int checkPos = runStarts[k] - 1;
							if (checkPos < rangeStart) {
								checkPos += span;
							} else if (checkPos >= rangeEnd) {
								checkPos -= span;
							}
							listView.setItemChecked(checkPos, true);
							int uncheckPos = runEnds[k] - 1;
							if (uncheckPos < rangeStart) {
								uncheckPos += span;
							} else if (uncheckPos >= rangeEnd) {
								uncheckPos -= span;
							}
							listView.setItemChecked(uncheckPos, false);
						}
					} else {
						// Moving up (from > to) shifts runs the other way: each run's first row is
						// unchecked and the row after its end is checked. For from 3, to 1 with
						// row 1 checked, row 1 is unchecked and row 2 checked.
						for (int k = 0; k != runCount; k++) {
							listView.setItemChecked(runStarts[k], false);
							listView.setItemChecked(runEnds[k], true);
						}
					}
				}
				listView.getCheckedItemPosition();
			}
		}
	};

	/**
	 * Opens the category reorder screen. Requires mClip to be loaded, since counts come from it.
	 * Each category is copied with its clip count appended to its name, so "A" with 3 clips shows
	 * as "A (3)". The originals are handed to the adapter as well, so storeSortList can restore
	 * the plain names.
	 */
	@SuppressLint("SetTextI18n")
	private void setupViewCatalogList(ArrayList<CategoryModel> listCategory) {
		if (mClip == null || listCategory == null) {
			return;
		}
		final int totalClipCount = mClip.getBody().getResponseInfo().getCountInfo().getCount();

		TextView tvMoveCategory = (TextView) viewCategorySort.findViewById(R.id.tv_move_category);
		tvMoveCategory.setText("すべて"+" (" + totalClipCount + ")");
		DragSortListView listView = (DragSortListView) viewCategorySort.findViewById(R.id.lv_catalog);
		final ArrayList<CategoryModel> clonedList = new ArrayList<>();
		for (CategoryModel item : listCategory) {
			CategoryModel cloned = new CategoryModel(item);
			// Counts are matched by category id; a category absent from the response keeps
			// whatever count its copy already had.
			for (Clip.Body.ResponseInfo.Category serverClip : mClip.getBody().getResponseInfo().getCategoryList()) {
				if (serverClip.getNewsCategoryId().equals(cloned.getCategoryId())) {
					cloned.setTotalClip(serverClip.getArticleCount());
					break;
				}
			}
			cloned.setCategoryName(cloned.getCategoryName() + " (" + cloned.getTotalClip() + ")");
			clonedList.add(cloned);
		}
		// The adapter receives both the decorated copies and the untouched originals, which
		// storeSortList pairs up by index.
		adapter = new CategoryAdapter(MyClipActivity.this, clonedList, listCategory);
		listView.setAdapter(adapter);
		// Single choice mode is what the checked positions adjusted in onDrop belong to.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.dropListener = onDrop;
		// Swaps the list for the sort screen and hides delete and the footer;
		// showMenuBackOnCatalogList then sets isCatalogList so back saves the new order.
		viewCategorySort.setVisibility(View.VISIBLE);
		viewMyClip.setVisibility(View.GONE);
		btnDelete.setVisibility(View.GONE);
		showMenuBackOnCatalogList(mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem()).toString());
		showGlobalFooter(false);
	}

	/**
	 * Looks the footer up on every call instead of caching it.
	 */
	private void showGlobalFooter(boolean isShow) {
		final GlobalFooter globalFooter = (GlobalFooter) findViewById(R.id.global_footer_view);
		if (isShow) {
			globalFooter.setVisibility(View.VISIBLE);
		} else {
			globalFooter.setVisibility(View.GONE);
		}
	}

	/** Start search screen and show keyboard. */
	private void showSearchScreen(String searchKeywords) {
		// Puts the current fragment into search type 1, shows the search panel over the list, sets
		// the editor text and opens the keyboard. isKeyboardShown makes the next touch or back
		// press only close the keyboard.
		isShowTextNoice = true;
		isShowSearching = true;

		final MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
				.getItem(mViewPager.getCurrentItem());
		mCurrentFragment.setTypeView(1);
		viewSearchClip.setVisibility(View.VISIBLE);
		viewMyClip.setVisibility(View.GONE);

		// edtSearch stays null until setupSearchClip first runs through showMenuBackOnSearchPage
		// below, so on the first entry the editor text is not set here.
		if (edtSearch != null) {
			edtSearch.setText(searchKeywords);
			edtSearch.requestFocus();
			edtSearch.setClickable(true);
			edtSearch.setFocusable(true);
			edtSearch.setFocusableInTouchMode(true);
			// Puts the cursor after the existing keywords.
			if (searchKeywords != null) {
				edtSearch.setSelection(searchKeywords.length());
			}
		}
		showMenuBackOnSearchPage(mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem()).toString());
		showKeyboard();
		isKeyboardShown = true;
	}

	/**
	 * Direct-mode exit: applies the same global setup as the detail screen, passes the NEXTVIEW
	 * value on, dismisses the progress spinner and finishes so the user returns past this
	 * activity.
	 */
	private void showGroupDetailClipforDirect(Article article, String nextview) {
		getString(R.string.prefs_name);

		boolean isLandscape = ScreenConfig.isLandscape;
		String publishDate = article.getPublishDate();
		ScreenConfig.hasCustomTheme = PrefUtil.isDateBlocked(publishDate, null);
		ScreenConfig.deviceId = DateUtil.convertFormat(article.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
		final ScreenConfig config = ScreenConfig.instance;
		config.selectedCourseId = article.getMediaId() + DateUtil.convertFormat(article.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
        PrefsStore.setCourseId(config.selectedCourseId);
		Intent intent = new Intent(this, ClipArticleDetailViewPagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("STR_MAGAZINE_URL", createShimenURL(article.getMediaId(), article.getPublishDate()));
		intent.putExtra("STR_GROUP_ID", article.getGroupId());
		intent.putExtra("STR_PAGE_NAME", article.getMenName());
		intent.putExtra("STR_MEDIA_ID", article.getMediaId());
		intent.putExtra(PARAM_NEXTVIEW, nextview);

		getActivityHelper().dismissProgress();
		startActivity(intent);
	    MyClipActivity.this.finish();

	}

	/**
	 * Shortcut that always shows progress and is not a post-delete search.
	 */
	private void prepareCallClipList(boolean isAfterAutoLogin) {
		prepareCallClipList(isAfterAutoLogin, false, true);
	}

	/** Start to prepare call API clip list */
	private void prepareCallClipList(final boolean isAfterAutoLogin, final boolean isAfterDeleteSearch,
			boolean isShowProgress) {
		// Check server maintenance
		ActivityHelper mHelper = getActivityHelper();
		// Under maintenance only an alert is shown and no progress indicator is started.
		if (ServerStatus.isUnderMaintenance()) {
			mHelper.showSingleButtonAlert(AlertType.ERROR, getString(R.string.no_network_message));
			return;
		}

		// The progress dialog is posted to run 5 ms later on this thread's handler rather than
		// shown immediately.
		if (isShowProgress) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivityHelper().showProgress();
				}
			}, 5);
		}

		// An empty stored host value means no session: with NEXT_START_DO_AUTO_LOGIN unset the
		// user is logged out, otherwise an automatic login is attempted first.
		if (TextUtils.isEmpty(PrefUtil.getString(com.ralrorel.app.AppConfig.host, null))) {
			if (!PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
				// Go to Login
				getActivityHelper().logout(getApplicationContext());
			} else {
				doAutoLogin(false);
			}
		} else {
			// Always requests page 1 with the stored keywords; later pages are loaded elsewhere.
			doCallApiClipList(String.valueOf(1), mSearchKeywords, isAfterAutoLogin, isAfterDeleteSearch);
		}
	}

	private void doCallApiClipList(final String page, final String keyword, final boolean isAfterAutoLogin,
			final boolean isAfterDeleteSearch) {
		// Restarts the list loader with the current category, page, filter and sort, then applies
		// the result on success. On a lost session it clears the stored host and retries once
		// through doAutoLogin, or logs out when already retrying.
		final Bundle data = new Bundle();
		// The keyword is percent-encoded before reaching the loader; null becomes an empty string.
		data.putString("keyword", urlEncode(keyword, "UTF-8"));

		if (mLoaderManager == null)
			mLoaderManager = getLoaderManager();

		// restartLoader on the same id drops the result of any earlier request still running, so
		// only the latest filter, sort or search is applied.
		mLoaderManager.restartLoader(LOADER_ID_CLIP, data, new ResultLoaderCallbacks<Clip>() {

			@Override
			public ResultLoader<Clip> onCreate(int id, Bundle args) {
				// Read and clear the bundle; the other request values are taken from the captured
				// parameters and current fields at creation time.
				final String alt_keyword = args.getString("keyword");
				args.clear();
				return new ClipListLoader(getApplicationContext(), selectedCategoryId, page, alt_keyword, String.valueOf(filterType),
						String.valueOf(sortType), isCategoryShown);
			}

			@Override
			public void onComplete(Clip clipData) {
				getActivityHelper().dismissProgress();
				// Even a successful response counts as a lost session when the cookie flag is
				// false; isAfterAutoLogin stops a second retry, so the flow ends in logout instead
				// of looping.
				if (!PrefUtil.getBoolean("session_cookie_exist")) {
					PrefUtil.putString(com.ralrorel.app.AppConfig.host, "");
					if (isAfterAutoLogin) {
						getActivityHelper().logout(getApplicationContext());
					} else {
						doAutoLogin(false);
					}
					return;
				}
				/** Save response data */
				mClip = clipData;
				mToken = clipData.getToken();
				// The latest token is also stored in preferences, where makeClipDeleteParams reads
				// it.
				PrefUtil.putString("TOKEN_URL", mToken);
				// In the post-delete-search case only the token is refreshed and the deletion path
				// starts; no list data is bound.
				if (isAfterDeleteSearch) {
					isAfterAutoLoginPulic = true;
					startDownloadRequestToken();
					return;
				}
                mPageInfo = clipData.getPageInfo();

				// Categories are ordered by id as strings, so "10" sorts before "2".
				if (clipData.getBody().getResponseInfo().getCategoryList() != null) {
					Collections.sort(clipData.getBody().getResponseInfo().getCategoryList() , new sortCategoryList());
				}
				if (isCategoryShown) {
					currentPage = clipData.getPageInfo().getPage();
					maxPage = clipData.getPageInfo().getMaxPage();
				}

				// Cache data
				if (MyClipCache.hasCache()) {
					// Refreshes the shared cache in place, or creates it on the first response, so
					// restoreScreenWithCache and later activities see this result.
					MyClipCache.getCache().setToken(mToken);
					MyClipCache.getCache().setPageInfo(mPageInfo);
					MyClipCache.getCache().setClip(mClip);

				} else {
					MyClipCacheData cache = new MyClipCacheData();
					cache.setToken(mToken);
					cache.setPageInfo(mPageInfo);
					cache.setClip(mClip);
					MyClipCache.putCache(cache);
				}

				/* Display list view */
				viewMyClip.setVisibility(View.VISIBLE);
				/** List of clips **/
				if (isDeleting) {
					// Three outcomes: after a delete only the category list is rebuilt; a plain
					// load rebinds all tabs; after a filter or sort the existing tabs are
					// refreshed with the categories already held.
					categoryList = new ArrayList<CategoryModel>(clipData.getCategoryList());
					isDeleting = false;
				} else if (!isFilterOrSort) {
					bindDataOnAdapter(clipData, true , "");
				} else {
					mAdapter.updateTabs(categoryList, true);
					mAdapter.notifyDataSetChanged();
				}
				if (isCategoryShown == false) {
					isCategoryShown = true;
				}
			}

			// Non-session errors, while the cookie flag still holds, show the empty state and an
			// alert, using LoadError's message when available. Session errors clear the host
			// and retry or log out exactly like the success path.
			@Override
			public void onError(Exception e) {
				ActivityHelper activityHelper = getActivityHelper();
				if (!ActivityHelper.isAuthError(e) && PrefUtil.getBoolean("session_cookie_exist")) {
					e.toString();
					activityHelper.dismissProgress();
					showClipEmptyScreen();
					String message = (e instanceof LoadError) ? ((LoadError) e).getErrorMessage() : e.getMessage();
					activityHelper.showSingleButtonAlert(AlertType.ERROR, message);
				} else {
					PrefUtil.putString(com.ralrorel.app.AppConfig.host, "");
					if (isAfterAutoLogin) {
						activityHelper.logout(getApplicationContext());
					} else {
						doAutoLogin(false);
					}
				}
			}
			@Override
			public void onReset(ResultLoader<Clip> loader) {

			}

		});
	}

	/**
	 * Direct-mode request with fixed values: category "-1", page 1, no keyword, filter 0, sort 0.
	 * It caches the result and opens the first article whose group id equals
	 * PlaybackState.clipArticleId.
	 */
	private void doCallApiClipListforDirect(String keyword, final String nextview) {
		final Bundle data = new Bundle();
		data.putString("keyword", urlEncode(keyword, "UTF-8"));

		if (mLoaderManager == null)
			mLoaderManager = getLoaderManager();

		mLoaderManager.restartLoader(LOADER_ID_CLIP, data, new ResultLoaderCallbacks<Clip>() {

			@Override
			public ResultLoader<Clip> onCreate(int id, Bundle args) {
				return new ClipListLoader(getApplicationContext(), "-1",
						"1", "", "0", "0", true);
			}

			@Override
			public void onComplete(Clip clipData) {
				String token = clipData.getToken();

				PrefUtil.putString("TOKEN_URL", token);

				Clip.Body.ResponseInfo.PageInfo pageInfo = clipData.getPageInfo();
				if (MyClipCache.hasCache()) {
					MyClipCache.getCache().setToken(token);
					MyClipCache.getCache().setPageInfo(pageInfo);
					MyClipCache.getCache().setClip(clipData);
				} else {
					MyClipCacheData cache = new MyClipCacheData();
					cache.setToken(token);
					cache.setPageInfo(pageInfo);
					cache.setClip(clipData);
					MyClipCache.putCache(cache);
				}

				// Only the first matching article is used; PlaybackState.categoryList is reset to
				// hold just that article before the detail screen opens.
				for (int i = 0; i < clipData.getBody().getResponseInfo().getArticleList().size(); i++) {
					if (PlaybackState.clipArticleId.equals(clipData.getBody().getResponseInfo().getArticleList().get(i).getGroupId())) {
						Article selectedArticle = clipData.getBody().getResponseInfo().getArticleList().get(i);
						if (PlaybackState.categoryList != null) {
							PlaybackState.categoryList.clear();
						} else {
							PlaybackState.categoryList = new ArrayList<Article>();
						}

						PlaybackState.categoryList.add(selectedArticle);

						showGroupDetailClipforDirect(selectedArticle,nextview);
						return;
					}
				}
				// No clip matches the requested group
				mHelper.dismissProgress();
				// No match leaves nothing to show, so an error alert closes the activity through
				// goBack.
				DialogUtil.showAlert(MyClipActivity.this, "エラー", getResources().getString(R.string.no_data_message),
						goBack);
			}

			@Override
			public void onError(Exception e) {
				MyClipActivity.this.mHelper.dismissProgress();
				DialogUtil.showAlert(MyClipActivity.this, "エラー", getResources().getString(R.string.no_data_message),
						goBack);
			}

			@Override
			public void onReset(ResultLoader<Clip> loader) {

			}

		});
	}
	/**
	 * URLEncoder uses form encoding, which writes a space as '+'; each '+' is rewritten as %20, so
	 * "a b" becomes "a%20b". A literal plus is already encoded as %2B and is unaffected. An
	 * unknown charset name is rethrown unchecked.
	 */
	public static String urlEncode(String value, String charsetName) {
		String result;
		if (value == null) {
			value = "";
		}
		StringBuffer sb = new StringBuffer();
		try {
			value = URLEncoder.encode(value, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}

		for (char i : value.toCharArray()) {
			if (i != '+') {
				sb.append(i);
			} else {
				sb.append("%20");
			}
		}
		result = sb.toString();

		return result;
	}

	/** Check clip delete date */
	public boolean checkClipDate(String from, int delDay) {

		// Returns true when the clip's save date, taken at the start of its day, falls after
		// midnight delDay days ago, meaning it was saved within the period. filterList removes
		// those, keeping clips older than the chosen period. A save date that fails to parse
		// becomes the epoch and returns false, so that clip is kept.
		boolean checkOK = false;
		DateFormat sdfShortDate = new SimpleDateFormat("yyyy-MM-dd");
		Date today = null;
		Date shortDate = null;

		// The long cast keeps the product from overflowing int: 365 days is 31,536,000,000 ms,
		// beyond the int maximum of 2,147,483,647.
		long currentTime = System.currentTimeMillis() - (long) delDay * 24 * 60 * 60 * 1000;
		today = new Date(currentTime);
		String todayString = sdfShortDate.format(today);
		try {
			// Formatting then parsing with a date-only pattern drops the time, giving midnight of
			// the cutoff day.
			shortDate = sdfShortDate.parse(todayString);
		} catch (ParseException e) {
			e.printStackTrace();
			// If that round trip fails, the clip counts as inside the period and is removed by
			// filterList.
			return true;
		}

		long longDate = 0;
		Calendar cRegDate = Calendar.getInstance();


		// Expects the save date as yyyy-MM-dd'T'HH:mm:ss followed by a numeric zone offset.
		DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try {
			Date d = sdfDate.parse(from);
			cRegDate.setTime(d);
			longDate = cRegDate.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
			longDate = 0;
		}
		Calendar cShortRegDate = Calendar.getInstance();
		cShortRegDate.setTimeInMillis(longDate);
		// Moves the save time to the start of its day so whole days are compared.
		cShortRegDate.set(Calendar.HOUR_OF_DAY, 0);
		cShortRegDate.set(Calendar.MINUTE, 0);
		cShortRegDate.set(Calendar.SECOND, 0);
		Date todayCompare = cShortRegDate.getTime();

		if (todayCompare.after(shortDate)) {
			checkOK = true;
		} else {
			checkOK = false;
		}

		return checkOK;
	}

	/** Start to do auto login */
	private void doAutoLogin(boolean isAfterDeleteClip) {

		// The callback retries the interrupted action with isAfterAutoLogin true, so a further
		// session failure logs out instead of logging in again.
		new AutoLoginTask().start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {

			@Override
			public void onLoginAutoSuccess() {
				ActivityHelper mHelper = getActivityHelper();
				// Only subscribed users retry, and only when login stored a host; users who are
				// not subscribed get a message and the progress indicator is dismissed.
				if (ActivityHelper.isSubscribedUser()) {
					String host = PrefUtil.getString(com.ralrorel.app.AppConfig.host,null);
					if(TextUtils.isEmpty(host))
					{
						getActivityHelper().logout(getApplicationContext());
					}
					else {
						if (isAfterDeleteClip) {
							prepareCallClipDelete(true);
						} else {
							prepareCallClipList(true, false, true);
						}
					}
				} else {
					mHelper.dismissProgress();
					mHelper.showMessage(getString(2131886471));
					AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
				}
			}

			@Override
			public void onLoginAutoFailed(Exception e) {
				getActivityHelper().logout(getApplicationContext());
			}
		});
	}

	/**
	 * Acts only on the OK button, dispatching on the alert type's ordinal: ordinal 8 starts
	 * deletion, and ordinal 10 clears all preferences, turns off auto login and clears the task to
	 * the login screen. Reordering AlertType changes which alert does what.
	 */
	@Override
	public void onButtonClick(AlertType aletType, boolean isClickOK) {
		if (isClickOK) {
			// Dispatch on the alert type's position in AlertType
			int ordinal = aletType.ordinal();
			if (ordinal == 8) {
				prepareCallClipDelete(false);
			} else if (ordinal == 10) {
				PrefUtil.clear();
				PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
				getActivityHelper().navigateToLoginClearTask();
			}
		}
	}

	/** Start to prepare call api clip add remove */
	private void prepareCallClipDelete(final boolean isAfterAutoLogin) {
		// Starts deletion: maintenance shows a delayed alert; with no host the user is logged out
		// or auto-logged in; otherwise a fresh token is requested, and deletion itself runs only
		// after that token arrives.
		ActivityHelper mHelper = getActivityHelper();

		if (ServerStatus.isUnderMaintenance()) {
			// Under maintenance the alert is posted 500 ms later and no progress is shown.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					getActivityHelper().showSingleButtonAlert(AlertType.ERROR,
							getString(R.string.no_network_message));
				}
			}, 500);
		} else {
			// Progress starts before the host check, so the logout and auto-login paths begin with
			// it visible.
			mHelper.showProgress();
			if (TextUtils.isEmpty(PrefUtil.getString(com.ralrorel.app.AppConfig.host, null))) {
				if (!PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
					// Go to Login
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							getActivityHelper().logout(getApplicationContext());
						}
					}, 1000);
				} else {
					// The flag true makes the auto-login success path call prepareCallClipDelete
					// again instead of reloading the list.
					doAutoLogin(true);
				}
			} else {
				// The token listener cannot take parameters, so the retry flag travels through
				// this field to RequestTokenListener.
				isAfterAutoLoginPulic = isAfterAutoLogin;
				startDownloadRequestToken();
			}
		}
	}

	/** Start to do call clip delete. */
	private void doCallApiClipDelete(final boolean isAfterAutoLogin) {
		// Sends the delete request for the checked group ids. On success it removes them locally,
		// stores the new token and, if the server returns a message, shows it; dismissing it
		// reloads the lists.
		final Bundle data = new Bundle();
		// Parameters are built now from the current fragment's checks, so a tab change before the
		// loader runs cannot alter which clips are deleted.
		final ArrayList<HashMap<String, String>> params = makeClipDeleteParams();
		data.putSerializable("request_info", params);

		if (mLoaderManager == null) {
			mLoaderManager = getLoaderManager();
		}
		mLoaderManager.restartLoader(LOADER_ID_CLIP_ADD_REMOVE, data, new ResultLoaderCallbacks<ClipAddRemove>() {

			@Override
			public ResultLoader<ClipAddRemove> onCreate(int id, Bundle args) {
		               @SuppressWarnings("unchecked")
				       final ArrayList<HashMap<String, String>> params = (ArrayList<HashMap<String, String>>) args
		                     .getSerializable("request_info");

		                 // Start to call clip add remove.
		                 return new ApiTaskLoader(getApplicationContext(), params, 4);
			}

			@Override
			public void onComplete(ClipAddRemove clipData) {
				getActivityHelper().dismissProgress();

				// Same session rule as the list request, except the retry goes back into the
				// delete flow.
				if (!PrefUtil.getBoolean("session_cookie_exist")) {
					PrefUtil.putString(com.ralrorel.app.AppConfig.host, "");
					if (isAfterAutoLogin) {
						getActivityHelper().logout(getApplicationContext());
					} else {
						doAutoLogin(true);
					}
					return;
				}

				// Delete the deleted data
				doDeleteClip();
				// The delete response carries the next token, which replaces the stored one.
				mToken = clipData.getToken();
				PrefUtil.putString("TOKEN_URL", mToken);

				AlertDialog.Builder builder = null;
				final String message = clipData.getMessage();
				// Without a message no dialog appears, and the lists reload from the server at once as a
				// plain load does: every tab anew, from the categories that are left.
				if (!TextUtils.isEmpty(message)) {
					builder = new AlertDialog.Builder(MyClipActivity.this);
					alertDialog = builder.create();
					alertDialog.setMessage(message);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Makes the activity-level reload only rebuild categoryList, while the
							// fragments reload their own lists below.
							isDeleting = true;
							isCategoryShown = false;
							doCallApiClipList("1", mSearchKeywords,false, false);
							final MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager
									.getAdapter()).getItem(mViewPager.getCurrentItem());
							mCurrentFragment.clearData();
							// The current tab's fragment drops its data and reloads page 1 of its
							// own category.
							mCurrentFragment.doCallApiClipList("1",
									mCurrentFragment.getCategoryId(),
									mSearchKeywords,
									false, true);
							// When the user is not on the first tab, tab 0 is also reloaded with
							// category "-1", borrowing the current fragment's context and loader
							// manager.
							if (mViewPager.getCurrentItem() != 0) {
								final Context mContext = mCurrentFragment.getmContext();
								final LoaderManager mLoaderManager = mCurrentFragment.getmLoaderManager();
								final MyClipFragment mClipFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager
										.getAdapter()).getItem(0);
								mClipFragment.clearData();
								mClipFragment.setVariables(mContext, mLoaderManager);
								mClipFragment.doCallApiClipList("1", "-1", mSearchKeywords, false, false);
							}
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					isCategoryShown = false;
					doCallApiClipList("1", mSearchKeywords, false, false);
				}
			}

			@Override
			public void onError(Exception e) {
				ActivityHelper activityHelper = getActivityHelper();
				// Session failures clear the host and retry or log out; any other error dismisses
				// progress and shows the error text in an alert.
				if (ActivityHelper.isAuthError(e) || !PrefUtil.getBoolean("session_cookie_exist")) {
					PrefUtil.putString(com.ralrorel.app.AppConfig.host, "");
					if (isAfterAutoLogin) {
						activityHelper.logout(getApplicationContext());
					} else {
						doAutoLogin(true);
					}
					return;
				}
				activityHelper.dismissProgress();
				if (e instanceof LoadError) {
					String message = ((LoadError) e).getErrorMessage();
					activityHelper.showSingleButtonAlert(AlertType.ERROR, message);
				} else {
					String message = e.getMessage();
					activityHelper.showSingleButtonAlert(AlertType.ERROR, message);
				}

			}

			@Override
			public void onReset(ResultLoader<ClipAddRemove> loader) {
			}

		});
	}

	/** Make parameters for clip delete API. */
	private ArrayList<HashMap<String, String>> makeClipDeleteParams() {
		// The first map carries the stored token and mode "d"; each checked group id then gets its
		// own map, so two checked clips produce three maps.
		ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", PrefUtil.getString("TOKEN_URL", ""));
		param.put("mode", "d");
		params.add(param);

		MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
				.getItem(mViewPager.getCurrentItem());
		ArrayList<String> groupIds = new ArrayList<String>();
		// The ids come from the current tab's fragment only, so checks on other tabs are not sent.
		groupIds = mCurrentFragment.getCheckedIdsList();
		for (String item : groupIds) {
			HashMap<String, String> tmp = new HashMap<String, String>();
			tmp.put("groupid", item);
			params.add(tmp);
		}

		return params;
	}

	/** Delete data in the local list */
	private void doDeleteClip() {
		// Removes checked articles locally so the list changes without waiting for a reload; the
		// cache drops its checked clips as well.
		int selectedPosition = mViewPager.getCurrentItem();
		MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
				.getItem(selectedPosition);
		// The shown rows are the current tab fragment's list and adapter.
		mArticleList = mCurrentFragment.getViewArticleList();
		removeData(mArticleList);
		MyClipCache.removeCheckedClip();
		mAdapter.notifyDataSetChanged();

		// The fragment stays in delete view type 2 after the removal.
		mCurrentFragment.setTypeView(2);
		mCurrentFragment.updateUI();
		mCurrentFragment.notifyDataSetChanged();

		// An emptied list only disables the select buttons through showClipEmptyScreen.
		if ((mArticleList.size() == 0)) {
			showClipEmptyScreen();
		}
	}

	/** Remove the checked articles from the list */
	private void removeData(ArrayList<Article> list) {
		// Uses the iterator's remove so entries can be deleted while looping without a
		// ConcurrentModificationException; null or empty lists are skipped.
		if (list != null && list.size() > 0) {
			Iterator<Article> iterator = list.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().isChecked) {
					iterator.remove();
				}
			}
		}
	}

	public void showClipEmptyScreen() {
		setSelectButtonsEnable(false);
	}

	/**
	 * Orders categories by id as plain strings; used on every list response.
	 */
	public class sortCategoryList implements Comparator<Clip.Body.ResponseInfo.Category>{

		@Override
		public int compare(Clip.Body.ResponseInfo.Category lhs, Clip.Body.ResponseInfo.Category rhs) {
			return lhs.getNewsCategoryId().compareTo(rhs.getNewsCategoryId());
		}
	}

	/**
	 * Orders articles by save date string, so the result matches chronological order only while
	 * all dates share one format.
	 */
	public class ArticleSaveDateComparator implements Comparator<Article> {
		@Override
		public int compare(Article lhs, Article rhs) {
			return lhs.getSaveDate().compareTo(rhs.getSaveDate());
		}
		}

	/**
	 * Orders articles by media id string; bindDataOnAdapter sorts a copy of the article list with
	 * it.
	 */
	public static class ArticleComparator implements Comparator<Article> {
		@Override
		public int compare(Article lhs, Article rhs) {
			return lhs.getMediaId().compareTo(rhs.getMediaId());
		}
			}
	/**
	 * Orders category models by id string.
	 */
	public class CategoryComparator implements Comparator<CategoryModel> {
		@Override
		public int compare(CategoryModel lhs, CategoryModel rhs) {
			return lhs.getCategoryId().compareTo(rhs.getCategoryId());
				}
			}

	/**
	 * With a stored host, queues a token request with caching, its built-in dialog and retries all
	 * off, and RequestTokenListener receives the reply. Without a host, it logs out or auto-logs
	 * in exactly as the delete flow does.
	 */
	private void startDownloadRequestToken() {
		String host = PrefUtil.getString(com.ralrorel.app.AppConfig.host, null);
		if (TextUtils.isEmpty(host)) {
			if (!PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
				ActivityHelper mHelper = new ActivityHelper(this);
				mHelper.logout(getApplicationContext());
			} else {
				doAutoLogin(true);
			}
		} else {
			String urlLogin = com.ralrorel.app.AppConfig.tokenUrl;
			PrefUtil.putString("Accept-Cookie", host);
			requestTokenXmlRequest = new LoginRequest("S01", urlLogin);
			requestTokenXmlRequest.cacheOnly = false;
			requestTokenXmlRequest.keepOnError = false;
			requestTokenXmlRequest.wrapStream = false;
			RequestTokenListener requestTokenListener = new RequestTokenListener();
			requestTokenXmlRequest.addListener(requestTokenListener);
			TaskQueue.instance.add(requestTokenXmlRequest, 90);
		}
	}

	/**
	 * Handles the token reply. A null or failed reply dismisses progress and shows an error; a
	 * session error retries or logs out using isAfterAutoLoginPulic; an OK reply with a token
	 * stores it and sends the delete request.
	 */
	public class RequestTokenListener implements DownloadListener {

		private RequestTokenListener() {
		}

		@Override
		public void onException(Exception exception) {
			getActivityHelper().dismissProgress();
			DialogUtil.showAlert(MyClipActivity.this, "", getResources().getString(R.string.no_data_message), null);
		}

		@Override
		public void onHavingData(Object object) {
			if (object == null) {
				// Dismissal goes through runOnUiThread because this callback may run off the main
				// thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						getActivityHelper().dismissProgress();
					}
				});
				DialogUtil.showAlert(MyClipActivity.this, "", getResources().getString(R.string.no_data_message), null);
				return;
			}

			ApiResponse response = (ApiResponse) object;
			ResultPair status = response.source;
			// The reply's status pair holds the status text first and the error code second, which
			// is what isSessionError expects.
			if (isSessionError((String) status.first, (String) status.second)) {
				PrefUtil.putString(com.ralrorel.app.AppConfig.host, "");
				if (isAfterAutoLoginPulic) {
					getActivityHelper().logout(getApplicationContext());
				} else {
					doAutoLogin(true);
				}
			} else {
				// The delete request runs only when the status is "OK" and the reply also includes
				// a token.
				if (((String) response.source.first).equals("OK")) {
					TokenResponse tokenResponse = response.target;
					if (tokenResponse != null) {
						// Save Token
						PrefUtil.putString("TOKEN_URL", tokenResponse.token);
						doCallApiClipDelete(isAfterAutoLoginPulic);
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								getActivityHelper().dismissProgress();
							}
						});
						DialogUtil.showAlert(MyClipActivity.this, "", getResources().getString(R.string.no_data_message),
								null);
					}
				} else {
					getActivityHelper().dismissProgress();
					DialogUtil.showAlert(MyClipActivity.this, "", getResources().getString(R.string.no_data_message), null);
				}
			}
		}
	}

	/**
	 * Returns the live list rather than a copy, so changes the caller makes are seen here.
	 */
	public ArrayList<Article> getArticleList() {
		return mArticleList;
	}

	public void setArticleList(ArrayList<Article> articleList) {
		mArticleList = articleList;
	}

	// layout
	private LinearLayout vSettingCategory;
	private View viewMyClip, viewFilter, viewSortStar, viewSearchClip, viewCategorySort;
	private ImageButton btnDelete;
	private ImageView imgCalendar, btnCatalogMenu, imgStar;
	private ImageView  imgSearch;

	private ImageButton btnMenu;
	private Button  imb_login;
	private  ImageButton btn_help;
	private LinearLayout ln_login_type,	ln_search_menu;

	private RelativeLayout rlFilter, rlSort;

	private TextView txtTitle ,  tvFilterType;

	// layout delete
	private LinearLayout myclipDeleteLayout;
	private ListView lvFilterOptions, lvSortOptions;
	
	private DrawerLayout dl_top;

	private AlertDialog alertDialog;

	// Filter option
	private ArrayList<String> arrFilterOptions = new ArrayList<String>(Arrays.asList(new String[]{
			"全期間",
			"クリップした日：１週間以上前",
			"クリップした日：１ヶ月以上前",
			"クリップした日：３ヶ月以上前",
			"クリップした日：６ヶ月以上前",
            "クリップした日：１年以上前"}));

	// All category
	ArrayList<CategoryModel> categoryList;
	// Default tab
	int currentTab = 0;

	/**
	 * Index into arrFilterOptions; values 0 to 5 match the FILTER_TYPE constants and the option
	 * order, and are sent to the loader as a string.
	 */
	private int filterType = 0;
	private final static int FILTER_TYPE_ALL = 0;
	private final static int FILTER_TYPE_BEFORE_1_WEEK = 1;
	private final static int FILTER_TYPE_BEFORE_1_MONTH = 2;
	private final static int FILTER_TYPE_BEFORE_3_MONTHS = 3;
	private final static int FILTER_TYPE_BEFORE_6_MONTHS = 4;
	private final static int FILTER_TYPE_BEFORE_1_YEAR = 5;
	// Sort option
	private ArrayList<String> arrSortOptions = new ArrayList<String>(Arrays.asList(new String[]{"すべて",
			"スター付き"}));
	/**
	 * Index into arrSortOptions; 0 shows all clips, 1 only starred ones, matching SORT_TYPE_ALL
	 * and SORT_TYPE_ONLY_STAR.
	 */
	private int sortType = 0;
	private final static int SORT_TYPE_ALL = 0;
	private final static int SORT_TYPE_ONLY_STAR = 1;

	/**
	 * Restores the normal list header after a mode ends: the title, then the menu icon plus help
	 * and delete visibility chosen by isTitleBtnDisable. The drawer listener is reinstalled only
	 * when the header button is not disabled.
	 */
	private void assignGlobalHeader(boolean hasNotification) {

		txtTitle.setText(getResources().getString(R.string.myclip_title));
		if (isTitleBtnDisable) {
			btnMenu.setImageResource(R.drawable.ic_header_menu_disable);
			showViewHelp(false);
			showViewDelete(false);
		} else {
			btnMenu.setImageResource(R.drawable.ic_header_menu_enable);
			showViewHelp(true);
			showViewDelete(true);
			setListenMenu();
		}
		btnDelete.setVisibility(View.VISIBLE);
		showWordOf(btnDelete);
		imgSearch.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the keyboard on pause so it does not stay open over the next screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		closeKeyboard();
	}

	/** Show the filter options list **/
	private void setupListFilterOption() {
		// Shows the filter list. Picking a row while any article in the current list is checked
		// only stores the choice and opens the check-notify dialog; otherwise the filter applies
		// at once and page 1 reloads. Tapping outside the list closes it.
		lvFilterOptions = (ListView) viewFilter.findViewById(R.id.lv_filter);
		lvFilterOptions.setSelection(filterType);
		DateSpinnerAdapter pickerAdapter = new DateSpinnerAdapter(MyClipActivity.this, arrFilterOptions);
		lvFilterOptions.setAdapter(pickerAdapter);
		// Click on item action
		lvFilterOptions.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				boolean isCheckNotify = false;
				for (Article article : mArticleList) {
					if (article.isChecked) {
						filterPos = position;
						isCheckNotify = true;
						moveCheckNotify();
						break;
					}
				}
				if (!isCheckNotify) {
					imgCalendar.setVisibility(View.GONE);
					viewFilter.setVisibility(View.GONE);
					tvFilterType.setText(arrFilterOptions.get(position));
					// Saved in PlaybackState so initFirstView can restore the filter in the next
					// instance.
					filterType = position;
					PlaybackState.startIndex = filterType;
					// Makes the reload refresh the existing tabs instead of rebinding them, and
					// resets paging for the new result.
					isFilterOrSort = true;
					isCategoryShown = false;
					doCallApiClipList("1", mSearchKeywords,false, false);
				}
			}
		});
		viewFilter.setVisibility(View.VISIBLE);
		viewFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewFilter.setVisibility(View.GONE);
			}
		});
	}

	/** Show the sort options list **/
	private void setupListSortOption() {
		// Same flow as the filter list, applied to the sort option and the star icon.
		lvSortOptions = (ListView) viewSortStar.findViewById(R.id.lv_filter);
		DateSpinnerAdapter pickerAdapter = new DateSpinnerAdapter(MyClipActivity.this, arrSortOptions);
		lvSortOptions.setAdapter(pickerAdapter);
		lvSortOptions.setSelection(sortType);
		// Click on item action
		lvSortOptions.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				boolean isCheckNotify = false;
				for (Article article : mArticleList) {
					if (article.isChecked) {
						sortPos = position;
						isCheckNotify = true;
						moveCheckNotify();
						break;
					}
				}
				if (!isCheckNotify) {
					viewSortStar.setVisibility(View.GONE);
					imgStar.setImageResource(position == 0 ? R.drawable.ic_sort_star_selected : R.drawable.ic_sort_star_default);
					sortType = position;
					// Saved so initFirstView restores the sort choice later.
					PlaybackState.endIndex = sortType;
					isFilterOrSort = true;
					isCategoryShown = false;
					doCallApiClipList("1", mSearchKeywords, false,false);
				}
			}
		});
		viewSortStar.setVisibility(View.VISIBLE);
		viewSortStar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewSortStar.setVisibility(View.GONE);
			}
		});
	}

	// Check on back key click
	@Override
	public void onBackPressed() {
		// Back handling in priority order: open drawer, open keyboard (ignored), filter list, sort
		// list, search mode, delete mode, category sort screen, then finishing the activity.
		if (isShowMenu(R.id.drawer_layout)) {
			closeMenu(R.id.drawer_layout);
		} else if (isKeyboardShown) {
			// Ignore back while the keyboard is shown
		} else if (viewFilter.getVisibility() == View.VISIBLE) {
			// An open filter or sort list only closes; the filter or sort in use is unchanged.
			viewFilter.setVisibility(View.GONE);
		} else if (viewSortStar.getVisibility() == View.VISIBLE) {
			viewSortStar.setVisibility(View.GONE);
		} else if (isShowSearching) {

			// Leaving search restores the normal header; if results were showing, the result bar
			// stays visible and the current tab is reselected by title.
			if (isTitleBtnDisable) {
				btnMenu.setImageResource(R.drawable.ic_header_menu_disable);
				showViewHelp(false);
				showViewDelete(false);
			} else {
				btnMenu.setImageResource(R.drawable.ic_header_menu_enable);
				showViewHelp(true);
				showViewDelete(true);
				setListenMenu();
			}

			isShowSearching = false;
			edtSearch.setFocusable(false);

			if (isSearched) {
				viewSearchClip.findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
				viewSearchClip.setVisibility(View.VISIBLE);
				viewMyClip.setVisibility(View.VISIBLE);
				final MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
						.getItem(mViewPager.getCurrentItem());
				mCurrentFragment.setTypeView(1);
				assignGlobalHeader(false);
				mCurrentFragment.updateUI();
				vSettingCategory.setVisibility(View.VISIBLE);
				hideTextBelowListHeader();
				final String pageTitle = mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem()).toString();
				// Rebinds from the last response and reselects the tab whose title was current.
				restoreScreenWithCache(pageTitle);
			} else {
				viewSearchClip.setVisibility(View.GONE);
				viewMyClip.setVisibility(View.VISIBLE);
				rootView.setBackgroundColor(ColorUtil.getColor(this, R.color.myclip_background));
				assignGlobalHeader(false);
				final String pageTitle = mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem()).toString();
				restoreScreenWithCache(pageTitle);
			}
			// The footer, hidden while searching, comes back in both cases.
			showGlobalFooter(true);

		} else if (isShowDeleting) {

			if (isTitleBtnDisable) {
				btnMenu.setImageResource(R.drawable.ic_header_menu_disable);
				showViewHelp(false);
				showViewDelete(false);
			} else {
				btnMenu.setImageResource(R.drawable.ic_header_menu_enable);
				showViewHelp(true);
				showViewDelete(true);
				setListenMenu();
			}

			// Leaving delete mode also resets filter, sort and search text to their defaults
			// before returning the pager to the first tab.
			refreshFilterSort();
			mViewPager.setCurrentItem(0);
			myclipDeleteLayout.setVisibility(View.GONE);
			final MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
					.getItem(mViewPager.getCurrentItem());
			mCurrentFragment.setTypeView(0);
			assignGlobalHeader(false);
			mCurrentFragment.updateUI();
			vSettingCategory.setVisibility(View.VISIBLE);

			isShowDeleting = false;

			showGlobalFooter(true);
		} else if (isCatalogList) {
			// Saves the new category order before the sort screen closes, so the next bind reads
			// it from the database.
			storeSortList();
			viewCategorySort.setVisibility(View.GONE);
			viewMyClip.setVisibility(View.VISIBLE);
			isCatalogList = false;
			showGlobalFooter(true);
			assignGlobalHeader(false);
			mViewPager.setCurrentItem(0);
		} else {
			// Both branches finish the activity.
			if(!isTitleBtnDisable) {
				finish();
			}else {
				finish();
			}
		}
	}

	/**
	 * Resets filter and sort to defaults in both fields and views; the PlaybackState indexes go
	 * back to -1, which initFirstView reads as "nothing chosen".
	 */
	private void refreshFilterSort() {
		if (imgCalendar != null) {
			imgCalendar.setVisibility(View.VISIBLE);
		}
		if (tvFilterType != null) {
			tvFilterType.setText("期間選択");
		}
		imgStar.setImageResource(R.drawable.ic_sort_star_selected);
		if (edtSearch != null) {
			edtSearch.setText("");
		}
		sortType = 0;
		filterType = 0;

		sortPos = 0;
		filterPos = 0;
		PlaybackState.endIndex = -1;
		PlaybackState.startIndex = -1;
	}

	/**
	 * Clears filter, sort, search and the tab position, then reloads page 1 through a new adapter
	 * without showing the progress dialog.
	 */
	public void pullToRefreshList() {
		refreshFilterSort();
		isCategoryShown = false;
		currentTab = 0;
		mSearchKeywords = null;
		viewSearchClip.setVisibility(View.GONE);
		viewSearchClip.findViewById(R.id.layout_search).setVisibility(View.GONE);
		isSearched = false;
		isFilterOrSort = false;
		PlaybackState.readingMode = 0;
		mAdapter = new ClipPagerAdapter(getSupportFragmentManager());
		prepareCallClipList(false, false, false);
	}

	public void setCurrentPage(int current) {
		currentPage = current;
	}

	public void setMaxPage(int max) {
		maxPage = max;
	}

	/**
	 * Enables or disables the delete button inside the list view; a missing view is ignored.
	 */
	public void setDeleteButtonEnable(boolean enabled) {
		View v = viewMyClip.findViewById(R.id.myclip_btn_delete);
		if (v != null) {
			v.setEnabled(enabled);
		}
	}

	/**
	 * Enables or disables the select-all and cancel-all buttons together; a missing view is
	 * ignored.
	 */
	public void setSelectButtonsEnable(boolean enabled) {
		View v = viewMyClip.findViewById(R.id.myclip_btn_select_all);
		if (v != null) {
			v.setEnabled(enabled);
		}
		v = viewMyClip.findViewById(R.id.myclip_btn_cancel_all);
		if (v != null) {
			v.setEnabled(enabled);
		}
	}

	/** Check if delete title and delete screen */
	boolean isShowDeleting = false;
	/** Check if search title and search screen */
	boolean isShowSearching = false;
	GlobalHeader header = null;
	/** Check if keyboard is showing */
	private boolean isKeyboardShown;

	/**
	 * Check filter and sort when press ok on dialog alert
	 */
	@Override
	public void onOKClicked(int index) {
		// Confirming the check-notify dialog clears the checks on the tab being left, found
		// through previousTabIndexClip. It applies the pending position of whichever option list
		// is open, saving it in PlaybackState when none was saved before, and closes that list.
		MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
				.getItem(previousTabIndexClip);
		ArrayList<Article> viewItems = mCurrentFragment.getViewArticleList();
		if (viewItems != null) {
			for (Article item : viewItems) {
				item.isChecked = false;
			}
			mAdapter.notifyDataSetChanged();
			if (viewSortStar.isShown() && PlaybackState.endIndex != -1) {
				sortType = sortPos;
			} else if (viewSortStar.isShown()) {
				sortType = sortPos;
				PlaybackState.endIndex = sortType;
			}
			if (viewFilter.isShown() && PlaybackState.startIndex != -1) {
				filterType = filterPos;
			} else if (viewFilter.isShown()) {
				filterType = filterPos;
				PlaybackState.startIndex = filterType;
			}
			// In delete mode the newly current fragment stays in delete view type 2.
			if (isShowDeleting) {
				final MyClipFragment mCurrentFragmentOk = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
						.getItem(mViewPager.getCurrentItem());
				mCurrentFragmentOk.setTypeView(2);
				mCurrentFragmentOk.updateUI();
				vSettingCategory.setVisibility(View.GONE);
			}
			if (viewSortStar.isShown()) {
				viewSortStar.setVisibility(View.GONE);
				imgStar.setImageResource(sortType == 0 ? R.drawable.ic_sort_star_selected : R.drawable.ic_sort_star_default);
				lvSortOptions.setSelection(sortPos);
			}
			if (viewFilter.isShown()) {
				imgCalendar.setVisibility(View.GONE);
				viewFilter.setVisibility(View.GONE);
				tvFilterType.setText(arrFilterOptions.get(filterType));
				imgStar.setImageResource(sortType == 0 ? R.drawable.ic_sort_star_selected : R.drawable.ic_sort_star_default);
				lvFilterOptions.setSelection(filterPos);
			}
		}
		// Pager touch is re-enabled whether or not that tab had a list.
		mViewPager.touchEnabled = true;
	}

	/**
	 * Cancelling returns the pager to the index the dialog was created with (the tab being left)
	 * and re-enables touch.
	 */
	@Override
	public void onCancelClicked(int index) {
		mViewPager.setCurrentItem(index);
		mViewPager.touchEnabled = true;
	}

	/** Hide the text below the list header */
	private void hideTextBelowListHeader() {
		// mHeaderTxt is bound in setupSearchClip, so this needs the search panel to have been set
		// up.
		mHeaderTxt.setVisibility(View.GONE);
		mViewPager.setVisibility(View.VISIBLE);
	}

	public void closeKeyboard() {
		// With nothing focused, a new unattached view supplies the window token; the hide request
		// then uses whatever token that view reports.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		if (view == null) {
			view = new View(this);
		}

		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * While the keyboard is flagged open, any touch first hides it, then the event is dispatched
	 * as usual, so one tap both closes the keyboard and reaches its target.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isKeyboardShown) {
			ViewUtil.hideKeyboard(MyClipActivity.this);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
			}
			isKeyboardShown = false;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Set listener for menu button.
	 */
	private void setListenMenu() {
		// The search, delete and sort modes replace this listener with a back action, so it is
		// reinstalled whenever the normal header returns.
		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(R.id.drawer_layout);
			}
		});
	}

	/** Show the soft keyboard */
	public void showKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state rather than only showing it.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/** Show the back button on the search page in menu */
	private void showMenuBackOnSearchPage(String pageTitle) {
		// Turns the menu button into back for the search screen. The first press while the
		// keyboard is open only closes it; the next press leaves search, restoring results or the
		// plain list as in onBackPressed.
		showGlobalFooter(false);
		btnMenu.setImageResource(R.drawable.ic_header_menu_disable);
		showViewHelp(false);
		showViewDelete(false);
		btnDelete.setVisibility(View.GONE);
		txtTitle.setText(getResources().getString(R.string.myclip_title));
		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edtSearch.setFocusable(false);
				isShowTextNoice = false;
				if (isKeyboardShown) {
					closeKeyboard();
					isKeyboardShown = false;
				} else {
					if (isTitleBtnDisable) {
						btnMenu.setImageResource(R.drawable.ic_header_menu_disable);
						showViewHelp(false);
						showViewDelete(false);
					} else {
						btnMenu.setImageResource(R.drawable.ic_header_menu_enable);
						showViewHelp(true);
						showViewDelete(true);
						setListenMenu();
					}
					isShowSearching = false;
					if (isSearched) {
						viewSearchClip.findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
						viewSearchClip.setVisibility(View.VISIBLE);
						viewMyClip.setVisibility(View.VISIBLE);

						final MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager
								.getAdapter()).getItem(mViewPager.getCurrentItem());
						mCurrentFragment.setTypeView(1);
						assignGlobalHeader(false);
						mCurrentFragment.updateUI();
						vSettingCategory.setVisibility(View.VISIBLE);
						hideTextBelowListHeader();
						restoreScreenWithCache(pageTitle);
					} else {
						viewSearchClip.setVisibility(View.GONE);
						btnDelete.setVisibility(View.VISIBLE);
						viewMyClip.setVisibility(View.VISIBLE);
						rootView.setBackgroundColor(ColorUtil.getColor(MyClipActivity.this,
								R.color.myclip_background));
						assignGlobalHeader(false);
						restoreScreenWithCache(pageTitle);
					}
				}
				showGlobalFooter(true);
			}
		});
		// Rebinds the search panel views and listeners on each entry, which also creates edtSearch
		// the first time.
		setupSearchClip();
	}

	private void showMenuBackOnCatalogList(String pageTitle) {
		// Marks the sort screen as open so back saves the order; the menu button becomes back,
		// saves the order and returns to the list, or to the list with search results when
		// searching.
		isCatalogList = true;
		btnMenu.setImageResource(R.drawable.ic_header_menu_disable);
		showViewHelp(false);
		showViewDelete(false);
		txtTitle.setText("カテゴリ並び替え");
		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				storeSortList();
				isCatalogList = false;
				if (!isShowSearching) {
					btnDelete.setVisibility(View.VISIBLE);
					viewCategorySort.setVisibility(View.GONE);
					viewMyClip.setVisibility(View.VISIBLE);
					viewSearchClip.setVisibility(View.GONE);
					assignGlobalHeader(false);
					restoreScreenWithCache(pageTitle);
				} else {
					viewCategorySort.setVisibility(View.GONE);
					viewMyClip.setVisibility(View.VISIBLE);
					viewSearchClip.setVisibility(View.VISIBLE);
					assignGlobalHeader(false);
					restoreScreenWithCache(pageTitle);
				}
				showGlobalFooter(true);
			}
		});
	}

	/** Save the category order of the sort screen to the database */
	private void storeSortList() {
		// Writes the dragged order to the category table. The count suffix added by
		// setupViewCatalogList is removed first by matching each item to its original by index.
		// Each item then gets its list position as index, updated by category_id, or added when no
		// row matched. After dragging [A, B] to [B, A], B is saved at 0 and A at 1.
		CategoryAdapter adapter = this.adapter;
		ArrayList<CategoryModel> items = adapter.categories;
		// Restore the names without the clip count suffix
		for (CategoryModel model : items) {
			for (CategoryModel original : (ArrayList<CategoryModel>) adapter.pinnedCategories) {
				// Matching works because the copies kept their originals' index values; indexes
				// are reassigned only in the loop below.
				if (model.getIndex() == original.getIndex()) {
					model.setCategoryName(original.getCategoryName());
					break;
				}
			}
		}
		for (int i = 0; i < items.size(); i++) {
			CategoryModel model = items.get(i);
			model.setIndex(i);
			CategoryDbHelper dbCategoryProvider = this.dbCategoryProvider;
			// A writable database is opened and closed for each item.
			SQLiteDatabase db = dbCategoryProvider.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("category_index", model.getIndex());
			values.put("category_total_clip", model.getTotalClip());
			values.put("category_name", model.getCategoryName());
			if (db.update("category", values, "category_id = ?", new String[]{model.getCategoryId()}) <= 0) {
				dbCategoryProvider.insertCategory(model);
			}
			db.close();
		}
	}

	public String getKeywords() {
		return mSearchKeywords;
	}

	public int getFilterType() {
		return filterType;
	}

	public int getSortType() {
		return sortType;
	}

	/** Show keyboard when to click on search field */
	private void setupSearchClip() {
		// Binds the search panel and its editor listeners: the editor's back key hides the
		// keyboard, the search key runs a new search, and tapping the editor or the clear button
		// reopens the search screen.
		LinearLayout layoutSearch = (LinearLayout) viewSearchClip.findViewById(R.id.layout_search);
		layoutSearch.setVisibility(View.VISIBLE);
		edtSearch = (KeyPreImeEditText) layoutSearch.findViewById(R.id.edt_search_clip);
		mHeaderTxt = (TextView) layoutSearch.findViewById(R.id.main_header_txt);
		frameLayout = (FrameLayout) layoutSearch.findViewById(R.id.layout_btn_back);
		linearLayout = (LinearLayout) layoutSearch.findViewById(R.id.layout_back_clip);

		rootView = (RelativeLayout) findViewById(R.id.search_clip_layout);

		edtSearch.setClickable(true);
		edtSearch.requestFocus();
		isSearching = false;
		// The same padding dimension is used on all four sides of the back button area.
		frameLayout.setPadding((int) getResources().getDimension(R.dimen.myclip_frame_padding),
				(int) getResources().getDimension(R.dimen.myclip_frame_padding),
				(int) getResources().getDimension(R.dimen.myclip_frame_padding),
				(int) getResources().getDimension(R.dimen.myclip_frame_padding));
		linearLayout.setBackgroundResource(R.drawable.myclip_frame_bg);
		rootView.setBackgroundColor(Color.WHITE);
		edtSearch.getText().toString();

		// Back pressed inside the editor keeps its focus and only hides the keyboard; keyboardHide
		// then shows either the hint text or the list.
		edtSearch.backKeyListener = new BackKeyListener() {

			@Override
			public void onBackKeyActionDown(int keyCode, KeyEvent event) {
				edtSearch.requestFocus();
				edtSearch.setClickable(true);
				edtSearch.setFocusable(true);
				edtSearch.setFocusableInTouchMode(true);
				keyboardHide();
			}
		};
		edtSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

				// Only the search action is handled and consumed; any other editor action returns
				// false and is left to default handling. Maintenance blocks the search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					if (ServerStatus.isUnderMaintenance()) {
						getActivityHelper().showSingleButtonAlert(AlertType.ERROR,
								getString(R.string.no_network_message));
						return false;
					}

					hideTextBelowListHeader();

					closeKeyboard();
					isKeyboardShown = false;
					isSearching = true;

					// An empty editor also searches, with an empty keyword.
					if (edtSearch.getText() != null) {
						showGlobalFooter(true);
						edtSearch.setFocusable(false);
						isShowTextNoice = false;
						mSearchKeywords = edtSearch.getText().toString();
						btnDelete.setVisibility(View.VISIBLE);
						imgSearch.setVisibility(View.VISIBLE);
						if (isTitleBtnDisable) {
							btnMenu.setImageResource(R.drawable.ic_header_menu_disable);
							showViewHelp(false);
							showViewDelete(false);
						} else {
							btnMenu.setImageResource(R.drawable.ic_header_menu_enable);
							showViewHelp(true);
							showViewDelete(true);
							setListenMenu();
						}
						// Replaces the delete button's listener so entering delete mode from
						// search results also hides the search bar.
						btnDelete.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								isSearched = viewSearchClip.getVisibility() == View.VISIBLE;
								layoutSearch.setVisibility(View.GONE);
								isShowDeleting = true;
								myclipDeleteLayout.setVisibility(View.VISIBLE);
								viewSearchClip.findViewById(R.id.layout_search).setVisibility(
										View.GONE);

								MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager
										.getAdapter()).getItem(mViewPager.getCurrentItem());
								mCurrentFragment.setTypeView(2);
								mCurrentFragment.updateUI();

								vSettingCategory.setVisibility(View.GONE);
								showMenuBackWithTitle();
								imgSearch.setVisibility(View.GONE);
								AnalyticsTracker.trackReproEvent("クリップ一覧画面_削除画面", null);
							}
						});

						AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "クリップ_検索画面_検索ボタンタップ", null, null, null, null,
								mSearchKeywords, null, null, null);
						AnalyticsTracker.trackReproEvent("クリップ一覧画面_検索実行", new HashMap<String, Object>() {

							{
								put("search_string", mSearchKeywords);
							}
						});
						AnalyticsTracker.trackSearch(mSearchKeywords);

						// Clear data
						PlaybackState.readingMode = 0;
						// Starts the search results on the first tab with a new adapter, and
						// clears isFilterOrSort so the reply rebinds all tabs.
						viewMyClip.setVisibility(View.VISIBLE);
						mAdapter = new ClipPagerAdapter(getSupportFragmentManager());
						isFilterOrSort = false;
						isCategoryShown = false;
						doCallApiClipList("1",  mSearchKeywords, false, false);
					}
					return true;
				}
				return false;
			}
		});
		edtSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isShowTextNoice = true;
				isKeyboardShown = true;
				if (viewMyClip.getVisibility() == View.VISIBLE) {
					showSearchScreen(mSearchKeywords);
				}
			}
		});
		layoutSearch.findViewById(R.id.btn_del_keywords).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edtSearch.getEditableText().clear();
				mSearchKeywords = "";
				isShowTextNoice = true;
				if (viewMyClip.getVisibility() == View.VISIBLE) {
					showSearchScreen(mSearchKeywords);
				}
			}
		});

	}

	/**
	 * Without any cached response the header text is shown and the pager hidden, INVISIBLE keeping
	 * its space in the layout; with a cache the list stays visible.
	 */
	private void keyboardHide() {
		ViewUtil.hideKeyboard(MyClipActivity.this);
		isKeyboardShown = false;
		if (!MyClipCache.hasCache()) {
			if( !TextUtils.isEmpty(getString(R.string.myclip_header_title) ) ) {
				mHeaderTxt.setText(getString(R.string.myclip_header_title));
			}
			mHeaderTxt.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.INVISIBLE);
		} else {
			hideTextBelowListHeader();
		}

	}

	private void restoreScreenWithCache() {
	}

	/**
	 * Rebinds from mClip, then selects the tab titled pageTitle. Pager positions are one ahead of
	 * categoryList positions, so with categories [A, B] and title "B" the pager goes to 2; an
	 * unknown title selects 0.
	 */
	private void restoreScreenWithCache(String pageTitle) {
		if (mClip == null) {
			return;
		}
		bindDataOnAdapter(mClip, false, "");
		final int sizeOfindex = categoryList.size();
		int index = 0;
		// Find the tab of the given category name
		for (; index < sizeOfindex; index++) {
			if (categoryList.get(index).getCategoryName().equals(pageTitle)) {
				break;
			}
		}

		mViewPager.setCurrentItem(index != sizeOfindex ? index + 1 : 0);
	}

	/**
	 * Rebinds from mClip in restore mode, then selects the given tab index.
	 */
	private void restoreScreenWithCache(int tabIndex) {
		bindDataOnAdapter(mClip, true , "");
		mViewPager.setCurrentItem(tabIndex);
	}

	private void restoreListView(ArrayList<Article> list) {
		if (list == null) {
			return;
		}
		list.size();
	}

	/**
	 * Turns the menu button into back for delete mode. Pressing it restores search results when
	 * isSearched, otherwise the plain list with every visible article unchecked, then returns the
	 * pager to the first tab.
	 */
	private void showMenuBackWithTitle() {

		showGlobalFooter(false);
		btnMenu.setImageResource(R.drawable.ic_header_menu_disable);
		showViewHelp(false);
		showViewDelete(false);
		txtTitle.setText(getResources().getString(R.string.myclip_title));
		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isTitleBtnDisable) {
					btnMenu.setImageResource(R.drawable.ic_header_menu_disable);
					showViewHelp(false);
					showViewDelete(false);
				} else {
					btnMenu.setImageResource(R.drawable.ic_header_menu_enable);
					showViewHelp(true);
					showViewDelete(true);
					setListenMenu();
				}
				if (isSearched) {
					myclipDeleteLayout.setVisibility(View.GONE);
					viewSearchClip.setVisibility(View.VISIBLE);
					viewSearchClip.findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
					MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
							.getItem(mViewPager.getCurrentItem());
					mCurrentFragment.setTypeView(1);
					assignGlobalHeader(false);
					mCurrentFragment.updateUI();
					vSettingCategory.setVisibility(View.VISIBLE);
					isShowDeleting = false;
				} else {
					myclipDeleteLayout.setVisibility(View.GONE);
					MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
							.getItem(mViewPager.getCurrentItem());
					mCurrentFragment.setTypeView(0);
					assignGlobalHeader(false);
					mCurrentFragment.updateUI();
					vSettingCategory.setVisibility(View.VISIBLE);
					isShowDeleting = false;
					ArrayList<Article> items = mCurrentFragment.getViewArticleList();
					if (items != null) {
						for (Article item : items) {
							item.isChecked = false;
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(0);
				showGlobalFooter(true);
			}
		});
	}

	/**
	 * INVISIBLE keeps the header layout in place while the button is hidden, and disabling it also
	 * blocks clicks.
	 */
	private void showViewDelete(boolean isShow) {
		if (isShow) {
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setEnabled(true);
		} else {
			btnDelete.setVisibility(View.INVISIBLE);
			btnDelete.setEnabled(false);
		}
		showWordOf(btnDelete);
	}

	private void showViewHelp(boolean isShow) {
		if (isShow) {
			btn_help.setVisibility(View.VISIBLE);
			btn_help.setEnabled(true);
		} else {
			btn_help.setVisibility(View.INVISIBLE);
			btn_help.setEnabled(false);
		}
		showWordOf(btn_help);
		// The first button is back wherever help hides (the search, delete and sort modes, and the header that
		// isTitleBtnDisable restores; each sets its back picture 0x7f080240 with this call) and the menu where it
		// shows: its word says which.
		((TextView) ((ViewGroup) btnMenu.getParent()).getChildAt(1)).setText(isShow ? R.string.menu : R.string.back);
	}
		
	/**
	 * Footer items open other main screens and finish this one; item five stays disabled and
	 * recolored while this screen is showing.
	 */
	private void assignGlobalFooter() {

		GlobalFooter footer = getActivityHelper().bindFooter(new FooterClickListener() {

			@Override
			public void onClickFour() {
				// Audio requires an available service and an authorized user; otherwise a message
				// is shown.
				if (!ServerStatus.isServiceAvailable()) {
					getActivityHelper().showMessage(getString(R.string.playback_blocked_message));
					return;
				}
				ActivityHelper mHelper = getActivityHelper();

				if (ActivityHelper.isAuthorizedUser()) {
					Intent intentAudio = new Intent(MyClipActivity.this, AudioDistributionActivity.class);
					intentAudio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mHelper.startActivityAndFinish(intentAudio, false);
					overridePendingTransition(0, 0);
				} else {
					mHelper.showMessage(getString(R.string.paper_not_available_message));
					AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
				}
			}

			@Override
			public void onClickOne() {
				Intent iCategory = new Intent(MyClipActivity.this, CategoryActivity.class);
				iCategory.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
				iCategory.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivityHelper().startActivityAndFinish(iCategory, false);
				overridePendingTransition(0, 0);
			}

			@Override
			public void onClickThree() {
				ActivityHelper mHelper = getActivityHelper();
				// A set maintenance flag shows its stored message and nothing opens; otherwise
				// rank 104 users, or any user while PlaybackState.isSelectionMode is set, can open
				// that screen.
				if (PrefUtil.getInt(0, "PREF_KEY_INFOXML_HR_MAINTE_FLG") == 1) {
					String message = PrefUtil.getString("PREF_KEY_INFOXML_HR_MAINTE_MSG", "");
					mHelper.showMessage(message);
				} else {

					// Check server maintenance
					if (ServerStatus.isUnderMaintenance()) {
						mHelper.showMessage(getResources().getString(R.string.playback_blocked_message));
						return;
					}

					if (UserRank.isRank104()) {
						Intent mIntent = new Intent(MyClipActivity.this, HumanRevolutionActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
						overridePendingTransition(0, 0);
					} else {

						if (PlaybackState.isSelectionMode) {
							Intent mIntent = new Intent(MyClipActivity.this, HumanRevolutionActivity.class);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(mIntent);
							overridePendingTransition(0, 0);
						} else {
							mHelper.showMessage(getString(2131886471));
							AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
						}
					}
				}
			}

			@Override
			public void onClickFive() {

			}

			@Override
			public void onClickTwo() {
				ActivityHelper mHelper = getActivityHelper();
				Intent intent = new Intent(MyClipActivity.this, TopActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mHelper.startActivityAndFinish(intent, false);
				overridePendingTransition(0, 0);
			}
		});
		footer.itemFive.setEnabled(false);
		footer.itemFive.setBackgroundColor(footer.getResources().getColor(R.color.footer_item_selected));
	}

	/**
	 * Binds the drawer's login and search entries; both start another activity, then call the
	 * drawer's b method with GravityCompat.START.
	 */
	private void assignHamburgerMenu() {
		dl_top = (DrawerLayout) findViewById(R.id.drawer_layout);

		imb_login = (Button) findViewById(R.id.imb_login);
		ln_login_type = (LinearLayout) findViewById(R.id.ln_login_type);
		ln_search_menu = (LinearLayout) findViewById(R.id.ln_search_menu);
		imb_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ActivityHelper mHelper = getActivityHelper();
				final Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
				mHelper.startActivityAndFinish(intentLogin, false);
				dl_top.closeDrawer(GravityCompat.START);
			}
		});

		// Search
		ln_search_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityHelper mHelper = getActivityHelper();
				final Intent intentSearch = new Intent(MyClipActivity.this, SearchActivity.class);
				intentSearch.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
				intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mHelper.startActivityAndFinish(intentSearch, false);
				overridePendingTransition(0, 0);
				dl_top.closeDrawer(GravityCompat.START);
			}
		});
	}

	/**
	 * Reports the mode as 2 for delete, 1 for search and 0 for normal, with delete taking
	 * precedence; these match the setTypeView values used throughout.
	 */
	public int getListType() {
		int type = 0;
		if (isShowDeleting) {
			type = 2;
		} else if (isShowSearching) {
			type = 1;
		}
		return type;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {

	}

	/**
	 * Leaving a tab in delete mode asks for confirmation when items are checked; otherwise all
	 * checks in the active list are cleared.
	 */
	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		if (isShowDeleting) {
			moveCheckNotify();
		} else {
			for (Article article : mArticleList) {
				article.isChecked = false;
			}
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	/** Start to check notify. */
	private void moveCheckNotify() {
		// The dialog opens only when the current tab has checked ids and no fragment is found
		// under the tag CheckNotifyDialogFragment. The current index is passed so onCancelClicked
		// can return to it.
		MyClipFragment mCurrentFragment = (MyClipFragment) ((ClipPagerAdapter) mViewPager.getAdapter())
				.getItem(mViewPager.getCurrentItem());
		if (mCurrentFragment.getCheckedIdsList().size() > 0) {
			if (getSupportFragmentManager().findFragmentByTag("CheckNotifyDialogFragment") == null) {
				CheckNotifyDialogFragment checkNotifyDialogFragment = CheckNotifyDialogFragment
						.newInstance(mViewPager.getCurrentItem());
				checkNotifyDialogFragment.show(getSupportFragmentManager(),
						"CheckNotifyDialogFragment");
			}
		}
	}

	/** Update categories in database **/
	private void updateDBTapCategory() {
		// Keeps only categories that at least one article in the active list belongs to, by
		// NewsCategoryId2, then replaces the whole category table with them at indexes 0 upward.
		ArrayList<CategoryModel> currentValues = new ArrayList<CategoryModel>();
		// Find current category values
		for (int i = 0; i < categoryList.size(); i++) {
			for (int j = 0; j < mArticleList.size(); j++) {
				if (mArticleList.get(j).getNewsCategoryId2() != null
						&& mArticleList.get(j).getNewsCategoryId2().equals(categoryList.get(i).getCategoryId())) {
					currentValues.add(categoryList.get(i));
					break;
				}
			}
		}

		SQLiteDatabase db = dbCategoryProvider.getWritableDatabase();
		// All rows are deleted before reinserting, so a failure partway leaves the table partly
		// filled.
		db.delete("category", "", null);
		for (int i = 0; i < currentValues.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("category_index", i);
			values.put("category_id", currentValues.get(i).getCategoryId());
			values.put("category_name", currentValues.get(i).getCategoryName());
			values.put("category_total_clip", currentValues.get(i).getTotalClip());
			db.insert("category", null, values);
		}
		db.close();
		this.categoryList = currentValues;
	}

	private void sortList(ArrayList<Article> list) {
		// In starred-only mode, articles with star 0 are removed; the index steps back after each
		// removal so the next item is not skipped.
		if (sortType == SORT_TYPE_ONLY_STAR) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getStar() == 0) {
					list.remove(i);
					i--;
				}
			}
		}
		// The period filter is applied after the star filter.
		filterList(list);
	}

	/** Remove the articles clipped within the selected period */
	private void filterList(ArrayList<Article> list) {
		// Filter types map to 7, 30, 90, 180 and 365 days; "all" and any unknown value leave the
		// list untouched.
		int days;
		if (filterType == FILTER_TYPE_BEFORE_1_WEEK) {
			days = 7;
		} else if (filterType == FILTER_TYPE_BEFORE_1_MONTH) {
			days = 30;
		} else if (filterType == FILTER_TYPE_BEFORE_3_MONTHS) {
			days = 90;
		} else if (filterType == FILTER_TYPE_BEFORE_6_MONTHS) {
			days = 180;
		} else if (filterType == FILTER_TYPE_BEFORE_1_YEAR) {
			days = 365;
		} else {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Article article = list.get(i);
			// Clips saved within the period are removed, so "3 months" keeps only clips saved more
			// than 90 days ago.
			if (checkClipDate(article.getSaveDate(), days)) {
				list.remove(article);
				i--;
			}
		}
	}

	/**
	 * Merges server categories with the saved order. On the first run the server list is stored as
	 * is. If nothing is new and every stored category still exists, the stored order is kept.
	 * Otherwise new categories come first, then known ones in their old order, and categories gone
	 * from the server are dropped. With stored [A, B, C] and server [B, D, A], the result is D, A,
	 * B.
	 */
	private ArrayList<CategoryModel> sortWithOldData(ArrayList<CategoryModel> oldData) {
		ArrayList<CategoryModel> newCat = new ArrayList<CategoryModel>();
		ArrayList<CategoryModel> oldCat = new ArrayList<CategoryModel>();
		ArrayList<CategoryModel> dbCat = dbCategoryProvider.getAllCategories();
		//No have data in db
		if(dbCat.size() == 0 )
		{
			for(CategoryModel item : oldData)
			{
				dbCategoryProvider.insertCategory(item);
			}
			return dbCategoryProvider.getAllCategories();
		}
		for (CategoryModel sItem : oldData) {
			boolean isNewCat = true;
			for (CategoryModel lItem : dbCat) {
				if (lItem.getCategoryId().equals(sItem.getCategoryId())) {
					isNewCat = false;
					oldCat.add(lItem);
					break;
				}
			}
			if (isNewCat) {
				newCat.add(sItem);
			}
		}
		if (newCat.size() == 0 && oldCat.size() == dbCat.size() ) {
			return dbCat;
		} else {
			//set new values to DB
			dbCategoryProvider.getWritableDatabase().delete("category", null, null);

			// New categories take indexes 0 to n-1 so they appear before the known ones.
			for (int i = 0; i < newCat.size(); i++) {
				newCat.get(i).setIndex(i);
				dbCategoryProvider.insertCategory(newCat.get(i));
			}
			Collections.sort(oldCat, new Comparator<CategoryModel>() {
				@Override
				public int compare(CategoryModel lhs, CategoryModel rhs) {
					return Integer.valueOf(lhs.getIndex()).compareTo(rhs.getIndex());
				}
			});
			// Known categories keep their relative order, shifted past the new ones.
			int offSet = newCat.size();
			for (int i = 0; i < oldCat.size(); i++) {
				oldCat.get(i).setIndex(offSet +i);
				dbCategoryProvider.insertCategory(oldCat.get(i));
			}
			return dbCategoryProvider.getAllCategories();
		}
	}
	/**
	 * Sorts listCategory by index in place, then collects the first article whose media id equals
	 * each category id.
	 */
	private ArrayList<Article> sortWithCurrentPosition(ArrayList<Article> listData,
			ArrayList<CategoryModel> listCategory) {
		Collections.sort(listCategory, new Comparator<CategoryModel>() {
			@Override
			public int compare(CategoryModel lhs, CategoryModel rhs) {
				return Integer.valueOf(lhs.getIndex()).compareTo(rhs.getIndex());
			}
		});
		ArrayList<Article> temValues = new ArrayList<Article>();
		for (CategoryModel item : listCategory) {
			for (Article value : listData) {
				if (item.getCategoryId().equals(value.getMediaId())) {
					temValues.add(value);
					break;
				}
			}
		}
		return temValues;
	}

	/** Set ClipAdapter data source */
	private void bindDataOnAdapter(Clip clip, boolean isRestore, String removedBy) {
		// Rebuilds all tabs from a response. Articles still marked checked are left out, null
		// media and category ids become empty strings, the result is cached, categories are merged
		// with the saved order, and the pager is reattached with a reselected tab.
		final ArrayList<Article> articleList = new ArrayList<Article>();
		for (Article article : clip.getArticleList()) {
			if (!article.isChecked) {
				articleList.add(article);
			}
		}
		ArrayList<Article> temp = new ArrayList<Article>();

		for (Article item : articleList) {
			if (item.getMediaId() == null) {
				item.setMediaId("");
			}
			if (item.getNewsCategoryId2() == null) {
				item.setNewsCategoryId2("");
			}
			temp.add(item);
		}
		mArticleList = temp;
		// The cache receives the unchecked articles themselves, not copies.
		MyClipCache.putClipList(articleList);
		ArrayList<Article> articleData = new ArrayList<Article>(mArticleList);
		ArrayList<CategoryModel> listCategory = new ArrayList<CategoryModel>(clip.getCategoryList());
		// categoryList and listCategory are the same list, so a removal below also applies to the
		// list passed to sortWithOldData.
		categoryList = listCategory;
		// A non-empty removedBy drops the category with that id, which is how hideCategoryTab
		// hides one tab.
		if (!removedBy.equals("")) {
			for (int i = 0; i < categoryList.size(); i++) {
				CategoryModel model = categoryList.get(i);
				if (model.getCategoryId().equals(removedBy)) {
					categoryList.remove(model);
					String categoryName = model.getCategoryName();
					String categoryId = model.getCategoryId();
				}
			}
		}
		Collections.sort(articleData, new ArticleComparator());
		// categoryList becomes the list read back from the category table, in its saved order.
		categoryList = sortWithOldData(listCategory);
		sortWithCurrentPosition(new ArrayList<Article>(clip.getArticleList()), categoryList);
		// Tabs are rebuilt from the reordered categories before the adapter is reattached and the
		// tab strip relinked.
		mAdapter.updateTabs(categoryList, isRestore);
		mAdapter.notifyDataSetChanged();
		mViewPager.setAdapter(mAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
		// The saved position is reapplied only if it is at most the category count plus one.
		if (PlaybackState.readingMode <= categoryList.size() + 1) {
			mViewPager.setCurrentItem(PlaybackState.readingMode);
		}
		// Rebinding always re-enables the select buttons that showClipEmptyScreen disables.
		setSelectButtonsEnable(true);
	}

	/**
	 * Rebinds from the last response without the given category, then returns to the first tab.
	 */
	public void hideCategoryTab(String categoryId) {
		bindDataOnAdapter(mClip, false, categoryId);
		mViewPager.setCurrentItem(0);
	}

	/** Get selected tab position */
	public int getSelectedTab() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * Create URL for getting Shimen.xml.
	 *
	 * @param mediaId
	 *            Media ID
	 * @param publishDate
	 *            Publish date
	 * @return Shimen.xml URL
	 */
	private String createShimenURL(final String mediaId, final String publishDate) {
		// Returns an empty string when either part is missing; otherwise builds
		// base/mediaId/date/date.xml with the date as yyyyMMdd.
		if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(publishDate)) {
			return "";
		}

		final String publishdate = DateUtil.convertFormat(publishDate, "yyyy-MM-dd+hh:mm", "yyyyMMdd");

		final StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(com.ralrorel.app.AppConfig.shimenAppBaseUrl);
		sbUrl.append(File.separator);
		sbUrl.append(mediaId);
		sbUrl.append(File.separator);
		sbUrl.append(publishdate);
		sbUrl.append(File.separator);
		sbUrl.append(publishdate);
		sbUrl.append(".xml");

		return sbUrl.toString();
	}


	/**
	 * Create URL for getting Clip.xml.
	 *
	 * @param mediaId
	 *            Media ID
	 * @param publishDate
	 *            Publish date
	 * @return Clip.xml URL
	 */
	private String createClipURL(final String mediaId, final String publishDate) {
        // The hd check runs before the empty-input check; the hd segment is added only when the
        // quality setting is 2 (default 1) and that check is true.
        boolean useHd = ServerInfoUtils.isBeforeEnableDate(mediaId, publishDate, "yyyy-MM-dd+hh:mm");

        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(publishDate)) {
			return "";
		}

		final String publishdate = DateUtil.convertFormat(publishDate, "yyyy-MM-dd+hh:mm", "yyyyMMdd");

		final StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(com.ralrorel.app.AppConfig.shimenAppBaseUrl);
		//Check quality
		if(PrefUtil.getInt(1, "SETTING_SHIMEN_QUALITY") == 2 && useHd){
			sbUrl.append(File.separator);
			sbUrl.append("hd");
		}

		sbUrl.append(File.separator);
		sbUrl.append(mediaId);
		sbUrl.append(File.separator);
		sbUrl.append(publishdate);
		sbUrl.append(File.separator);
		sbUrl.append(publishdate);
		sbUrl.append(".xml");

		return sbUrl.toString();
	}


	/** Send a tracker when delete clip . */
	private void sendGaEventWithClipDelete(ArrayList<Article> checkedList) {
		// One analytics event is sent per checked article, with its media id, publish date as
		// yyyyMMdd, page name, headline and both category names.
		for (Article article : checkedList) {
			AnalyticsTracker.trackFirebaseEvent(this, "クリップ_削除画面_削除ボタンタップ", article.getMediaId(),
					DateUtil.convertFormat(article.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd"),
					article.getMenName(), article.getTitleHeadline(), null,
					article.getNewsCategoryNameLv1(), article.getNewsCategoryNameLv2(), null);
		}
	}
}

/*
 * Shows a scrollable list of one issue's pages and their articles, and lets the user jump into the
 * viewer or into an article detail screen. onCreate reads the issue, media and page data from the
 * launching Intent. initDataX then queues a NewsXmlParser request, and ListArticleXmlListener
 * receives the parsed NewsResponse on a worker thread. The listener builds a flat row list with
 * createData and posts initAdapter, initListViewData, initHeaderView and iniPageSelectList to the
 * main thread in that order, because each step uses what the earlier ones set up. Taps go through
 * handleViewFirstPage, which may stop at a rank check, and end either in openDxViewer, which sets
 * a result and finishes, or in onClickLayout, which starts the detail pager.
 */
package com.ralrorel.app.activity;

import app.config.ScreenConfig;

import app.db.DisplayReadedDbHelper;

import app.download.NetworkMonitor;

import app.download.NewsXmlParser;

import app.ui.DownloadListener;

import app.ui.TaskQueue;

import com.ralrorel.app.AppConfig;

import com.ralrorel.app.PlaybackState;

import com.ralrorel.app.R;

import com.ralrorel.app.UserRank;

import com.nostra13.universalimageloader.core.DisplayImageOptions;


import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;


import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.nostra13.universalimageloader.core.assist.FailReason;

import app.listener.ImageLoadListener;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorel.app.data.models.ItemData;

import com.ralrorel.app.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

import jp.belralin.dxviewer.views.ViewerBaseActivity;

import app.model.NewsArticle;
import app.model.ArticleListResult;
import app.model.DialogUtil;
import app.model.ImageGroup;
import app.model.ImageItem;
import app.model.MenEntry;
import app.model.NewsResponse;
import app.model.PageSize;

import prefs.PrefsStore;

import app.auth.ViewUtil;

import app.callback.ObjectPool;

public class ListArticleActivity extends ViewerBaseActivity  {
 
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no list
	 * screen is alive.
	 */
	private static ListArticleActivity instance = null;
	
	/**
	 * Magazine ID from the Intent; onCreate also copies it into publishedDate, which is sent as
	 * the request's date parameter.
	 */
	private String strMagazineID = null;
	/**
	 * Viewer page ID found by the menId search in openDxViewer; it keeps its earlier value (null
	 * at first) when a row has no menID.
	 */
	private String currentPageID = null;
	private String strPageID = null;
	private String pageName;
	private int pageNumber;
	private String articleId = null;
	private String publishedDate = "";
	private String mediaId = "";
	/**
	 * Overwritten in onCreate by the STR_COUNT extra, which defaults to 0, so -1 remains only when
	 * the Intent is null.
	 */
	private int count = -1;
	
	/**
	 * Last parsed response; initHeaderView and iniPageSelectList read it later on the main thread.
	 */
	private NewsResponse dataViewer;
	
	private ArrayList<String> menIdArray;

	private DisplayReadedDbHelper dbDisplayReadedProvider;

	private ListView listArticleView;
	BaseAdapter adapterListAll;
	
	/**
	 * Flat rows for the list, built by createData: each page header row is followed by that page's
	 * article rows.
	 */
	private ArrayList<ItemData> listItemData;
	/**
	 * Article rows only, in list order; createData clears and refills it and then assigns this
	 * same list object to PlaybackState.articleList.
	 */
	public ArrayList<ItemData> listCustomAllArticle = new ArrayList<ItemData>();
	
	/**
	 * For each page index, the position of that page's header row in listItemData; used to scroll
	 * to a page.
	 */
	private int[] indexPages;

	/**
	 * Makes onHavingData calls run one at a time, so a retry's response cannot rebuild the data
	 * while an earlier call is still doing so.
	 */
	private Object lockObject = new Object();
	private ScreenConfig appConfig = ScreenConfig.instance;

	boolean isTest = false;

	Handler mHandler;

	ArticleListResult pIDXMLData;

	private int selectPostion = 0;

	private ListView pagelistView;

	private Animation inAnimation;
	private Animation outAnimation;

	private LinearLayout pageSelectLayout;

	/**
	 * True while a popup animation runs or after a row tap; showPageSelectList does nothing while
	 * it is set, and paths that stay on this screen set it back to false.
	 */
	private boolean isButtonPressed = false;
	
	private final int NUM_CHAR_LANDSCAPE = 28;
	/**
	 * Popup titles longer than this many characters are cut short in iniPageSelectList.
	 */
	private final int NUM_CHAR_PORTRAIT = 12;
	
	/**
	 * Viewer page list handed to the viewer and to the detail screen; openDxViewer refuses to open
	 * the viewer while it is empty.
	 */
	private ArrayList<PageSize> pagesSize = new ArrayList<PageSize>();
	
	
	private boolean isVideo = false;
	
	/**
	 * True only when initDataX found the device online; onHavingData uses it to decide whether to
	 * fall back to data held by CustomActivity.
	 */
	private boolean isNetworkAvailable = false;
	
	/**
	 * Time of the last accepted close tap; toCloseListener drops any tap that comes within three
	 * seconds of it.
	 */
	private long clickTime;

	public static ListArticleActivity getInstance() {
		return instance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published first; getInstance returns this activity until onDestroy clears it.
		instance = this;

		dbDisplayReadedProvider = new DisplayReadedDbHelper(this);

		mHandler = new Handler();

		// Initializes the app-wide ImageLoader used by setUpView with three loader threads, a 2 MB
		// LRU memory cache, a 50 MB disk cache and last-in-first-out processing, so the newest
		// thumbnail requests are served first.
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
				ListArticleActivity.this);
		configBuilder.memoryCacheExtraOptions(480, 800);
		configBuilder.diskCacheExtraOptions(480, 800, null);
		configBuilder.threadPoolSize(3);
		configBuilder.threadPriority(Thread.NORM_PRIORITY - 2);
		configBuilder.denyCacheImageMultipleSizesInMemory();
		configBuilder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
		configBuilder.memoryCacheSize(2 * 1024 * 1024);
		configBuilder.diskCacheSize(50 * 1024 * 1024);
		configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
		configBuilder.writeDebugLogs();

		ImageLoaderConfiguration defaulConfig = configBuilder.build();

		ImageLoader.getInstance().init(defaulConfig);

		registerAutoFinishActivityReceiver();

		Intent intent = getIntent();		
		if (intent != null) {
			strMagazineID = intent
					.getStringExtra("ViewerMagazineID");
			pageName = intent
					.getStringExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME");
			pageNumber = intent.getIntExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", 0);

			articleId = intent
					.getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID");

			// The magazine ID doubles as the publish date for the request's date parameter.
			publishedDate = strMagazineID;
			mediaId = intent.getStringExtra("STR_MEDIA_ID");
			count = intent.getIntExtra("STR_COUNT", 0);

			menIdArray = new ArrayList<String>();

			// Replaces the empty list created above; it is null if the Intent carries no
			// ViewerPages extra.
			menIdArray = intent
					.getStringArrayListExtra("ViewerPages");
			pIDXMLData = (ArticleListResult) intent
					.getSerializableExtra("jp.belralin.dxviewer.intent.extra.PRODUCTIDXML");
			
			// onKeyDown also reads this flag: when it is true, the screen slides up over the
			// viewer and Back closes it with a slide-down.
			ViewUtil.hasArticleList = intent.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_VIEWER", false);
			if (ViewUtil.hasArticleList){
				overridePendingTransition(R.anim.slide_up_175, R.anim.none);
			}else{
				overridePendingTransition(0, 0);
			}
			
			// The list is cloned, so later changes to PlaybackState.addContIdList do not touch
			// this screen's copy; without the flag pagesSize stays empty and openDxViewer shows an
			// error.
			if(intent.getBooleanExtra("IS_TEMP_VIEWER_LIST_REQUIRED", false)){
				pagesSize = (ArrayList<PageSize>) PlaybackState.addContIdList.clone();
			}
		}

		// The layout must be set before showLoadingDialog runs, because that method looks up the
		// indicator view by ID.
		if (ScreenConfig.isTablet)
			setContentView(R.layout.activity_view_article_list_page_tablet);
		else
			setContentView(R.layout.activity_view_article_list_page);

		showLoadingDialog(true);

		initDataX();

		AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30d3\u30e5\u30fc\u30a2_\u30b0\u30eb\u30fc\u30d7\u4e00\u89a7\u8868\u793a", ScreenConfig.mediaName, ScreenConfig.publishDate, null, null,
				null, null, null, null);
		
		AnalyticsTracker.trackReproEvent("\u7d19\u9762\u30b0\u30eb\u30fc\u30d7\u4e00\u89a7\u753b\u9762",new HashMap<String, Object>() {{
			put("media_name",ScreenConfig.mediaName);
			put("publish_date",ScreenConfig.publishDate);
		}});
	}
	
	/**
	 * Builds the group-list request URL and queues it; the answer arrives in
	 * ListArticleXmlListener.onHavingData or onException.
	 */
	private void initDataX() {
		String url = AppConfig.groupsUrl;
		
		// With mediaId M1 and count 3, the query reads ?date=<magazine
		// ID>&mediaid=M1&count=3&mode=m&datemask=0&digital_original_flag=0; onHavingData builds
		// the same URL for its retry.
		String linkUrl = url + "?"
		+ "date="+publishedDate
		+ "&mediaid=" + mediaId
		+ "&count=" + count
		+ "&mode=m"
		+"&datemask="+0
		+"&digital_original_flag="+0;
		// While syncing, the primary style's menId is appended as personalized_menname.
		if (ScreenConfig.isSyncing) {
			linkUrl += "&personalized_menname=" + ScreenConfig.primaryStyle.menId;
		}
		
		
		NewsXmlParser async = new NewsXmlParser(mediaId,strMagazineID, linkUrl);
		

		async.wrapStream = false;

		// Online, with at least a minute since the last OK response, keepOnError is false, so a
		// failed fetch gets one cache-only retry in onHavingData. Within that minute, or offline,
		// keepOnError is true and a failure ends in an alert; offline the request is also
		// cache-only.
		if (NetworkMonitor.isOnline(this)) {
			UserRank.isRank101();
			// A call made within the last minute may be answered from the saved data
			if (checkTimeMoreThan1Mins()){
				async.keepOnError = false;
				async.cacheOnly = false;
			}else {
				async.keepOnError = true;
				async.cacheOnly = false;
			}
			isNetworkAvailable = true;
		} else {
			async.keepOnError = true;
			async.cacheOnly = true;
		}

		async.checkStatus = true;

		ListArticleXmlListener listener = new ListArticleXmlListener();
		// The listener keeps the request so that it can read errorMessage, loadFailed and
		// keepOnError when the result comes back.
		listener.request = async;

		async.wrapStream = false;
		async.addListener(listener);

		TaskQueue.instance.add(async, 90);

	}

	/**
	 * Wraps listItemData in an adapter whose count is zero and items null until createData has
	 * filled the list. Recycled cells are reused as ItemArticleInPages and rebound by setUpView,
	 * which sets the visibility of both halves of the cell each time.
	 */
	private void initAdapter() {
		adapterListAll = new BaseAdapter() {
			@Override
			public int getCount() {
				if (listItemData != null) {
					return listItemData.size();
				}

				return 0;
			}

			@Override
			public Object getItem(int position) {
				if (listItemData != null) {
					return listItemData.get(position);
				}

				return null;
			}

			@Override
			public long getItemId(int position) {
				if (listItemData != null)
					return position;

				return -1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = new ItemArticleInPages(
							getApplicationContext());
				}

				setUpView(listItemData.get(position),
						(ItemArticleInPages) convertView);

				return convertView;
			}
		};
	}

	/**
	 * Finishes this screen and starts the given class with the magazine and page IDs.
	 * FLAG_ACTIVITY_FORWARD_RESULT passes any result the new screen sets on to this screen's own
	 * caller; for ViewerActivity it also marks the call as coming from the list and sets the
	 * slide-down transition.
	 */
	public void startActivity(Class<?> nnn, String ID, String PageID) {
		Intent newintent = new Intent(this, nnn);
		newintent.putExtra("ViewerMagazineID", ID);
		newintent.putExtra("ViewerPageID", PageID);

		newintent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		if (nnn.getSimpleName().equals("ViewerActivity")) {
			newintent
					.putExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_ARTICLE_LIST", true);
			overridePendingTransition(R.anim.none, R.anim.slide_down_175);
		}
		finish();
		startActivity(newintent);
	}

	/**
	 * Stores the current time. onHavingData calls it only after an OK response with no load
	 * failure, so the one-minute window in initDataX counts from the last such response.
	 */
	public void updateTimerForLastCallAPI() {
		PrefsStore.putLong(System.currentTimeMillis(), "CurrentMilisecond");
	}

	/**
	 * True when at least 300000 ms (five minutes) have passed since the stored time, or when no
	 * time was ever stored.
	 */
	public boolean checkTimeMoreThan5Mins() {
		long value = PrefsStore.prefs.getLong("CurrentMilisecond", 0);
		long opentime = System.currentTimeMillis() - value;
		if(opentime < 300000L){
			return false;
		}
		return true;
	}

	/**
	 * Same check with a 60000 ms limit: a time stored 10 s ago gives false, and one stored 2 min
	 * ago gives true.
	 */
	public boolean checkTimeMoreThan1Mins() {
		long value = PrefsStore.prefs.getLong("CurrentMilisecond", 0);
		long opentime = System.currentTimeMillis() - value;
		if(opentime < 60000L){
			return false;
		}
		return true;
	}

	/**
	 * Scrolls to the first row whose title matches the page name from the Intent, or to the top if
	 * no row matches.
	 */
	private void initListViewData() {
		listArticleView = (ListView) findViewById(R.id.listAll);
		listArticleView.setAdapter(adapterListAll);
		listArticleView.setDrawingCacheEnabled(false);
		int pageIndex = findIndexPage(pageName);

		listArticleView.setSelection(pageIndex);
	}

	/**
	 * Tapping the title scrolls to the top; the selection is posted to the list so it runs after
	 * any work already queued for that view.
	 */
	private void initHeaderView() {
		findViewById(R.id.tvListArticle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						listArticleView.post(new Runnable() {
							@Override
							public void run() {
								listArticleView.setSelection(0);
							}
						});
					}
				});
		
		if(dataViewer.requestInfo!=null){
			String dateTitle = "";
			// The date is read as digits with the month at positions 4–5 and the day at 6–7, so it
			// must be at least eight characters long or substring throws. Leading zeros are
			// dropped: a date ending in 0305 gives 3 + MONTH_SYMBOL + 5 + DAY_SYMBOL.
			if(dataViewer.requestInfo.date!= null && !dataViewer.requestInfo.date.isEmpty()){
				String day=dataViewer.requestInfo.date.substring(6,8);
				if((day.substring(0,1)).equals("0")){
					day = day.substring(1,2);
				}
				String month=dataViewer.requestInfo.date.substring(4,6);
				if((month.substring(0,1)).equals("0")){
					month = month.substring(1,2);
				}
				dateTitle = month+getString(R.string.MONTH_SYMBOL)+day+getString(R.string.DAY_SYMBOL);
			}
			
			
			
			TextView titleHeader = ((TextView) findViewById(R.id.articleList_title));
			// An empty date leaves only the SND_SYMBOL text in the title.
			titleHeader.setText(dateTitle+getString(R.string.SND_SYMBOL));
		}
		

		findViewById(R.id.articleList_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * Hides the overlay left over from a tap and redraws the rows, so articles read on the detail
	 * screen turn gray through the database check in setUpView.
	 */
	@Override
	public void onResume() {
		super.onResume();
		findViewById(R.id.nonTouchView).setVisibility(View.GONE);
		if (adapterListAll != null) {
			adapterListAll.notifyDataSetChanged();
		}

		System.gc();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		ImageButton back = ((ImageButton) findViewById(R.id.articleList_close));
		// The unregister call is wrapped so that an exception from it cannot stop the rest of the
		// cleanup below.
		try {
			unRegisterAutoFinishActivityReceiver();
		} catch (Exception e) {
		}
		
		if (listItemData != null) {
			listItemData.clear();
			listItemData = null;
		}
		indexPages = null;
		adapterListAll = null;
		instance = null;

		if (back != null) {
			back.setImageBitmap(null);
		}

		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. The screen closes with the slide-down only when it was
		// opened from the viewer; otherwise Back calls the no-argument openDxViewer.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!ViewUtil.hasArticleList) {
				openDxViewer();
			} else {
				goBack();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets isButtonPressed so the popup cannot reopen and hides the overlay and popup. Page rows
	 * then open the viewer directly; zoom taps go through onClickButton.
	 */
	private void handleViewPage(ItemData view, boolean fromNotHaveImages) {
		isButtonPressed = true;
		findViewById(R.id.nonTouchView).setVisibility(View.GONE);
		pageSelectLayout.setVisibility(View.GONE);
		if(fromNotHaveImages){
			openDxViewer(view);
		}else{
			onClickButton(view);
		}
		
	}

	/**
	 * Without a custom theme, a row on page 3 needs rank 104. A user without that rank gets the
	 * DXV_0013_001 alert, and isButtonPressed is reset so later taps still work. With a custom
	 * theme, every row passes.
	 */
	private void handleViewFirstPage(ItemData view, boolean fromNotHaveImages) {
		if (!ScreenConfig.hasCustomTheme) {
			// Pages after the first are only open to users with the needed rank
			if (Integer.valueOf(view.pageNumber) > 1) {
				if (UserRank.isRank104()) {
					handleViewPage(view, fromNotHaveImages);
				} else {
					DialogUtil.showAlert(ListArticleActivity.this, "",
							getResources().getString(R.string.DXV_0013_001_MSG),
							null);
					AnalyticsTracker.trackReproEvent("\u5229\u7528\u6a29\u9650\u306a\u3057\u30c0\u30a4\u30a2\u30ed\u30b0", null);
					isButtonPressed = false;
				}
			} else {
				handleViewPage(view, fromNotHaveImages);
			}
		} else {
			handleViewPage(view, fromNotHaveImages);
		}
	}

	/**
	 * Builds the page popup from the titles in dataViewer.menList. Both animations set
	 * isButtonPressed while they run, so showPageSelectList ignores calls until the fade ends.
	 */
	public void iniPageSelectList() {
		inAnimation = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.fade_in3);
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isButtonPressed = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isButtonPressed = false;
			}
		});

		outAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out3);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isButtonPressed = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isButtonPressed = false;
			}
		});

		pageSelectLayout = (LinearLayout) this
				.findViewById(R.id.pageSelectLayout);

		ArrayList<String> listpage = new ArrayList<String>();
		for (MenEntry menEntry : dataViewer.menList){
				listpage.add(menEntry.title);
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item_black);

		// Titles over 12 characters keep their first 11 characters and gain "...", so a
		// 15-character title becomes 14 characters long.
		for (String data : listpage) {
			if (data.length() > NUM_CHAR_PORTRAIT) {
				data = data.substring(0, (NUM_CHAR_PORTRAIT - 1)) + "...";
			}

			adapter.add(data);
		}

		pagelistView = (ListView) pageSelectLayout
				.findViewById(R.id.pageSelectLayoutListView);
		pagelistView.setAdapter(adapter);

		// Choosing a title closes the popup and scrolls the list to the header row stored in
		// indexPages at that position; the selection listener below does the same.
		pagelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showPageSelectList(false);

				selectPostion = position;
				listArticleView.setSelection(indexPages[selectPostion]);
			}
		});

		pagelistView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				showPageSelectList(false);

				selectPostion = position;
				listArticleView.setSelection(indexPages[selectPostion]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		pageSelectLayout.setOnClickListener(toCloseListener);
		pageSelectLayout.setOnClickListener(toCloseListener);
	}

	/**
	 * Ignores taps within 3000 ms of the last accepted one; clickTime starts at 0, so the first
	 * tap always passes.
	 */
	private View.OnClickListener toCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (System.currentTimeMillis() - clickTime < 3000) {
				return;
			}

			clickTime = System.currentTimeMillis();

			showPageSelectList(false);
		}
	};

	/**
	 * Does nothing while isButtonPressed is set; otherwise the overlay is shown or hidden together
	 * with the popup, so the two always match.
	 */
	private void showPageSelectList(boolean isShow) {
		if (isButtonPressed)
			return;

		if (isShow) {
			findViewById(R.id.nonTouchView).setVisibility(View.VISIBLE);
			pageSelectLayout.startAnimation(inAnimation);
			pageSelectLayout.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.nonTouchView).setVisibility(View.GONE);
			pageSelectLayout.startAnimation(outAnimation);
			pageSelectLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * overridePendingTransition comes after finish so that the slide-down applies to this screen's
	 * closing.
	 */
	private void goBack() {
		finish();

		overridePendingTransition(R.anim.none, R.anim.slide_down_175);

	}

	/**
	 * Returns 0 when the list is not built or nothing matches; a null page name never matches,
	 * because equalsIgnoreCase returns false for null.
	 */
	private int findIndexPage(String pageName) {
		if (listItemData != null) {
			for (int index = 0; index < listItemData.size(); index++) {
				if (listItemData.get(index).title.equalsIgnoreCase(pageName)) {
					return index;
				}
			}
		}

		return 0;
	}

	/**
	 * Returns the first page whose header position is at or after itemIndex, or indexPages.length
	 * when every header comes before it: with {0, 4, 7}, item 5 gives 2 and item 9 gives 3.
	 */
	private int findIndexPageInPopup(int itemIndex) {
		int i = 0;
		for (i = 0; i < indexPages.length; i++) {
			if (itemIndex <= indexPages[i]) {
				break;
			}
		}

		return i;
	}

	/**
	 * Receives the result of one NewsXmlParser request; request is set right after construction
	 * and may be replaced by the retry in onHavingData.
	 */
	public class ListArticleXmlListener implements DownloadListener {
		NewsXmlParser request;
		private ListArticleXmlListener() {
		}

		@Override
		public void onHavingData(Object data) {
			// Looper.prepare gives the calling thread a Looper if it has none, which creating a
			// Handler on that thread requires.
			if (Looper.myLooper() == null)
				Looper.prepare();

			synchronized (lockObject) {
				// When offline and no data arrived, the response held by CustomActivity is used
				// instead.
				if (!isNetworkAvailable && data == null) {
						data = CustomActivity.getInstance().getDataGroupList();
				}
				dataViewer = (NewsResponse) data;
				
				// With no response and no request, the method only hides the indicator; otherwise
				// the error message decides which alert to show, and each alert's action closes
				// the screen.
				if(dataViewer == null){

					showLoadingDialog(false);

					if(request != null){
						String errorMessage = request.errorMessage;

						if (errorMessage
								.equalsIgnoreCase("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION")) {
							DialogUtil.showAlert(ListArticleActivity.this,getResources().getString(R.string.ALERT),getResources().getString(R.string.NEWS_0002_ALT_MSG),new Runnable() {
								@Override
								public void run() {
									goBack();
								}
							});
						}else if(errorMessage.equalsIgnoreCase("ERR_404")){
							DialogUtil.showAlert(ListArticleActivity.this, getResources().getString(R.string.ALERT),getResources().getString(R.string.UNABLE_OPEN_ARTICLE_LIST_MSG),new Runnable() {
								@Override
								public void run() {
									goBack();
								}
							});
						}else if(request.keepOnError){
							DialogUtil.showAlert(ListArticleActivity.this, "",getString(R.string.DXV_0026_001_MSG),new Runnable() {
								@Override
								public void run() {
									goBack();
								}
							});
						}else{

							// Reached only online with keepOnError false. The retry is cache-only
							// with keepOnError true, so if it also fails it ends in an alert and
							// no third request is made.
							String linkUrl = AppConfig.groupsUrl + "?"
									+ "date="+publishedDate
									+ "&mediaid=" + mediaId
									+ "&count=" + count
									+ "&mode=m"
									+"&datemask="+0
									+"&digital_original_flag="+0;
							if (ScreenConfig.isSyncing) {
								linkUrl += "&personalized_menname=" + ScreenConfig.primaryStyle.menId;
							}

							// Reassigning request also points this listener at the new request;
							// the new listener gets the request too, so its own callbacks can read
							// its errors.
							request = new NewsXmlParser(mediaId, strMagazineID, linkUrl);
							ListArticleXmlListener listner = new ListArticleXmlListener();
							request.wrapStream = false;
							request.keepOnError = true;
							request.cacheOnly = true;
							request.checkStatus = true;
							request.addListener(listner);
							listner.request = request;
							TaskQueue.instance.add(request, 90);
						}
					}
					return;
				}

				String strCode = (String) dataViewer.head.second;
				
				// Only a fully loaded OK response resets the one-minute timer; an OK response that
				// came with loadFailed set leaves the stored time as it is.
				if(((String) dataViewer.head.first).equalsIgnoreCase("OK")&&!request.loadFailed){
					updateTimerForLastCallAPI();
				}
				
				if(((String) dataViewer.head.first).equalsIgnoreCase("OK")){
					if (dataViewer.menList != null) {
						// createData runs on this worker thread, and only the view setup is posted
						// to mHandler, which was created on the main thread in onCreate. The order
						// matters: the adapter must exist before the list uses it, and the popup
						// needs the indexPages array that createData builds.
						createData(dataViewer);
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								initAdapter();
								initListViewData();
								initHeaderView();
								iniPageSelectList();

								showLoadingDialog(false);
							}
						});
					} else {
						// An OK response without menList only hides the indicator and leaves the
						// list empty.
						showLoadingDialog(false);
					}
				}else{
					// A non-OK response shows the third head value as the message when it is
					// non-empty, and a generic message otherwise; either way the screen closes
					// afterwards.
					if ((dataViewer.head.third!=null)
							&&(!((String) dataViewer.head.third).equalsIgnoreCase(""))) {
						DialogUtil.showAlert(ListArticleActivity.this,"",(String) dataViewer.head.third,new Runnable() {
							@Override
							public void run() {
								goBack();
							}
						});
					}
					else{
						DialogUtil.showAlert(ListArticleActivity.this, "",getResources().getString(R.string.NEWS_0002_ALT_MSG), new Runnable() {
							@Override
							public void run() {
								goBack();
							}
						});
					}
				}
			}
		}

		@Override
		public void onException(Exception ex) {
			String strError = ex.getMessage();


			showLoadingDialog(false);
			if(request == null){
				return;
			}
			if(request.loadFailed){
				DialogUtil.showAlert(ListArticleActivity.this,getResources().getString(R.string.ALERT),
						getResources().getString(R.string.DXV_0026_001_MSG), new Runnable() {
					
					@Override
					public void run() {
						goBack();
					}
				});
			}else{
				DialogUtil.showAlert(ListArticleActivity.this,getResources().getString(R.string.ALERT),
						getResources().getString(R.string.InConversion_EXCEPTION), new Runnable() {
					
					@Override
					public void run() {
						goBack();
					}
				});
			}
			
		}
	}

	/**
	 * Posted through runOnUiThread so the listener can call it from a worker thread; on the main
	 * thread it runs at once.
	 */
	private void showLoadingDialog(final boolean is_show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final int vis = is_show ? View.VISIBLE : View.GONE;
				findViewById(R.id.articleList_indicator).setVisibility(
						vis);
			}
		});
	}

	/**
	 * Binds one row to a cell. A page row shows only the page half and opens the viewer. An
	 * article row shows the article half with its title, read state and optional thumbnail, a row
	 * tap that opens the detail screen and a zoom button that opens the viewer.
	 */
	private void setUpView(final ItemData data, ItemArticleInPages view) {
		if (data.isPageItem) {
			view.layout.setVisibility(View.GONE);
			view.layoutPage.setVisibility(View.VISIBLE);

			view.pageTitlePage.setText(data.title.trim());

			view.selectPageBtnPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30d3\u30e5\u30fc\u30a2_\u30b0\u30eb\u30fc\u30d7\u4e00\u89a7\u8868\u793a_\u9762\u30dc\u30bf\u30f3\u30bf\u30c3\u30d7", ScreenConfig.mediaName, ScreenConfig.publishDate, data.title,null,null,null,null,null);
					handleViewFirstPage(data,true);
				}
			});
		} else {
			view.layout.setVisibility(View.VISIBLE);
			view.layoutPage.setVisibility(View.GONE);
			// The play icon starts hidden because the cell may have shown it for another row; it
			// appears only after a thumbnail finishes loading for a row whose movieFlag is "1".
			view.imgPlay.setVisibility(View.GONE);

			view.articleTitle.setText(data.title_headline.trim());
			
			// Groups the database marks as read get a gray title.
			if(dbDisplayReadedProvider.isGroupRead(data.topicID)){
				view.articleTitle.setTextColor(Color.GRAY);
			}else{
				view.articleTitle.setTextColor(getResources().getColor(R.color.black_header_text));
			}

			if (data.isHavePhoto) {
				view.imgNoPhoto.setVisibility(View.VISIBLE);
				view.fakeImgView.setVisibility(View.GONE);
				// The thumbnail is made clickable with an empty handler, so taps on it run that
				// handler and nothing else.
				view.imgNoPhoto.setClickable(true);
				
				view.imgNoPhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					}
				});

				// When isHavePhoto is set but there is no URL, the thumbnail view is shown without
				// a new image being requested.
				if (data.photo != null) {
					DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisk(true);
					builder.bitmapConfig(Bitmap.Config.RGB_565);
					builder.considerExifParams(true);
					builder.displayer(new ObjectPool(12));

					DisplayImageOptions option = builder.build();

					ImageLoader.getInstance().displayImage(data.photo,
							view.imgNoPhoto, option, new ImageLoadListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View imageGridView, Bitmap loadedImage) {
									if (!TextUtils.isEmpty(data.movieFlag)
											&& data.movieFlag.equals("1"))
										view.imgPlay.setVisibility(View.VISIBLE);
									else
										view.imgPlay.setVisibility(View.GONE);
									
									((ImageView) imageGridView)
											.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}
			} else {
				// INVISIBLE keeps the thumbnail's space in the layout.
				view.imgNoPhoto.setVisibility(View.INVISIBLE);
			}

			// A row tap blocks the popup through isButtonPressed, hides the overlay and popup, and
			// opens the detail pager.
			view.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isButtonPressed = true;
					findViewById(R.id.nonTouchView).setVisibility(View.GONE);
					pageSelectLayout.setVisibility(View.GONE);
					
					onClickLayout(data);
				}
			});
			
			view.zoomBtn.setVisibility(View.VISIBLE);
			view.zoomBtn.setClickable(true);
			// The zoom button goes through the rank check with fromNotHaveImages false, so for
			// article rows it ends in openDxViewer through onClickButton.
			view.zoomBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
	
					
					AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30d3\u30e5\u30fc\u30a2_\u30b0\u30eb\u30fc\u30d7\u4e00\u89a7\u8868\u793a_\u8a18\u4e8b\u9762\u30dc\u30bf\u30f3\u30bf\u30c3\u30d7", ScreenConfig.mediaName, ScreenConfig.publishDate, data.title,
							 data.title_headline, null,data.newsCategoryNameLv1,data.newsCategoryNameLv2, null);
					
					handleViewFirstPage(data,false);
				}
			});

		}
	}

	/**
	 * Builds one header row for each page of pIDXMLData, followed by the articles of every menList
	 * entry that has that page's menId. Pages A and B with two and one articles give rows A, a1,
	 * a2, B, b1 and indexPages {0, 3}. itemIndex rises once per page, so it equals the page index
	 * and pageNumber is always the 1-based page.
	 */
	private void createData(NewsResponse response) {
		indexPages = new int[pIDXMLData.pages.size()];
		listItemData = new ArrayList<ItemData>();
		listCustomAllArticle.clear();
		int itemIndex = -1;
		ItemData itemPerPage;
		ItemData itemOfArticle;

		for (int indexPage = 0; indexPage < pIDXMLData.pages.size(); indexPage++) {
			itemIndex++;

			itemPerPage = new ItemData();
			itemPerPage.title = pIDXMLData.pages.get(indexPage).title;
			itemPerPage.pageNumber = String.valueOf(indexPage+1);
			itemPerPage.isPageItem = true;
			itemPerPage.index = itemIndex;
			itemPerPage.pageIndex = indexPage;
			itemPerPage.menID = pIDXMLData.pages.get(indexPage).menId;

			indexPages[indexPage] = listItemData.size();

			listItemData.add(itemPerPage);

			for (int indexOfMenEntry = 0; indexOfMenEntry < response.menList.size(); indexOfMenEntry++) {
				MenEntry menEntry = response.menList.get(indexOfMenEntry);

				// Null entries are skipped; several entries with the same menId all add their
				// articles under the same page.
				if (menEntry != null
						&& menEntry.menId.equals(pIDXMLData.pages.get(indexPage).menId)) {
					// Articles share the index and page number of their page
					for (NewsArticle topicEntry : menEntry.articles) {
						itemOfArticle = new ItemData();
						itemOfArticle.index = itemIndex;
						itemOfArticle.pageIndex = itemPerPage.pageIndex;
						itemOfArticle.title = menEntry.title;
						itemOfArticle.title_headline = topicEntry.titleHeadline;
						
						itemOfArticle.pageNumber = Integer
								.toString(itemIndex + 1);
						
						itemOfArticle.movieFlag = topicEntry.movieFlag;
						itemOfArticle.topicID = topicEntry.groupId;
						itemOfArticle.menID = menEntry.menId;
						itemOfArticle.mediaID = topicEntry.mediaId;
						itemOfArticle.newsCategoryNameLv1 = topicEntry.newsCategoryNameLv1;
						itemOfArticle.newsCategoryNameLv2 = topicEntry.newsCategoryNameLv2;
						
						ArrayList<ImageGroup>  listImageGroup = topicEntry.imageGroups;
						// Only the first image group is searched for a thumbnail.
						if (listImageGroup != null && listImageGroup.size() > 0){
							ImageGroup firstImageGroup = topicEntry.imageGroups.get(0);
							if (firstImageGroup != null && firstImageGroup.images.size() > 0){
								String thumbNailUrl = "";
								// The last image of type "T" is the thumbnail
								for (ImageItem imageGroup : firstImageGroup.images){
									if (imageGroup.sizeType.equals("T")){
										thumbNailUrl = imageGroup.url.trim();
									}
								}
								// A photo counts only when an image of type T with a non-empty URL
								// was found.
								if (!TextUtils.isEmpty(thumbNailUrl))  {
									itemOfArticle.photo = thumbNailUrl;
									itemOfArticle.isHavePhoto = true;
								}
								else
									itemOfArticle.isHavePhoto = false;
							}else {
								itemOfArticle.isHavePhoto = false;
							}
						}

						listItemData.add(itemOfArticle);
						if(!itemOfArticle.isPageItem)
							listCustomAllArticle.add(itemOfArticle);
					}
				}
			}
		}

		PlaybackState.articleList = listCustomAllArticle;
	}

	private void openDxViewer() {

	
	}

	/**
	 * Sets a result Intent aimed at CustomActivity and finishes; the caller receives it only if it
	 * started this screen for a result. Each error path shows OPEN_VIEWER_ERROR_MSG and resets
	 * isButtonPressed, so the list stays usable.
	 */
	private void openDxViewer(ItemData itemData) {
		if (pagesSize == null || pagesSize.size() <= 0) {
			DialogUtil.showAlert(ListArticleActivity.this, "",
					getResources().getString(R.string.OPEN_VIEWER_ERROR_MSG), null);
			isButtonPressed = false;
			return;
		}

		// 1-based position of the page in the viewer, -1 if it is not there
		int pagePosition;
		// With a menID, the page is found by a case-insensitive match: a match at index 2 gives
		// position 3 and sets currentPageID. Without a menID, the row's pageIndex plus one is
		// used.
		if (itemData.menID != null) {
			pagePosition = -1;
			for (int index = 0; index < pagesSize.size(); index++) {
				if (itemData.menID.equalsIgnoreCase(pagesSize.get(index).menId)) {
					pagePosition = index + 1;
					currentPageID = pagesSize.get(index).id;
					break;
				}
			}
		} else {
			pagePosition = itemData.pageIndex + 1;
		}

		if (pagePosition == -1) {
			DialogUtil.showAlert(ListArticleActivity.this, "",
					getResources().getString(R.string.OPEN_VIEWER_ERROR_MSG), null);
			isButtonPressed = false;
			return;
		}

		Intent intentResult = new Intent(ListArticleActivity.this, CustomActivity.class);
		intentResult.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 1);
		intentResult.putExtra("STR_MEN_ID", itemData.menID);
		if (strMagazineID != null) {
			intentResult.putExtra("ViewerPageID", currentPageID);
		}
		if (itemData.topicID != null) {
			intentResult.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", itemData.topicID);
		}
		intentResult.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", pagePosition);
		if (itemData.pageIndex != -1) {
			intentResult.putExtra("ViewerPagePosition", itemData.pageIndex);
		}

		// The result code tells the viewer whether a page or an article was chosen
		if (itemData.isPageItem) {
			setResult(18, intentResult);
		} else {
			setResult(17, intentResult);
		}
		finish();
	}
	
	/**
	 * Page rows are ignored here; only article rows open the viewer.
	 */
	private void onClickButton(ItemData view) {
		if (view.isPageItem) {
			return;
		}
		
		openDxViewer(view);
	}

	/**
	 * Opens the detail pager on top of this screen without finishing it, so Back returns here and
	 * onResume recolors the read rows.
	 */
	private void onClickLayout(ItemData itemData) {
		
		AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30d3\u30e5\u30fc\u30a2_\u30b0\u30eb\u30fc\u30d7\u4e00\u89a7\u8868\u793a_\u898b\u51fa\u3057\u30bf\u30c3\u30d7", 
				 mediaId, strMagazineID, itemData.title, itemData.title_headline,
				 null,itemData.newsCategoryNameLv1,itemData.newsCategoryNameLv2,null);

		Intent intentResult = new Intent(ListArticleActivity.this,
				ListArticleDetailViewPagerActivity.class);
		intentResult.putExtra("ViewerMagazineID",
				strMagazineID);

		intentResult.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", itemData.pageNumber);
		// The 1-based page number is also kept in PlaybackState.articleOffset; parseInt succeeds
		// because createData writes only numbers into pageNumber.
		PlaybackState.articleOffset = Integer.parseInt(itemData.pageNumber);
		intentResult.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", itemData.title);
		intentResult.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", itemData.topicID);
		intentResult.putExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_ARTICLE_LIST", true);
		
		
		PrefsStore.putBoolean("IS_SHOW_ARTICLE", true);
		
		
		intentResult.putExtra("viewer_size_of_list_page", pagesSize);

		intentResult.putExtra("viewer_show_article_detail_key", false);
		
		startActivity(intentResult);
		
	}	

	/**
	 * Inflates a single page-title cell and exposes its frame and text view.
	 */
	public class ItemPageInPages extends LinearLayout {
		public FrameLayout layout;
		public TextView pageTitle;

		public ItemPageInPages(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.list_article_page_cell, this, true);

			this.layout = (FrameLayout) findViewById(R.id.page_item_frame);
			this.pageTitle = (TextView) findViewById(R.id.page_item_text);
		}
	}

	/**
	 * Holds both the article half and the page half of a row in one cell, so the adapter can reuse
	 * any cell for either kind of row; setUpView picks which half is visible. The tablet layout is
	 * used on tablets.
	 */
	public class ItemArticleInPages extends LinearLayout {
		public RelativeLayout layout;
		public TextView articleTitle;
		public ImageView imgNoPhoto;
		public View fakeImgView;
		public ImageButton zoomBtn;
		public ImageView imgPlay;

		public RelativeLayout layoutPage;
		public ImageButton selectPageBtnPage;
		public TextView pageTitlePage;

		public ItemArticleInPages(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (ScreenConfig.isTablet)
				inflater.inflate(R.layout.list_article_cell_tablet, this, true);
			else
				inflater.inflate(R.layout.list_article_cell, this, true);

			this.layout = (RelativeLayout) findViewById(R.id.article_cell_frame);
			this.zoomBtn = (ImageButton) findViewById(R.id.article_cell_zoom);
			this.articleTitle = (TextView) findViewById(R.id.article_cell_text);
			this.imgNoPhoto = (ImageView) findViewById(R.id.article_cell_no_photo);
			this.fakeImgView = (View)findViewById(R.id.article_cell_no_photo_fake);
			this.imgPlay = (ImageView) findViewById(R.id.article_cell_play);

			this.layoutPage = (RelativeLayout) findViewById(R.id.page_cell_frame);
			this.selectPageBtnPage = (ImageButton) findViewById(R.id.page_cell_select);
			this.pageTitlePage = (TextView) findViewById(R.id.page_cell_text);
		}
	}
	
}

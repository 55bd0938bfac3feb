/*
 * Shows a list of image groups in a swipeable pager with one page per group, in reversed order, so
 * pager position 0 holds the last group. onCreate reads the group list, start index and access
 * flags from the Intent and may cut the list down to one group of five images. It then shows the
 * selected group's caption and calls setUpPager, which builds a PhotoPagerAdapter and keeps the
 * caption, the "n / total" counter and the arrows in step with the selected page. Each page loads
 * its group's "ORIG" image through ImageLoader, and setDefaultImageInfo derives the first
 * fit-to-area scale from baseLayout's size. The activity and every page share one header and one
 * footer, and a configuration change rebuilds the pager.
 */
package com.ralrorel.app.activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.nostra13.universalimageloader.core.assist.FailReason;

import imagezoom.BitmapHolderDrawable;

import app.callback.ObjectPool;

import app.config.ScreenConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;

import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import jp.belralin.dxviewer.imagezoom.CustomImageView;
import jp.belralin.dxviewer.views.ViewerBaseActivity;
import jp.belralin.dxviewer.views.CustomViewPager;

import app.model.DialogUtil;
import app.model.ImageGroup;
import app.model.ImageItem;

public class PhotoDetailActivity extends ViewerBaseActivity {
	
	/** メイン表示エリア. */
	RelativeLayout baseLayout = null;
	LinearLayout headerLayout = null;
	RelativeLayout footerLayout = null;
	CustomImageView cstImage = null;

	Bitmap mBitmap = null;
	
	/**
	 * Groups to show, in list order. onCreate replaces this with the Intent extra and may then
	 * swap in a one-group list, and pager positions index it backwards through getReversePosition.
	 */
	ArrayList<ImageGroup> listPhoto = new ArrayList<ImageGroup>();
	DisplayImageOptions options;
	TextView txtExplain;
	/**
	 * Parsed from the "ARTICLE_KEY" string extra. Zero means no key, and a non-zero value is one
	 * of the conditions for the five-image limit in onCreate.
	 */
	private int article_key = 0;
	
	/**
	 * Start index into listPhoto from the Intent. It also seeds currentIndex, which the page
	 * listener updates and setUpPager reuses after a rotation.
	 */
	int photoIndex;
	private CustomViewPager viewPager;
	private PhotoPagerAdapter pagerAdapter;
	private OnPageChangeListener pageChangeListener;
	
	/** for swipe. */
	int currentIndex;
	String photoPath = "";

	/**
	 * When true, onCreate skips the five-image limit.
	 */
	boolean isShowFull = false;
	
	/**
	 * アダプタ.
	 */
	public class PhotoPagerAdapter extends PagerAdapter {

		private Activity mActivity;
		/**
		 * Looked up from the activity each time a page is created, so every page works with the
		 * activity's single header and footer.
		 */
		private LinearLayout headerLayout = null;
		private RelativeLayout footerLayout = null;
		private ArrayList<ImageGroup> listPhoto;
		private LayoutInflater inflater;
		private String photoPath;
		public static final int GALLERY_ID = 999;

		/**
		 * Constructor.
		 */
		public PhotoPagerAdapter(Activity mActivity, ArrayList<ImageGroup> listPhoto, String photoPath) {
			this.mActivity = mActivity;
			this.listPhoto = listPhoto;
			this.inflater = LayoutInflater.from(mActivity);
			this.photoPath = photoPath;
		}

		@Override
		public int getCount() {
			return listPhoto.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the inflated page view itself as the key, so a page matches
			// its key only by identity.
			return arg0 == (RelativeLayout) arg1;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			String imageUrl = "";

			// Not attached on inflate; the view is added to the container explicitly before it is
			// returned.
			View v = inflater.inflate(R.layout.itemphotodetail, arg0, false);

			// フッタ、ヘッダを変数に格納
			headerLayout = (LinearLayout) mActivity.findViewById(R.id.header);
			footerLayout = (RelativeLayout) mActivity.findViewById(R.id.footer);

			// An empty click listener plus a touch listener that returns true make the footer
			// consume every touch, so taps and swipes on it never reach the pager or the image
			// below.
			footerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			footerLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			final CustomImageView imageView = (CustomImageView) v.findViewById(R.id.photo_display);
			final LinearLayout linearErrowMessage = (LinearLayout) v.findViewById(R.id.linearErrowMessage);

			// Scrolling is switched off. The view then gets a scale computed from a blank 200x200
			// bitmap along with the shared header and footer, so it is set up even before or
			// without a loaded image.
			imageView.scrollEnabled = false;

			// ベース画像作成
			Bitmap dummyBmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			// デフォルトの設定に上書き
			setDefaultImageInfo(imageView, dummyBmp);

			// プログレスバー取得．
			final ProgressBar loadingbar = (ProgressBar) v.findViewById(R.id.progress_center);

			// The pager position is reversed to find the group: with 5 groups, position 0 shows
			// listPhoto index 4.
			ArrayList<ImageItem> listItem = listPhoto.get(getReversePosition(arg1)).images;
			boolean isSmall = false;
			// Scans every size entry. If several have sizeType "ORIG", the last one's URL wins,
			// and isSmall only records that one was found.
			for (int u = 0; u < listItem.size(); u++) {
				if ("ORIG".equals(listItem.get(u).sizeType)) {
					imageUrl = listItem.get(u).url;
					isSmall = true;
				}
			}

			// Without an "ORIG" entry no other size is used, and the URL passed to ImageLoader
			// stays empty.
			if (!isSmall) {
				imageUrl = "";
			}
			// Completion recomputes the scale from the real bitmap size before handing the bitmap
			// to the view. Both completion and failure hide the progress bar.
			ImageLoader.getInstance().displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {
	            @Override
	            public void onLoadingStarted(String imageUri, View view) {
					// 読み込み開始時バーの表示
					loadingbar.setVisibility(View.VISIBLE);
	            }
	            
	            @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            	// Imageの表示サイズを調整
	            	if (loadedImage != null) {
	            		setDefaultImageInfo(imageView, loadedImage);
	            	}
	            	// Hides an error message that an earlier failed load may have left visible on
	            	// this page.
	            	if (linearErrowMessage != null && linearErrowMessage.getVisibility() == View.VISIBLE) {
	            		linearErrowMessage.setVisibility(View.INVISIBLE);
	            	}
	            	
					if (loadedImage != null) {
						imageView.updateDrawable(new BitmapHolderDrawable(loadedImage), 4.0f);
					}
					else {
						imageView.updateDrawable(null, 4.0f);
					}
					// インジケコントロール
					loadingbar.setVisibility(View.GONE);
	            }
	            
	            @Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            	// メッセージを出す
	            	linearErrowMessage.setVisibility(View.VISIBLE);

					// On failure the activity's footer bar is shown, and the footer and header are
					// raised so they stay drawn above the page.
					LinearLayout linearFooter =  (LinearLayout) mActivity.findViewById(R.id.linear_footer);
					linearFooter.setVisibility(View.VISIBLE);

					footerLayout.bringToFront();
					headerLayout.bringToFront();

					// インジケコントロール
					loadingbar.setVisibility(View.GONE);
	            }
	        });
			// Needed because the view was inflated without attaching it to the container.
			arg0.addView(v);

			return v;
		}

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			// Removes the same view object that instantiateItem returned as the key.
			arg0.removeView((View) arg2);
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; pages are always rebuilt from listPhoto.
			return null;
		}

		@Override
		public void finishUpdate(View container) {

		}

	}

	/**
	 * 表示領域に合わせた初期倍率と
	 * ヘッダ、フッタをビューに設定
	 */
	public void setDefaultImageInfo(CustomImageView imageView, Bitmap image) {
		// Computes one scale fs that fits the whole bitmap inside baseLayout while keeping its
		// aspect ratio. Every branch below assigns fs, so the 1.0 start value is never kept.
		float fs = 1.0f;

		float width = image.getWidth();
		float height = image.getHeight();

		// 利用可能領域
		int vh = baseLayout.getHeight();
		float vw = baseLayout.getWidth();
		
		// Both sides fit, so the image is scaled up by the smaller ratio. In a 1080x1920 area, a
		// 540x480 image gives scW 2.0 and scH 4.0, so fs = 2.0.
		if (vw >= width && vh >= height) {
			// default scale
			float scW = (float) vw / width;
			float scH = (float) vh / height;
			
			fs = scW > scH ? scH : scW;
		}
		else if (vw < width && vh >= height) {
			// Only the width overflows, so the image shrinks to the width: 2160 wide in 1080 gives
			// 0.5.
			fs = vw / width;
		}
		else if (vw >= width && vh < height) {
			// Only the height overflows, so the image shrinks to the height.
			fs = vh / height;
		}
		else {
			// Both sides overflow, so the side that overflows more is fitted. A 4320x3840 image in
			// 1080x1920 gives ratios 4.0 and 2.0, so fs = 1080/4320 = 0.25.
			if (width / vw > height / vh) {
				// 横を画面に合わせる
				fs = vw / width;
			} else {
				fs = vh / height;
			}
		}
		
		// Only fields are assigned here. Callers that show a new bitmap call updateDrawable
		// afterwards.
		imageView.firstView = headerLayout;
		imageView.secondView = footerLayout;
		imageView.fw_tmp1 = fs;
	}
	
	@Override
	public void onConfigurationChanged(Configuration arg0) {
	
		try {
			// Blocks the UI thread for 100 ms and then rebuilds the adapter and counters.
			// currentIndex is kept, so the same group stays selected.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//縦横が切り替わったら呼びかえす．
		setUpPager();
		super.onConfigurationChanged(arg0);
		// The header and footer are forced visible after the rebuild.
		headerLayout.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(ScreenConfig.isTablet){
			setContentView(R.layout.actnewdetailcustom_type_only);
		}else{
			setContentView(R.layout.actnewdetailcustom);
		}
		
		txtExplain	= (TextView)findViewById(R.id.disptxtphpoto);
		txtExplain.setMovementMethod(new ScrollingMovementMethod());
		// Default 設定をおく
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Bitmaps are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead
		// of 4) and rotated from EXIF data. Every page uses these same options.
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		
        builder.considerExifParams(true);
        builder.displayer(new ObjectPool(12));
		
		this.options = builder.build();

		Intent i = getIntent();

		baseLayout = (RelativeLayout) findViewById(R.id.base);
		headerLayout = (LinearLayout) findViewById(R.id.header);
		footerLayout = (RelativeLayout) findViewById(R.id.footer);

		// Same touch-consuming footer setup as in the adapter, applied before any page exists.
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		footerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		viewPager = (CustomViewPager) findViewById(R.id.pager);
		headerLayout.bringToFront();

		// Runs after every layout pass of baseLayout, including size changes. It rescales only
		// when both cstImage and mBitmap are set, and does nothing while either is null.
		baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if (cstImage != null && mBitmap != null) {
					setDefaultImageInfo(cstImage, mBitmap);
					if (mBitmap != null) {
						cstImage.updateDrawable(new BitmapHolderDrawable(mBitmap), 4.0f);
					}
					else {
						cstImage.updateDrawable(null, 4.0f);
					}
				}
			}
		});

		ImageButton btnback = (ImageButton) findViewById(R.id.bak_biginnerpage);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Without an Intent an alert is shown and setUpPager is never called, so the pager stays
		// empty.
		if (i == null) {
			DialogUtil.showAlert(PhotoDetailActivity.this, getString(R.string.error_title), getString(R.string.photo_invalid), null);
			return;
		} else {
			if (i.hasExtra("image_group_list")) {
				// Expects a serialized ArrayList of ImageGroup. When the extra is absent, the
				// empty list set at declaration is kept.
				listPhoto = (ArrayList<ImageGroup>)i.getSerializableExtra("image_group_list");
			}

			if (i.hasExtra("image_position_group_list")) {
				photoIndex = i.getIntExtra("image_position_group_list", 0);
				currentIndex = photoIndex;
			}
			if (i.hasExtra("show_full")) {
				isShowFull = i.getBooleanExtra("show_full", false);
			}
			if (i.hasExtra("ARTICLE_KEY")) {
				// The key arrives as a string; a value that is not a decimal integer makes
				// parseInt throw.
				article_key = Integer.parseInt(i.getStringExtra("ARTICLE_KEY"));
			}
		}
		
		// Limited view for a user without rank 104 when a key is given and show_full is not set.
		// Only the first group is kept, cut to its first five images, and the caption comes from
		// that group rather than from photoIndex.
		if (!UserRank.isRank104() && article_key != 0 && !isShowFull) {
			if (listPhoto == null || listPhoto.size() <= 0) {
				DialogUtil.showAlert(PhotoDetailActivity.this, getString(R.string.error_title),
						getString(R.string.photo_invalid), null);
				return;
			}
			ArrayList<ImageGroup> listTemp = new ArrayList<ImageGroup>();
			ArrayList<ImageItem> listImgDetailNew = new ArrayList<ImageItem>();
			for (int i1 = 0; i1 < 5; i1 ++) {
				listImgDetailNew.add(listPhoto.get(0).images.get(i1));
			}
			listPhoto.get(0).images = listImgDetailNew;
			listTemp.add(listPhoto.get(0));
			listPhoto = listTemp;
			String strExplain = listPhoto.get(0).caption;
			// Each CR or LF becomes one space, so "a\r\nb" becomes "a  b" with two spaces.
			strExplain = strExplain.replaceAll("[\r\n]", " ").replaceAll("[\r]", " ").replaceAll("[\n]", " ");
			txtExplain.setText(strExplain);
		}
		else if (listPhoto != null && listPhoto.size() > 0) {
			// Caption of the group at the start index from the Intent.
			String strExplain = listPhoto.get(photoIndex).caption;
			strExplain = strExplain.replaceAll("[\r\n]", " ").replaceAll("[\r]", " ").replaceAll("[\n]", " ");
			txtExplain.setText(strExplain);
		}

		// Runs last, once listPhoto has its final content.
		setUpPager();
	}
	
	private void setUpPager() {
		
		// A null or empty list shows the alert instead of building a pager.
		if(listPhoto != null && listPhoto.size() > 0){
			// Init Adapter.
			pagerAdapter = new PhotoPagerAdapter(this, listPhoto, photoPath);
			TextView tv_Photo_Number = (TextView) findViewById(R.id.tv_Photo_Number);
			TextView tv_Photo_Number_Total = (TextView) findViewById(R.id.tv_Photo_Number_Total);
			TextView tv_Midle = (TextView) findViewById(R.id.tv_Midle);
			TextView tv_photo_left_arrow = (TextView) findViewById(R.id.tv_photo_left_arrow);
			TextView tv_photo_right_arrow = (TextView) findViewById(R.id.tv_photo_right_arrow);

			// The counter is 1-based: currentIndex 0 shows "1".
			tv_Photo_Number.setText(String.valueOf(currentIndex + 1));
			tv_Photo_Number_Total.setText(String.valueOf(listPhoto.size()));

			// With several groups the pager jumps to the reversed position, so currentIndex 1 of 4
			// groups is pager position 2. A single group stays at position 0 and the counter is
			// hidden.
			if (listPhoto.size() > 1) {
				showNumberIndex(tv_Photo_Number, tv_Photo_Number_Total, tv_Midle, tv_photo_left_arrow, tv_photo_right_arrow, currentIndex,
						listPhoto.size());
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(getReversePosition(currentIndex));
			} else {
				hideNumberIndex(tv_Photo_Number, tv_Photo_Number_Total, tv_Midle, tv_photo_left_arrow, tv_photo_right_arrow);
				viewPager.setAdapter(pagerAdapter);
			}

			// The old listener is removed first, so repeated calls from onConfigurationChanged do
			// not stack listeners.
			if (pageChangeListener != null) {
				viewPager.removeOnPageChangeListener(pageChangeListener);
			}
			pageChangeListener = new OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					
					// Turns the pager position back into a list index; the modulo leaves a valid
					// index unchanged.
					currentIndex = getReversePosition(arg0) % listPhoto.size();
					// The caption is scrolled back to the top before its text is replaced.
					txtExplain.scrollTo(0, 0);
					
					String strExplain = listPhoto.get(currentIndex).caption;
					strExplain = strExplain.replaceAll("[\r\n]", " ").replaceAll("[\r]", " ").replaceAll("[\n]", " ");
					txtExplain.setText(strExplain);

					tv_Photo_Number.setText(String.valueOf(currentIndex + 1));

					showNumberIndex(tv_Photo_Number, tv_Photo_Number_Total, tv_Midle, tv_photo_left_arrow, tv_photo_right_arrow, currentIndex,
							listPhoto.size());
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			};
			viewPager.addOnPageChangeListener(pageChangeListener);
		}else{
			DialogUtil.showAlert(PhotoDetailActivity.this, getString(R.string.error_title), getString(R.string.photo_invalid), null);
		}
	}

	private int getReversePosition(int arg0) {
		// Maps both ways between list index and pager position: with 5 groups, 0 and 4 swap, 1 and
		// 3 swap, and 2 stays 2.
		return (listPhoto.size() - 1) - arg0;
	}

	private void showNumberIndex(TextView tv_Photo_Number, TextView tv_Photo_Number_Total, TextView tv_Midle, TextView tv_photo_left_arrow,
			TextView tv_photo_right_arrow, int arg0, int size) {
		tv_Photo_Number.setVisibility(View.VISIBLE);
		tv_Midle.setVisibility(View.VISIBLE);
		tv_Photo_Number_Total.setVisibility(View.VISIBLE);

		if (size > 1) {
			tv_photo_left_arrow.setVisibility(View.VISIBLE);
			tv_photo_right_arrow.setVisibility(View.VISIBLE);

			// List index 0 is the last pager page, so it has no page to the right and the right
			// arrow is hidden. The last list index is pager page 0, so the left arrow is hidden
			// there.
			if (arg0 <= 0) {
				tv_photo_right_arrow.setVisibility(View.INVISIBLE);
			}
			if (arg0 >= size - 1) {
				tv_photo_left_arrow.setVisibility(View.INVISIBLE);
			}
		} else {
			tv_photo_left_arrow.setVisibility(View.INVISIBLE);
			tv_photo_right_arrow.setVisibility(View.INVISIBLE);
		}
	}

	private void hideNumberIndex(TextView tv_Photo_Number, TextView tv_Photo_Number_Total, TextView tv_Midle, TextView tv_photo_left_arrow,
			TextView tv_photo_right_arrow) {
		// Used for a single group: the counter and both arrows are hidden.
		tv_Photo_Number.setVisibility(View.INVISIBLE);
		tv_Midle.setVisibility(View.INVISIBLE);
		tv_Photo_Number_Total.setVisibility(View.INVISIBLE);
		tv_photo_left_arrow.setVisibility(View.INVISIBLE);
		tv_photo_right_arrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (cstImage != null) {
			// Releases the zoom view's drawable and clears the field when the activity is
			// destroyed.
			cstImage.updateDrawable(null, -1);
			cstImage.setImageDrawable(null);
			cstImage = null;
		}
	}
}

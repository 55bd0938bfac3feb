/*
 * Shows one media's editions: a spinner of publish dates taken from the fragment arguments, a
 * thumbnail of the selected edition, and a read button that opens the viewer in the hosting
 * TopActivity. Picking a date turns it into a yyyyMMdd id. For media id S02, when a matching
 * folder exists on external storage, a cache-only server XML request first finds the first cached
 * page in id2 order, and then the thumbnail loader is restarted with that page id. The loader
 * result decides whether the image can be tapped and whether the read button is enabled. The
 * spinner position for each media id is kept in PlaybackState.contentCache.
 */
package com.ralrorel.app.fragment;

import app.download.ServerXmlRequest;

import prefs.PrefsStore;

import app.ui.list.DateSpinnerAdapter;

import app.loader.LoadResult;
import loader.ThumbnailLoader;

import app.db.ContentTable;

import listener.CategoryRefreshListener;

import app.ui.TaskQueue;
import app.ui.DownloadListener;

import date.DateUtil;
import app.util.PathBuilder;
import text.StringBuilderUtil;

import app.model.EditionSummary;
import app.model.PageSummary;

import file.cache.CacheStore;

import app.config.ScreenConfig;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralrorel.app.activity.TopActivity;
import com.ralrorel.app.data.pojo.Baitai;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BaitaiFragment extends Fragment {
    private final static String LOG_TAG = BaitaiFragment.class.getSimpleName();

    /**
     * A single loader id is reused, so each restartLoader replaces the previous thumbnail load
     * instead of running another one beside it.
     */
    private static final int LOADER_ID_TOP_IMAGE = 2;
    private LoaderManager mLoaderManager;

    /**
     * These keys carry the media id, the converted date and the optional page id from
     * doLoadSThumbnailImage into onCreateLoader.
     */
    private static final String BUNDLE_PARAM_KEY_STR_THUMB_BAITAI_ID = "BUNDLE_PARAM_KEY_STR_THUMB_BAITAI_ID";
    private static final String BUNDLE_PARAM_KEY_STR_THUMB_PUBLISH_DATE = "BUNDLE_PARAM_KEY_STR_THUMB_PUBLISH_DATE";
    private static final String BUNDLE_PARAM_KEY_STR_PAGE_ID = "BUNDLE_PARAM_KEY_STR_PAGE_ID";

    /**
     * Set from the host context in onAttach; swipe-to-refresh hands its work to it.
     */
    private CategoryRefreshListener onRefreshLayoutListener;
    private static final String ARG_MEDIA_ID = "media_id";
    private static final String ARG_MEDIA_NAME = "media_name";
    private static final String ARG_PUBLISH_DATE = "publish_date";

    private String mMediaId;
    /**
     * Date strings in the form "yyyy-MM-dd+hh:mm"; showViewer treats index 0 as the latest
     * edition.
     */
    private ArrayList<String> mPublishDateList;
    private String mMediaName;
    private ImageView mImageView;
    private Spinner mSpinner;
    private ImageButton mImageButton;
    private SwipeRefreshLayout srfbaiTai;

    public BaitaiFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param baita info class.
     * @return A new instance of fragment BaitaiFragment.
     */
    public static BaitaiFragment newInstance(final Baitai.Body.ResponseInfo.Media baita) {
        final BaitaiFragment fragment = new BaitaiFragment();

        // Only the id, the name and the date list go into the arguments, so the framework can
        // recreate the fragment from them alone.
        Bundle args = new Bundle();
        args.putString(ARG_MEDIA_ID, baita.getMediaId());
        args.putString(ARG_MEDIA_NAME, baita.getMediaName());
        args.putStringArrayList(ARG_PUBLISH_DATE, baita.getPublishDateList());

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns null until onCreate has read the arguments.
     */
    public String getTitle() {
        return mMediaName;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // CategoryRefreshListener.
        onRefreshLayoutListener = (CategoryRefreshListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments these fields stay null, and bindPublishDateList then works with a null
        // list and a null id.
        if (getArguments() != null) {
            mMediaId = getArguments().getString(ARG_MEDIA_ID);
            mMediaName = getArguments().getString(ARG_MEDIA_NAME);
            mPublishDateList = getArguments().getStringArrayList(ARG_PUBLISH_DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.item_list_content_baitai, container, false);

        mImageView = (ImageView) view.findViewById(R.id.thumbnailImageView);
        mSpinner = (Spinner) view.findViewById(R.id.spinner);
        mImageButton = (ImageButton) view.findViewById(R.id.read_button);
        srfbaiTai = (SwipeRefreshLayout) view.findViewById(R.id.srfbaiTai);

        // Listeners are bound only after all four views are found, since assignViews uses each of
        // them.
        assignViews();

        // Stored for doLoadSThumbnailImage, which the spinner callback reaches after this method
        // returns.
        mLoaderManager = getLoaderManager();

        return view;
    }

    private void assignViews() {
        assignReadButton();
        assignThumbnail();
        bindPublishDateList();
    }

    private void assignReadButton() {
        mImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The viewer opens only once the date adapter is set; before that a tap does
                // nothing.
                if (mSpinner != null && mSpinner.getAdapter() != null) {
                    showViewer();
                }
            }
        });
    }

    private void assignThumbnail() {
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set to true only after a thumbnail loads, so tapping the placeholder
                // image does nothing.
                if (mImageView.getTag() != null) {
                    showViewer();
                }

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the image view's reference to the current bitmap when the fragment leaves its
        // activity.
        mImageView.setImageDrawable(null);

        // Resets the stored spinner position for this media id to the first entry.
        PlaybackState.contentCache.put(mMediaId, 0);
    }

    private void bindPublishDateList() {

        ArrayAdapter<String> adapter = new DateSpinnerAdapter(getActivity().getApplicationContext(), mPublishDateList, mMediaId);
        adapter.setDropDownViewResource(R.layout.date_spinner_item);
        mSpinner.setAdapter(adapter);

        // Position 0 is seeded only the first time a media id is seen; an existing entry is left
        // as it is.
        if (PlaybackState.contentCache.containsKey(mMediaId) == false) {
            PlaybackState.contentCache.put(mMediaId, 0);
        }

        // Posted so the selection is applied after the spinner is laid out; the resulting
        // selection change reaches onItemSelected, which starts the first thumbnail load.
        mSpinner.post(new Runnable() {
            @Override
            public void run() {
                mSpinner.setSelection(0);
            }
        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = mSpinner.getAdapter().getItem(position).toString();
                // The chosen position is saved for this media id before any loading starts.
                PlaybackState.contentCache.put(mMediaId, position);

                // For example, "2020-05-01+09:30" is converted by the two patterns to "20200501",
                // and the key "S0220200501" is then compared with folder names on storage.
                if (mMediaId.equals("S02")) {
                    String catID = DateUtil.convertFormat(item, "yyyy-MM-dd+hh:mm", "yyyyMMdd");
                    final String key = mMediaId + catID;
                    final boolean bExistFile = isExistNewspaperFromStorage(key);
                    // If the folder exists, startDownloadProductID looks for a cached page before
                    // loading; otherwise the thumbnail loads with no page id.
                    if (bExistFile == true) {
                        startDownloadProductID(catID);
                    } else {
                        doLoadSThumbnailImage(DateUtil.convertFormat(item, "yyyy-MM-dd+hh:mm", "yyyyMMdd"));
                    }
                } else {
                    doLoadSThumbnailImage(DateUtil.convertFormat(item, "yyyy-MM-dd+hh:mm", "yyyyMMdd"));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        srfbaiTai.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Callbacks that arrive while the layout is not refreshing are ignored; otherwise
                // the indicator is hidden at once and the reload is passed to the host.
                if (srfbaiTai.isRefreshing() == false) {
                    return;
                }
                // 새로고침 작업
                if (onRefreshLayoutListener != null) {
                    srfbaiTai.setRefreshing(false);
                    onRefreshLayoutListener.onRefresh();
                }
            }
        });

    }

    /**
     * Same as the two-argument form, with a null page id.
     */
    private void doLoadSThumbnailImage(String catID) {
        doLoadSThumbnailImage(catID, null);
    }

    /**
     * Reads publish_date rows whose media_id equals the argument; sorting and then reversing gives
     * descending string order, e.g. ["20200501", "20200430"]. A null cursor yields an empty list.
     */
    private ArrayList<String> getPublishDateListFromStorage(String catID) {
        ArrayList<String> publishDateList = new ArrayList<String>();

        Cursor cursor = getActivity().getContentResolver().query(ContentTable.MEDIA_INFO_LIST.contentUri,
                new String[]{"publish_date"}, "media_id = ?", new String[]{catID}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                publishDateList.add(cursor.getString(cursor.getColumnIndex("publish_date")));
            }
            Collections.sort(publishDateList);
            Collections.reverse(publishDateList);
        }
        return publishDateList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only media id S02 re-checks storage on resume; it repeats the same choice as
        // onItemSelected for the date currently selected.
        if (mMediaId.equals("S02") == false) {
            return;
        } else {

            // Uses the current spinner position, so the adapter must already have been set in
            // onCreateView.
            String catID = mSpinner.getAdapter().getItem(mSpinner.getSelectedItemPosition()).toString();

            String dxviewerRootFolder = DateUtil.convertFormat(catID, "yyyy-MM-dd+hh:mm", "yyyyMMdd");

            final boolean bExistFile = isExistNewspaperFromStorage(PathBuilder.appendTwo(new StringBuilder(), mMediaId, dxviewerRootFolder));
            if (bExistFile == true) {
                startDownloadProductID(dxviewerRootFolder);
            } else {
                doLoadSThumbnailImage(DateUtil.convertFormat(catID, "yyyy-MM-dd+hh:mm", "yyyyMMdd"));
            }
        }
    }

    public void startDownloadProductID(final String processing_catid) {

        // One expression stores the combined media-and-date id in
        // ScreenConfig.instance.selectedCourseId and also passes it to PrefsStore.
        PrefsStore.setCourseId(ScreenConfig.instance.selectedCourseId = PathBuilder.appendTwo(new StringBuilder(), mMediaId, processing_catid));

        final ServerXmlRequest task = new ServerXmlRequest(processing_catid);
        task.keepOnError = true;
        task.cacheOnly = true;
        task.addListener(new DownloadListener() {
            @Override
            public void onHavingData(Object o) {
                String pageID = null;

                // With a null result pageID stays null, and the thumbnail loads without a page id.
                if (o != null) {
                    EditionSummary edition = (EditionSummary) o;

                    String serverRoot = PrefsStore.prefs.getString("ServerRootURL", "");
                    CacheStore dxview = CacheStore.instance;

                    ArrayList<PageSummary> pages = edition.pages;
                    // Pages are sorted in place by id2, and the first one whose URL (server root
                    // plus xmlLocation) is cached wins; if "002" and "001" are both cached, "001"
                    // is picked.
                    Collections.sort(pages, new Comparator<PageSummary>() {
                        @Override
                        public int compare(PageSummary a, PageSummary b) {
                            return a.id2.compareTo(b.id2);
                        }
                    });

                    for (int i = 0; i < pages.size(); i++) {
                        PageSummary page = pages.get(i);
                        String pagePath = StringBuilderUtil.create(serverRoot).append(page.xmlLocation).toString();

                        if (dxview.isCached(processing_catid, pagePath) == true) {//if already exist
                            pageID = page.id2;
                            break;
                        }
                    }
                }

                // The listener can fire after the fragment has detached; then nothing is loaded,
                // because doLoadSThumbnailImage needs the activity.
                if (getActivity() == null) {
                    return;
                }
                doLoadSThumbnailImage(processing_catid, pageID);
            }

            @Override
            public void onException(Exception e) {
            }
        });
        // The request runs from the shared TaskQueue, and its result comes back through the
        // listener above.
        TaskQueue.instance.add(task, 100);
    }

    /**
     * Looks only at the direct children of the folder under the app's external files directory,
     * for an entry whose name equals catid exactly; a file or a directory both count.
     */
    private boolean isExistNewspaperFromStorage(final String catid) {
        String rootDir = "/data/com.example.newsapp/dxviewer";
        File rootFile = new File(getActivity().getApplicationContext().getExternalFilesDir(null), rootDir);

        if (rootFile.exists()) {

            File[] files = rootFile.listFiles();
            for (File file : files) {
                if (file.getName().equals(catid) == false) {
                    continue;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * The listener is removed, the selection is posted, and the listener is put back in a later
     * post, so this selection change does not reach onItemSelected.
     */
    private void setSpinnerSelectionWithoutCallingListener(final Spinner spinner, final int selection) {
        final AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        spinner.setOnItemSelectedListener(null);
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setSelection(selection);
                spinner.post(new Runnable() {
                    @Override
                    public void run() {
                        spinner.setOnItemSelectedListener(listener);
                    }
                });
            }
        });
    }

    private void doLoadSThumbnailImage(String catid, String pageid) {

        // The strings travel to onCreateLoader in a bundle; pageid may be null.
        final Bundle args = new Bundle();
        args.putString(BUNDLE_PARAM_KEY_STR_THUMB_BAITAI_ID, mMediaId);
        args.putString(BUNDLE_PARAM_KEY_STR_THUMB_PUBLISH_DATE, catid);
        args.putString(BUNDLE_PARAM_KEY_STR_PAGE_ID, pageid);

        // Restarting on the UI thread lets callers on any thread, such as the download listener,
        // start the load safely.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoaderManager.restartLoader(LOADER_ID_TOP_IMAGE, args, new LoaderManager.LoaderCallbacks<LoadResult>() {
                    @Override
                    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
                        final String baitaiId = args.getString(BUNDLE_PARAM_KEY_STR_THUMB_BAITAI_ID);
                        final String publishDate = args.getString(BUNDLE_PARAM_KEY_STR_THUMB_PUBLISH_DATE);
                        final String pageId = args.getString(BUNDLE_PARAM_KEY_STR_PAGE_ID);
                        // The values are copied into locals before the bundle is cleared.
                        args.clear();
                        return new ThumbnailLoader(getActivity().getApplicationContext(), baitaiId,
                                publishDate, pageId);
                    }

                    @Override
                    public void onLoadFinished(Loader<LoadResult> loader, LoadResult loadResult) {

                        // On success the bitmap is scaled by screen density, so at density 2.0 a
                        // 100x80 image becomes 200x160; at density 1.0 a mutable copy is made
                        // instead. Either way the tag and the enabled button mark the image as
                        // readable.
                        if (loadResult.hasError() == false) {
                            float scaleRatio = getResources().getDisplayMetrics().density;
                            Bitmap bitmap = (Bitmap) loadResult.data;
                            if (scaleRatio != 1.0) {
                                final Matrix matrix = new Matrix();
                                matrix.setScale(scaleRatio, scaleRatio);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            } else {
                                bitmap = bitmap.copy(bitmap.getConfig(), true);
                            }
                            mImageView.setImageBitmap(bitmap);
                            mImageView.setTag(true);
                            mImageButton.setEnabled(true);
                        } else {
                            // On error the placeholder is shown, and the cleared tag and the
                            // disabled button block both ways of opening the viewer.
                            mImageView.setImageResource(R.drawable.thumnail_not_available);
                            mImageView.setTag(null);
                            mImageButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<LoadResult> loader) {
                    }
                });
            }
        });
    }

    private void showViewer() {
        // isLatest becomes true only when the selected text equals the first list entry; a null or
        // empty list leaves it false.
        boolean isLatest = false;
        // The first entry of the publish date list is the latest edition
        if (mPublishDateList != null) {
            if (mPublishDateList.size() > 0) {
                String latestDate = mPublishDateList.get(0);
                String selectedItem = mSpinner.getSelectedItem().toString();
                if (selectedItem.equals(latestDate)) {
                    isLatest = true;
                }
            }
        }

        // The cast requires the hosting activity to be a TopActivity.
        final String selectedItem = mSpinner.getSelectedItem().toString();
        ((TopActivity) getActivity()).showViewer(mMediaId, selectedItem, isLatest);
    }
}

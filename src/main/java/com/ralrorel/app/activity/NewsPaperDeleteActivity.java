/*
 * Lists downloaded newspaper issues found as entries on external storage, lets the user check
 * some, and deletes the checked ones after a confirm dialog. onCreate wires the header, the footer
 * buttons and the list, and bindListData then loads, sorts and binds the issues to a
 * NewspaperAdapter whose checked-count callback toggles the delete button. The delete button opens
 * the confirm dialog, and onButtonClick runs doDeleteNewspaperData. That method removes checked
 * items from the list, deletes their files and download history entries, and removes matching
 * article rows from the content provider. The adapter's items list is shared state: the footer
 * buttons, getCheckedList and the delete loop all read or change it directly.
 */
package com.ralrorel.app.activity;

import app.db.ContentTable;

import app.ui.DownloadEntry;
import app.ui.DownloadHistory;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import app.ui.list.NewspaperAdapter;

import listener.CheckedCountListener;
import header.HeaderClickListener;

import com.ralrorel.app.AppConfig;
import date.DateUtil;
import text.StringBuilderUtil;
import app.auth.ViewUtil;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.NewspaperData;

import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class NewsPaperDeleteActivity extends BaseListActivity implements ButtonClickListener {

    private ListView mListView;

    /**
     * Created once by bindListData; its items list is the same object that deletion shrinks, so
     * the list view and this activity always see one set of rows.
     */
    private NewspaperAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdelete);

        // assignListView must run before bindListData, which reads mListView when attaching the
        // adapter.
        assignTitleHeaderView();
        assignFooterButtonView();
        assignListView();
        bindListData();
    }

    private void assignTitleHeaderView() {
        // The left header button behaves as back; the right one does nothing.
        getActivityHelper().setHeader(getString(R.string.title_newspaper_delete), new HeaderClickListener() {

            @Override
            public void onClickLeft() {
                NewsPaperDeleteActivity.this.onBackPressed();
            }

            @Override
            public void onClickRight() {
            }
        });
    }

    private void assignFooterButtonView() {
        View footerView = getActivityHelper().getContentView();
        // With no content view, none of the three footer listeners are attached.
        if (footerView != null) {
            ViewUtil.findViewAndSetClick(footerView, R.id.btn_footer_allSelect, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (NewspaperData item : mAdapter.items) {
                        item.isChecked = true;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
            ViewUtil.findViewAndSetClick(footerView, R.id.btn_footer_allRelease, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (NewspaperData item : mAdapter.items) {
                        item.isChecked = false;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
            ViewUtil.findViewAndSetClick(footerView, R.id.btn_footer_deleteNewspaper, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getCheckedList always returns a list, so this check passes; with zero
                    // checked items the click returns and no dialog is shown.
                    if (getCheckedList() != null) {
                        int checkedCount = getCheckedList().size();
                        if (checkedCount == 0) {
                            return;
                        }
                    }
                    getActivityHelper().showConfirm(AlertType.CONFIRM_NEWSPAPER_DELETE, getString(R.string.msg_news_delete_question), getString(R.string.dialog_button_delete));
                }
            });
        }
    }

    /**
     * Returns the adapter's live list rather than a copy, so removals by callers change what the
     * adapter displays; with no adapter or items it returns a new empty list.
     */
    private ArrayList<NewspaperData> getAdapterBindList() {
        ArrayList<NewspaperData> result = new ArrayList<>();
        if (mAdapter != null && mAdapter.items != null) {
            result = mAdapter.items;
        }
        return result;
    }

    private ArrayList<NewspaperData> getCheckedList() {
        ArrayList<NewspaperData> result = new ArrayList<>();
        for (NewspaperData item : getAdapterBindList()) {
            if (item.isChecked) {
                result.add(item);
            }
        }
        return result;
    }


    private void assignListView() {
        mListView = getListView();
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private void bindListData() {
        // 結果リストの ListView アダプタをセット
        findViewById(R.id.btn_footer_deleteNewspaper).setEnabled(false); //　削除ボタンを非活性
        ArrayList<NewspaperData> values = getNewspaperListFromStorage();
        if (values.size() > 0) {
            findViewById(R.id.btn_footer_allRelease).setEnabled(true);
            findViewById(R.id.btn_footer_allSelect).setEnabled(true);

            // The first call creates the adapter with the loaded list; later calls refill the
            // existing items list in place so the shared list object is kept.
            if (mAdapter == null) {
                mAdapter = new NewspaperAdapter(getApplicationContext(), values, new CheckedCountListener() {
                    @Override
                    public void onCheckedCount(int count) {
                        if(count > 0){
                            findViewById(R.id.btn_footer_deleteNewspaper).setEnabled(true); // 削除ボタンを活性
                        }else{
                            findViewById(R.id.btn_footer_deleteNewspaper).setEnabled(false); //　削除ボタンを非活性
                        }
                    }
                });
            } else {
                // 一旦、リストをクリアして、NEW リストを追加し、データの再セットを行う
                if (mAdapter.items == null) mAdapter.items = new ArrayList<>();
                if (mAdapter.items.size() > 0) {
                    mAdapter.items.clear();
                }
                for (NewspaperData item : values) {
                    mAdapter.items.add(item);
                }
                mAdapter.notifyDataSetChanged();
            }

            // The adapter is attached to the list view only once; later binds just redraw.
            if (mListView.getAdapter() != null) {
                mAdapter.notifyDataSetChanged();
            } else {
                mListView.setAdapter(mAdapter);
            }
        } else {
            // リストが空：　フッターのボタンを非活性状態に変更
            setFooterButtonDisable();
        }
    }

    private ArrayList<NewspaperData> getNewspaperListFromStorage() {
        ArrayList<NewspaperData> result = new ArrayList<>();

        File extDir = getApplicationContext().getExternalFilesDir(null);

        File dir = new File(extDir, "/data/com.ralrorel.app/dxviewer");
        if (dir.exists()) {

            // 指定したディレクトリの構成ファイル一覧を取得
            File[] files = dir.listFiles();
            for (File file : files) {

                String filePath = file.getName();

                // Only names of exactly 11 characters are taken, split as 3 characters of media id
                // plus 8 of publish date; every other name is skipped.
                if(filePath.length() == 11){
                    String mediaId = filePath.substring(0, 3);
                    String publishDate = filePath.substring(3, 11);
                    NewspaperData item = new NewspaperData(mediaId, publishDate);
                    item.isChecked = false;
                    result.add(item);
                }
            }
        }

        // ソート（発行日の古い順）
        if (result.size() > 0) {
            // Dates are compared as strings, so the order is oldest first only while every date
            // uses the same fixed-width digit layout.
            Collections.sort(result, new CustomComparator());
        }

        return result;
    }

    private void setFooterButtonDisable() {
        findViewById(R.id.btn_footer_deleteNewspaper).setEnabled(false);
        findViewById(R.id.btn_footer_allRelease).setEnabled(false);
        findViewById(R.id.btn_footer_allSelect).setEnabled(false);
    }


    @Override
    public void onButtonClick(AlertType alertType, boolean isOk) {
        // Only a confirmed CONFIRM_NEWSPAPER_DELETE alert deletes; cancel or any other alert type
        // does nothing.
        if (isOk) {
            if (alertType == AlertType.CONFIRM_NEWSPAPER_DELETE) {
                doDeleteNewspaperData();
            }
        }
    }

    private void doDeleteNewspaperData() {

        ArrayList<String> deleteFiles = new ArrayList<>();

        ArrayList<String> articles = new ArrayList<>();

        ArrayList<NewspaperData> adapterBindList = getAdapterBindList();
        // An explicit Iterator is used so it.remove can drop items from the adapter list during
        // the loop; removing through the list inside a for-each would throw
        // ConcurrentModificationException.
        Iterator<NewspaperData> it = adapterBindList.iterator();

        while (it.hasNext()) {
            NewspaperData item = it.next();
            if (item.isChecked) {

                AnalyticsTracker.trackFirebaseEvent(this,"設定_紙面データ削除_新聞データ削除", item.getMediaId(), item.getPublishDate(), null, null, null, null, null, null);

                // The path joins the data path with media id plus publish date, the same
                // 11-character name parsed earlier; all collected paths are deleted together after
                // the loop.
                deleteFiles.add(AppConfig.getDataPath(getApplicationContext()) + File.separator + item.getMediaId() + item.getPublishDate());
                // This media id plus date key is what deleteAppInsideDB matches against database
                // rows.
                articles.add(item.getMediaId() + item.getPublishDate());
                it.remove();

                updateCacheDataS01_S02 (item.getMediaId() + "/" + item.getPublishDate());

                // History is loaded afresh for each item, and the entry is removed and saved while
                // holding a lock on that loaded object.
                DownloadHistory downloadHistory = DownloadHistory.load();
                String pubdate =item.getPublishDate();
                synchronized (downloadHistory) {
                    downloadHistory.entries.remove(downloadHistory.findEntry(item.getMediaId() + pubdate));
                    downloadHistory.save();
                }
            }
        }
        AppConfig.deleteFiles(deleteFiles);
        // Redraws once after the loop so every removed row disappears together.
        mAdapter.notifyDataSetChanged();

        //記事をデータべスから削除
        deleteAppInsideDB(ContentTable.ARTICLE_INFO_LIST, articles);


        //　データがなくなったらフッターボタンが非活性
        if (mAdapter.items != null) {
            // Items left means none are checked anymore, so only the delete button is disabled; an
            // empty list disables all three buttons.
            if (mAdapter.items.size() > 0) {
                findViewById(R.id.btn_footer_deleteNewspaper).setEnabled(false); //　削除ボタンを非活性
            } else {
                // リストが空：　フッターのボタンを非活性状態に変更
                setFooterButtonDisable();
            }
        }
    }


    private void updateCacheDataS01_S02 (String contentsID){

        PrefUtil.putInt(0x01, contentsID);
    }


    // 指定された記事を DB とダウンロード履歴から削除する
    private void deleteAppInsideDB(ContentTable contentTable, ArrayList<String> articles) {
        final Uri contentUri = contentTable.contentUri;


        // All rows are read with no selection and filtered in Java below, because the stored date
        // format differs from the key format.
        Cursor queryCursor = getContentResolver().query(
                contentUri,
                new String[]{"_id", "media_id", "publish_date"},
                null,
                null,
                null);

        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> articleList = new ArrayList<>();


        while (queryCursor.moveToNext()) {
            String media = queryCursor.getString(queryCursor.getColumnIndexOrThrow("media_id"));
            String date = queryCursor.getString(queryCursor.getColumnIndexOrThrow("publish_date"));
            // Converting the stored date from "yyyy-MM-dd+hh:mm" to "yyyyMMdd" yields keys like
            // media id followed by eight date digits, matching the strings built from file names.
            String data = StringBuilderUtil.create(media)
                    .append(DateUtil.convertFormat(date, "yyyy-MM-dd+hh:mm", "yyyyMMdd"))
                    .toString();

            // A row is recorded once for each equal key in articles, so a duplicated key adds the
            // same id twice.
            for (int i = 0; i < articles.size(); i++) {
                if (data.equals(articles.get(i))) {
                    ids.add(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("_id")));
                    articleList.add(data);
                }
            }
        }
        queryCursor.close();


        if (ids.size() > 0) {// delete db
            for (Integer id : ids) {
                ContentResolver contentResolver = getContentResolver();
                // Rows are deleted one at a time by _id through a parameterised selection.
                contentResolver.delete(
                        contentUri,
                        "_id = ?",
                        new String[]{String.valueOf(id)}
                );
            }
            for (String data : articleList) {
                DownloadHistory history = DownloadHistory.load();
                // Each matched key's entry is removed from a freshly loaded history while locked
                // on that object.
                synchronized (history) {
                    DownloadEntry entry = history.findEntry(data);
                    history.entries.remove(entry);
                }
            }
        }

        String content = contentTable.name().toLowerCase();
        // The shared isFirstPage flag is set on every deletion pass, even when no rows matched.
        PlaybackState.isFirstPage = true;

    }



    /**
     * Orders non-null items by publish date ascending, then by media id, with nulls placed last;
     * the private constructor leaves creation to the enclosing activity.
     */
    public static class CustomComparator implements Comparator<NewspaperData> {

        public static final int ASC = 1;
        public static final int DESC = -1;

        private CustomComparator() {
        }

        @Override
        public int compare(NewspaperData o1, NewspaperData o2) {

            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null) {
                return 1;
            }
            if (o2 == null) {
                return -1;
            }

            String date1 = o1.getPublishDate();
            String date2 = o2.getPublishDate();

            String mediaId1 = o1.getMediaId();
            String mediaId2 = o2.getMediaId();

            // 発行日順でソート:昇順（同日の場合はメディアID順）
            if (!date1.equals(date2)) {
                return date1.compareTo(date2);
            } else {
                return mediaId1.compareTo(mediaId2);
            }
        }
        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Logs an analytics event each time the screen comes to the foreground, not only on first
        // creation.
        AnalyticsTracker.trackFirebaseEvent(this,"設定_新聞データ削除", null, null, null, null, null, null, null, null);
    }

}

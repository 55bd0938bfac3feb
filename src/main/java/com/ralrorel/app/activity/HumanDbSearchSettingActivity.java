/*
 * Lets the user choose which chapters a search is narrowed to, showing a three-level tree of
 * books, volumes and chapters built from the list passed in the starting intent. Each chapter's
 * checked state is restored from the previously saved setting, the flat chapter list is shared
 * through PlaybackState.filteredList, and the tree is handed to BookTreeAdapter. onCheckedCount
 * compares a checked count against the count taken at startup to enable the save button. Saving
 * writes the chapters with their checked flags as JSON to the default shared preferences and
 * closes the screen. Leaving with unsaved changes goes through a confirmation dialog whose answer
 * arrives in onButtonClick.
 */
package com.ralrorel.app.activity;

import book.selection.BookTreeAdapter;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.BookModel;
import com.ralrorel.app.data.pojo.Book;
import com.ralrorel.app.data.pojo.Chapter;
import com.ralrorel.app.data.pojo.HumanDbBook;
import com.ralrorel.app.data.pojo.Volume;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.JsonSerializer;
import com.ralrorel.app.util.PrefUtil;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import listener.TreeCheckedCountListener;

public class HumanDbSearchSettingActivity extends BaseActivity implements ButtonClickListener {

    private ImageButton imbSaveSearchSetting;

    private LinearLayout ln_header_back;
    private ArrayList<HumanDbBook> item_first = new ArrayList<>();
    private List<List<HumanDbBook>> secondLevel = new ArrayList<>();
    private List<LinkedHashMap<HumanDbBook, ArrayList<HumanDbBook>>> data = new ArrayList<>();
    private ArrayList<Book> bookList;

    /**
     * True once onCheckedCount sees a state that differs from the startup baseline; the back
     * button uses it to decide whether to ask before leaving.
     */
    private boolean isChangeChecked = false;
    /**
     * Number of checked chapters right after the tree is built, counted by getChecked and used by
     * onCheckedCount as the unchanged baseline.
     */
    private int countCurrentChecked;
    private boolean isMoveFromHumanDbTOP;

    private RecyclerView elvHumanDbSearchSetting;
    private BookTreeAdapter adapter;

    /**
     * The order matters: views must exist before listeners are attached, bookList must be read
     * from the intent before loadBookData uses it, and getChecked must run after loadBookData has
     * cleared and refilled PlaybackState.filteredList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seekbar_search_setting);
        initView();
        getIntentData();
        assignView();
        loadBookData();
        getChecked();
    }

    /**
     * Records the screen-view analytics events on every resume, not only on first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFirebaseEvent(this,"絞り込み条件設定画面",null,null,null,null,null,null,null,null);
        AnalyticsTracker.trackReproEvent("人間革命検索絞り込み条件設定画面",null);
    }

    private void assignView() {
        imbSaveSearchSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),"人間革命検索_絞り込み条件設定画面_保存ボタンタップ",null,null,null,null,null,null,null,null);
                AnalyticsTracker.trackReproEvent("人間革命検索絞り込み条件設定画面_保存タップ",null);
                // Collects the dbBook of every third-level model, checked or not, so the saved
                // list carries each chapter with its own checked flag; a first- or second-level
                // model with null childModels is skipped.
                ArrayList<BookModel> parentModels = adapter.items;
                ArrayList<HumanDbBook> selectedList = new ArrayList<>();
                for (BookModel parentModel : parentModels) {
                    if(parentModel.childModels!=null){
                        for (BookModel secondModel : parentModel.childModels) {
                            if(secondModel.childModels!=null){
                                for (BookModel thirdModel : secondModel.childModels) {
                                    selectedList.add(thirdModel.dbBook);
                                }
                            }
                        }
                    }
                }
                PlaybackState.filteredList = selectedList;
                saveBook(selectedList, true);
                // Resets the dirty flag and disables the button so it cannot be tapped again
                // before the screen closes.
                isChangeChecked = false;
                imbSaveSearchSetting.setClickable(false);
                imbSaveSearchSetting.setImageResource(R.drawable.ic_save_default);
                finish();
            }
        });

        // With unsaved changes the back header asks for confirmation; onButtonClick finishes only
        // when that dialog returns OK.
        ln_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChangeChecked) {
                    getActivityHelper().showConfirm(AlertType.CONFIRM_CANCEL_SAVE_SETTING_BOOK, getResources().getString(R.string.app_name), getResources().getString(R.string.record_that_has_not_been_saved));
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Counts the checked entries in PlaybackState.filteredList; an empty list gives zero.
     */
    private void getChecked() {
        countCurrentChecked = 0;
        for (HumanDbBook dbBook : PlaybackState.filteredList) {
            if (dbBook.isChecked())
                ++countCurrentChecked;
        }
    }

    /**
     * Reads the book tree under BOOK_SETTING; the top-origin flag defaults to true only when
     * extras exist but lack that key, and stays false when there are no extras.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            bookList = (ArrayList<Book>) getIntent().getSerializableExtra("BOOK_SETTING");
            isMoveFromHumanDbTOP = getIntent().getBooleanExtra("MOVE_FROM_HUMAN_DB_TOP",true);
        }
    }

    private void initView() {
        ln_header_back = (LinearLayout) findViewById(R.id.ln_header_back);
        imbSaveSearchSetting = (ImageButton) findViewById(R.id.imb_save_search_setting);
        elvHumanDbSearchSetting = findViewById(R.id.vp_human_db_book_settings);
    }

    /**
     * Serializes the list to JSON and stores it under HUMAN_DB_BOOK_SEARCH_SETTING with apply,
     * which writes asynchronously; a null list leaves the stored value untouched.
     */
    private void saveBook(ArrayList<HumanDbBook> humanDbBooks, boolean isSaveOption) {
        if (humanDbBooks != null) {
            String json = new JsonSerializer().toJson(humanDbBooks);
            PreferenceManager.getDefaultSharedPreferences(GlobalApp.instance).edit().putString("HUMAN_DB_BOOK_SEARCH_SETTING", json).apply();
        }
    }

    /**
     * Builds the tree bottom-up per book: chapters become THIRD models, each volume a SECOND model
     * and each book a FIRST model, and every chapter is also appended to the cleared
     * PlaybackState.filteredList.
     */
    public void loadBookData() {
        PlaybackState.filteredList.clear();
        ArrayList<BookModel> bookModels = new ArrayList<BookModel>();
        for (int i = 0; i < bookList.size(); i++) {
            Book book = bookList.get(i);
            HumanDbBook book_db = new HumanDbBook(book.getBookId(), book.getBookName());
            item_first.add(book_db);

            List<Volume> volumes = book.getVolumeList();
            ArrayList<HumanDbBook> volumes_db = new ArrayList<>();
            ArrayList<BookModel> secondModels = new ArrayList<BookModel>();
            boolean isAllBookChecked = true;
            boolean isAnyBookChecked = false;
            for (int j = 0; j < volumes.size(); j++) {
                Volume volume = volumes.get(j);
                HumanDbBook volume_db = new HumanDbBook(volume.getVolumeId(), volume.getVolumeName());
                volumes_db.add(volume_db);

                List<Chapter> chapters = volume.getChapterList();
                ArrayList<HumanDbBook> chapters_db = new ArrayList<>();
                ArrayList<BookModel> thirdModels = new ArrayList<BookModel>();
                // These start values give a volume without chapters checked false but selected
                // true, since no chapter can clear isAllChapterChecked.
                boolean isAllChapterChecked = true;
                boolean isAnyChapterChecked = false;
                for (int k = 0; k < chapters.size(); k++) {
                    Chapter chapter = chapters.get(k);
                    HumanDbBook chapter_db = new HumanDbBook(chapter.getChapterId(), chapter.getChapterName());
                    chapter_db = updateBookFromServer(chapter_db);
                    chapter_db = updateBookFromServer(chapter_db);
                    chapters_db.add(chapter_db);
                    BookModel bookModel = new BookModel(BookModel.Type.THIRD, chapter_db,false);
                    thirdModels.add(bookModel);
                    PlaybackState.filteredList.add(chapter_db);
                    if(chapter_db.isChecked()){
                        isAnyChapterChecked = true;
                    }else{
                        isAllChapterChecked = false;
                    }

                }
                BookModel secondModel = new BookModel(BookModel.Type.SECOND, volume_db,false);
                secondModel.childModels = thirdModels;
                // Checked means at least one chapter is checked, selected means all are; for
                // chapters checked, unchecked, checked the volume gets checked true and selected
                // false, and with all three checked both are true.
                secondModel.dbBook.setChecked(isAnyChapterChecked);
                secondModel.dbBook.setSelected(isAllChapterChecked);
                secondModels.add(secondModel);
                if(isAnyChapterChecked){
                    isAnyBookChecked = true;
                }else{
                    isAllBookChecked = false;
                }

            }
            // A volume counts toward the book only by having any checked chapter, so a book is
            // selected when every volume has at least one checked chapter, even if some chapters
            // are unchecked.
            BookModel bookModel = new BookModel(BookModel.Type.FIRST, book_db,false);
            bookModel.childModels = secondModels;
            bookModel.dbBook.setChecked(isAnyBookChecked);
            bookModel.dbBook.setSelected(isAllBookChecked);
            bookModels.add(bookModel);
        }
        // Persists the rebuilt list immediately, so the stored setting is rewritten with the
        // restored states and the current chapter set even if the user later leaves without
        // saving.
        saveBook(PlaybackState.filteredList, false);
        // The save handler later reads these same models back through adapter.items.
        adapter = new BookTreeAdapter(bookModels,this);
        elvHumanDbSearchSetting.setAdapter(adapter);
        elvHumanDbSearchSetting.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }


    /**
     * Copies the checked flag from the saved setting onto the given object when an entry with an
     * equal id exists; with several matches the last one wins, and with no saved setting or no
     * match the object keeps its state. The saved list is fetched again on each call and the same
     * object is returned.
     */
    private HumanDbBook updateBookFromServer(HumanDbBook humanDbBook) {
        ArrayList<HumanDbBook> humanDbBooks_search_setting = PrefUtil.getSearchSettingBooks();
        if (humanDbBooks_search_setting != null && humanDbBooks_search_setting.size() > 0) {
            for (int i = 0; i < humanDbBooks_search_setting.size(); i++) {
                if (humanDbBook.getId().equals(humanDbBooks_search_setting.get(i).getId()))
                    humanDbBook.setChecked(humanDbBooks_search_setting.get(i).isChecked());
            }
        }
        return humanDbBook;
    }


    /**
     * Only the unsaved-changes confirmation is handled; OK closes without saving and any other
     * answer keeps the screen open.
     */
    @Override
    public void onButtonClick(AlertType alertType, boolean isOK) {
        if (isOK) {
            switch (alertType) {
                case CONFIRM_CANCEL_SAVE_SETTING_BOOK:
                    finish();
                    break;
            }
        }
    }

    /**
     * Enables the save icon and button when isAll is true or count differs from the baseline; with
     * a baseline of 4, count 4 and isAll false shows the default icon and disables saving, while
     * count 3 or 5 enables it.
     */
    public void onCheckedCount(int count, boolean isAll) {
        imbSaveSearchSetting.setImageResource(isAll || count != countCurrentChecked ? R.drawable.ic_save : R.drawable.ic_save_default);
        isChangeChecked = isAll || count != countCurrentChecked;
        imbSaveSearchSetting.setClickable(isChangeChecked);
    }


    /**
     * Empties the shared PlaybackState.filteredList when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PlaybackState.filteredList.clear();
    }
}

/*
 * Stores category rows in one SQLite table of the CATEGORY_DATABASE file at schema version 1.
 * insertCategory adds one row per call, and getAllCategories reads every row back into
 * CategoryModel objects. A version upgrade drops the table and recreates it empty.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrorel.app.data.CategoryModel;

import java.util.ArrayList;

public final class CategoryDbHelper extends SQLiteOpenHelper {
    private static final String TABLE_CV_CATEGORY = "category";

    // Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_INDEX = "category_index";
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private static final String KEY_TOTAL_CLIP = "category_total_clip";

    public CategoryDbHelper(Context context) {
        super(context, "CATEGORY_DATABASE" , null , 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A schema version increase discards all stored categories instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CV_CATEGORY);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase data) {
        // getAllCategories reads columns 1 to 4 by position, so this column order must stay as it
        // is.
        data.execSQL("CREATE TABLE category (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_INDEX + " INTEGER NOT NULL, " +
                KEY_CATEGORY_ID + " TEXT NOT NULL, " + KEY_CATEGORY_NAME + " TEXT NOT NULL," + KEY_TOTAL_CLIP + " INTEGER NOT NULL);");
    }


    // Insert a category in database
    public void insertCategory(CategoryModel category) {
        //Open connection to write data
        SQLiteDatabase db = this.getWritableDatabase();
        // Creating content values
        ContentValues values = new ContentValues();
        values.put(KEY_INDEX, category.getIndex());
        values.put(KEY_CATEGORY_ID, category.getCategoryId());
        values.put(KEY_CATEGORY_NAME, category.getCategoryName());
        values.put(KEY_TOTAL_CLIP, category.getTotalClip());

        //Insert row in database
        db.insert(TABLE_CV_CATEGORY, null, values);
        // The database is closed after every insert, so each call reopens it. Nothing is unique on
        // category_id, so inserting the same category twice stores two rows.
        db.close(); // Closing database connection

    }

    // Get categories
    public ArrayList getAllCategories() {
        ArrayList itemIds = new ArrayList<>();
        String query = "SELECT  * FROM " + TABLE_CV_CATEGORY;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // SELECT * returns columns in creation order: 0 is the skipped id, 1 the index, 2
                // the category id, 3 the name and 4 the clip total. The integer columns are read
                // as text and parsed.
                int cateIndex = Integer.valueOf(cursor.getString(1));
                CategoryModel category = new CategoryModel(cateIndex,cursor.getString(2),cursor.getString(3));
                category.setTotalClip(Integer.valueOf(cursor.getString(4)));
                itemIds.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // An empty table gives an empty list, not null.
        return itemIds;
    }
}

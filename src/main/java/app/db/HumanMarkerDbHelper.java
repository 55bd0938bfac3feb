/*
 * Stores text highlight markers keyed by a page ID in their own database file. insertMarker writes
 * one row per call, and queryMarkers rebuilds MarkerModel objects for a page, reading columns by
 * position. Any upgrade drops the maker table and recreates it, so stored markers are lost.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrorel.app.data.MarkerModel;

import java.util.ArrayList;

public final class HumanMarkerDbHelper
        extends SQLiteOpenHelper {

    public HumanMarkerDbHelper(Context context) {
        super(context, "MAKER_HUMAN_DB_DATABASE", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String columns = "id INTEGER PRIMARY KEY,"
                + "page_id TEXT,"
                + "index_start INTEGER,"
                + "index_end INTEGER,"
                + "color INTEGER,"
                + "text_type TEXT";
        // Column order matters: queryMarkers reads page_id, index_start, index_end, color and
        // text_type at positions 1 to 5 of SELECT *.
        db.execSQL("CREATE TABLE maker(" + columns + ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS maker");
        String columns = "id INTEGER PRIMARY KEY,"
                + "page_id TEXT,"
                + "index_start INTEGER,"
                + "index_end INTEGER,"
                + "color INTEGER,"
                + "text_type TEXT";
        db.execSQL("CREATE TABLE maker(" + columns + ")");
    }

    public final void insertMarker(MarkerModel markerModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The id column is left out, so SQLite assigns it from the row ID. The model's article ID
        // is stored in page_id.
        contentValues.put("page_id", markerModel.getArticleId());
        contentValues.put("index_start", Integer.valueOf(markerModel.getIndexStart()));
        contentValues.put("index_end", Integer.valueOf(markerModel.getIndexEnd()));
        contentValues.put("color", Integer.valueOf(markerModel.getColor()));
        contentValues.put("text_type", markerModel.getTextType());
        db.insert("maker", null, contentValues);
        db.close();
    }

    /**
     * Returns a raw list holding only MarkerModel elements, in the order the cursor yields them.
     */
    public final ArrayList queryMarkers(String pageId) {
        ArrayList arrayList = new ArrayList();
        String query = "SELECT  * FROM maker WHERE page_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(pageId)});
        // An empty result returns an empty list. Numbers come back through getString and parseInt,
        // so a NULL or non-numeric value throws NumberFormatException.
        if (cursor.moveToFirst()) {
            do {
                MarkerModel markerModel = new MarkerModel();
                markerModel.setArticleId(cursor.getString(1));
                markerModel.setIndexStart(Integer.parseInt(cursor.getString(2)));
                markerModel.setIndexEnd(Integer.parseInt(cursor.getString(3)));
                markerModel.setColor(Integer.parseInt(cursor.getString(4)));
                markerModel.setTextType(cursor.getString(5));
                arrayList.add(markerModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

}

/*
 * Stores text highlight markers keyed by article ID. insertMarker adds one row per call, and
 * deleteMarkers removes every marker of an article. queryMarkers rebuilds MarkerModel objects for
 * an article, optionally narrowed to one text type. Every method opens the database on demand. An
 * upgrade drops and recreates the table, discarding stored markers.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.fragment.app.FragmentActivity;

import com.ralrorel.app.data.MarkerModel;

import java.util.ArrayList;

public final class MarkerDbHelper
        extends SQLiteOpenHelper {

    /**
     * The activity serves as the context used to locate the MAKER_DATABASE file.
     */
    public MarkerDbHelper(FragmentActivity fragmentActivity) {
        super(fragmentActivity, "MAKER_DATABASE", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // queryMarkers reads columns by position, so this order must stay: article_id at position
        // 1 through text_type at position 5.
        String columns = "id INTEGER PRIMARY KEY,"
                + "article_id INTEGER,"
                + "index_start INTEGER,"
                + "index_end INTEGER,"
                + "color INTEGER,"
                + "text_type TEXT";
        db.execSQL("CREATE TABLE maker(" + columns + ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS maker");
        String columns = "id INTEGER PRIMARY KEY,"
                + "article_id INTEGER,"
                + "index_start INTEGER,"
                + "index_end INTEGER,"
                + "color INTEGER,"
                + "text_type TEXT";
        db.execSQL("CREATE TABLE maker(" + columns + ")");
    }

    public final void insertMarker(MarkerModel markerModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // id is omitted so SQLite assigns it from the row ID.
        contentValues.put("article_id", markerModel.getArticleId());
        contentValues.put("index_start", Integer.valueOf(markerModel.getIndexStart()));
        contentValues.put("index_end", Integer.valueOf(markerModel.getIndexEnd()));
        contentValues.put("color", Integer.valueOf(markerModel.getColor()));
        contentValues.put("text_type", markerModel.getTextType());
        db.insert("maker", null, contentValues);
        db.close();
    }

    public final void deleteMarkers(String articleId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "article_id = ?";
        String[] whereArgs = new String[]{String.valueOf(articleId)};
        // Deletes all markers for the article in one statement. If nothing matches, nothing is
        // deleted.
        db.delete("maker", whereClause, whereArgs);
        db.close();
    }

    public final ArrayList queryMarkers(String articleId, String textType) {
        ArrayList arrayList = new ArrayList();
        String baseQuery = "SELECT  * FROM maker WHERE article_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(articleId)};
        // textType must not be null. Example: articleId 42 with an empty textType gives SELECT *
        // FROM maker WHERE article_id = ? with args [42]. With textType title, the query ends with
        // and text_type = ? and the args are [42, title].
        boolean isTextTypeEmpty = textType.isEmpty();
        String textTypeCondition = "";
        if (!isTextTypeEmpty) {
            textTypeCondition = " and text_type = ?";
            selectionArgs = new String[]{String.valueOf(articleId), textType};
        }
        String query = baseQuery + textTypeCondition;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, selectionArgs);
        // An empty result returns an empty list. Integer.valueOf throws NumberFormatException on
        // NULL or non-numeric text.
        if (cursor.moveToFirst()) {
            do {
                MarkerModel markerModel = new MarkerModel();
                markerModel.setArticleId(cursor.getString(1));
                markerModel.setIndexStart(Integer.valueOf(cursor.getString(2)));
                markerModel.setIndexEnd(Integer.valueOf(cursor.getString(3)));
                markerModel.setColor(Integer.valueOf(cursor.getString(4)));
                markerModel.setTextType(cursor.getString(5));
                arrayList.add(markerModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

}

/*
 * Records which article groups have been displayed, one row per group ID with a timestamp in epoch
 * milliseconds. insertDisplayReaded first asks isGroupRead and inserts only unseen groups, so a
 * group keeps its first recorded time. Each method opens and closes the database itself. An
 * upgrade drops and recreates the table, discarding all rows.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrorel.app.data.pojo.DisplayReaded;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DisplayReadedDbHelper
        extends SQLiteOpenHelper {

    public DisplayReadedDbHelper(Context context) {
        super(context, "DISPLAYREADED_DATABASE", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE DisplayReaded(groupid TEXT PRIMARY KEY,date_time INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS DisplayReaded");
        String createSql = "CREATE TABLE DisplayReaded(" +
                "groupid TEXT PRIMARY KEY," +
                "date_time INTEGER)";
        db.execSQL(createSql);
    }

    public final boolean isGroupRead(String groupId) {
        SQLiteDatabase database = this.getWritableDatabase();
        // String.valueOf turns a null ID into the text null, which matches only a stored group
        // literally named that.
        Cursor cursor =
                database.rawQuery("SELECT  * FROM DisplayReaded WHERE groupid = ?",
                        new String[]{String.valueOf(groupId)});
        boolean found;
        try {
            // moveToFirst is true when at least one row matched. Since groupid is the primary key,
            // there is at most one such row.
            found = cursor.moveToFirst();
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
        cursor.close();
        database.close();
        return found;
    }

    public final void insertDisplayReaded(DisplayReaded readed) {
        if (!this.isGroupRead(readed.getGroupId())) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("groupid", readed.getGroupId());
            String dateTime = readed.getDateTime();
            // The pattern expects a literal T and a numeric zone offset. A string it cannot parse
            // is stored as 0 instead of aborting the insert.
            DateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            long time;
            try {
                time = dateFormat.parse(dateTime).getTime();
            } catch (ParseException parseException) {
                parseException.printStackTrace();
                time = 0L;
            }
            contentValues.put("date_time", Long.valueOf(time));
            db.insert("DisplayReaded", null, contentValues);
            db.close();
        }
    }

}

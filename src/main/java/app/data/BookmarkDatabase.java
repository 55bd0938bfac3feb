package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.db.AppDatabaseHelper;

// The viewer's bookmark database (yappa_dxviewer: tables bookmarks and bookmarkLibs), opened once
// for the process.
public final class BookmarkDatabase {
    public static BookmarkDatabase instance;
    public static SQLiteDatabase db;
    public final AppDatabaseHelper helper;

    private BookmarkDatabase(Context context) {
        this.helper = new AppDatabaseHelper(context.getApplicationContext(), 1);
        db = this.helper.getWritableDatabase();
    }

    public static synchronized BookmarkDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkDatabase(context);
        }
        return instance;
    }
}

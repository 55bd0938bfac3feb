/*
 * Keeps one writable and one readable SQLiteDatabase in static fields shared by the whole process.
 * Both are opened lazily through AppDatabaseHelper the first time getInstance runs while either
 * one is missing. The single Database instance is only a handle, and all state lives in the
 * statics.
 */
package app.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.AppDatabaseHelper;

public final class Database {
    public static SQLiteDatabase writeDb;
    public static SQLiteDatabase readDb;
    public static final Database instance = new Database();

    // opens the shared writable and readable databases on first use
    public static synchronized Database getInstance(Context context) {
        if (writeDb == null || readDb == null) {
            // A helper is built only when a handle is missing. Because getInstance is
            // synchronized, concurrent first callers cannot both open a handle, and an existing
            // handle is never reopened.
            SQLiteOpenHelper helper = new AppDatabaseHelper(context, 1);
            if (writeDb == null) {
                writeDb = helper.getWritableDatabase();
            }
            if (readDb == null) {
                readDb = helper.getReadableDatabase();
            }
        }
        return instance;
    }

    @Override
    public final void finalize() {
        SQLiteDatabase sQLiteDatabase = writeDb;
        if (sQLiteDatabase != null && sQLiteDatabase.isOpen()) {
            writeDb.close();
        }
        SQLiteDatabase sQLiteDatabase2 = readDb;
        if (sQLiteDatabase2 != null && sQLiteDatabase2.isOpen()) {
            readDb.close();
        }
    }
}

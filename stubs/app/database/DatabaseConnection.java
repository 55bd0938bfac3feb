/* Stand-in for a database library's database object (a library internal under an invented name); only the members that app/task/ProgressRunnable kind 5 uses, a kind that nothing in the app builds. */
package app.database;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import sqlite.SqliteBinder;

public abstract class DatabaseConnection {
    public final ReentrantReadWriteLock closeLock = new ReentrantReadWriteLock();
    public boolean writeAheadLoggingEnabled;
    public OpenHelper openHelper;

    public abstract Cursor query(SupportSQLiteQuery query);

    public abstract static class OpenHelper {
        public abstract SqliteBinder getWritableDatabase();
    }
}

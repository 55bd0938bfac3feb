/* Stand-in for a database library's wrapper of the framework SQLiteDatabase (invented name); only the members that app/task/ProgressRunnable kind 5 uses, a kind that nothing in the app builds. */
package sqlite;

import android.database.sqlite.SQLiteDatabase;

public abstract class SqliteBinder {
    public SQLiteDatabase delegate;

    public abstract void beginTransactionNonExclusive();

    public abstract void setTransactionSuccessful();

    public abstract void endTransaction();
}

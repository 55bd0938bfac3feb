/* Stand-in for a database library's table-invalidation tracker (a library internal under an invented name); only the members that app/task/ProgressRunnable kind 5 uses, a kind that nothing in the app builds. */
package app.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RoomDatabaseHolder {
    public DatabaseConnection database;
    public SupportSQLiteStatement cleanupStatement;
    public final AtomicBoolean pendingRefresh = new AtomicBoolean();
    public Iterable observerMap;

    public abstract boolean ensureInitialized();
}

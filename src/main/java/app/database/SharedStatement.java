/*
 * Lends out one cached compiled statement, built lazily from the SQL that subclasses supply
 * through createSql. An atomic flag marks the cached statement as lent out. While it is out,
 * acquire compiles a separate uncached statement instead. releaseStatement clears the flag only
 * when it is handed the cached one.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedStatement {
    public final AtomicBoolean inUse = new AtomicBoolean(false);
    public final DatabaseConnection database;
    public volatile sqliteframework.CompiledStatement statement;

    public SharedStatement(DatabaseConnection database) {
        this.database = database;
    }

    public abstract String createSql();

    public final sqliteframework.CompiledStatement acquire() {
        this.database.checkAccess();
        // Only the caller that flips the flag from false to true gets the cached statement; any
        // caller arriving while it is lent goes to the else branch.
        if (this.inUse.compareAndSet(false, true)) {
            if (this.statement == null) {
                String sql = createSql();
                DatabaseConnection database = this.database;
                database.checkAccess();
                database.checkState();
                sqliteframework.SqliteBinder session = database.openHelper.getDatabase();
                SQLiteStatement compiled = ((SQLiteDatabase) session.delegate).compileStatement(sql);
                this.statement = new sqliteframework.CompiledStatement(compiled);
            }
            return this.statement;
        } else {
            // Compiles a one-off statement on each call, asking createSql for the SQL again each
            // time.
            String sql = createSql();
            DatabaseConnection database = this.database;
            database.checkAccess();
            database.checkState();
            sqliteframework.SqliteBinder session = database.openHelper.getDatabase();
            SQLiteStatement compiled = ((SQLiteDatabase) session.delegate).compileStatement(sql);
            return new sqliteframework.CompiledStatement(compiled);
        }
    }

    public final void releaseStatement(sqliteframework.CompiledStatement statement) {
        // Compared by identity, so releasing a one-off statement leaves the flag set.
        if (statement == this.statement) {
            this.inUse.set(false);
        }
    }
}

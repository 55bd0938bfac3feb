/*
 * Empty abstract base whose subclasses all implement SqlProgram.
 */
package app.database;

public abstract class BaseSqlProgram implements androidx.sqlite.db.SupportSQLiteProgram {
}

/*
 * Opens one of two SQLite databases selected by an integer type and builds or migrates its schema.
 * Type 1 selects the bookmarks file at version 1, any other value the content file at version 2,
 * and the same type picks the branch in both lifecycle callbacks. Type 0 creates its tables from
 * DBContentsProvider SQL and upgrades by adding article columns. Every other type gets two
 * bookmark tables, which an upgrade rebuilds.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrorel.app.helper.DBContentsProvider;

/**
 * コンテンツ用DBとDxViewer用ブックマークDBのヘルパークラス
 */
public final class AppDatabaseHelper extends SQLiteOpenHelper {

    public final int databaseType;

    /**
     * コンストラクタ
     *
     * @param ctx          コンテキスト
     * @param databaseType DB種別
     */
    public AppDatabaseHelper(Context ctx, int databaseType) {
        // 種別1はDxViewer用DB、それ以外はコンテンツ用DB
        super(ctx, databaseType == 1 ? "yappa_dxviewer" : "app.db", null, databaseType == 1 ? 1 : 2);
        // No database is opened here. The callbacks that read this field run later, on the first
        // getReadableDatabase or getWritableDatabase call.
        this.databaseType = databaseType;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        switch (databaseType) {
            case 0: {
                String[] createStatements = {
                        DBContentsProvider.mediaInfoTableSql,
                        DBContentsProvider.articleInfoTableSql
                };
                // Each statement gets its own transaction block. The finally clause ends it even
                // when execSQL throws, so begin and end calls stay balanced.
                for (String sql : createStatements) {
                    db.beginTransaction();
                    try {
                        db.execSQL(sql);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                return;
            }
            // IF NOT EXISTS lets this run against a file that already has these tables without
            // failing.
            default: {
                db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_magazine_id TEXT,"
                        + "_magazine_title TEXT,"
                        + "_page_id TEXT,"
                        + "_page_title TEXT,"
                        + "_page_number TEXT,"
                        + "_cache_id TEXT,"
                        + "_registration_date INTEGER,"
                        + "url TEXT);"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS bookmarkLibs ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_media_id TEXT,"
                        + "_edition_id TEXT,"
                        + "_page_no INTEGER);"
                );
                return;
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (databaseType) {
            case 0: {
                if (oldVersion < newVersion) {
                    // Only the step from version 1 adds columns: five TEXT columns on
                    // article_info_list, the name ContentTable derives, with NULL in existing
                    // rows.
                    if (oldVersion == 1) {
                        ContentTable released = ContentTable.ARTICLE_INFO_LIST;
                        db.execSQL(
                                "ALTER TABLE " + released.tableName + " ADD COLUMN news_category_name_lv1 TEXT"
                        );
                        db.execSQL(
                                "ALTER TABLE " + released.tableName + " ADD COLUMN news_category_name_lv2 TEXT"
                        );
                        db.execSQL(
                                "ALTER TABLE " + released.tableName + " ADD COLUMN digital_original_flag TEXT"
                        );
                        db.execSQL(
                                "ALTER TABLE " + released.tableName + " ADD COLUMN past_data_flag TEXT"
                        );
                        db.execSQL(
                                "ALTER TABLE " + released.tableName + " ADD COLUMN paper_publish_expired_flag TEXT"
                        );
                    }
                } else {
                    // When oldVersion is not below newVersion, the create statements run instead
                    // of any ALTER.
                    onCreate(db);
                }
                return;
            }
            default: {
                // Both bookmark tables are dropped before being recreated, so any version change
                // deletes every saved bookmark.
                db.execSQL("drop table if exists bookmarks");
                db.execSQL("drop table if exists bookmarkLibs");
                onCreate(db);
                return;
            }
        }
    }

}

/*
 * Exposes two SQLite tables, media info and article info, through the ContentProvider query,
 * insert, update and delete calls. Each URI must be either a table path or a table path followed
 * by a numeric id. The first path segment is always used as the table name. For id URIs,
 * buildSelection and buildSelectionArgs prepend an `_id = ?` filter and its value, so they must be
 * used as a pair to keep placeholders and arguments aligned. Writes call notifyChange and query
 * registers its cursor for notifications, so open cursors learn of changes; dbHelper is set in
 * onCreate and every data call depends on it.
 */
package com.ralrorel.app.helper;

import app.db.ContentTable;
import app.db.AppDatabaseHelper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

public class DBContentsProvider extends ContentProvider {

    /**
     * Schema for the media table: every column except `_id` is NOT NULL, so an insert missing
     * media_id, media_name or publish_date makes insertOrThrow throw.
     */
    public static final String mediaInfoTableSql = new StringBuilder()
	    .append("CREATE TABLE ")
	    .append(ContentTable.MEDIA_INFO_LIST.tableName)
	    .append(" (")
	    .append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
	    .append("media_id TEXT NOT NULL, ")
	    .append("media_name TEXT NOT NULL,")
	    .append("publish_date TEXT NOT NULL")
	    .append(");")
	    .toString();
    
    /**
     * Schema for the article table: group_id is UNIQUE NOT NULL, so inserting a second row with
     * the same group_id makes insert throw a constraint exception instead of adding a duplicate.
     */
    public static final String articleInfoTableSql = new StringBuilder()
	    .append("CREATE TABLE ")
	    .append(ContentTable.ARTICLE_INFO_LIST.tableName)
	    .append(" (")
	    .append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
	    .append("group_id TEXT UNIQUE NOT NULL, ")
	    .append("publish_date TEXT, ")
	    .append("media_id TEXT, ")
	    .append("media_name TEXT, ")
	    .append("men_id TEXT, ")
	    .append("men_name TEXT, ")
	    .append("api_image_url TEXT, ")
	    .append("title_headline TEXT, ")
	    .append("magazine_id TEXT, ")
	    .append("page_id TEXT, ")
	    .append("page_number TEXT, ")
	    .append("text_data TEXT, ")
	    .append("other_headline_data TEXT, ")
	    .append("news_category_name_lv1 TEXT, ")
	    .append("news_category_name_lv2 TEXT, ")
	    .append("digital_original_flag TEXT, ")
	    .append("past_data_flag TEXT, ")
	    .append("paper_publish_expired_flag TEXT ")
	    .append(");")
	    .toString();

    public static final UriMatcher uriMatcher;

    static {
        // -1 is what match returns for any URI not registered below, and the getType and checkUri
        // loops then reach their exception.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("com.ralrorel.app.provider.DBContentsProvider", ContentTable.MEDIA_INFO_LIST.tableName, ContentTable.MEDIA_INFO_LIST.dirCode);
        // The "#" wildcard only matches a numeric segment, so "table/abc" is rejected, while
        // "table/5" yields the item code.
        uriMatcher.addURI("com.ralrorel.app.provider.DBContentsProvider", ((ContentTable.MEDIA_INFO_LIST.tableName + "/") + "#"), ContentTable.MEDIA_INFO_LIST.itemCode);
        uriMatcher.addURI("com.ralrorel.app.provider.DBContentsProvider", ContentTable.ARTICLE_INFO_LIST.tableName, ContentTable.ARTICLE_INFO_LIST.dirCode);
        uriMatcher.addURI("com.ralrorel.app.provider.DBContentsProvider", ((ContentTable.ARTICLE_INFO_LIST.tableName + "/") + "#"), ContentTable.ARTICLE_INFO_LIST.itemCode);
    }
    
    @Override
    public final String getType(Uri uri) {

		int matcherCode = uriMatcher.match(uri);
        
        // Scans the enum in declaration order and returns the MIME type of the first table whose
        // dir or item code equals the match result.
        for (ContentTable contentTable : ContentTable.values()) {
        	
            if (matcherCode == contentTable.dirCode ) {
                return contentTable.dirMimeType;
            }

            if (matcherCode == contentTable.itemCode) {
                return contentTable.itemMimeType;
            }
        }
        
        throw new IllegalArgumentException("unknown uri : " + uri);
        
    }

    /**
     * Leaves the caller's selection unchanged, possibly null, for a table URI; for "table/5" with
     * selection "media_id = ?" it returns "_id = ? AND (media_id = ?)", with the parentheses
     * keeping an OR in the caller's clause from escaping the id filter.
     */
    public static String buildSelection(Uri uri, String selection) {
        List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.size() == 1) {
            return selection;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(BaseColumns._ID);
        sb.append(" = ?");
        sb.append(selection == null ? "" : " AND (" + selection + ")");
        
        return sb.toString();
    }

    /**
     * The id placeholder comes first in buildSelection, so the id from the second path segment
     * must be first here: for "table/5" and args ["M1"] the result is ["5", "M1"]; null or empty
     * args give just ["5"].
     */
    public static String[] buildSelectionArgs(Uri uri, String[] selectionArgs) {
        List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.size() == 1) {
            return selectionArgs;
        }
        if (selectionArgs != null && selectionArgs.length != 0) {
            String[] argsWithId = new String[(selectionArgs.length + 1)];
            argsWithId[0] = pathSegments.get(1);
            System.arraycopy(selectionArgs, 0, argsWithId, 1, selectionArgs.length);
            return argsWithId;
        }
        return new String[]{pathSegments.get(1)};
    }

    /**
     * Accepts only URIs registered in uriMatcher, which guarantees the data methods see one or two
     * path segments and that the first one is a known table.
     */
    public static void checkUri(Uri uri) {
        int match = uriMatcher.match(uri);
        
        for(ContentTable contentTable : ContentTable.values()){
	        if(match == contentTable.dirCode ) return;
	        if(match == contentTable.itemCode ) return;
        }
        
        throw new IllegalArgumentException("unknown uri : " + uri);
    }

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
	    checkUri(uri);
	    SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
	    
	    int deletedRows = writableDatabase.delete(uri.getPathSegments().get(0), buildSelection(uri, selection), buildSelectionArgs(uri, selectionArgs));
	    // Notifies on the URI as given, so a delete through a table URI reaches observers of that
	    // table and of its item URIs.
	    getContext().getContentResolver().notifyChange(uri, null);

	    return deletedRows;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues contentValues) {
        checkUri(uri);
        // insertOrThrow raises on a constraint failure rather than returning -1, so a successful
        // return is always a real row id; row 7 gives the URI "table/7".
        long rowId = this.dbHelper.getWritableDatabase().insertOrThrow(uri.getPathSegments().get(0), null, contentValues);
        Uri itemUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
	}
	/**
	 * Created in onCreate; the query, insert, update and delete methods all reach the database
	 * through it.
	 */
	public AppDatabaseHelper dbHelper;

	@Override
	public final boolean onCreate() {
        this.dbHelper = new AppDatabaseHelper(getContext(), 0);
        return true;
	}
	@Override
	public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        checkUri(uri);
        int updatedRows = this.dbHelper.getWritableDatabase().update(uri.getPathSegments().get(0), contentValues, buildSelection(uri, selection), buildSelectionArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRows;
	}
	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null URI yields a null cursor instead of an exception.
        if (uri == null)return null;
        checkUri(uri);
        String tableName = uri.getPathSegments().get(0);
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        String fullSelection = buildSelection(uri, selection);
        String[] fullSelectionArgs = buildSelectionArgs(uri, selectionArgs);
        Cursor cursor = readableDatabase.query(tableName, projection, fullSelection, fullSelectionArgs, null, null, sortOrder);
        // Ties the cursor to the request URI, so the notifyChange calls made by insert, update and
        // delete can refresh it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
	}

}

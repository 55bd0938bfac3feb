/*
 * Forwards a content-resolver query and casts the Object argument to CancellationSignal, so a null
 * signal passes through and any other type throws ClassCastException.
 */
package app.async;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

public abstract class CursorQueries {
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] projectionArgs, String sortOrder, Object cancellationSignal) {
        return resolver.query(uri, projection, selection, projectionArgs, sortOrder, (CancellationSignal) cancellationSignal);
    }
}

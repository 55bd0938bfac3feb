/*
 * Builds Intents that open CustomActivity with media id, publish date and date-format extras, and
 * hands out one shared factory held through a weak reference.
 */
package app.db;

import android.content.Context;
import android.content.Intent;

import com.ralrorel.app.activity.CustomActivity;

import java.lang.ref.WeakReference;

public final class IntentFactory {
    public static WeakReference instance;
    public final Context context;

    public IntentFactory(Context context) {
        this.context = context;
    }

    public final Intent createCustomIntent(String mediaId, String publishDate, String ampm) {
        Intent intent = new Intent(this.context, CustomActivity.class);
        intent.putExtra("MEDIA_ID", mediaId);
        intent.putExtra("PUBLISH_DATE", publishDate);
        intent.putExtra("SELECT_DATE_FORMAT", ampm);
        return intent;
    }

    public static synchronized IntentFactory getInstance(Context context) {
        WeakReference ref = IntentFactory.instance;
        IntentFactory instance = ref != null ? (IntentFactory) ref.get() : null;
        // A new factory is made with this call's context only when none exists or the earlier one
        // was collected; otherwise the given context is ignored. The method is synchronized, so
        // two threads cannot both create one.
        if (instance == null) {
            IntentFactory instanceTemp = new IntentFactory(context);
            IntentFactory.instance = new WeakReference<>(instanceTemp);
            instance = instanceTemp;
        }
        return instance;
    }
}

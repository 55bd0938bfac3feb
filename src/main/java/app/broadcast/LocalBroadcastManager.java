/*
 * Keeps receivers by intent action and, when an intent is sent, gathers those whose filters match
 * into a batch on pendingBroadcasts for the main-looper LocalBroadcastHandler to deliver later.
 * Access to the receiver map and the pending list is guarded by the mutex object, while delivery
 * runs outside it on the main thread.
 */
package app.broadcast;

import app.common.BroadcastBatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

public final class LocalBroadcastManager {
    public static final Object instanceLock;
    /**
     * Single process-wide instance, created lazily under instanceLock by getInstance.
     */
    public static LocalBroadcastManager instance;

    static {
        instanceLock = new Object();
    }

    public final Context context;
    public final LocalBroadcastHandler handler;
    /**
     * Serves here only as the lock for receiversByAction and pendingBroadcasts.
     */
    public final HashMap mutex = new HashMap<>();
    public final HashMap receiversByAction = new HashMap<>();
    public final ArrayList pendingBroadcasts = new ArrayList<>();

    public LocalBroadcastManager(Context context) {
        this.context = context;
        this.handler = new LocalBroadcastHandler(this, context.getMainLooper(), 0);
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                // Keeps the application context, which lives as long as the process, instead of
                // whatever context the first caller passed.
                instance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Returns true only when at least one receiver listed under the intent's action matches; an
     * action with no list or no matching filter returns false and queues nothing.
     */
    public final boolean queueMatchingReceivers(Intent intent) {

        boolean debug = true;
        synchronized (this.mutex) {
            String action = intent.getAction();
            String type = intent.resolveTypeIfNeeded(this.context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            // Intent.FLAG_DEBUG_LOG_RESOLUTION
            if ((intent.getFlags() & 8) == 0) {
                debug = false;
            }
            if (debug) {
                intent.toString();
            }

            ArrayList<ReceiverRecord> list = (ArrayList<ReceiverRecord>)this.receiversByAction.get(intent.getAction());
            if (list == null) return false;

            if (debug) {
                list.toString();
            }
            ArrayList receivers = null;
            for (int i = 0; i < list.size(); ++i) {
                int match;
                ReceiverRecord receiverRecord = list.get(i);
                if (debug) {
                    Objects.toString(receiverRecord.filter);
                }
                // A negative match result means the filter rejects the intent. A record whose flag
                // is already set was collected earlier in this loop, so a record listed twice
                // under one action is queued once.
                if (receiverRecord.registered || (match = receiverRecord.filter.match(action, type, scheme, data, categories, "LocalBroadcastManager")) < 0) continue;
                if (debug) {
                    Integer.toHexString(match);
                }
                if (receivers == null) {
                    receivers = new ArrayList();
                }
                receivers.add(receiverRecord);
                receiverRecord.registered = true;
            }
            if (receivers != null) {
                // Flags are cleared before the lock is released, so the next call starts with
                // every record unflagged.
                for (int i = 0; i < receivers.size(); ++i) {
                    ((ReceiverRecord)receivers.get(i)).registered = false;
                }
                this.pendingBroadcasts.add(new BroadcastBatch(17, intent, receivers));
                // Keeps at most one delivery message pending; batches added before it runs are
                // drained by that same pass.
                if (!this.handler.hasMessages(1)) {
                    this.handler.sendEmptyMessage(1);
                }
                return true;
            }

            return false;
        }
    }
}

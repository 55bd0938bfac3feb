/*
 * Process-wide singleton that holds the session's parsed in-app messages under its own lock.
 * setMessageList, also reached through restoreMessages, rebuilds the list from JSON and passes the
 * survivors to MarkupStore; flush asks MarkupStore to prefetch the markup of HTML messages.
 * findMessage gives the first message whose trigger matches an event, but only while the enabled
 * flag is set. prepare sets that flag, and stop clears it and cancels MarkupStore's work.
 */
package io.repro.android.message;

import io.repro.android.Logger;
import io.repro.android.message.event.Event;
import io.repro.android.message.integration.MarkupStore;
import io.repro.android.message.panel.InAppMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the in-app messages of the current session and finds the one an event triggers.
 */
public final class InAppMessageManager {
    private static final InAppMessageManager instance = new InAppMessageManager();

    private final List<InAppMessage> messages = new ArrayList<>();
    /**
     * False until prepare runs, and findMessage returns null while it is false, even when messages
     * are loaded.
     */
    private boolean enabled;
    private String endpoint;

    public static InAppMessageManager getInstance() {
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void prepare() {
        setEnabled(true);
    }

    public synchronized void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void restoreMessages(JSONArray ary) {
        setMessageList(ary);
    }

    public synchronized void setMessageList(JSONArray ary) {
        // The list is cleared first, so a null array leaves no messages rather than the old ones.
        messages.clear();
        if (ary == null) {
            return;
        }
        for (int i = 0; i < ary.length(); i++) {
            try {
                messages.add(new InAppMessage(ary.getJSONObject(i), true));
            } catch (JSONException | IllegalArgumentException e) {
                Logger.warn("InAppMessageManager: skipped an invalid message: " + e.getMessage());
            }
        }
        // MarkupStore gets a snapshot that later changes to messages do not affect.
        MarkupStore.getInstance().evictStale(new ArrayList<>(messages));
    }

    /**
     * Starts loading the markup of the HTML messages, so they can be shown without waiting.
     */
    public synchronized void flush() {
        for (InAppMessage message : messages) {
            if (message.isHtmlMessage()) {
                MarkupStore.getInstance().prefetch(message);
            }
        }
    }

    public synchronized void reset() {
        // Only the list is cleared; the enabled flag and MarkupStore are left as they are.
        messages.clear();
    }

    public void stop() {
        // Lookups are disabled before cancelling, so no new match succeeds while pending markup
        // loads are being stopped.
        setEnabled(false);
        MarkupStore.getInstance().cancelAll();
    }

    synchronized InAppMessage findMessage(Event event) {
        if (!enabled) {
            return null;
        }
        for (InAppMessage message : messages) {
            // List order settles ties: the first match wins, and a message without a trigger never
            // matches.
            if (message.getTrigger() != null && message.getTrigger().matches(event)) {
                return message;
            }
        }
        return null;
    }
}

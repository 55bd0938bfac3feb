/*
 * Counts how many times each event name has been tracked, in one static map shared by the whole
 * process and guarded by the class lock. increment returns the new count, which starts at 1 for an
 * unseen name. reset forgets every name.
 */
package io.repro.android.message.event;

import io.repro.android.Logger;

import java.util.HashMap;
import java.util.Map;

public class EventCounter {

    private static final Map<String, Integer> counts = new HashMap<>();

    public static synchronized int increment(String eventName) {
        Integer currentCount = counts.get(eventName);

        if (currentCount == null) {
            counts.put(eventName, 1);

            Logger.debug(eventName + " event has been tracked for the first time.");

            return 1;
        } else {
            int newCount = currentCount + 1;

            counts.put(eventName, newCount);

            Logger.debug(eventName + " event has been tracked " + newCount + " times.");

            return newCount;
        }
    }

    public static synchronized void reset() {
        counts.clear();
    }
}

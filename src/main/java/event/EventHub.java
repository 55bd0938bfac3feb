/*
 * The app's event hub: the screens unregister their handlers from it when they are destroyed.
 */
package event;

import java.util.ArrayList;

public final class EventHub {
    private static final EventHub instance = new EventHub();
    private final ArrayList<Object> handlers = new ArrayList<>();

    public static EventHub getDefault() {
        return instance;
    }

    public synchronized void unregisterAll() {
        handlers.clear();
    }
}

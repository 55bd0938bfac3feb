package events;

import java.util.ArrayList;

import app.model.ActivityEvent;

/** The history of screens around the viewer: posted on leaving, read back by the back key. */
public final class EventBus {
    private static final EventBus instance = new EventBus();
    private final ArrayList events = new ArrayList();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void post(ActivityEvent event) {
        events.add(event);
    }

    public synchronized void clear() {
        events.clear();
    }

    public synchronized ActivityEvent lastEvent() {
        return events.isEmpty() ? null : (ActivityEvent) events.get(events.size() - 1);
    }

    public synchronized ActivityEvent popPrevious() {
        return events.isEmpty() ? null : (ActivityEvent) events.remove(events.size() - 1);
    }
}

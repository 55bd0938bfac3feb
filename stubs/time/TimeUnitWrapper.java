/* Stand-in for a Kotlin duration unit under an invented name: the java.util.concurrent.TimeUnit it wraps, as app/util2/CookieUtils reads it. */
package time;

import java.util.concurrent.TimeUnit;

public final class TimeUnitWrapper {
    public final TimeUnit timeUnit;

    public TimeUnitWrapper(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }
}

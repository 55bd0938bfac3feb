/*
 * Declares the property names a complete-registration event accepts and adds typed access to
 * status on top of the generic StandardEventProperties store.
 */
package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class CompleteRegistrationProperties extends StandardEventProperties {

    public CompleteRegistrationProperties() {
        super("value", "currency", "content_name", "status");
    }

    public boolean isStatusSet() {
        return isSet("status");
    }

    public String getStatus() {
        // The cast expects a String stored under status.
        return (String) get("status");
    }

    @Override
    public CompleteRegistrationProperties clone() {
        return (CompleteRegistrationProperties) super.clone();
    }
}

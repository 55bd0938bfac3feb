/*
 * Defines the read-only view of a tracked event that triggers match against, and the JSON form it
 * is stored in. It also defines the enum of event kinds: standard, custom, and internal lifecycle,
 * profile, in-app message and push events.
 */
package io.repro.android.message.event;

import java.util.Map;

import org.json.JSONObject;

public interface Event {

    enum EventType {
        EventTypeUnknown,

        EventTypeStandard,
        EventTypeCustom,

        EventTypeInternalFirstLaunch,
        EventTypeInternalAppCameToForeground,
        EventTypeInternalSetUserProfile,
        EventTypeInternalRemoteConfigActivated,
        EventTypeInternalMoveToForeground,
        EventTypeInternalMoveToBackground,

        EventTypeInternalShowInAppMessage,
        EventTypeInternalClickInAppMessageButton,

        EventTypeInternalOpenPushNotification
    }

    EventType getType();
    String getName();
    String getTrackedAt();
    int getOccurrence();
    Map<String, Object> getProperties();
    Map<String, Object> getExtras();

    JSONObject toJson();
}

/*
 * Models the conditions that decide whether a tracked event fires an in-app message. Each trigger
 * kind is an abstract nested class extending TriggerBase that keeps its condition in protected
 * fields filled by a subclass. Each implements matches(Event) to test one event: by name alone, by
 * name plus occurrence count, by name plus a property comparison, or by a set-user-profile event's
 * key and value. init sets the target type and the id that toString prints. TriggerType.parse maps
 * the JSON type string to a kind.
 */
package io.repro.android.message.event;

import io.repro.android.DebugLog;
import io.repro.android.Logger;
import io.repro.android.ReproUtils;

import java.io.Serializable;
import java.util.Locale;

public interface Trigger extends Serializable {

    enum TriggerType {
        TriggerTypeSingleEvent,
        TriggerTypeEventOccurrence,
        TriggerTypeEventProperty,
        TriggerTypeEventSetUserProfile;

        /**
         * Only the exact, case-sensitive strings event, event_occurrence, event_property and
         * set_user_profile are accepted. Null or any other string throws IllegalArgumentException
         * instead of returning a default.
         */
        public static TriggerType parse(String type) {
            if (type == null) {
                throw new IllegalArgumentException("Not a valid TriggerType: 'null'");
            }

            if (type.equals("event")) {
                return TriggerTypeSingleEvent;
            }

            if (type.equals("event_occurrence")) {
                return TriggerTypeEventOccurrence;
            }

            if (type.equals("event_property")) {
                return TriggerTypeEventProperty;
            }

            if (type.equals("set_user_profile")) {
                return TriggerTypeEventSetUserProfile;
            }

            throw new IllegalArgumentException("Not a valid TriggerType: " + type);
        }
    }

    enum TriggerTargetType {
        TriggerTargetTypeUnknown,
        TriggerTargetTypeInAppMessage
    }

    /**
     * Returns true when the given event satisfies this trigger's condition. The implementations
     * read the event's name, type, occurrence, properties and extras without changing them.
     */
    boolean matches(Event event);

    /**
     * Holds the fields shared by every trigger kind. They stay null until init runs.
     */
    abstract class TriggerBase implements Trigger {

        protected TriggerTargetType targetType;
        protected String triggerId;

        /**
         * Kept separate from construction so that the parser can build the kind-specific part
         * first and then set the id and target on the result.
         */
        public void init(TriggerTargetType targetType, String triggerId) {
            this.targetType = targetType;
            this.triggerId = triggerId;
        }
    }

    abstract class SingleEventTrigger extends TriggerBase {

        protected String eventName;

        @Override
        public boolean matches(Event event) {
            // equals is called on the trigger's eventName, so that field must be set. A null name
            // on the event just yields false.
            return eventName.equals(event.getName());
        }

        @Override
        public String toString() {
            return String.format(Locale.US,
                    "TriggerType::SingleEvent:\n" +
                            "    id: %s\n" +
                            "    event_name: %s",
                    triggerId,
                    eventName
            );
        }
    }


    //** Nested: ComparisonOperator **//
    abstract class EventOccurrenceTrigger extends TriggerBase {

        /**
         * Only equality exists, and "equals" is the one accepted string.
         */
        public enum ComparisonOperator {
            Equal;

            public static ComparisonOperator parse(String cmpOp) {
                if (cmpOp == null) {
                    throw new IllegalArgumentException("Not a valid ComparisonOperatorType: 'null'");
                }

                if (cmpOp.equals("equals")) {
                    return Equal;
                }

                throw new IllegalArgumentException("Not a valid ComparisonOperator: " + cmpOp);
            }
        }

        protected String eventName;
        protected long occurrence;
        protected ComparisonOperator comparator;

        @Override
        public boolean matches(Event event) {
            // Condition 1: Event name matching
            if (!eventName.equals(event.getName())) {
                return false;
            }

            // The count comes from the event's own occurrence field, not from EventCounter. The
            // log line assumes the previous count was one less.
            int eventCount = event.getOccurrence();

            Logger.info(String.format(Locale.US, "Advance Trigger state (occurrence) from %d -> %d with limit %d. " +
                    "Event: %s", eventCount - 1, eventCount, occurrence, eventName));

            // Condition 2: Occurrence matching
            if (comparator != ComparisonOperator.Equal) {
                return false;
            }
            else if (eventCount == occurrence) {
                // Example: with occurrence 3, only the event carrying count 3 matches; counts 2
                // and 4 return false.
                return true;
            }

            return false;
        }

        @Override
        public String toString() {
            return String.format(Locale.US,
                    "TriggerType::EventOccurrence:\n" +
                            "    id: %s\n" +
                            "    event_name: %s\n" +
                            "    occurrence: %d\n" +
                            "    cmp_op: %s",
                    triggerId,
                    eventName,
                    occurrence,
                    comparator.name()
            );
        }

    }


    abstract class EventPropertyTrigger extends TriggerBase {

        /**
         * Each constant has a snake_case name parsed below. Contains is a substring test, while
         * MoreThanOrEqual and LessThanOrEqual are evaluated only numerically.
         */
        public enum PropertyComparisonOperator {
            Equal,
            NotEqual,
            MoreThanOrEqual,
            LessThanOrEqual,
            Contains;

            /**
             * Case-sensitive. Null or any unknown string throws IllegalArgumentException.
             */
            public static PropertyComparisonOperator parse(String cmpOp) {
                if (cmpOp == null) {
                    throw new IllegalArgumentException("Not a valid ComparisonOperatorType: 'null'");
                }

                if (cmpOp.equals("equals")) {
                    return Equal;
                }

                if (cmpOp.equals("does_not_equal")) {
                    return NotEqual;
                }

                if (cmpOp.equals("more_than_or_equal")) {
                    return MoreThanOrEqual;
                }

                if (cmpOp.equals("less_than_or_equal")) {
                    return LessThanOrEqual;
                }

                if (cmpOp.equals("contains")) {
                    return Contains;
                }

                throw new IllegalArgumentException("Not a valid ComparisonOperator: " + cmpOp);
            }
        }

        protected String eventName;
        protected String propertyName;
        protected String propertyValue;
        protected PropertyComparisonOperator comparator;

        @Override
        public boolean matches(Event event) {
            // ** Condition 1: Event name
            if (!eventName.equals(event.getName())) {
                return false;
            }

            // Properties are searched first, and extras only when the property is absent or mapped
            // to null, so a property shadows an extra of the same name. getProperties() must not
            // return null.
            Object eventPropertyObject = event.getProperties().get(propertyName);

            if ((eventPropertyObject == null) && (event.getExtras() != null)) {
                eventPropertyObject = event.getExtras().get(propertyName);
            }

            // A missing value matches only NotEqual. Every other operator falls through to the
            // final return false.
            if (eventPropertyObject == null) {
                // Special case for != empty value
                if (comparator == PropertyComparisonOperator.NotEqual) {
                    return true;
                }
            }
            else if (eventPropertyObject instanceof String) {

                // A String value with an ordering operator is parsed as a number. For example,
                // "10" with more_than_or_equal "9" compares 10 with 9 and is true, where a text
                // comparison would fail. Equal, NotEqual and Contains compare text.
                if (comparator == PropertyComparisonOperator.MoreThanOrEqual ||
                        comparator == PropertyComparisonOperator.LessThanOrEqual) {
                    return matchesNumber(eventPropertyObject);
                }

                return matchesString(eventPropertyObject);
            }

            else if (eventPropertyObject instanceof Number) {
                // Numbers are compared numerically, except for Contains, which tests the number's
                // String.valueOf text. For example, 1234 contains "23" is true.
                if (comparator == PropertyComparisonOperator.Contains) {
                    return matchesString(eventPropertyObject);
                }
                else {
                    return matchesNumber(eventPropertyObject);
                }
            }

            else if (eventPropertyObject != null) {
                Logger.error("Event property values must be either String or "
                        + "Number subclass. Was: " + eventPropertyObject.getClass().getSimpleName());
            }

            return false;
        }


        /**
         * A Number is turned into text with String.valueOf, so a Double 5.0 is tested as "5.0".
         * The default branch covers the ordering operators, which matches sends to matchesNumber
         * instead.
         */
        private boolean matchesString(Object eventPropertyObject) {
            String eventPropertyValue;

            if (eventPropertyObject instanceof String) {
                eventPropertyValue = (String) eventPropertyObject;
            }
            else if (eventPropertyObject instanceof Number) {
                eventPropertyValue = String.valueOf(eventPropertyObject);
            }
            else {
                DebugLog.logError("Event Property Value must be either String or Number class. It was: " + eventPropertyObject);
                return false;
            }

            Logger.debug(String.format(Locale.US, "Compare as STRING type %s with %s via operator %s", eventPropertyValue, propertyValue, comparator.name()));

            switch (comparator) {
                case Equal: return eventPropertyValue.equals(propertyValue);
                case NotEqual: return !eventPropertyValue.equals(propertyValue);
                case Contains: return eventPropertyValue.contains(propertyValue);
                default: return false;
            }
        }

        private boolean matchesNumber(Object eventPropertyObject) {
            Double eventNumberValue = ReproUtils.toDouble(eventPropertyObject);
            Double triggerNumberValue = ReproUtils.toDouble(propertyValue);

            if (!ReproUtils.isValidDouble(eventNumberValue) ||
                    !ReproUtils.isValidDouble(triggerNumberValue)) {

                Logger.debug(String.format(Locale.US, "event property value or trigger value were not converted to " +
                                "valid Double for TriggerEventProperty, event property: %s, trigger value: %s",
                        eventPropertyObject, propertyValue));
                return false;
            }

            Logger.debug(String.format(Locale.US, "Compare as DOUBLE type %.3f with %.3f via operator %s",
                    eventNumberValue, triggerNumberValue, comparator.name()));

            // Double.compareTo is used, so -0.0 sorts below 0.0 and Equal between them is false.
            int compareResult = eventNumberValue.compareTo(triggerNumberValue);

            switch (comparator) {
                case Equal:
                    return compareResult == 0;
                case NotEqual:
                    return compareResult != 0;
                case MoreThanOrEqual:
                    // N >= K => n > K || n == K => compareResult >= 0
                    return compareResult >= 0;
                case LessThanOrEqual:
                    // N <= K => n < K || n == K => compareResult <= 0
                    return compareResult <= 0;
            }

            // Reached for Contains, which matches routes to matchesString instead.
            return false;
        }



        @Override
        public String toString() {
            return String.format(Locale.US,
                    "TriggerType::EventProperty:\n" +
                            "    id: %s\n" +
                            "    event_name: %s\n" +
                            "    property_name: %s\n" +
                            "    property_value: %s\n" +
                            "   cmp_op: %s",
                    triggerId,
                    eventName,
                    propertyName,
                    propertyValue,
                    comparator.name()
            );
        }

    }


    /**
     * Matches only internal set-user-profile events whose properties carry "key", "type" and
     * "value". The trigger's own key and value are both strings taken from its definition.
     */
    abstract class SetUserProfileTrigger extends TriggerBase {

        protected String key;
        protected String value;

        @Override
        public boolean matches(Event event) {
            // The event type, not its name, identifies these events, so the event name is never
            // consulted.
            if (event.getType() != Event.EventType.EventTypeInternalSetUserProfile) {
                return false;
            }

            Object keyParam = event.getProperties().get("key");
            Object typeParam = event.getProperties().get("type");
            Object valueParam = event.getProperties().get("value");

            // All three entries are required. A missing one is logged and the trigger does not
            // match.
            if ((keyParam == null) || (typeParam == null) || (valueParam == null)) {
                DebugLog.logError("SetUserProfile event properties must " +
                        "contain keys: 'key', 'type' and 'value'. But was: " + event.getProperties());
                return false;
            }

            if (!(keyParam instanceof String)) {
                DebugLog.logError("SetUserProfileEvent'key must be String. "
                        + "But was: " + keyParam);
                return false;
            }

            // Compared before the type is checked, so an event for a different key returns false
            // without logging anything.
            if (!key.equals(keyParam)) {
                return false;
            }

            if (!(typeParam instanceof String)) {
                DebugLog.logError("SetUserProfileEvent'property must be String. "
                        + "But was: " + typeParam);
                return false;
            }

            String propType = (String)typeParam;

            boolean rc = false;
            String debugLogMsg;

            // For type "string", the value must itself be a String and equal the trigger value
            // exactly. A "string" type with a non-String value falls through to the warning branch
            // below.
            if (propType.equals("string") && (valueParam instanceof String)) {

                rc = value.equals(valueParam);
                debugLogMsg = String.format(Locale.US, "Will compare: %s == %s Results: %s",
                        valueParam, value, (rc ? "TRUE" : "FALSE"));

            } else if (propType.equals("int") || propType.equals("decimal")) {

                Double propValue = ReproUtils.toDouble(valueParam);
                Double triggerValue = ReproUtils.toDouble(value);

                if (!ReproUtils.isValidDouble(propValue) ||
                        !ReproUtils.isValidDouble(triggerValue)) {

                    debugLogMsg = String.format(Locale.US,
                            "SetUserProfile event property value or trigger value were not converted " +
                                    "to valid Double, event property: %s, trigger value: %s",
                            valueParam, value);

                } else {

                    rc = (propValue.compareTo(triggerValue) == 0);
                    debugLogMsg = String.format(Locale.US, "Will compare: %s == %s Results: %s",
                            valueParam, value, (rc ? "TRUE" : "FALSE"));
                }

            } else {

                // Reached for unknown type names and for a "string" type whose value is not a
                // String. It logs at warn level, unlike a failed numeric conversion, which logs at
                // debug.
                Logger.warn(String.format(Locale.US, "Failed to compare '%s'::(%s) == '%s'::(%s)" +
                                " (PropType was: '%s')",
                        value, value.getClass().getSimpleName(),
                        valueParam, valueParam.getClass().getSimpleName(),
                        propType));
                return false;
            }

            Logger.debug(debugLogMsg);

            return rc;
        }

        @Override
        public String toString() {
            return String.format(Locale.US,
                    "TriggerType::SetUserProfile:\n" +
                            "    id: %s\n" +
                            "    key: %s\n" +
                            "    value: %s",
                    triggerId,
                    key,
                    value);
        }

    }

}

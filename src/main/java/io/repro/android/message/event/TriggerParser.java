/*
 * Builds Trigger objects from trigger JSON. parseTrigger reads "type" and "condition",
 * createTrigger picks the concrete subclass for that type, and each Parsed* constructor copies its
 * condition fields out of the JSON. The result is then initialised with the in-app message target
 * and the supplied id. A missing JSON field raises JSONException from the org.json getters. An
 * unsupported type, sub-type, operator or occurrence raises IllegalArgumentException, so callers
 * must handle both.
 */
package io.repro.android.message.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Triggerクラスのインスタンスを作成する
 */
public final class TriggerParser {

    /**
     * Both "type" and "condition" are required. getString and getJSONObject throw JSONException
     * when either is absent.
     */
    public static Trigger parseTrigger(String id, JSONObject triggerJson) throws JSONException {
        Trigger.TriggerType type = Trigger.TriggerType.parse(triggerJson.getString("type"));
        JSONObject conditionJson = triggerJson.getJSONObject("condition");

        Trigger.TriggerBase trigger = createTrigger(type, conditionJson);
        trigger.init(Trigger.TriggerTargetType.TriggerTargetTypeInAppMessage, id);

        return trigger;
    }


    private static Trigger.TriggerBase createTrigger(Trigger.TriggerType triggerType, JSONObject json) throws JSONException {
        switch (triggerType) {
            case TriggerTypeSingleEvent: {
                return new ParsedSingleEventTrigger(json);
            }
            case TriggerTypeEventOccurrence: {
                // Only the "session" evaluation type is accepted. Any other value throws
                // IllegalArgumentException, and a missing evaluation_type throws JSONException.
                String subType = json.getString("evaluation_type");
                if (!subType.equals("session")) {
                    throw new IllegalArgumentException("EventOccurrence Trigger sub-type not supported. 'evaluation_type' == " + json.getString("evaluation_type"));
                }

                return new ParsedOccurrenceTrigger(json);
            }
            case TriggerTypeEventProperty: {
                return new ParsedPropertyTrigger(json);
            }
            case TriggerTypeEventSetUserProfile: {
                return new ParsedUserProfileTrigger(json);
            }
            // Every current TriggerType constant has a case above, so this only throws for a
            // constant that lacks one.
            default: {
                throw new IllegalArgumentException("Trigger type not supported: " + triggerType.toString());
            }
        }

    }

    public static class ParsedSingleEventTrigger extends Trigger.SingleEventTrigger {

        public ParsedSingleEventTrigger(JSONObject json) throws JSONException {
            this.eventName = json.getString("event_name");
        }
    }

    public static class ParsedOccurrenceTrigger extends Trigger.EventOccurrenceTrigger {

        public ParsedOccurrenceTrigger(JSONObject json) throws JSONException {
            this.eventName = json.getString("event_name");

            this.occurrence = json.getLong("occurrence");

            // Values below 2, such as 1 or 0, are rejected with IllegalArgumentException, so an
            // occurrence trigger fires only from a second occurrence onward.
            if (occurrence < 2) {
                throw new IllegalArgumentException("TriggerEventOccurrence::occurrence should never be below 2. Was: " + occurrence);
            }

            String comparisonOperator = json.getString("evaluation_comparator");
            this.comparator = ComparisonOperator.parse(comparisonOperator);
        }
    }


    public static class ParsedPropertyTrigger extends Trigger.EventPropertyTrigger {

        public ParsedPropertyTrigger(JSONObject json) throws JSONException {
            this.eventName = json.getString("event_name");
            this.propertyName = json.getString("property_name");
            this.propertyValue = json.getString("property_value");

            String comparisonOperator = json.getString("evaluation_comparator");
            this.comparator = PropertyComparisonOperator.parse(comparisonOperator);
        }
    }

    public static class ParsedUserProfileTrigger extends Trigger.SetUserProfileTrigger {

        public ParsedUserProfileTrigger(JSONObject json) throws JSONException {
            // Both profile fields are stored as strings. SetUserProfileTrigger converts value to a
            // number itself for "int" and "decimal" profiles.
            this.key = json.getString("user_profile_name");
            this.value = json.getString("user_profile_value");
        }

    }

}

/*
 * Reads a JSON object from a web page into a new properties instance for each standard event. Each
 * public convertTo method hands a fresh instance to convert. convert walks that instance's
 * standard keys and looks up each key's camel-case name in the object. It checks the value's type
 * through getDoubleProperty, getStringProperty or an Integer check and stores it under the
 * snake-case key. A wrongly typed value throws ConvertException, while a null or JSON null
 * argument gives the instance back with nothing set.
 */
package io.repro.android.tracking;

import io.repro.android.util.JsonCopier;

import org.json.JSONObject;

/**
 * Turns the JSON arguments that a web page passes through the "repro:" scheme into the arguments
 * of the standard events. Keys are the camel-case forms of the standard keys (contentId for
 * content_id), and "extras" holds the other keys.
 */
public final class WebViewStandardEventPropertiesConverter {

    public static final class ConvertException extends Exception {
        ConvertException(String message) {
            super(message);
        }
    }

    private static JSONObject asObject(Object json) throws ConvertException {
        // Null and JSON null both mean no properties were given; any other non-object, such as an
        // array or a string, is rejected.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (!(json instanceof JSONObject)) {
            throw new ConvertException("properties must be an object: " + json);
        }
        return (JSONObject) json;
    }

    private static String camelCase(String key) {
        StringBuilder sb = new StringBuilder();
        // Example: content_category splits into content and category and becomes contentCategory,
        // because the first part is kept as is and each later part gets an upper-case first
        // letter.
        for (String part : key.split("_")) {
            sb.append(sb.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return sb.toString();
    }

    public static StringProperty getStringProperty(Object json, String key) throws ConvertException {
        JSONObject object = asObject(json);
        // A missing key gives an unset property rather than an error; a key holding JSON null gets
        // the NULL sentinel from opt, which is not a String and throws.
        if (object == null || !object.has(key)) {
            return new StringProperty(false, null);
        }
        Object value = object.opt(key);
        if (!(value instanceof String)) {
            throw new ConvertException("\"" + key + "\" must be a string: " + value);
        }
        return new StringProperty(true, (String) value);
    }

    public static DoubleProperty getDoubleProperty(Object json, String key) throws ConvertException {
        JSONObject object = asObject(json);
        if (object == null || !object.has(key)) {
            return new DoubleProperty(false, 0);
        }
        Object value = object.opt(key);
        // Any Number is accepted, so an integer 3 comes back as 3.0.
        if (!(value instanceof Number)) {
            throw new ConvertException("\"" + key + "\" must be a number: " + value);
        }
        return new DoubleProperty(true, ((Number) value).doubleValue());
    }

    private static <T extends StandardEventProperties> T convert(T props, Object json) throws ConvertException {
        JSONObject object = asObject(json);
        if (object == null) {
            return props;
        }
        for (String key : props.getStandardKeys()) {
            String name = camelCase(key);
            // Absent keys are skipped, so they stay unset and isSet stays false for them.
            if (!object.has(name)) {
                continue;
            }
            if (key.equals("value")) {
                props.set(key, getDoubleProperty(object, name).getValue());
            } else if (key.equals("num_items")) {
                Object value = object.opt(name);
                // num_items must be an Integer exactly; a fractional number such as 2.5 arrives as
                // a Double and is rejected.
                if (!(value instanceof Integer)) {
                    throw new ConvertException("\"" + name + "\" must be an integer: " + value);
                }
                props.set(key, value);
            } else {
                props.set(key, getStringProperty(object, name).getValue());
            }
        }
        // optJSONObject gives null when extras is missing or is not an object, so a non-object
        // extras is ignored rather than rejected; the object reaches JsonCopier.toMap as its JSON
        // text.
        JSONObject extras = object.optJSONObject("extras");
        if (extras != null) {
            props.setExtras(JsonCopier.toMap(extras.toString()));
        }
        return props;
    }

    public static ViewContentProperties convertToViewContentProperties(Object json) throws ConvertException {
        // Each convertTo method starts from a fresh instance, so no values carry over between
        // calls.
        return convert(new ViewContentProperties(), json);
    }

    public static SearchProperties convertToSearchProperties(Object json) throws ConvertException {
        return convert(new SearchProperties(), json);
    }

    public static AddToCartProperties convertToAddToCartProperties(Object json) throws ConvertException {
        return convert(new AddToCartProperties(), json);
    }

    public static AddToWishlistProperties convertToAddToWishlistProperties(Object json) throws ConvertException {
        return convert(new AddToWishlistProperties(), json);
    }

    public static InitiateCheckoutProperties convertToInitiateCheckoutProperties(Object json) throws ConvertException {
        return convert(new InitiateCheckoutProperties(), json);
    }

    public static AddPaymentInfoProperties convertToAddPaymentInfoProperties(Object json) throws ConvertException {
        return convert(new AddPaymentInfoProperties(), json);
    }

    public static PurchaseProperties convertToPurchaseProperties(Object json) throws ConvertException {
        return convert(new PurchaseProperties(), json);
    }

    public static ShareProperties convertToShareProperties(Object json) throws ConvertException {
        return convert(new ShareProperties(), json);
    }

    public static LeadProperties convertToLeadProperties(Object json) throws ConvertException {
        return convert(new LeadProperties(), json);
    }

    public static CompleteRegistrationProperties convertToCompleteRegistrationProperties(Object json) throws ConvertException {
        return convert(new CompleteRegistrationProperties(), json);
    }
}

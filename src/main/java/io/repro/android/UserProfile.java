/*
 * Keeps one user's profile attributes in memory as a JSON object keyed by attribute name, where
 * each entry holds a type tag and a value, and persists them to SharedPreferences. Loading,
 * writing and cloning run as tasks posted to ReproThread while holding lock; validation and
 * toJsonValues run on the caller's thread. On construction the profile is rebuilt from three
 * preference formats read oldest first, so newer formats overwrite older ones key by key. When an
 * identified user replaces an anonymous profile, the anonymous data is read first and the merged
 * result is saved. ProfileValue and its subclasses model typed values that validate input and
 * convert themselves to JSON, to a two-string set for storage and to a map for event tracking.
 */
package io.repro.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import io.repro.android.util.EventNameSanitizer;
import io.repro.android.util.JsonCopier;
import io.repro.android.user.UserProfileGender;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class UserProfile {

    /**
     * Never null: a null or empty id becomes the anonymous id, and any other id is cut to 191
     * characters.
     */
    private final String userId;
    /**
     * Maps each key to its {type, value} object; it is read and written while holding lock.
     */
    private JSONObject profile = new JSONObject();
    /**
     * Memoizes the hex digest of each string hashed, so the per-user v3 file name is computed only
     * once per id.
     */
    private final Map<String, String> digestCache = new HashMap<>();
    /**
     * Hand-off slot: the task posted by cloneProfile writes it, and the caller reads it after the
     * latch opens.
     */
    private JSONObject clonedProfile = null;
    /**
     * Guards profile for the posted tasks and for toJsonValues.
     */
    private final Object lock = new Object();

    /**
     * With no previous profile, nothing is merged.
     */
    public UserProfile(String newUserId) {
        this(newUserId, null);
    }

    /**
     * Returns before the stored values are loaded: until the posted task has run, profile is
     * empty, so an early toJsonValues call sees no entries.
     */
    public UserProfile(String newUserId, final UserProfile userProfile) {
        if (newUserId == null || newUserId.isEmpty()) {
            this.userId = "anonymous";
        } else {
            this.userId = trimUserId(newUserId);
        }

        // An identified user inherits the values stored for a previous anonymous profile.
        final String originalUserId;
        // A merge happens only when a non-empty id replaces an anonymous profile. For example, an
        // anonymous previous profile with new id u1 gives the anonymous source, while a null new
        // id or a previous profile u0 gives none.
        if (newUserId != null && !newUserId.isEmpty()
                && userProfile != null && userProfile.userId.equals("anonymous")) {
            originalUserId = "anonymous";
        } else {
            originalUserId = null;
        }
        ReproThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Anonymous data is read first, so the user's own stored values, read next,
                    // overwrite it key by key.
                    if (originalUserId != null) {
                        readV1Prefs(originalUserId);
                        readV2Prefs(originalUserId);
                        readV3Prefs(originalUserId);

                        Logger.debug("Merge user profile(id=" + originalUserId + ")");
                    }
                    // Each set of files is read v1, then v2, then v3, so for a key stored in
                    // several formats the newest one wins.
                    readV1Prefs(userId);
                    readV2Prefs(userId);
                    readV3Prefs(userId);

                    Logger.debug("Load user profile(id=" + userId + "): " + profile);
                    // Only a merge is written back, into the user's v3 file, so the anonymous
                    // values stay under the new id; a plain load leaves storage untouched.
                    if (originalUserId != null) {
                        saveToPreferences();
                    }
                }
            }
        });
    }

    /**
     * Returns the uppercase hex SHA-1 of s, 40 characters from 20 bytes, cached per input;
     * getBytes uses the platform default charset. It throws only if SHA-1 is unavailable.
     */
    private String hashString(final String s) throws NoSuchAlgorithmException {
        String v = digestCache.get(s);
        if (v != null) {
            return v;
        }
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash = sha1.digest(s.getBytes());
        v = toHex(sha1hash);
        digestCache.put(s, v);
        return v;
    }

    /**
     * Writes two uppercase hex digits per byte. Formatting a byte with %02X uses its unsigned
     * value, so -1 becomes FF and 10 becomes 0A.
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b));
        }
        return sb.toString();
    }

    /**
     * Writes every in-memory entry to the user's v3 file as a two-string set and commits
     * synchronously; the only caller is the constructor's merge path, which holds lock. Keys
     * already in the file but absent from profile are left as they are.
     */
    @TargetApi(11)
    private void saveToPreferences() {
        SharedPreferences.Editor sharedPrefsEdit = null;
        try {
            Context app = ReproUtils.getApplication();
            SharedPreferences sharedPrefs = app.getSharedPreferences("io.repro.user.v3." + hashString(userId), Context.MODE_PRIVATE);
            sharedPrefsEdit = sharedPrefs.edit();
        } catch (NoSuchAlgorithmException e) {
            DebugLog.logError("Failed to save user profile to sharedprefrences", e);
        }
        // Without an editor, because hashing failed, nothing is written.
        if (sharedPrefsEdit == null) return;

        Iterator<String> it = profile.keys();
        while (it.hasNext()) {
            final String k = it.next();
            ProfileValue<?> value = null;
            try {
                // An entry that is not an object or has an unknown type is logged and skipped, and
                // the save goes on.
                value = ProfileValue.fromJson(profile.getJSONObject(k));
            } catch (JSONException e) {
                DebugLog.logError("invalid json object", e);
            }
            if (value != null) {
                Set<String> stringSet = value.toStringSet();
                sharedPrefsEdit.putStringSet(k, stringSet);
            } else {
                DebugLog.logError("value is null for key: " + k);
            }
        }
        // commit blocks until the file is written; this runs inside the posted load task, not on
        // the caller's thread.
        sharedPrefsEdit.commit();
    }

    /**
     * Blocks the caller until a posted task has copied profile while holding lock, then returns
     * that copy. If the wait is interrupted, it logs a warning and returns whatever clonedProfile
     * holds at that moment, which is null if no copy has been made yet.
     */
    public JSONObject cloneProfile() {
        final CountDownLatch latch = new CountDownLatch(1);
        ReproThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    clonedProfile = JsonCopier.normalizeObject(profile);
                    // Counting down after the write means the waiting caller sees the new
                    // clonedProfile once await returns.
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logger.warn("Synchronization for profile cloning failed.");
        }

        return clonedProfile;
    }

    /**
     * Flattens the profile to key and bare value, dropping the types. It reads while holding lock,
     * so it sees only the updates the queued tasks have applied so far. Entries that are not
     * objects or lack a value are logged and skipped.
     */
    public JSONObject toJsonValues() {
        JSONObject values = new JSONObject();
        synchronized (lock) {
            for (Iterator<String> i = profile.keys(); i.hasNext(); ) {
                String key = i.next();
                try {
                    JSONObject entry = profile.getJSONObject(key);
                    values.put(key, entry.get("value"));
                } catch (JSONException e) {
                    Logger.warn("Failed to parse user profiles.", e);
                }
            }
        }
        return values;
    }

    /**
     * Validates on the caller's thread, then queues the update and returns before it is applied.
     * External keys are trimmed first and may not use the reserved prefix; internal keys skip both
     * steps.
     */
    @TargetApi(11)
    private void setValue(String key, final ProfileValue<?> value, final boolean internal) {
        if (!internal) {
            key = EventNameSanitizer.trim(key,
                    EventNameSanitizer.NameType.UserProfileKey);
        }
        final String fKey = key;
        // An invalid key or value is rejected with a warning, and nothing is queued.
        if (!validateEntry(key, value, internal)) {
            return;
        }

        Logger.debug("Set user profile: " + key + " = " + value);
        ReproThread.getInstance().post(new Runnable() {
            @Override
            @SuppressLint("CommitPrefEdits")
            public void run() {
                try {
                    boolean hasSameValue;
                    synchronized (lock) {
                        // Compared before the put, so it tells whether this write changes the
                        // stored value; the flag is passed on to EventTracker.
                        hasSameValue = hasSameValue(fKey, value);
                        profile.put(fKey, value.toJson());
                    }

                    // The locale, time-zone and last-session-date keys are stored but produce no
                    // tracking event.
                    if (!fKey.equals("___repro___locale") && !fKey.equals("___repro___time_zone") && !fKey.equals("___repro___last_session_date")) {
                        Map<String, Object> eventMap = value.toEventMap(fKey);
                        if (eventMap != null) {
                            EventTracker.setUserProfile(eventMap, hasSameValue);
                        } else {
                            Logger.warn("Failed to create user profile track event.");
                        }
                    }

                    // Each write also goes straight to the v3 file, so storage follows memory key
                    // by key. If this step fails, the in-memory change stays and the failure is
                    // only logged.
                    Context app = ReproUtils.getApplication();
                    app.getSharedPreferences("io.repro.user.v3." + hashString(userId), Context.MODE_PRIVATE)
                            .edit()
                            .putStringSet(fKey, value.toStringSet())
                            .commit();
                } catch (Exception e) {
                    Logger.warn("Failed to set profile");
                }
            }
        });
    }

    /**
     * Reserved keys set here pass internal as true, skipping trimming and the prefix check.
     */
    public void setLastSessionDate(Date date) {
        this.setValue("___repro___last_session_date", new DateValue(date), true);
    }

    public void setDecimal(String key, Double value) {
        setValue(key, new DecimalValue(value), false);
    }

    public void setInteger(String key, Integer value) {
        setValue(key, new IntValue(value), false);
    }

    /**
     * A gender constant outside the three mapped ones gives a null string, which StringValue
     * validation rejects.
     */
    public void setGender(UserProfileGender gender) {
        setValue("___repro___gender", new GenderValue(gender), true);
    }

    public void setString(String key, String value) {
        setValue(key, new StringValue(value), false);
    }

    public void setDate(String key, Date value) {
        setValue(key, new DateValue(value), false);
    }

    /**
     * The address must also match Android's EMAIL_ADDRESS pattern before it is stored.
     */
    public void setEmailAddress(String emailAddress) {
        this.setValue("___repro___email_address", new EmailValue(emailAddress), true);
    }

    /**
     * Builds a tag of the form language, then optional script, then optional country. For example,
     * Japanese in Japan gives ja-JP, and Serbian Latin in Serbia gives sr-Latn-RS. Nothing is
     * recorded when language and country are both empty; a country with no language gives a tag
     * such as -US, which the LocaleValue pattern rejects.
     */
    public void recordLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language == null || language.isEmpty()) {
            language = "";
        }

        // Locale.getScript exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String script = locale.getScript();
            if (script != null && !script.isEmpty()) {
                language = language + "-" + script;
            }
        }

        if (country != null && !country.isEmpty()) {
            language = language + "-" + country;
        }

        if (!language.isEmpty()) {
            setValue("___repro___locale", new LocaleValue(language), true);
        }
    }

    /**
     * Records the default zone id, such as Asia/Tokyo; an empty id is skipped.
     */
    public void recordTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        String tz = timeZone != null ? timeZone.getID() : "";
        if (!tz.isEmpty()) {
            this.setValue("___repro___time_zone", new StringValue(tz), true);
        }
    }

    /**
     * True only when the key already holds a readable entry equal in both type and value; a
     * missing or unreadable entry counts as different.
     */
    private boolean hasSameValue(final String key, ProfileValue<?> value) {
        final JSONObject existingValue = profile.optJSONObject(key);
        if (existingValue == null) {
            return false;
        }
        final ProfileValue<?> existing = ProfileValue.fromJson(existingValue);
        if (existing == null) {
            return false;
        }
        return existing.equals(value);
    }

    /**
     * Checks, in order: empty key, reserved prefix on an external key, key longer than 255
     * characters, then the value's own rules. The first failure is logged and false is returned.
     * For example, a 256-character key fails on length before the value is looked at.
     */
    private boolean validateEntry(String key, ProfileValue<?> value,
                                  boolean internal) {
        String message = "";
        if (key == null || key.isEmpty()) {
            message = "Validation failed for User Profile: key = " + key + ", value = " + value +
                    ": The key of User Profile can't be empty";
        } else if (!internal && key.startsWith("___repro___")) {
            message = "Validation failed for User Profile: key = " + key + ", value = " + value +
                    ": The key of User Profile can't start with \"___repro___\"";
        } else if (key.length() > 255) {
            message = "Validation failed for User Profile: key = " + key + ", value = " + value +
                    ": The length of the key of User Profile must be lower than or equals to " + 255;
        } else {
            StringBuffer sb = new StringBuffer();
            if (value.validate(sb)) {
                return true;
            } else {
                message = "Validation failed for User Profile: key = " + key + ", value = " +
                        value + ": " + sb.toString();
            }
        }
        Logger.warn(message);
        return false;
    }

    /**
     * Ids of up to 191 characters, and null or empty ids, pass through unchanged. A longer id is
     * cut to its first 191 characters, so a 200-character id loses its last 9, and a warning shows
     * both forms.
     */
    public static String trimUserId(String userId) {
        if (userId == null || userId.isEmpty() || userId.length() <= 191) {
            return userId;
        }
        final String trimmedUserId = userId.substring(0, 191);
        Logger.warn("Too long user id : "
                + "The user id must be shorter than 191 characters. "
                + "It is trimmed to fit within 191 characters.\n"
                + "original: '" + userId + "'\n"
                + "trimmed:  '" + trimmedUserId + "'");
        return trimmedUserId;
    }

    /**
     * A typed profile value: type is the tag used in JSON and storage, and value is the payload
     * that subclasses validate. When value is null, toJson, toStringSet and toEventMap all return
     * null.
     */
    public abstract static class ProfileValue<T> {
        protected final String type;
        protected final T value;

        public ProfileValue(String type, T value) {
            this.type = type;
            this.value = value;
        }

        /**
         * Rebuilds a value from its {type, value} JSON and returns null for an unknown type or a
         * malformed entry. Email, gender and locale values come back as plain StringValue because
         * they share the string tag, and a datetime comes back as its stored text.
         */
        public static ProfileValue<?> fromJson(JSONObject json) {
            try {
                switch ((String) json.get("type")) {
                    case "string":
                        return new StringValue(json.getString("value"));
                    case "int":
                        return new IntValue(json.getInt("value"));
                    case "decimal":
                        return new DecimalValue(json.getDouble("value"));
                    case "datetime":
                        return new DateValue(json.getString("value"));
                    default:
                        break;
                }
            } catch (JSONException e) {
                DebugLog.logError("unknown format of Value", e);
            }
            return null;
        }

        /**
         * Decodes a preferences file whose entries are string sets such as type:int with value:42.
         * Entries that are not sets, lack either part or have an unknown type are skipped. A
         * malformed int or decimal text throws out of this method, so none of that file's entries
         * reach the caller.
         */
        public static Map<String, ProfileValue<?>> fromPreferences(SharedPreferences sharedPrefs) {
            final Map<String, ProfileValue<?>> profile = new HashMap<>();
            final Map<String, ?> keyValueList = sharedPrefs.getAll();
            for (Map.Entry<String, ?> e : keyValueList.entrySet()) {
                final Object value = e.getValue();
                if (value == null || !(value instanceof Set)) {
                    continue;
                }
                final Set<?> stringSet = (Set<?>) value;
                String type = null;
                String value_vs = null;
                for (Object o : stringSet) {
                    if (o == null || !(o instanceof String)) {
                        continue;
                    }
                    final String s = (String) o;
                    if (s.startsWith("type:")) {
                        type = s.substring(5);  // "type:".length == 5.
                    } else if (s.startsWith("value:")) {
                        // Strips the six-character value prefix and keeps the rest verbatim,
                        // including any further colons.
                        value_vs = s.substring(6);
                    }
                }
                if (type == null || value_vs == null) {
                    continue;
                }

                switch (type) {
                    case "string":
                        profile.put(e.getKey(), new StringValue(value_vs));
                        break;
                    case "int":
                        profile.put(e.getKey(), new IntValue(Integer.parseInt(value_vs)));
                        break;
                    case "decimal":
                        profile.put(e.getKey(), new DecimalValue(Double.parseDouble(value_vs)));
                        break;
                    case "datetime":
                        profile.put(e.getKey(), new DateValue(value_vs));
                        break;
                    default:
                        break;
                }
            }
            return profile;
        }

        public abstract boolean validate(StringBuffer sb);

        /**
         * Builds the key, type and value map for event tracking; returns null when the key, type
         * or value is missing.
         */
        public Map<String, Object> toEventMap(String key) {
            if (isNull() || key == null || type == null || this.value == null) {
                return null;
            }
            return new HashMap<String, Object>() {{
                put("key", key);
                put("type", type);
                put("value", ProfileValue.this.value);
            }};
        }

        /**
         * The in-memory form: for example, IntValue(42) gives {type: int, value: 42}.
         */
        public JSONObject toJson() throws JSONException {
            if (this.isNull()) {
                return null;
            }
            final JSONObject json = new JSONObject();
            json.put("type", type).put("value", value);
            return json;
        }

        /**
         * The storage form is an unordered set of two prefixed strings; for example,
         * DecimalValue(1.5) gives type:decimal and value:1.5. The distinct prefixes keep the set
         * at two elements, and fromPreferences splits them back apart by prefix.
         */
        public Set<String> toStringSet() {
            if (isNull()) {
                return null;
            }
            return new HashSet<String>() {{
                add("type:" + type);
                add("value:" + value.toString());
            }};
        }

        public boolean isNull() {
            return this.value == null;
        }

        /**
         * Equal when both types are non-null and match and the values match under
         * ReproUtils.objectsEqual. Because the StringValue subclasses share the string tag, an
         * EmailValue equals a StringValue holding the same text.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ProfileValue)) {
                return false;
            }
            final ProfileValue<?> p = (ProfileValue<?>) o;
            if (this.type == null || p.type == null) {
                DebugLog.logError("User Profile type was null.");
                return false;
            }
            if (this.type.equals(p.type)) {
                return ReproUtils.objectsEqual(this.value, p.value);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return value + "(" + type + ")";
        }
    }

    /**
     * Accepts non-null strings of up to 255 characters; the email, gender and locale values reuse
     * this check before their own.
     */
    public static class StringValue extends ProfileValue<String> {
        public StringValue(String value) {
            super("string", value);
        }

        @Override
        public boolean validate(StringBuffer sb) {
            if (this.value == null) {
                sb.append("The value of User Profile can't be null");
                return false;
            } else if (this.value.length() > 255) {
                sb.append("The length of the value of User Profile must be lower than or equals to ").append(255);
                return false;
            }
            return true;
        }
    }

    public static class IntValue extends ProfileValue<Integer> {
        public IntValue(Integer value) {
            super("int", value);
        }

        @Override
        public boolean validate(StringBuffer sb) {
            if (this.value == null) {
                sb.append("The value of User Profile can't be null");
                return false;
            }
            return true;
        }
    }

    /**
     * NaN and infinities are rejected as well, since org.json cannot store them.
     */
    public static class DecimalValue extends ProfileValue<Double> {
        public DecimalValue(Double value) {
            super("decimal", value);
        }

        @Override
        public boolean validate(StringBuffer sb) {
            if (this.value == null) {
                sb.append("The value of User Profile can't be null");
                return false;
            } else if (Double.isNaN(this.value)) {
                sb.append("The value of Double User Profile can't be NaN");
                return false;
            } else if (Double.isInfinite(this.value)) {
                sb.append("The value of Double User Profile can't be Inf");
                return false;
            }
            return true;
        }
    }

    /**
     * Dates are kept as formatted text, so values read back from JSON or storage need no parsing.
     */
    public static class DateValue extends ProfileValue<String> {

        /**
         * Builds a fresh formatter on each call, so no SimpleDateFormat instance is shared. It
         * uses GMT with milliseconds, so epoch 0 formats as 1970-01-01 00:00:00.000.
         */
        private static SimpleDateFormat createFormatter() {
            final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            isoFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return isoFormat;
        }

        public DateValue(Date value) {
            super("datetime", value == null ? null : createFormatter().format(value));
        }

        /**
         * Takes already formatted text, as read from JSON or storage, without checking its format.
         */
        public DateValue(String formattedDate) {
            super("datetime", formattedDate);
        }

        @Override
        public boolean validate(StringBuffer sb) {
            if (this.value == null) {
                sb.append("The value of User Profile can't be null");
                return false;
            }
            return true;
        }
    }

    public static class GenderValue extends StringValue {

        public GenderValue(UserProfileGender gender) {
            super(toWireName(gender));
        }

        /**
         * Maps the enum to its lowercase wire name; any constant not listed leaves null.
         */
        public static String toWireName(UserProfileGender gender) {
            String genderString = null;
            switch (gender) {
                case MALE:
                    genderString = "male";
                    break;
                case OTHER:
                    genderString = "other";
                    break;
                case FEMALE:
                    genderString = "female";
                    break;
                default:
                    break;
            }
            return genderString;
        }
    }

    public static class EmailValue extends StringValue {
        public EmailValue(String value) {
            super(value);
        }

        @Override
        public boolean validate(StringBuffer sb) {
            if (!super.validate(sb)) return false;
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(value).find()) {
                sb.append("The value of Email Address is invalid");
                return false;
            }
            return true;
        }
    }

    public static class LocaleValue extends StringValue {
        /**
         * Accepts a 2-8 letter language, an optional 4-letter script and an optional 2-letter or
         * 3-digit region, such as en, zh-Hant-TW or es-419.
         */
        static Pattern PATTERN = Pattern.compile("^[a-zA-Z]{2,8}(-[a-zA-Z]{4})?(-[a-zA-Z]{2}|-[0-9]{3})?$");

        public LocaleValue(String value) {
            super(value);
        }

        @Override
        public boolean validate(StringBuffer sb) {
            if (!super.validate(sb)) return false;
            if (!PATTERN.matcher(value).find()) {
                sb.append("The value of Locale is invalid");
                return false;
            }
            return true;
        }
    }

    /**
     * The oldest format is a file named with the raw user id that holds plain strings, each read
     * as a StringValue; values of other types are ignored. Any error is logged, and reading stops.
     */
    private void readV1Prefs(String userId) {
        try {
            SharedPreferences sharedPref;
            try {
                // Android throws IllegalArgumentException when the file name contains a path
                // separator, which a raw user id can.
                sharedPref = ReproUtils.getApplication().getSharedPreferences("io.repro.user." + userId, Context.MODE_PRIVATE);
            } catch (IllegalArgumentException e) {
                Logger.error("Failed to get shared preference", e);
                return;
            }

            Map<String, ?> values = sharedPref.getAll();
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                if (value instanceof String) {
                    ProfileValue<?> v = new StringValue((String) value);
                    this.profile.put(entry.getKey(), v.toJson());
                }
            }
        } catch (Exception e) {
            DebugLog.logError("Failed to load profile");
        }
    }

    /**
     * The second format uses the same typed string-set encoding as v3, but in a file named with
     * the raw id.
     */
    private void readV2Prefs(String userId) {
        try {
            SharedPreferences sharedPref;
            try {
                sharedPref = ReproUtils.getApplication().getSharedPreferences("io.repro.user.v2." + userId, Context.MODE_PRIVATE);
            } catch (IllegalArgumentException e) {
                Logger.error("Failed to get shared preference", e);
                return;
            }

            Map<String, ProfileValue<?>> ps = ProfileValue.fromPreferences(sharedPref);
            for (Map.Entry<String, ProfileValue<?>> entry : ps.entrySet()) {
                profile.put(entry.getKey(), entry.getValue().toJson());
            }
        } catch (Exception e) {
            DebugLog.logError("Failed to load profile");
        }
    }

    /**
     * The current format lives in a file named from the SHA-1 hex of the id, which keeps path
     * separators out of the name. setValue and saveToPreferences write to this same file.
     */
    private void readV3Prefs(String userId) {
        try {
            Context app = ReproUtils.getApplication();
            SharedPreferences sharedPref = app.getSharedPreferences("io.repro.user.v3." + hashString(userId), Context.MODE_PRIVATE);
            Map<String, ProfileValue<?>> ps = ProfileValue.fromPreferences(sharedPref);
            for (Map.Entry<String, ProfileValue<?>> entry : ps.entrySet()) {
                profile.put(entry.getKey(), entry.getValue().toJson());
            }
        } catch (Exception e) {
            DebugLog.logError("Failed to load profile");
        }
    }

}

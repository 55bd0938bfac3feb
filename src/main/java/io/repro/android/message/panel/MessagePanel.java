/*
 * The base panel holds the fields every message kind shares, read from the panel JSON with
 * empty-string fallbacks, and its load state. createPanel chooses the subclass for each
 * InAppMessageKind. Subclasses read their colors through readColor and override the color getters,
 * which return 0 here. The load state is read and written under the panel's lock, so it can be
 * updated from one thread and read from another.
 */
package io.repro.android.message.panel;

import io.repro.android.DebugLog;
import io.repro.android.Logger;
import io.repro.android.ReproUtils;
import io.repro.android.message.panel.InAppMessage.InAppMessageKind;
import io.repro.android.message.serviceurl.ServiceUrlMessage;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePanel implements Serializable {

    public enum LoadState {
        NOT_LOADED, LOADED_OK, LOADED_FAILED
    }

    /**
     * Captures a trailing extension after the last dot and slash: "img/photo.jpg" matches ".jpg",
     * while "dir.v2/file" has no match because [^./]+ cannot cross the slash.
     */
    private static final Pattern EXTENSION_PATTERN = Pattern.compile("(\\.[^./]+$)");

    /**
     * Gives the parsed color when the attribute exists and parses, and defaultColor in every other
     * case. The isOk flag, not the value, decides this, because a parsed white is -1, the same as
     * the placeholder set in the catch blocks.
     */
    public static int readColor(JSONObject panel, String attrName, int defaultColor) {
        boolean isOk;
        int color;
        try {
            // getString throws JSONException when the key is absent, and that is the usual path to
            // the default.
            String value = panel.getString(attrName);
            if (value == null) {
                throw new JSONException("The color specifying string is null.");
            }
            color = ReproUtils.parseHexColor(value);
            isOk = true;
        } catch (JSONException e) {
            color = -1;
            isOk = false;
            DebugLog
                    .logError("Use default color for because color format of '" + attrName
                            + "' key was something wrong." + e.getMessage());
        } catch (NumberFormatException e) {
            color = -1;
            isOk = false;
            Logger.debug("Use default color for because color format of '" + attrName
                    + "' key was something wrong. " + e.getMessage());
        }
        return isOk ? color : defaultColor;
    }

    /**
     * The kind selects the subclass, and each of the six current kinds has a case. Only the HTML
     * panel also receives the message id.
     */
    public static MessagePanel createPanel(JSONObject panel, InAppMessageKind kind,
            boolean interactive, String id) {
        switch (kind) {
            case BANNER:
                return new BannerPanel(panel, interactive);
            case OVERLAY:
                return new OverlayPanel(panel, interactive);
            case DIALOG:
                return new DialogPanel(panel, interactive);
            case DIALOG_IMAGE_ONLY:
                return new DialogImageOnlyPanel(panel, interactive);
            case CONTROL_GROUP:
                return new ControlGroupPanel(panel, interactive);
            case HTML:
                return new ServiceUrlMessage(panel, interactive, id);
            default:
                throw new IllegalArgumentException(
                        "message: kind value should be in banner, overlay, dialog, dialog_image_only");
        }
    }

    private final String header;
    private final String body;
    private final String imageUrl;
    private final String ctaPrimary;
    private final String ctaPrimaryUrl;
    private final String ctaPrimaryEvent;
    private final String ctaPrimaryButtonId;
    private final String ctaSecondary;
    private final String ctaSecondaryUrl;
    private final String ctaSecondaryEvent;
    private final String ctaSecondaryButtonId;
    private final String closeButtonId;
    private final String serviceName;
    private final String updatedAt;
    /**
     * Every panel starts as NOT_LOADED, and setLoadState moves it to LOADED_OK or LOADED_FAILED.
     */
    private LoadState loadState = LoadState.NOT_LOADED;
    protected final boolean interactive;

    public MessagePanel(JSONObject panel, boolean interactive) {

        // optString gives "" for a missing key, so the text and URL fields are never null. For
        // example, a missing cta_primary_url makes InAppMessage.tapCta skip the launch.
        header = panel.optString("header");
        body = panel.optString("body");
        imageUrl = panel.optString("image_url");
        ctaPrimary = panel.optString("cta_primary");
        ctaPrimaryUrl = panel.optString("cta_primary_url");
        ctaPrimaryEvent = panel.optString("cta_primary_event");
        ctaPrimaryButtonId = panel.optString("cta_primary_button_id", "");
        ctaSecondary = panel.optString("cta_secondary");
        ctaSecondaryUrl = panel.optString("cta_secondary_url");
        ctaSecondaryEvent = panel.optString("cta_secondary_event");
        ctaSecondaryButtonId = panel.optString("cta_secondary_button_id", "");
        closeButtonId = panel.optString("close_button_id", "");
        serviceName = panel.optString("service_name", "");
        updatedAt = panel.optString("updated_at", "");

        this.interactive = interactive;
    }

    /**
     * An exact match on service_name, so the "" default for a missing name makes both service
     * checks false.
     */
    public boolean isLoynService() {
        return "loyn".equals(serviceName);
    }

    public boolean isSilverEggService() {
        return "silver_egg_v2".equals(serviceName);
    }

    public String getBody() {
        return body;
    }

    /**
     * Color getters return 0 in the base class, which is fully transparent black. Subclasses that
     * read a color override the matching getter.
     */
    public int getBodyTextColor() {
        return 0;
    }

    public String getCtaPrimary() {
        return ctaPrimary;
    }

    public int getCtaPrimaryBgColor() {
        return 0;
    }

    public String getCtaPrimaryButtonId() {
        return ctaPrimaryButtonId;
    }

    public String getCtaPrimaryEvent() {
        return ctaPrimaryEvent;
    }

    public int getCtaPrimaryTextColor() {
        return 0;
    }

    public String getCtaPrimaryUrl() {
        return ctaPrimaryUrl;
    }

    public String getCtaSecondary() {
        return ctaSecondary;
    }

    public int getCtaSecondaryBgColor() {
        return 0;
    }

    public String getCtaSecondaryButtonId() {
        return ctaSecondaryButtonId;
    }

    public String getCtaSecondaryEvent() {
        return ctaSecondaryEvent;
    }

    public int getCtaSecondaryTextColor() {
        return 0;
    }

    public String getCtaSecondaryUrl() {
        return ctaSecondaryUrl;
    }

    public String getCloseButtonId() {
        return closeButtonId;
    }

    public int getDialogBgColor() {
        return 0;
    }

    public synchronized LoadState getLoadState() {
        return loadState;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getHeader() {
        return header;
    }

    public int getHeaderTextColor() {
        return 0;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Parses updated_at as UTC with milliseconds and a literal Z. Any other form, including an
     * empty string or a numeric offset such as +09:00, gives null.
     */
    public Date getUpdatedDate() {
        final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // across threads.
        DateFormat sdFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sdFormat.parse(updatedAt);
        } catch (ParseException e) {
            return null;
        }
    }

    public int getWindowBgColor() {
        return 0;
    }

    public boolean hasImage() {
        return getImageUrl() != null && getImageUrl().length() != 0;
    }

    public synchronized void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }
}

/*
 * Parses an in-app message from JSON into its id, variant group, kind, trigger, first panel,
 * metadata and content hash. It then carries the runtime state needed to show the message. The
 * caller attaches the triggering event with setEvent, and the activity and dialog with attach,
 * before the message is displayed. tapCta records a button click, opens the button's URL and
 * closes the dialog. On Java serialization, the transient fields metadata, event, activity and
 * dialog are not written and come back as null.
 */
package io.repro.android.message.panel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import io.repro.android.EventTracker;
import io.repro.android.Logger;
import io.repro.android.message.event.Event;
import io.repro.android.message.event.Trigger;
import io.repro.android.message.event.TriggerParser;
import io.repro.android.message.serviceurl.UrlProvider;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods here assume a panel is present, including the CTA and Silver Egg helpers.
 * hasNoPanel is the check for that.
 */
public class InAppMessage implements Serializable {

    public enum InAppMessageKind {
        BANNER, OVERLAY, DIALOG, DIALOG_IMAGE_ONLY, CONTROL_GROUP, HTML
    }

    private final String id;
    private final String variantGroupId;
    private final InAppMessageKind kind;
    private final Trigger trigger;
    private final MessagePanel panel;
    private final transient JSONObject metadata;
    private final String campaignContentHash;

    private transient Event event;
    private transient Activity activity;
    private transient Dialog dialog;

    public InAppMessage(JSONObject message, boolean interactive) throws JSONException {
        id = message.getString("id");
        variantGroupId = message.getString("variant_group_id");
        // Upper-casing with Locale.ROOT maps "dialog_image_only" to DIALOG_IMAGE_ONLY whatever the
        // device locale. An unknown kind makes valueOf throw IllegalArgumentException, which goes
        // past the JSONException in the signature.
        kind = InAppMessageKind.valueOf(message.getString("kind").toUpperCase(Locale.ROOT));
        trigger = TriggerParser.parseTrigger(id, message.getJSONObject("trigger"));

        JSONArray panelArray = message.optJSONArray("panels");
        // A missing or empty panels array leaves panel null, and the panel-based getters below
        // then return null or false.
        if (panelArray == null || panelArray.length() == 0) {
            panel = null;
        } else {
            // Only the first item of `panels` is used.
            panel = MessagePanel.createPanel(panelArray.getJSONObject(0), kind, interactive, id);
        }

        metadata = message.optJSONObject("metadata");

        // optString returns "" when the key is absent, so this field is never null.
        campaignContentHash = message.optString("campaign_content_hash");
    }

    public Event getEvent() {
        return event;
    }

    public String getVariantGroupId() {
        return variantGroupId;
    }

    public String getId() {
        return id;
    }

    public InAppMessageKind getKind() {
        return kind;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public MessagePanel getPanel() {
        return panel;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public String getUpdatedAt() {
        // Like getUpdatedDate below, this gives null when there is no panel. Otherwise it is the
        // panel's updated_at, which is "" if that key was absent.
        return getPanel() == null ? null : getPanel().getUpdatedAt();
    }

    public Date getUpdatedDate() {
        return getPanel() == null ? null : getPanel().getUpdatedDate();
    }

    public boolean isLoadFailed() {
        // A message that was never loaded (NOT_LOADED) is neither loaded nor failed.
        return panel != null && panel.getLoadState() == MessagePanel.LoadState.LOADED_FAILED;
    }

    public boolean isLoaded() {
        return panel != null && panel.getLoadState() == MessagePanel.LoadState.LOADED_OK;
    }

    public boolean hasImage() {
        // Gives false when there is no panel or the image URL is empty. MessagePanel stores "" for
        // a missing image_url.
        return panel != null && panel.getImageUrl() != null && panel.getImageUrl().length() > 0;
    }

    public boolean hasNoPanel() {
        return getPanel() == null;
    }

    public boolean isHtmlMessage() {
        return InAppMessageKind.HTML == getKind();
    }

    /**
     * Returns the panel's URL only when the kind is HTML and the panel implements UrlProvider.
     * Otherwise it logs and returns null.
     */
    public String getHtmlContent() {
        final String errorMessageHead = "InAppMessage: ";
        if (hasNoPanel()) {
            Logger.debug(errorMessageHead + "this in app message has no panels.");
            return null;
        } else if (!isHtmlMessage() || !(getPanel() instanceof UrlProvider)) {
            Logger.debug(errorMessageHead + "this in app message is not HTML Message.");
            return null;
        } else {
            return ((UrlProvider) getPanel()).getUrl();
        }
    }

    public String getCampaignContentHash() {
        return campaignContentHash;
    }

    public boolean isSameCampaignContent(InAppMessage other) {
        if (other == null) {
            return false;
        }
        // Because a missing hash is stored as "", two messages that both lack
        // campaign_content_hash count as the same content.
        return getCampaignContentHash().equals(other.getCampaignContentHash());
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * The activity the message is shown over, and the dialog that shows it.
     */
    public synchronized void attach(Activity activity, Dialog dialog) {
        // Both fields are set under the same lock as close, so close never sees a half-updated
        // pair.
        this.activity = activity;
        this.dialog = dialog;
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Returns whether the message was open and is now closed.
     */
    public synchronized boolean close() {
        // Returns false when no dialog was attached or close already ran, because the reference is
        // cleared after dismissing. A second call therefore returns false.
        if (dialog == null) {
            return false;
        }
        dialog.dismiss();
        dialog = null;
        return true;
    }

    /**
     * Tracks the click on CTA button 0 (primary) or 1 (secondary), opens its URL, and closes the
     * message.
     */
    public boolean tapCta(int index) {
        // Index 0 picks the primary button and any other index picks the secondary one. A panel
        // must be present, and attach must have supplied an activity before a URL can be opened.
        // The click is tracked before any URL is opened, and an empty URL skips the launch.
        // ActivityNotFoundException is logged, and the message still closes, with close's result
        // returned.
        String url = index == 0 ? panel.getCtaPrimaryUrl() : panel.getCtaSecondaryUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("button_id", index == 0 ? panel.getCtaPrimaryButtonId() : panel.getCtaSecondaryButtonId());
        EventTracker.trackInAppMessageButtonClick(params, metadata);
        if (url != null && !url.isEmpty()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Logger.warn("InAppMessage: no activity opens " + url);
            }
        }
        return close();
    }
}

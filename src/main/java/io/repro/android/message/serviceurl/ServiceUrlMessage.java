/*
 * A message panel whose content is fetched from a URL built from the HTML message API endpoint,
 * the app token and an encoded id. getUrl adds a service_name depending on which service the panel
 * reports, and for one service also the device ID. spec_id and item_num are read from the panel
 * JSON at construction.
 */
package io.repro.android.message.serviceurl;

import android.net.Uri;

import io.repro.android.Repro;
import io.repro.android.ReproConfig;
import io.repro.android.message.panel.MessagePanel;

import org.json.JSONObject;

public class ServiceUrlMessage extends MessagePanel implements UrlProvider {

    private final String encodedId;
    private final String itemNum;
    private final String specId;

    public ServiceUrlMessage(JSONObject jsonObject, boolean enabled, String encodedId) {
        super(jsonObject, enabled);

        this.encodedId = encodedId;
        this.specId = jsonObject.optString("spec_id");

        // optInt returns -1 when item_num is absent or not a number. Zero and negatives become
        // null, so getItemNum returns either a positive number as text or null.
        int num = jsonObject.optInt("item_num", -1);
        this.itemNum = (num > 0) ? String.valueOf(num) : null;
    }

    public String getItemNum() {
        return itemNum;
    }

    public String getSpecId() {
        return specId;
    }

    @Override
    public String getUrl() {
        Uri.Builder builder = Uri.parse(ReproConfig.endpoints.getHtmlMessageApiUrl())
                .buildUpon()
                .appendQueryParameter("token", ReproConfig.getToken())
                .appendQueryParameter("encoded_id", encodedId);
        // When neither service check is true, the URL carries only token and encoded_id.
        if (isSilverEggService()) {
            builder.appendQueryParameter("service_name", "silver_egg_v2");
        } else if (isLoynService()) {
            builder.appendQueryParameter("service_name", "loyn");
            builder.appendQueryParameter("idfv", Repro.getDeviceID());
        }
        return builder.build().toString();
    }


}

/*
 * Holds the parsed reply of the markup API: the success flag and the HTML found at
 * results.message.rendered_html. parse does not throw when that path is missing; it leaves
 * renderedHtml null, which RenderedHtml.isBlank reports as blank.
 */
package io.repro.android.message.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkupResponse implements Serializable {

    public static class MarkupResult implements Serializable {

        public static class RenderedHtml {

            @Nullable
            public String renderedHtml;

            /**
             * True for null, empty or whitespace-only HTML; for example, "   " trims to length 0.
             */
            public boolean isBlank() {
                return renderedHtml == null || renderedHtml.trim().length() == 0;
            }
        }

        @NonNull
        public RenderedHtml body;

        public MarkupResult() {
            this.body = new RenderedHtml();
        }
    }

    public boolean success;

    @Nullable
    public MarkupResult result;

    /**
     * result and its body are created here, so code after parse can read result.body without null
     * checks.
     */
    public MarkupResponse() {
        this.result = new MarkupResult();
    }

    public static MarkupResponse parse(JSONObject jsonObject) {
        MarkupResponse response = new MarkupResponse();
        // A missing success key counts as false.
        response.success = jsonObject.optBoolean("success", false);
        try {
            response.result.body.renderedHtml = jsonObject.getJSONObject("results")
                .getJSONObject("message")
                .getString("rendered_html");
        } catch (JSONException e) {
            // rendered_html key doesn't exist
            response.result.body.renderedHtml = null;
        }
        return response;
    }
}

/*
 * The control-group panel adds nothing to MessagePanel, so each of its color getters returns 0.
 */
package io.repro.android.message.panel;

import org.json.JSONObject;

public class ControlGroupPanel extends MessagePanel {

    public ControlGroupPanel(JSONObject panel, boolean interactive) {
        super(panel, interactive);
    }
}

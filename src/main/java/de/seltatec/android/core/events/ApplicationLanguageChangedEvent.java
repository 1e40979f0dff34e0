package de.seltatec.android.core.events;

import org.json.JSONObject;

/**
 * the ApplicationLanguageChangedEvent is thrown when a user changed his/her application language.
 */

public class ApplicationLanguageChangedEvent {
    private JSONObject data;
    private boolean enabled;

    public JSONObject getData() {
        return data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}

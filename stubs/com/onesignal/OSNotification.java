/* Stand-in for the OneSignal SDK's OSNotification (see OneSignal.java): a push's text, data and buttons. */
package com.onesignal;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import java.util.List;

public class OSNotification {

    /**
     * Holds only id and text, with no getters, unlike the real ActionButton's getId, getText and
     * getIcon.
     */
    public static class ActionButton {
        private final String id;
        private final String text;

        public ActionButton(String id, String text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public String toString() {
            return "ActionButton{id=" + id + ", text=" + text + "}";
        }
    }

    private final String body;
    private final JSONObject additionalData;
    private final List<ActionButton> actionButtons;
    NotificationCompat.Extender extender;

    public OSNotification(String body, JSONObject additionalData, List<ActionButton> actionButtons) {
        this.body = body;
        this.additionalData = additionalData;
        this.actionButtons = actionButtons;
    }

    public String getBody() {
        return body;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }

    public List<ActionButton> getActionButtons() {
        return actionButtons;
    }

    public OSMutableNotification mutableCopy() {
        return new OSMutableNotification(this);
    }
}

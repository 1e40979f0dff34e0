// Stand-in for Firebase Cloud Messaging (not served here): a received message, read from its Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    /** The message as delivered: data entries plus reserved "google."/"gcm." keys ("gcm.notification.body"). */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The data payload: every entry but the reserved keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification payload, or null if the message has none. */
    public Notification getNotification() {
        String body = bundle.getString("gcm.notification.body");
        String title = bundle.getString("gcm.notification.title");
        return body == null && title == null ? null : new Notification(body);
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}

/*
 * Handles Firebase Cloud Messaging callbacks: messages with a data payload go to a data handler
 * and notification bodies are logged, while each refreshed token subscribes the device to a topic
 * named after the app package and is then passed to server registration.
 */
package de.seltatec.android;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotificationProviderFirebase extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    // Check if message contains a data payload.
    if (message.getData().size() > 0) {
      handleDataMessage();
    }

    // Check if message contains a notification payload.
    if (message.getNotification() != null) {
      Log.d("SELTATEC",
          "Message Notification Body: " + message.getNotification().getBody());
    }
  }

  @Override
  public void onNewToken(String token) {
    Log.d("SELTATEC", "Refreshed token: " + token);
    String topic = getApplication().getPackageName();
    // subscribe for application
    FirebaseMessaging.getInstance().subscribeToTopic(topic)
        .addOnCompleteListener(task -> {
          // Starts as the error text and is replaced only on success, so failed and cancelled
          // subscriptions log the same message.
          String msg = "error subscribing to app topic";
          if (task.isSuccessful()) {
            msg = "subscribed to app topic: " + topic;
          }
          Log.d("SELTATEC", msg);
        });

    sendRegistrationToServer(token);
  }

  private void sendRegistrationToServer(String token) {
  }

  private void handleDataMessage() {

  }
}

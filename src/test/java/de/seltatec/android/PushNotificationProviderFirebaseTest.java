/*
 * Checks that the manifest routes the Firebase messaging-event intent to
 * PushNotificationProviderFirebase, and that passing that service a fresh token leads to a log
 * entry confirming the subscription to the app's topic.
 */
package de.seltatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The messaging service of the manifest subscribes the app to its topic when Firebase hands it a new token. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationProviderFirebaseTest {

    @Test
    public void aNewTokenSubscribesTheAppToItsTopic() {
        SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();
        // resolveService returns null when no service in this package handles the action, so a
        // missing manifest entry fails here with a NullPointerException rather than an assertion
        // message.
        ResolveInfo service = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(PushNotificationProviderFirebase.class.getName(), service.serviceInfo.name);

        // buildService(...).create() runs onCreate first, so onNewToken is called on a created
        // service and not on an instance that was only constructed.
        Robolectric.buildService(PushNotificationProviderFirebase.class).create().get().onNewToken("token-1");
        // Runs the work posted to the main looper, so that a log entry written from such a
        // callback exists before the log is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("SELTATEC").stream()
                .anyMatch(log -> log.msg.equals("subscribed to app topic: de.bbmvonline.bibmagazin")));
    }
}

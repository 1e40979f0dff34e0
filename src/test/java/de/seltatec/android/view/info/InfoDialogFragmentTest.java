/*
 * Tests InfoDialogFragment as opened from the info menu: each dialog first shows its configured
 * text, then downloads a newer text and stores it in the default SharedPreferences under its own
 * key. The first test switches connectivity through ShadowConnectivityManager, using a null active
 * network for offline and the saved NetworkInfo for online. The second test queues a blocking task
 * on AsyncTask.SERIAL_EXECUTOR, so that anything queued behind it waits until the activity has
 * been recreated. It then checks that a cut-off download from a MockWebServer leaves the stored
 * text as it was. The helpers find each dialog by its fragment tag and read its text view.
 */
package de.seltatec.android.view.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.MainScreen;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Imprint, terms and account deletion from the info menu: each shows its configured text, refreshed from its URL on
 * the backend stand-in, and keeps the refreshed text under its own key for offline use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class InfoDialogFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void eachTextIsRefreshedAndKeptUnderItsOwnKey() throws Exception {
        SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        app.loginProvider.createSession("demo", "demo123", "", new HashMap<>());
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Saved before going offline so that the same NetworkInfo can be restored later; a
            // null active network is how the shadow reports that there is no connection.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            ShadowConnectivityManager network = shadowOf(connectivity);

            // offline at first: the configured text
            network.setActiveNetworkInfo(null);
            MainScreen.tapInfoMenuEntry(activity, "Impressum");
            // trim drops surrounding whitespace because the configured text is compared exactly
            // here, while the refreshed texts are only checked with contains.
            assertEquals("Impressum\n\nBiB Magazin Redaktion\nMusterstraße 1\n10115 Berlin", text(activity, "dialogImprint").trim());
            // Dismissing and idling removes this dialog before the next tap adds another dialog
            // under the same tag, so the tag lookups find the new one.
            dismiss(activity, "dialogImprint");

            network.setActiveNetworkInfo(online);
            // Each helper call waits until the dialog shows its refreshed text. The three
            // preference checks below then show that each text landed under its own key and not
            // under a shared one.
            assertRefreshed(activity, "Impressum", "dialogImprint", "Verantwortlich für den Inhalt");
            assertRefreshed(activity, "Datenschutz", "dialogTerms", "Inhalte dürfen nur für den persönlichen Gebrauch");
            assertRefreshed(activity, "Konto löschen", "dialogAccountDeletion", "innerhalb von 14 Tagen");
            // An empty default makes contains fail when nothing was stored.
            assertTrue(preferences.getString("lvb_preferences_imprint", "").contains("Verantwortlich für den Inhalt"));
            assertTrue(preferences.getString("lvb_preferences_terms", "").contains("Inhalte dürfen nur"));
            assertTrue(preferences.getString("lvb_preferences_account_deletion", "").contains("innerhalb von 14 Tagen"));

            // offline again: each shows the text it kept
            network.setActiveNetworkInfo(null);
            // Offline, a dialog can show a refreshed text only by reading it back from its key, so
            // these checks prove the stored texts are used.
            MainScreen.tapInfoMenuEntry(activity, "Impressum");
            assertTrue(text(activity, "dialogImprint").contains("Verantwortlich für den Inhalt"));
            dismiss(activity, "dialogImprint");
            MainScreen.tapInfoMenuEntry(activity, "Datenschutz");
            assertTrue(text(activity, "dialogTerms").contains("Inhalte dürfen nur"));
        }
    }

    @Test
    public void aTextOpenWhileTheScreenTurnsKeepsItsContentAndItsDownload() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            // the dialog's download waits until the screen has turned
            CountDownLatch downloadHeld = new CountDownLatch(1);
            // The serial executor runs one task at a time in the order they were submitted, so
            // this waiting task holds back every task queued after it until countDown.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    downloadHeld.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, so the interruption is not
                    // lost.
                    Thread.currentThread().interrupt();
                }
            });
            MainScreen.tapInfoMenuEntry(controller.get(), "Impressum");
            // recreate destroys and rebuilds the activity the way a screen turn does. The fragment
            // manager restores the dialog, so controller.get() must be read again afterwards.
            controller.recreate();
            MainActivity activity = controller.get();
            // Runs the main-looper work of the restore so the rebuilt dialog has its views.
            shadowOf(Looper.getMainLooper()).idle();
            InfoDialogFragment dialog = (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogImprint");
            assertEquals("Impressum", ((TextView) dialog.getView().findViewById(R.id.textview_dialog_title)).getText().toString());
            // The download is still held, so the restored dialog shows the configured text.
            assertEquals("Impressum\n\nBiB Magazin Redaktion\nMusterstraße 1\n10115 Berlin", text(activity, "dialogImprint").trim());

            // the download started before the turn ends after it: the text is kept, and the dialog shows it
            downloadHeld.countDown();
            // After countDown the queued download can run; the rule's helper waits for it before
            // the text is checked.
            BackendRule.waitForBackgroundTasks("the downloads");
            assertTrue(preferences.getString("lvb_preferences_imprint", "").contains("Verantwortlich für den Inhalt"));
            // The refreshed text reaches the restored dialog, not the one destroyed by the turn.
            assertTrue(text(activity, "dialogImprint").contains("Verantwortlich für den Inhalt"));
            dismiss(activity, "dialogImprint");

            // a download that breaks off keeps the text kept before
            try (MockWebServer server = new MockWebServer()) {
                // The body repeats one line a thousand times and is sent in chunks of at most 1000
                // bytes. The socket policy closes the connection partway through the body, so the
                // client gets a status line and then a cut-off body.
                server.enqueue(new MockResponse().setChunkedBody("<p>Impressum</p>\n" + "<p>BiB Magazin Redaktion</p>\n".repeat(1000), 1000)
                        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
                // The dialog is built directly, pointing at the mock server but using the same
                // preference key and tag, so only this broken download can touch the kept text.
                InfoDialogFragment.newInstance(0, "Impressum", "", "lvb_preferences_imprint", server.url("/imprint.html").toString(), false)
                        .show(activity.getSupportFragmentManager(), "dialogImprint");
                BackendRule.waitForBackgroundTasks("the broken download");
                // Exactly one request: the dialog tried the URL once and did not retry.
                assertEquals(1, server.getRequestCount());
                // The cut-off body is not stored; the text kept from the earlier download is still
                // there.
                assertTrue(preferences.getString("lvb_preferences_imprint", "").contains("Verantwortlich für den Inhalt"));
                assertTrue(text(activity, "dialogImprint").contains("Verantwortlich für den Inhalt"));
            }
        }
    }

    /**
     * Taps the entry, checks that the dialog title equals the entry's label, polls until the
     * refreshed text is shown, then dismisses. The waitFor polling is why it can throw
     * InterruptedException.
     */
    private static void assertRefreshed(MainActivity activity, String entry, String tag, String refreshedText) throws InterruptedException {
        MainScreen.tapInfoMenuEntry(activity, entry);
        InfoDialogFragment dialog = (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals(entry, ((TextView) dialog.getView().findViewById(R.id.textview_dialog_title)).getText().toString());
        BackendRule.waitFor(entry + " from the backend", () -> text(activity, tag).contains(refreshedText));
        dismiss(activity, tag);
    }

    private static void dismiss(MainActivity activity, String tag) {
        ((InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        // dismiss posts its fragment transaction, so the looper is idled to carry it out before
        // the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails with a NullPointerException when no fragment carries the tag, which fails the calling
     * test.
     */
    private static String text(MainActivity activity, String tag) {
        InfoDialogFragment dialog = (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getView().findViewById(R.id.textview_info)).getText().toString();
    }
}

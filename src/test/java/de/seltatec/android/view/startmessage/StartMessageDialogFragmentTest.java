/*
 * Robolectric tests of the start-message dialog that MainActivity shows on launch, with the device
 * locale set to German through the @Config qualifiers. Each test takes the application from
 * RuntimeEnvironment and changes its language or configuration. It then launches MainActivity
 * through MainScreen.start() in try-with-resources and finds the dialog by its fragment tag
 * "dialogStartMessage". The web view's content is read from the Robolectric shadow, which records
 * the last loadDataWithBaseURL call. The first test relies on app state carrying over from one
 * launch to the next.
 */
package de.seltatec.android.view.startmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.configuration.ApplicationConfigurationPlist;
import de.seltatec.android.core.utils.encryption.XOREncryption;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.MainScreen;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start message is shown once per configured version, in the device's language (German, though the app's is English). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class StartMessageDialogFragmentTest {

    /**
     * JUnit applies this rule around each test method.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void isShownOncePerVersionInTheDeviceLanguage() throws Exception {
        SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();
        // Switches the app language to the second configured entry, which the next line confirms
        // is English, so the German heading below can only come from the device locale.
        app.changeLanguage(app.languages.getJSONObject(1), false);
        assertEquals("EN", app.currentLanguage.optString("Language"));

        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            // If no fragment has this tag, the cast gives null and getView() below throws, which
            // fails the test.
            StartMessageDialogFragment dialog = (StartMessageDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialogStartMessage");
            WebView webView = dialog.getView().findViewById(R.id.webview_terms);
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h3>Willkommen beim BiB Magazin</h3>"));
            Button accept = dialog.getView().findViewById(R.id.button_dialog_close);
            assertEquals("Akzeptieren", accept.getText().toString());
            accept.performClick();
            // Runs the work posted by the click on the main looper, so the dismissal has happened
            // before isAdded() is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!dialog.isAdded());
        }
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            // The second launch of the same app finds no dialog, because the message was accepted
            // for this version in the first launch.
            assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialogStartMessage"));
        }
    }

    @Test
    public void aStartDialogWithoutMessagesShowsAnEmptyOne() throws Exception {
        SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();
        InputStream in = app.getResources().openRawResource(R.raw.appsettings);
        // Loads the encrypted raw settings resource and decrypts it into the JSON configuration,
        // so that a single key can be removed from it.
        JSONObject settings = new JSONObject(XOREncryption.decrypt(IOUtils.toString(in, StandardCharsets.UTF_8)));
        settings.getJSONObject("LVBStartDialog").remove("StartMessages");
        // The configuration must be replaced before MainScreen.start(), because the dialog reads
        // it when the activity launches.
        app.configuration = new ApplicationConfigurationPlist(settings.toString());

        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            StartMessageDialogFragment dialog = (StartMessageDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialogStartMessage");
            WebView webView = dialog.getView().findViewById(R.id.webview_terms);
            // The dialog is still shown without messages, and its web view gets a body with a
            // single empty paragraph.
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<body><p></p></body>"));
        }
    }
}

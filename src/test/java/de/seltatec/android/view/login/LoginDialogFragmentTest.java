/*
 * Drives the main screen's login dialog end to end under Robolectric in German, with each test
 * wrapped by BackendRule. Each test starts the screen through MainScreen.start and opens the
 * dialog with openLogin, which taps the toolbar's Login action. It then fills or clicks the
 * dialog's views and checks the application's loginProvider, the default shared preferences,
 * toasts or the activities started for a result. Answers from the backend are awaited with
 * BackendRule.waitFor, while work queued on the main looper is run with an explicit idle. The
 * DocCheck tests follow the sign-in through the external web view's result back into the main
 * activity.
 */
package de.seltatec.android.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.utils.encryption.XOREncryption;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.MainScreen;
import de.seltatec.android.view.html.ExternalWebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login and logout through the toolbar's account action, with the users of the backend stand-in, and DocCheck. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class LoginDialogFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void aKnownUserLogsInIsRememberedAndLogsOut() throws Exception {
        // The try-with-resources closes the controller even when an assertion fails, so one test's
        // activity does not carry over into the next.
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            SeltatecAndroidApplication app = (SeltatecAndroidApplication) activity.getApplication();

            LoginDialogFragment dialog = openLogin(activity);
            field(dialog, R.id.edit_username).setText("demo");
            field(dialog, R.id.edit_password).setText("demo123");
            // Ticking the remember box before saving is the precondition for the stored username
            // and password checked below and for the prefilled form at the end.
            dialog.getView().findViewById(R.id.checkbox_login_remember).performClick();
            dialog.getView().findViewById(R.id.login_button_save).performClick();
            // The login goes to the backend, so a single idle of the looper is not enough; the
            // test waits until the dialog is no longer added, which is its sign of success.
            BackendRule.waitFor("the login", () -> !dialog.isAdded());

            assertEquals("demo", app.loginProvider.getUser().getUserName());
            assertEquals(Map.of("premium", "1"), app.loginProvider.getUser().getPermissions());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
            assertEquals("demo", preferences.getString("login_username", null));
            // The stored password is compared with the output of XOREncryption.crypt, so the
            // expected value is computed with the same call rather than written out.
            assertEquals(XOREncryption.crypt("demo123"), preferences.getString("login_password", null));

            // With a user logged in, the same toolbar action shows a dialog that names the user,
            // and its positive button logs out.
            MainScreen.tapAction(activity, "Login");
            MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("Sie sind angemeldet als demo.", menu.getContentView().getText().toString());
            menu.getActionButton(DialogAction.POSITIVE).performClick();
            // The logout runs through the main looper, so the looper is idled before the user is
            // checked to be null.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(app.loginProvider.getUser());

            // Opening the dialog again after logout shows that the remembered username, the
            // password in plain form and the ticked box survive the logout.
            LoginDialogFragment again = openLogin(activity);
            assertEquals("demo", field(again, R.id.edit_username).getText().toString());
            assertEquals("demo123", field(again, R.id.edit_password).getText().toString());
            assertTrue(((CheckBox) again.getView().findViewById(R.id.checkbox_login_remember)).isChecked());
        }
    }

    /**
     * Two failures in turn: first an empty password, caught in the dialog itself, then wrong
     * credentials, which need the backend's answer.
     */
    @Test
    public void anEmptyFieldOrWrongCredentialsLogNobodyIn() throws Exception {
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            SeltatecAndroidApplication app = (SeltatecAndroidApplication) activity.getApplication();
            LoginDialogFragment dialog = openLogin(activity);
            TextView error = dialog.getView().findViewById(R.id.text_error);

            field(dialog, R.id.edit_username).setText("demo");
            dialog.getView().findViewById(R.id.login_button_save).performClick();
            // The empty field is rejected without a request, so idling the main looper is enough
            // and nothing is waited for.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals("Bitte füllen Sie alle Felder aus!", error.getText().toString());

            field(dialog, R.id.edit_password).setText("falsch");
            dialog.getView().findViewById(R.id.login_button_save).performClick();
            // Wrong credentials are reported by a toast, and the toast count going above zero
            // signals that the backend has answered. The toast's text is then read from the text
            // field of its view.
            BackendRule.waitFor("the login's answer", () -> ShadowToast.shownToastCount() > 0);
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
            assertEquals("Benutzername oder Passwort ist falsch.", toast.getText().toString());
            assertNull(app.loginProvider.getUser());
            // The dialog stays open after a failed login, so the user can try again.
            assertTrue(dialog.isAdded());
        }
    }

    @Test
    public void docCheckLogsInWithWhatItsRedirectCarries() throws Exception {
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            SeltatecAndroidApplication app = (SeltatecAndroidApplication) activity.getApplication();
            LoginDialogFragment dialog = openLogin(activity);
            // The DocCheck button starts an activity for a result, with the sign-in URL in the
            // URL_TO_LOAD extra; the shadow records the intent instead of starting it.
            dialog.getView().findViewById(R.id.login_button_doccheck).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            String url = started.intent.getStringExtra("URL_TO_LOAD");
            assertTrue(url, url.startsWith(app.loginProvider.getConfig().getString("UrlDocCheck")));
            // State is taken as everything after the last '=', which holds only while state is the
            // URL's last parameter; the code request below must carry it back.
            String state = url.substring(url.lastIndexOf('=') + 1);

            // The recorded intent is replayed into an ExternalWebViewActivity built by hand,
            // because Robolectric does not launch activities started for a result.
            try (ActivityController<ExternalWebViewActivity> web = Robolectric.buildActivity(ExternalWebViewActivity.class, started.intent).setup()) {
                WebView webView = web.get().findViewById(R.id.webview_html);
                assertEquals(url, shadowOf(webView).getLastLoadedUrl());
                // the web view shows the sign-in page; the user sends its form, the answer redirects to doccheck://login
                assertTrue(get(url, true).getHeaderField(0).contains("200"));
                // Sending the form is imitated by requesting the code endpoint without following
                // redirects, so the Location header with the app's own scheme can be read.
                HttpURLConnection answer = get("http://localhost:8765/doccheck/code/?client_id=YOUR_DOCCHECK_CLIENT_ID&state=" + state
                        + "&profession=Apotheker&country=Deutschland", false);
                String redirect = answer.getHeaderField("Location");
                assertTrue(redirect, redirect.startsWith("doccheck://login?"));
                WebViewClient client = shadowOf(webView).getWebViewClient();
                // The redirect is handed to the web view's client as a web view would hand it
                // over, and the unknown-scheme error follows it. After both, the web activity is
                // expected to be finishing.
                client.shouldOverrideUrlLoading(webView, redirect);
                client.onReceivedError(webView, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME", redirect);
                assertTrue(web.get().isFinishing());
                // The web activity's result code and intent are delivered back to the main
                // activity by hand; from there the redirect's parameters become the logged-in
                // user.
                shadowOf(activity).receiveResult(started.intent, shadowOf(web.get()).getResultCode(), shadowOf(web.get()).getResultIntent());
            }
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("DocCheck-Nutzer", app.loginProvider.getUser().getUserName());
            // Each permission key comes from a redirect parameter and has the value 1; the
            // country's key is not the raw parameter value.
            assertEquals(Map.of("Apotheker", "1", "Deutsch", "1"), app.loginProvider.getUser().getPermissions());
            assertTrue(!dialog.isAdded());
        }
    }

    /**
     * The main activity is recreated between starting DocCheck and receiving its result, so the
     * login must still complete on the new instance.
     */
    @Test
    public void docCheckLogsInWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            SeltatecAndroidApplication app = (SeltatecAndroidApplication) controller.get().getApplication();
            openLogin(controller.get()).getView().findViewById(R.id.login_button_doccheck).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
            String url = started.getStringExtra("URL_TO_LOAD");
            // After recreate, controller.get() returns the new activity, so the started intent is
            // the only thing kept from the old one.
            controller.recreate();

            // The result is built directly, without the web view, with the redirect in its result
            // extra and the state cut from the started URL as above.
            Intent result = new Intent().putExtra("result", "doccheck://login?state=" + url.substring(url.lastIndexOf('=') + 1)
                    + "&profession=Apotheker&country=Deutschland");
            // The result goes to the recreated activity, not to the one that started the sign-in.
            shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, result);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("DocCheck-Nutzer", app.loginProvider.getUser().getUserName());
        }
    }

    /**
     * Call it only while logged out; when a user is logged in, the same action shows the logout
     * dialog instead of this fragment.
     */
    private static LoginDialogFragment openLogin(MainActivity activity) {
        MainScreen.tapAction(activity, "Login");
        return (LoginDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loginDialog");
    }

    /**
     * Needs the dialog's view to exist, so it is used only on a fragment returned by openLogin.
     */
    private static EditText field(LoginDialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    /**
     * getResponseCode sends the request at once so that headers can be read. With followRedirects
     * false a 3xx answer is returned as is, which is what lets the caller read Location.
     */
    private static HttpURLConnection get(String url, boolean followRedirects) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(followRedirects);
        connection.getResponseCode();
        return connection;
    }
}

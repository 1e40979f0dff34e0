/*
 * Exercises MainActivity through MainScreen, which starts it and waits until the initial app
 * message and the catalogue are ready. The tab test takes its tabs, labels, initial selection and
 * fragment classes from the application's configuration, so it follows the settings. The other
 * tests check the info menu's intents and anchor, the bookId deep link, and the initial message
 * dialog. One swaps in a configuration whose message keeps coming back until its positive button
 * is used. The de qualifier selects the German texts asserted here.
 */
package de.seltatec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.configuration.ApplicationConfigurationPlist;
import de.seltatec.android.core.utils.encryption.XOREncryption;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.view.common.AlertDialogFragment;
import de.seltatec.android.view.books.BookDetailActivity;
import de.seltatec.android.view.external.ExternalContentFragment;
import de.seltatec.android.view.html.ExternalWebViewActivity;
import de.seltatec.android.view.locationfinder.LocationFinderFragment;

import io.realm.Realm;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app starts with MainActivity: one bottom tab per configured component, at most five, the tabs and the info
 * menu switch the shown component, the info menu opens its configured links, and the initial app message is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class MainActivityTest {

    /**
     * JUnit applies a new BackendRule around each test; MainScreen.start waits for the initial
     * message and the catalogue.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void showsOneTabPerComponentWithTheInitialOneSelected() throws Exception {
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            SeltatecAndroidApplication app = (SeltatecAndroidApplication) activity.getApplication();
            // Every expectation in this test comes from this configured component list.
            JSONArray components = app.configuration.getAppComponents();

            BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
            Menu menu = navigation.getMenu();
            // Tabs are capped at five; with seven components, 5 and 6 are reached through the info
            // menu entries checked at the end.
            assertEquals(Math.min(5, components.length()), menu.size());
            for (int i = 0; i < menu.size(); i++) {
                // Each menu item id equals its component index, which is why findViewById(i) below
                // finds the tab view and getSelectedItemId is compared with an index.
                assertEquals(i, menu.getItem(i).getItemId());
                String name = components.optJSONObject(i).optString("Name");
                // The label resource is common_tab_name_ plus the component Name lower-cased with
                // spaces turned into underscores, so a Name of "Shop" maps to
                // common_tab_name_shop; getIdentifier returns 0 when no such resource exists.
                int label = activity.getResources().getIdentifier(
                        "common_tab_name_" + name.toLowerCase().replaceAll(" ", "_"), "string", activity.getPackageName());
                assertTrue("no tab label for " + name, label != 0);
                assertEquals(activity.getString(label), menu.getItem(i).getTitle().toString());
                assertNotNull(menu.getItem(i).getIcon());
            }

            // The initial < 0 check ends the search at the first component flagged
            // InitialSelection, so any later flag is ignored.
            int initial = -1;
            for (int i = 0; i < components.length() && initial < 0; i++) {
                if (components.optJSONObject(i).optBoolean("InitialSelection")) {
                    initial = i;
                }
            }
            assertEquals(initial, navigation.getSelectedItemId());
            assertTrue(menu.getItem(initial).isChecked());
            // The shown fragment's class name must equal the fully qualified name in the
            // component's ControllerClass entry.
            assertEquals(components.optJSONObject(initial).optString("ControllerClass"),
                    activity.getCurrentFragment().getClass().getName());
            assertTrue(activity.getCurrentFragment().isResumed());

            // tapping a tab shows its component
            for (int i = menu.size() - 1; i >= 0; i--) {
                // Idling after each click lets the fragment switch finish before assertShows
                // checks it.
                navigation.findViewById(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(i, navigation.getSelectedItemId());
                assertShows(activity, components.optJSONObject(i).optString("ControllerClass"));
            }

            // maintab://N entries of the info menu show component N
            MainScreen.tapInfoMenuEntry(activity, "Online");
            assertShows(activity, ExternalContentFragment.class.getName());
            // componentId 5 and 6 show that these entries address components beyond the five tabs.
            assertEquals(5, activity.getCurrentFragment().componentId);
            MainScreen.tapInfoMenuEntry(activity, "Außendienstsuche");
            assertShows(activity, LocationFinderFragment.class.getName());
            assertEquals(6, activity.getCurrentFragment().componentId);
        }
    }

    /**
     * Checks that the current fragment has the expected class, is resumed, and is the fragment
     * placed in the content container, so a fragment that is only held by the activity and not
     * attached there fails.
     */
    private static void assertShows(MainActivity activity, String controllerClass) {
        AppComponentFragment fragment = activity.getCurrentFragment();
        assertEquals(controllerClass, fragment.getClass().getName());
        assertTrue(fragment.isResumed());
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.content));
    }

    @Test
    public void aBookIdExtraOpensTheBookDetail() throws Exception {
        // A first start lets the catalogue load, so the book is in Realm before the second start
        // deep-links to it.
        try (ActivityController<MainActivity> first = MainScreen.start()) {
            Realm realm = Realm.getDefaultInstance();
            assertNotNull(realm.where(Book.class).equalTo("id", "bib-2024-02").findFirst());
            // getDefaultInstance opens a reference-counted Realm on this thread, so it is closed
            // again.
            realm.close();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("bookId", "bib-2024-02");
        try (ActivityController<MainActivity> controller = MainScreen.start(intent)) {
            // The bookId extra makes MainActivity start BookDetailActivity itself and pass the id
            // on under the same key.
            Intent detail = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("bib-2024-02", detail.getStringExtra("bookId"));
        }
    }

    @Test
    public void theInfoMenuShowsTheConfiguredEntriesAndOpensThem() throws Exception {
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            assertEquals(Arrays.asList("BiB Magazin im Netz", "Redaktion schreiben", "Hotline anrufen", "Online",
                    "Außendienstsuche", "Sprache ändern", "Impressum", "Datenschutz"), MainScreen.infoMenuEntries(activity));

            MainScreen.tapInfoMenuEntry(activity, "BiB Magazin im Netz");
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(ExternalWebViewActivity.class.getName(), browser.getComponent().getClassName());
            // The web entry opens in the app's ExternalWebViewActivity, with its URL and title
            // passed as extras.
            assertEquals("https://www.example.org/", browser.getStringExtra("URL_TO_LOAD"));
            assertEquals("BiB Magazin im Netz", browser.getStringExtra("TITLE"));

            MainScreen.tapInfoMenuEntry(activity, "Hotline anrufen");
            Intent call = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, call.getAction());
            // The hotline entry starts ACTION_VIEW on a tel: URI.
            assertEquals("tel:+49305550100", call.getDataString());

            // the menu drops down from the toolbar's info icon
            ArrayList<View> icon = new ArrayList<>();
            // The info icon is found by its content description, the imprint text; the popup must
            // be anchored to exactly this view.
            activity.findViewById(R.id.toolbar).findViewsWithText(icon, "Impressum", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            MainScreen.openInfoMenu(activity);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The popup's anchor is read by reflection from its mAnchor field, which holds a
            // WeakReference.
            assertSame(icon.get(0), ((WeakReference<?>) ReflectionHelpers.getField(popup, "mAnchor")).get());
        }
    }

    @Test
    public void theInitialAppMessageIsShownAndItsButtonOpensItsLink() throws Exception {
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            // MainScreen.start already waited for the message fragment, so the latest dialog is
            // the message's alert.
            AlertDialog dialog = latestAlert();
            assertEquals("Die neue Ausgabe des BiB Magazins ist da. Viel Freude beim Lesen!",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals("Mehr erfahren", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the dismissal and the started activity take effect before they are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("http://localhost:8765/external/index.html", link.getDataString());
            assertTrue(!dialog.isShowing());
        }
    }

    @Test
    public void theInitialAppMessageKeepsItsTextsWhenTheScreenIsRecreated() throws Exception {
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            // Recreating rebuilds the activity; the alert is taken from the AlertDialogFragment in
            // the new fragment manager, so its message and button text must survive the rebuild.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ((AlertDialogFragment) controller.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof AlertDialogFragment).findFirst().get()).getDialog();
            assertEquals("Die neue Ausgabe des BiB Magazins ist da. Viel Freude beim Lesen!",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals("Mehr erfahren", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        }
    }

    @Test
    public void aBlockingInitialAppMessageComesBackUntilItsLinkWasOpened() throws Exception {
        // The shipped settings are read from the raw appsettings resource and decrypted with
        // XOREncryption; the initial message URL is changed to the blocking message, and the new
        // configuration is set before start so that MainActivity uses it.
        SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();
        InputStream in = app.getResources().openRawResource(R.raw.appsettings);
        JSONObject settings = new JSONObject(XOREncryption.decrypt(IOUtils.toString(in, StandardCharsets.UTF_8)));
        settings.getJSONObject("LVBInitialAppMessage").put("URL", "http://localhost:8765/app/message-blocking.xml");
        app.configuration = new ApplicationConfigurationPlist(settings.toString());

        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            AlertDialog dialog = latestAlert();
            // The negative button closes the blocking message, but a new alert appears at once and
            // no link is opened.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog again = latestAlert();
            assertTrue(again != dialog && again.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Only the positive button opens the link; afterwards that same dialog is still the
            // latest and is hidden, so no further alert followed.
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("http://localhost:8765/external/konto.html", shadowOf(activity).getNextStartedActivity().getDataString());
            assertTrue(latestAlert() == again && !again.isShowing());
        }
    }

    /**
     * Returns the dialog Robolectric recorded last and fails if it is not an AlertDialog, which
     * includes the case where no dialog was shown and the result is null.
     */
    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no alert shown", dialog instanceof AlertDialog);
        return (AlertDialog) dialog;
    }
}

/*
 * Tests LocationFinderFragment as reached through the info popup's entry. Contacts come from a
 * backend sync, which stores its JSON under one preference key, or from the asset when there is no
 * network. The fragment fills a marker list and a list adapter of title maps for the location
 * chosen through selectButton and listPopupWindow. Every test opens a fresh MainActivity through
 * openFromMainMenu, which keeps the controller for tearDown to close. Two tests make a download
 * break off, and two seed stored JSON through storeContacts before the screen opens.
 */
package de.seltatec.android.view.locationfinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.AppComponent;
import de.seltatec.android.view.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The location finder, opened through the main menu: contacts from the backend (or the asset offline) on the map
 * and in the list, the location switcher, the postcode search and the contact detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class LocationFinderTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set by openFromMainMenu; every test calls that helper, so tearDown always has a controller
     * to close.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.close();
    }

    @Test
    public void showsTheBackendsContactsOnMapAndListAndSwitchesLocation() throws Exception {
        LocationFinderFragment fragment = openFromMainMenu();
        // The preference stays null until a sync stores its JSON, so a non-null value marks the
        // end of the first sync.
        BackendRule.waitFor("the contacts sync", () -> storedContacts() != null);
        assertTrue(storedContacts().contains("\"company\": \"Jonas Wagner\""));

        // the backend knows one contact more than the asset
        assertEquals("Außendienstsuche", fragment.selectButton.getText().toString());
        // The list has four entries and the map only three markers: the fourth contact has no
        // coordinates, as the postcode test below relies on too.
        assertEquals(List.of("Jonas Wagner", "Max Huber", "Anna Berger"), markerTitles(fragment));
        assertEquals(List.of("Jonas Wagner", "Max Huber", "Anna Berger", "Lena Peters"), listTitles(fragment));

        fragment.selectButton.performClick();
        // Item 1 is the second location in the popup; the button text and both lists follow the
        // choice.
        fragment.listPopupWindow.performItemClick(1);
        assertEquals("Showrooms", fragment.selectButton.getText().toString());
        // Only one of the two showrooms gets a marker, so the marker list is shorter than the list
        // view here as well.
        assertEquals(List.of("Showroom Hamburg"), markerTitles(fragment));
        assertEquals(List.of("Showroom Köln", "Showroom Hamburg"), listTitles(fragment));
    }

    @Test
    public void showsTheAssetsContactsWithoutNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        LocationFinderFragment fragment = openFromMainMenu();
        assertEquals(List.of("Max Huber", "Anna Berger"), markerTitles(fragment));
        assertEquals(List.of("Max Huber", "Anna Berger", "Lena Peters"), listTitles(fragment));
        assertNull(storedContacts());
    }

    @Test
    public void postcodeFocusesTheResponsibleContact() throws Exception {
        LocationFinderFragment fragment = openFromMainMenu();
        BackendRule.waitFor("the contacts sync", () -> storedContacts() != null);

        // Passing true submits the query as if search were pressed. The camera then moves to the
        // coordinates of the contact responsible for that postcode.
        fragment.searchView.setQuery("10115", true);
        LatLng target = fragment.googleMap.getCameraPosition().target;
        assertEquals(52.5321, target.latitude, 0.0001);
        assertEquals(13.3849, target.longitude, 0.0001);

        // Lena Peters has no coordinates: no marker to focus, the map stays where it was
        fragment.searchView.setQuery("20457", true);
        assertEquals(52.5321, fragment.googleMap.getCameraPosition().target.latitude, 0.0001);

        // An unknown postcode opens an error dialog; idling runs the posted work so
        // getLatestDialog can see it.
        fragment.searchView.setQuery("99999", true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Compared with the app's own string resource, so the check follows the German strings
        // rather than a copied literal.
        assertEquals(controller.get().getString(R.string.lvb_common_error_zip_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void contactDetailShowsTheAddressDialsAndComposesAMail() throws Exception {
        LocationFinderFragment fragment = openFromMainMenu();
        BackendRule.waitFor("the contacts sync", () -> storedContacts() != null);

        // Position 2 is the third list entry, whose details are asserted below.
        shadowOf(fragment.listView).performItemClick(2);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        try (ActivityController<LocationFinderDetailActivity> detail = Robolectric.buildActivity(LocationFinderDetailActivity.class, intent).setup()) {
            LocationFinderDetailActivity activity = detail.get();
            assertEquals("Anna Berger", text(activity, R.id.textview_locationfinder_title));
            assertEquals("Musterstraße 1", text(activity, R.id.textview_locationfinder_street));
            assertEquals("10115 Berlin", text(activity, R.id.textview_locationfinder_city));
            assertEquals("+49 30 5550101", text(activity, R.id.textview_locationfinder_phone));
            assertEquals("+49 170 5550101", text(activity, R.id.textview_locationfinder_mobile));
            // The fax number is shown with a prefix, while the phone and mobile numbers are shown
            // bare.
            assertEquals("Fax: +49 30 5550199", text(activity, R.id.textview_locationfinder_fax));
            assertEquals("a.berger@example.org", text(activity, R.id.textview_locationfinder_email));
            ImageView picture = activity.findViewById(R.id.image_picture);
            // The picture loads in the background, so the test polls instead of checking at once.
            BackendRule.waitFor("the contact's picture", () -> picture.getDrawable() != null);

            activity.findViewById(R.id.textview_locationfinder_phone).performClick();
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // getSchemeSpecificPart drops the tel scheme and leaves only the number.
            assertEquals("+49 30 5550101", dial.getData().getSchemeSpecificPart());

            activity.findViewById(R.id.textview_locationfinder_email).performClick();
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            // The URI carries only the mailto scheme; the recipient travels in the EXTRA_EMAIL
            // array instead.
            assertEquals("mailto:", mail.getData().toString());
            assertArrayEquals(new String[] {"a.berger@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }

        // a marker tap shows its info window, tapping that opens its contact
        fragment.selectButton.performClick();
        fragment.listPopupWindow.performItemClick(1);
        // For Showrooms the marker list holds only one non-null marker, yet index 1 is that
        // marker, so slot 0 (the showroom without coordinates) is empty. Marker slots therefore
        // line up with list positions.
        Marker hamburg = fragment.markers.get(1);
        // A true result means the fragment consumed the tap.
        assertTrue(fragment.onMarkerClick(hamburg));
        fragment.onInfoWindowClick(hamburg);
        // The info-window tap starts an activity whose address extra is a parcelable
        // Location.Address.
        Location.Address address = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra("address");
        assertEquals("Showroom Hamburg", address.company);
    }

    /** A contacts download that breaks off is not kept: the asset's contacts stay, also for the loads after it. */
    @Test
    public void aContactsDownloadThatBreaksOffIsNotKept() throws Exception {
        // The file is read from the working directory only to size the announced chunk and to
        // supply half of its bytes.
        byte[] contacts = Files.readAllBytes(Paths.get("stubs/backend/data/locationfinder/contacts.json"));
        LocationFinderFragment fragment;
        // Port 0 lets the system pick a free port, which is then written into the config below.
        try (ServerSocket server = new ServerSocket(0)) {
            Thread answer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads request header lines until the blank line that ends them, so the
                    // response is written only after the whole request has arrived.
                    while (!request.readLine().isEmpty()) {
                    }
                    // half of the announced chunk, then the connection drops
                    OutputStream response = socket.getOutputStream();
                    // Announces one chunk of the full length in hex and then writes only half of
                    // it. For a 4096-byte file the header says 1000 and 2048 bytes follow. Closing
                    // the socket then cuts the body short.
                    response.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(contacts.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    response.write(contacts, 0, contacts.length / 2);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            answer.start();
            // Every app component whose config has the contacts URL is pointed at this socket
            // before the screen opens, so the first sync reads from it.
            for (AppComponent component : ((SeltatecAndroidApplication) RuntimeEnvironment.getApplication()).appComponents) {
                if (component.getConfig().has("UrlContacts")) {
                    component.getConfig().put("UrlContacts", "http://localhost:" + server.getLocalPort() + "/contacts.json");
                }
            }
            fragment = openFromMainMenu();
            // The 20-second timeout keeps a client that never connects from hanging the test.
            answer.join(20000);
            BackendRule.waitForBackgroundTasks("the contacts sync");
        }
        // Nothing was stored, and the markers are the asset's two contacts.
        assertNull(storedContacts());
        assertEquals(List.of("Max Huber", "Anna Berger"), markerTitles(fragment));
    }

    /** Stored contacts that can't be read (what an earlier version kept of a download that broke off) give way to the backend's. */
    @Test
    public void unreadableStoredContactsGiveWayToTheBackends() throws Exception {
        // Cut-off JSON that cannot be parsed, stored under the sync's key before the screen opens.
        storeContacts("{\"data\": {\"locations\": [{\"name\": \"Außendienst\", \"address_list\": [");
        LocationFinderFragment fragment = openFromMainMenu();
        // The stored value is non-null from the start here, so the wait checks for backend content
        // replacing it rather than for any value.
        BackendRule.waitFor("the contacts sync", () -> storedContacts().contains("Jonas Wagner"));
        assertEquals(List.of("Jonas Wagner", "Max Huber", "Anna Berger"), markerTitles(fragment));
    }

    /** Contacts without postcodes or pictures, and a location whose one address has no coordinates. */
    @Test
    public void showsContactsWithoutPostcodesPicturesOrCoordinates() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // One address has no postcode or image keys at all; the other has empty coordinate strings
        // and empty arrays. Because the device is offline, this stored JSON is what the fragment
        // reads.
        storeContacts("{\"data\": {\"locations\": [{\"name\": \"Außendienst\", \"address_list\": [{\"company\": \"Anna Berger\", \"lat\": \"52.5321\", \"lng\": \"13.3849\"}]},"
                + " {\"name\": \"Showrooms\", \"address_list\": [{\"company\": \"Showroom Köln\", \"lat\": \"\", \"lng\": \"\", \"zips\": [], \"images\": []}]}]}}");

        LocationFinderFragment fragment = openFromMainMenu();
        // Only the contact with coordinates gets a marker.
        assertEquals(List.of("Anna Berger"), markerTitles(fragment));
        fragment.selectButton.performClick();
        fragment.listPopupWindow.performItemClick(1);
        assertEquals("Showrooms", fragment.selectButton.getText().toString());
        // The showroom without coordinates is still listed even though it has no marker.
        assertEquals(List.of("Showroom Köln"), listTitles(fragment));
    }

    /** Opens the location finder through its main menu entry, as the user does. */
    private LocationFinderFragment openFromMainMenu() {
        // Builds and shows a new MainActivity, selects the options item whose content description
        // is the imprint string to open the info popup, and clicks the location finder entry in
        // that popup.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the resource string with the item's CharSequence description
            // without converting the description.
            if (activity.getString(R.string.lvb_info_imprint).contentEquals(menu.getItem(i).getContentDescription())) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        // The application's latest popup window is the info menu that was just opened.
        ListView entries = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_info_menu);
        shadowOf(entries).clickFirstItemContainingText("Außendienstsuche");
        // Idling completes the fragment transaction before getCurrentFragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (LocationFinderFragment) activity.getCurrentFragment();
    }

    /** Contacts as an earlier sync stored them. */
    private static void storeContacts(String json) {
        // commit writes synchronously, so the value is in place before the fragment first reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lvb_preferences_contacts_de", json).commit();
    }

    private static String storedContacts() {
        // The null default tells "never stored" apart from any stored text.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("lvb_preferences_contacts_de", null);
    }

    private static List<String> markerTitles(LocationFinderFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : fragment.markers) {
            // Marker slots can be null for addresses without coordinates, and those slots are
            // skipped.
            if (marker != null) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    private static List<String> listTitles(LocationFinderFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.listView.getAdapter().getCount(); i++) {
            // Adapter items are maps, and the shown name is read from their title key.
            titles.add(((Map<String, String>) fragment.listView.getAdapter().getItem(i)).get("title"));
        }
        return titles;
    }

    private static String text(LocationFinderDetailActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null for a view that is not visible, so an absent field shows up as null in the
        // assertion.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}

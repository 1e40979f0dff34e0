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
import de.seltatec.android.view.MainActivity;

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

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.close();
    }

    @Test
    public void showsTheBackendsContactsOnMapAndListAndSwitchesLocation() throws Exception {
        LocationFinderFragment fragment = openFromMainMenu();
        BackendRule.waitFor("the contacts sync", () -> storedContacts() != null);
        assertTrue(storedContacts().contains("\"company\": \"Jonas Wagner\""));

        // the backend knows one contact more than the asset
        assertEquals("Außendienstsuche", fragment.selectButton.getText().toString());
        assertEquals(List.of("Jonas Wagner", "Max Huber", "Anna Berger"), markerTitles(fragment));
        assertEquals(List.of("Jonas Wagner", "Max Huber", "Anna Berger", "Lena Peters"), listTitles(fragment));

        fragment.selectButton.performClick();
        fragment.listPopupWindow.performItemClick(1);
        assertEquals("Showrooms", fragment.selectButton.getText().toString());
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

        fragment.searchView.setQuery("10115", true);
        LatLng target = fragment.googleMap.getCameraPosition().target;
        assertEquals(52.5321, target.latitude, 0.0001);
        assertEquals(13.3849, target.longitude, 0.0001);

        // Lena Peters has no coordinates: no marker to focus, the map stays where it was
        fragment.searchView.setQuery("20457", true);
        assertEquals(52.5321, fragment.googleMap.getCameraPosition().target.latitude, 0.0001);

        fragment.searchView.setQuery("99999", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.lvb_common_error_zip_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void contactDetailShowsTheAddressDialsAndComposesAMail() throws Exception {
        LocationFinderFragment fragment = openFromMainMenu();
        BackendRule.waitFor("the contacts sync", () -> storedContacts() != null);

        shadowOf(fragment.listView).performItemClick(2);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        try (ActivityController<LocationFinderDetailActivity> detail = Robolectric.buildActivity(LocationFinderDetailActivity.class, intent).setup()) {
            LocationFinderDetailActivity activity = detail.get();
            assertEquals("Anna Berger", text(activity, R.id.textview_locationfinder_title));
            assertEquals("Musterstraße 1", text(activity, R.id.textview_locationfinder_street));
            assertEquals("10115 Berlin", text(activity, R.id.textview_locationfinder_city));
            assertEquals("+49 30 5550101", text(activity, R.id.textview_locationfinder_phone));
            assertEquals("+49 170 5550101", text(activity, R.id.textview_locationfinder_mobile));
            assertEquals("Fax: +49 30 5550199", text(activity, R.id.textview_locationfinder_fax));
            assertEquals("a.berger@example.org", text(activity, R.id.textview_locationfinder_email));
            ImageView picture = activity.findViewById(R.id.image_picture);
            BackendRule.waitFor("the contact's picture", () -> picture.getDrawable() != null);

            activity.findViewById(R.id.textview_locationfinder_phone).performClick();
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("+49 30 5550101", dial.getData().getSchemeSpecificPart());

            activity.findViewById(R.id.textview_locationfinder_email).performClick();
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:", mail.getData().toString());
            assertArrayEquals(new String[] {"a.berger@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }

        // a marker tap shows its info window, tapping that opens its contact
        fragment.selectButton.performClick();
        fragment.listPopupWindow.performItemClick(1);
        Marker hamburg = fragment.markers.get(1);
        assertTrue(fragment.onMarkerClick(hamburg));
        fragment.onInfoWindowClick(hamburg);
        Location.Address address = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra("address");
        assertEquals("Showroom Hamburg", address.company);
    }

    /** Opens the location finder through its main menu entry, as the user does. */
    private LocationFinderFragment openFromMainMenu() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(R.string.lvb_info_imprint).contentEquals(menu.getItem(i).getContentDescription())) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        ListView entries = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_info_menu);
        shadowOf(entries).clickFirstItemContainingText("Außendienstsuche");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (LocationFinderFragment) activity.getCurrentFragment();
    }

    private static String storedContacts() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("lvb_preferences_contacts_de", null);
    }

    private static List<String> markerTitles(LocationFinderFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : fragment.markers) {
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
            titles.add(((Map<String, String>) fragment.listView.getAdapter().getItem(i)).get("title"));
        }
        return titles;
    }

    private static String text(LocationFinderDetailActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}

/*
 * Shows contact addresses grouped into named locations, both as Google Map markers and as a
 * tappable list, with a popup to switch location and a zip-code search. Contacts JSON comes from
 * shared preferences when a downloaded copy is stored there, otherwise from a bundled asset;
 * ContactsSyncTask downloads a fresh copy on each resume, stores it and redraws. Nothing is drawn
 * until onMapReady runs, which loads locations and calls showLocation. showLocation rebuilds
 * markers so that marker list index, marker tag and list row position all equal the address index
 * in the selected location. Marker clicks, info window clicks, list clicks and search results all
 * rely on that shared index.
 */
package de.seltatec.android.view.locationfinder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.utils.graphics.ImageUtils;
import de.seltatec.android.core.utils.network.WebUtils;
import de.seltatec.android.view.AppComponentFragment;
import de.seltatec.android.view.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.apache.commons.io.IOUtils;

import org.apache.commons.lang3.StringUtils;

public class LocationFinderFragment extends AppComponentFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, SearchView.OnQueryTextListener {
    Button selectButton;
    ImageButton selectImageButton;
    TextView mapTab;
    TextView listTab;
    TableLayout tableLayout;
    LinearLayout listLayout;
    ListView listView;
    MapView mapView;
    GoogleMap googleMap;
    SearchView searchView;
    ListPopupWindow listPopupWindow;
    /**
     * One entry per address of the selected location, in address order, with null where the
     * address has no coordinates, so markers.get(i) belongs to address i.
     */
    List<Marker> markers = new ArrayList<>();
    private List<Location> locations = new ArrayList<>();
    private enum ViewMode {MAP, LIST}
    private ViewMode viewMode = ViewMode.MAP;
    /**
     * Index into locations, set from the popup; openAddressDetail and the zip search both read
     * addresses from this location.
     */
    private int selectedIndex = 0;

    private void hidePopup() {
        if(listPopupWindow != null) {
            listPopupWindow.dismiss();
            listPopupWindow = null;
        }
    }

    /**
     * Expects an object shaped as data.locations[], each location holding name, zoom, lat, lng and
     * an address_list array. The asset is always read, but a non-empty preference string takes
     * precedence over it. Any parse error is only logged: if it happens before the list is
     * replaced the old locations stay, and if it happens inside the loop the new list holds only
     * the locations parsed so far.
     */
    private void loadLocations() {
        try {
            // load preconfigured data from assets
            final InputStream inputStream = getResources().getAssets().open("locationfinder/contacts.json");
            final String data = IOUtils.toString(inputStream, "UTF-8");
            IOUtils.closeQuietly(inputStream);

            // read data from preferences
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final String json = preferences.getString("lvb_preferences_contacts_de", null);

            final String content = StringUtils.isNotEmpty(json) ? json : data;
            final JSONObject jsonObject = new JSONObject(content);
            final JSONArray locationArray = jsonObject.getJSONObject("data").getJSONArray("locations");
            locations = new ArrayList<>();

            for(int i = 0; i < locationArray.length(); i++) {
                JSONObject locationObject = locationArray.getJSONObject(i);

                Location location = new Location();
                location.name = locationObject.optString("name", "");
                location.zoom = locationObject.optString("zoom");
                location.lat = locationObject.optString("lat");
                location.lng = locationObject.optString("lng");

                // getJSONArray throws when address_list is missing, which ends parsing for this
                // and all later locations.
                JSONArray addressArray = locationObject.getJSONArray("address_list");
                for(int j = 0; j < addressArray.length(); j++) {
                    JSONObject addressObject = addressArray.getJSONObject(j);

                    Location.Address address = new Location.Address();
                    address.company = addressObject.optString("company", "");
                    address.building = addressObject.optString("building", "");
                    address.addressLine = addressObject.optString("address", "");
                    address.city = addressObject.optString("city", "");
                    address.zip = addressObject.optString("zip", "");
                    address.email = addressObject.optString("email", "");
                    address.lat = addressObject.optString("lat", "");
                    address.lng = addressObject.optString("lng", "");
                    address.phone = addressObject.optString("phone", "");
                    address.mobile = addressObject.optString("mobile", "");
                    address.fax = addressObject.optString("fax", "");
                    address.www = addressObject.optString("www", "");
                    address.area = addressObject.optString("area", "");
                    address.description = addressObject.optString("description", "");

                    // Zip codes are kept as integers, so the search compares numbers rather than
                    // text.
                    JSONArray zips = addressObject.optJSONArray("zips");
                    if(zips != null) {
                        for(int k = 0; k < zips.length(); k++) {
                            address.zips.add(zips.getInt(k));
                        }
                    }

                    // Only the first image's url is kept; further images are ignored.
                    JSONArray imageArray = addressObject.optJSONArray("images");
                    if(imageArray != null && imageArray.length() > 0) {
                        JSONObject imageObject = imageArray.getJSONObject(0);
                        address.imageUrl = imageObject.optString("url", "");
                    }

                    location.addresses.add(address);
                }

                // Sorts by area in descending order, for example area "B" before "A". Every index
                // used later (markers, list rows, tags, search results) refers to this sorted
                // order, not the JSON order.
                Collections.sort(location.addresses, (o1, o2) -> o2.area.compareTo(o1.area));
                locations.add(location);
            }

            // only allow selection if we have more than one location
            selectButton.setClickable(locations.size() > 1);
            selectImageButton.setVisibility(locations.size() > 1 ? View.VISIBLE : View.GONE);

            // the first location is shown under a fixed name
            if(locations.size() > 0) {
                locations.get(0).name = getString(R.string.common_tab_name_außendienstsuche);
            }
        }
        catch(Exception e) {
            Log.e("SELTATEC", "could not parse json from assets: " + e.getLocalizedMessage());
        }
    }

    /**
     * addressIndex must be a position in the sorted addresses of the location at selectedIndex, as
     * produced by marker tags and list rows.
     */
    private void openAddressDetail(int addressIndex) {
        Location.Address address = locations.get(selectedIndex).addresses.get(addressIndex);

        Intent intent = new Intent(getActivity(), LocationFinderDetailActivity.class);
        intent.putExtra("address", address);
        startActivity(intent);
    }

    private void switchToList() {
        viewMode = ViewMode.LIST;
        updateTabColors();
    }

    /**
     * Acts as a toggle: a tap while the popup is showing only closes it; otherwise a fresh popup
     * is built from the current location names.
     */
    private void togglePopup() {
        if (listPopupWindow != null && listPopupWindow.isShowing()) {
            hidePopup();
            return;
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // The popup is capped at 360 dp on each side. It is narrower only on screens narrower than
        // that, and shorter when the screen height minus 250 dp is smaller.
        int width = Math.min(ImageUtils.dpToPx(getActivity(), 360), screenSize.x - ImageUtils.dpToPx(getActivity(), 0));
        int height = Math.min(ImageUtils.dpToPx(getActivity(), 360), screenSize.y - ImageUtils.dpToPx(getActivity(), 250));
        List<Map<String, String>> list = new ArrayList<>();

        for(int i = 0; i < locations.size(); i++) {
            Map<String, String> map = new HashMap<>(1);
            map.put("title", locations.get(i).name);
            list.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                list,
                android.R.layout.simple_list_item_1,
                new String[] {"title"},
                new int[] {android.R.id.text1});

        listPopupWindow = new ListPopupWindow(getActivity());
        listPopupWindow.setWidth(width);
        listPopupWindow.setHeight(height);
        listPopupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.rounded_corners));
        listPopupWindow.setAnchorView(selectImageButton);
        listPopupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        // A negative offset of half the size difference centres the popup horizontally under the
        // anchor button. For example, an anchor 100 px wide and a popup 700 px wide give (100 -
        // 700) / 2 = -300.
        listPopupWindow.setHorizontalOffset((selectImageButton.getWidth() - width) / 2);
        listPopupWindow.setModal(true);

        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);

        // Popup rows are built in locations order, so the clicked position is directly the new
        // selectedIndex.
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationFinderFragment.this.hidePopup();
                selectedIndex = position;
                LocationFinderFragment.this.showLocation();
            }
        });

        listPopupWindow.setAdapter(adapter);
        listPopupWindow.show();
    }

    private void switchToMap() {
        viewMode = ViewMode.MAP;
        updateTabColors();
    }

    /**
     * A null entry means the address had no coordinates; the call then does nothing, without any
     * message.
     */
    private void focusMarker(int locationIndex) {
        Marker marker = markers.get(locationIndex);

        if(marker != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
    }

    /**
     * Runs on every resume, but only when the network is available and the app component config
     * supplies a non-empty UrlContacts value.
     */
    private void syncContacts() {
        if(!WebUtils.isNetworkAvailable(getActivity())) {
            return;
        }

        final String url = appComponent.getConfig().optString("UrlContacts", "");
        if(StringUtils.isNotEmpty(url)) {
            new ContactsSyncTask(url).execute();
        }
    }

    private void showLocation() {
        // nothing to show before the map is ready, or without readable contacts
        if(googleMap == null || selectedIndex >= locations.size()) {
            return;
        }
        Location location = locations.get(selectedIndex);
        selectButton.setText(location.name);
        // Clearing the map removes the previous location's markers, so the markers list is emptied
        // too, keeping both in step.
        googleMap.clear();

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        markers.clear();

        // tag advances together with i, including for skipped addresses, so each marker's tag
        // equals its address index even when earlier addresses have no marker.
        for(int i = 0, tag = 0; i < location.addresses.size(); i++, tag++) {
            Location.Address address = location.addresses.get(i);

            // Besides empty strings, the literal text null is rejected, which is how a JSON null
            // coordinate arrives through optString.
            if(StringUtils.isNoneEmpty(address.lat, address.lng) && !address.lat.equals("null") && !address.lng.equals("null")) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(Float.parseFloat(address.lat), Float.parseFloat(address.lng)))
                        .title(address.company)
                        .snippet(address.area);

                Marker marker = googleMap.addMarker(markerOptions);
                marker.setTag(tag);
                markers.add(marker);
                builder.include(marker.getPosition());
            }
            else {
                Log.d("SELTATEC", "skipping location " + address.company + " because of missing coordinates");
                // The null placeholder keeps later markers at their address index.
                markers.add(null);
            }
        }

        // without coordinates there is nothing to frame: the camera stays
        if(markers.stream().anyMatch(marker -> marker != null)) {
            final LatLngBounds bounds = builder.build();
            final int width = getResources().getDisplayMetrics().widthPixels;
            final int height = getResources().getDisplayMetrics().heightPixels;
            // The bounds are fitted into a box the size of the whole screen, with 20 percent of
            // the screen height as padding. For example, a 1920 px high screen gives 384 px.
            final int padding = (int) (height * 0.20);
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            googleMap.animateCamera(cu);
        }

        // Rows are in the same sorted address order, so the clicked row position can be passed
        // straight to openAddressDetail.
        List<Map<String, String>> list = new ArrayList<>();
        for(int i = 0; i < location.addresses.size(); i++) {
            Map<String, String> map = new HashMap<>(2);
            map.put("title", location.addresses.get(i).company);
            map.put("subtitle", location.addresses.get(i).area);
            list.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                list,
                R.layout.locationfinder_list_item,
                new String[] {"title", "subtitle"},
                new int[] {R.id.textview_locationfinder_list_title, R.id.textview_locationfinder_list_subtitle});

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationFinderFragment.this.openAddressDetail(position);
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * The active tab gets a white background. In list mode the list layout is shown over the map;
     * in map mode it is only made invisible, so the map view underneath stays laid out.
     */
    private void updateTabColors() {
        mapTab.setBackgroundColor(viewMode == ViewMode.MAP ? Color.WHITE : getResources().getColor(R.color.colorBackgroundContentLight));
        listTab.setBackgroundColor(viewMode == ViewMode.LIST ? Color.WHITE : getResources().getColor(R.color.colorBackgroundContentLight));
        listLayout.setVisibility(viewMode == ViewMode.LIST ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
    }

    public LocationFinderFragment() {

    }

    /**
     * The component id travels in the arguments bundle, which the framework restores when the
     * fragment is recreated.
     */
    public static LocationFinderFragment newInstance(int appComponentId) {
        final LocationFinderFragment fragment = new LocationFinderFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt("appComponentId", appComponentId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.locationfinder, container, false);

        selectButton = view.findViewById(R.id.button_locationfinder_select);
        selectImageButton = view.findViewById(R.id.imagebutton_locationfinder_select);
        mapTab = view.findViewById(R.id.textview_locationfinder_map);
        listTab = view.findViewById(R.id.textview_locationfinder_list);
        tableLayout = view.findViewById(R.id.tablelayout_locationfinder);
        listLayout = view.findViewById(R.id.layout_locationfinder_list);
        searchView = view.findViewById(R.id.searchview_locationfinder);
        listView = view.findViewById(R.id.listview_locationfinder);

        mapTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationFinderFragment.this.switchToMap();
            }
        });

        listTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationFinderFragment.this.switchToList();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationFinderFragment.this.togglePopup();
            }
        });

        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationFinderFragment.this.togglePopup();
            }
        });

        mapView = view.findViewById(R.id.mapview);
        // MapView requires its host to forward lifecycle calls; onCreate is forwarded here and
        // onResume, onPause, onLowMemory and onDestroy further down.
        mapView.onCreate(savedInstanceState);
        // The map arrives asynchronously in onMapReady, which is also where locations are first
        // loaded, so before that the popup and search see an empty list.
        mapView.getMapAsync(this);

        searchView.setOnQueryTextListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag is the address index set in showLocation.
        this.openAddressDetail((int) marker.getTag());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Loading does not need the map, but googleMap must be assigned before showLocation, which
        // returns early while it is null.
        loadLocations();
        this.googleMap = googleMap;

        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnInfoWindowClickListener(this);
        this.googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity()));

        showLocation();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, replacing the map's default marker handling with
        // focusMarker's own camera move and info window.
        focusMarker((int) marker.getTag());
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the search view's default behaviour; searching happens
        // only on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        final MainActivity activity = (MainActivity) getActivity();

        // isNumeric accepts digits only, so input such as "-1", "12 34" or an empty query shows
        // the invalid-zip dialog.
        if(StringUtils.isEmpty(query) || !StringUtils.isNumeric(query)) {
            activity.showAlertDialog(
                    getResources().getString(R.string.lvb_library_catalog_unavailable_title),
                    getResources().getString(R.string.lvb_common_error_zip_invalid),
                    null,
                    getResources().getString(R.string.lvb_library_catalog_unavailable_button_ok),
                    null);

            return true;
        }

        // With no parsed locations the submit is consumed silently.
        if(locations.size() <= 0) {
            return true;
        }

        int selectedLocation = -1;
        // Only the currently selected location is searched, and the first address in sorted order
        // whose zips contain the number wins.
        List<Location.Address> addresses = locations.get(selectedIndex).addresses;

        for(int i = 0; i < addresses.size(); i++) {
            List<Integer> zips = addresses.get(i).zips;

            // The query is compared as an integer, so "04109" matches a stored zip of 4109.
            if(zips.contains(Integer.parseInt(query))) {
                selectedLocation = i;
                break;
            }
        }

        if(selectedLocation < 0) {
            activity.showAlertDialog(
                    getResources().getString(R.string.lvb_library_catalog_unavailable_title),
                    getResources().getString(R.string.lvb_common_error_zip_not_found),
                    null,
                    getResources().getString(R.string.lvb_library_catalog_unavailable_button_ok),
                    null);

            return true;
        }

        // The match is an address index, which is also the index into markers, so its marker is
        // focused.
        focusMarker(selectedLocation);
        return true;
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
        // A download is started on every resume; its result replaces the stored contacts and the
        // map is redrawn when it arrives.
        syncContacts();
    }

    /**
     * Returning null from getInfoWindow keeps the map's default window frame and fills it with
     * getInfoContents. A single inflated view is reused for every marker, showing the marker's
     * title (company) and snippet (area).
     */
    private class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View infoView;
        private Context context;

        public MarkerInfoWindowAdapter(Context context) {
            this.context = context;
            this.infoView = LayoutInflater.from(context).inflate(R.layout.locationfinder_infowindow, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            TextView title = infoView.findViewById(R.id.locationfinder_infowindow_title);
            title.setText(marker.getTitle());

            TextView subtitle = infoView.findViewById(R.id.locationfinder_infowindow_subtitle);
            subtitle.setText(marker.getSnippet());

            return infoView;
        }
    }

    /**
     * The URL is passed to the constructor, so execute() is called without parameters and
     * doInBackground ignores its params.
     */
    private class ContactsSyncTask extends AsyncTask<String, Void, String> {
        private final String url;

        public ContactsSyncTask(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... params) {
            String data = null;

            // The body is read with the platform default charset and its lines are joined without
            // separators. Any failure yields null, which onPostExecute treats as nothing to store.
            try  {
                URL u = new URL(url);
                BufferedReader r = new BufferedReader(new InputStreamReader(u.openStream()));
                data = "";

                String line;
                while((line = r.readLine()) != null) {
                    data += line;
                }

                r.close();
            }
            catch(Exception e) {
                Log.e("SELTATEC", "could not sync contacts: " + e.getMessage());
                data = null;
            }

            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs on the main thread after the download. The activity check skips the update
            // when the fragment is no longer attached, since preferences and resources need it.
            if(StringUtils.isNotEmpty(result) && getActivity() != null) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = preferences.edit();

                // The text is stored without parsing it first; loadLocations then prefers this
                // stored copy over the asset on this and every later load.
                editor.putString("lvb_preferences_contacts_de", result);
                editor.commit();

                // Reload and redraw happen together so the map and list show the new data straight
                // away; selectedIndex is kept as it was.
                loadLocations();
                showLocation();
            }
        }
    }
}

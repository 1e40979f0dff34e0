package de.seltatec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app starts with MainActivity: one bottom tab per configured component, at most five,
 * and the component the settings select initially is the selected tab and the shown screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void showsOneTabPerComponentWithTheInitialOneSelected() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            SeltatecAndroidApplication app = (SeltatecAndroidApplication) activity.getApplication();
            JSONArray components = app.configuration.getAppComponents();

            BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
            Menu menu = navigation.getMenu();
            assertEquals(Math.min(5, components.length()), menu.size());
            for (int i = 0; i < menu.size(); i++) {
                assertEquals(i, menu.getItem(i).getItemId());
                String name = components.optJSONObject(i).optString("Name");
                int label = activity.getResources().getIdentifier(
                        "common_tab_name_" + name.toLowerCase().replaceAll(" ", "_"), "string", activity.getPackageName());
                assertTrue("no tab label for " + name, label != 0);
                assertEquals(activity.getString(label), menu.getItem(i).getTitle().toString());
                assertNotNull(menu.getItem(i).getIcon());
            }

            int initial = -1;
            for (int i = 0; i < components.length() && initial < 0; i++) {
                if (components.optJSONObject(i).optBoolean("InitialSelection")) {
                    initial = i;
                }
            }
            assertEquals(initial, navigation.getSelectedItemId());
            assertTrue(menu.getItem(initial).isChecked());
            assertEquals(components.optJSONObject(initial).optString("ControllerClass"),
                    activity.getCurrentFragment().getClass().getName());
            assertTrue(activity.getCurrentFragment().isResumed());
        }
    }
}

package de.seltatec.android.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.library.LibraryProvider;
import de.seltatec.android.view.common.AlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** MainActivity as a user meets it: started by the launcher, its toolbar actions and info menu tapped. */
public final class MainScreen {

    private MainScreen() {
    }

    /** Starts MainActivity with the intent and waits for the initial app message and the catalogue it loads. */
    public static ActivityController<MainActivity> start(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // The message arrives from a background load. The AlertDialogFragment being added means it
        // is there.
        BackendRule.waitFor("the initial app message", () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AlertDialogFragment));
        LibraryProvider catalogue = (LibraryProvider) ((SeltatecAndroidApplication) activity.getApplication()).globalLibraryComponent;
        // needsUpdate(false) becomes false once the catalogue load has finished. Tests that use
        // books depend on this.
        BackendRule.waitFor("the catalogue", () -> !catalogue.needsUpdate(false));
        return controller;
    }

    public static ActivityController<MainActivity> start() throws InterruptedException {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Taps the toolbar action with the content description ("Login", or the info icon's "Impressum"). */
    public static void tapAction(MainActivity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.toolbar).findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one match is required, because a second view with the same description would
        // make the tap ambiguous.
        assertTrue("no toolbar action " + description, found.size() == 1);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the info menu from the toolbar's info icon; its list. */
    public static ListView openInfoMenu(MainActivity activity) {
        // The info icon's content description is the imprint string, so the icon is found through
        // R.string.lvb_info_imprint.
        tapAction(activity, activity.getString(R.string.lvb_info_imprint));
        // The latest popup is the one the tap has just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the info menu is not shown", popup != null && popup.isShowing());
        return popup.getContentView().findViewById(R.id.listview_info_menu);
    }

    /** The entries the info menu shows. */
    public static List<String> infoMenuEntries(MainActivity activity) {
        ListView list = openInfoMenu(activity);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            entries.add(String.valueOf(list.getItemAtPosition(i)));
        }
        // The menu is closed again, leaving the screen as it was before.
        activity.dismissInfoMenu();
        return entries;
    }

    /** Opens the info menu and taps its entry with the text. */
    public static void tapInfoMenuEntry(MainActivity activity, String text) {
        ListView list = openInfoMenu(activity);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // The row view comes from the adapter, independent of which rows the list has laid
                // out.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An absent entry fails the test instead of doing nothing.
        throw new AssertionError("no info menu entry " + text);
    }
}

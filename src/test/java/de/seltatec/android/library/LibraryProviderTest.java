package de.seltatec.android.library;

import static de.seltatec.android.view.shop.ShopFragmentTest.texts;
import static de.seltatec.android.view.shop.ShopFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.view.MainActivity;

import io.realm.Realm;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changing the app's language resets the library (downloaded books and their files are gone) and loads the
 * channel index of the new language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-w411dp-h891dp")
public class LibraryProviderTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void changingTheLanguageToEnglishResetsTheLibraryAndLoadsTheEnglishChannelIndex() throws Exception {
        SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LibraryProvider shopProvider = (LibraryProvider) app.getAppComponent(0);
        RecyclerView chips = activity.findViewById(R.id.recyclerview_shop_category_chips);
        RecyclerView grid = activity.findViewById(R.id.recyclerview_shop_list);
        BackendRule.waitFor("the German channel index", () -> !shopProvider.needsUpdate(false) && grid.getChildCount() == 3);
        assertEquals(Arrays.asList("Alle", "Magazin", "Sonderhefte"), texts(chips, R.id.textview_shop_category_chip_title));

        // a downloaded edition: its package in the books folder
        File zip = new File(app.booksPath, "bib-2024-01.zip");
        try (InputStream in = new URL("http://localhost:8765/editions/bib-2024-01/bib-2024-01.zip").openStream()) {
            Files.copy(in, zip.toPath());
        }
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.where(Book.class).equalTo("id", "bib-2024-01").findFirst()
                .setInstallationState(Book.InstallationState.DOWNLOADED.getValue()));

        activity.showLanguageSettings();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment languages = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogLanguage");
        ListView list = languages.getDialog().findViewById(R.id.listview_language);
        assertEquals("Englisch", list.getAdapter().getItem(1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        languages.getDialog().findViewById(R.id.button_dialog_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // each shop component's provider (shop and library tab) reloads; the library tab's loads last
        BackendRule.waitFor("the English channel index", () -> !app.libraryProvider.needsUpdate(false)
                && titles(grid).contains("BiB Special: Library Buildings"));
        assertEquals("EN", app.currentLanguage.optString("Language"));
        assertEquals(Arrays.asList("Alle", "Magazine", "Special issues"), texts(chips, R.id.textview_shop_category_chip_title));
        assertEquals(Arrays.asList("BiB Special: Library Buildings", "BiB Magazin 02/2024", "BiB Magazin 01/2024"),
                titles(grid));
        assertFalse(zip.exists());
        assertEquals(Book.InstallationState.NONE.getValue(),
                realm.where(Book.class).equalTo("id", "bib-2024-01").findFirst().getInstallationState());
    }
}

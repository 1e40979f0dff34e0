/*
 * Two Robolectric tests on the main screen under a German locale and a very tall screen. The first
 * seeds a downloaded edition, picks English in the language dialog and confirms the alert. It then
 * waits for the library provider to reload before checking the stored language, the shelf, the
 * reset book and its file, the info menu and the News tab. The second shows the dialog directly
 * with three languages and checks its list and selection before and after recreating the activity.
 * List-reading helpers come from the shop and news tests.
 */
package de.seltatec.android.view.settings;

import static de.seltatec.android.view.shop.ShopFragmentTest.texts;
import static de.seltatec.android.view.shop.ShopFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.MainScreen;
import de.seltatec.android.view.news.NewsFragmentTest;

import io.realm.Realm;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * On a German phone the user chooses English in the language dialog and confirms: the app switches, the library is
 * reset (downloaded books and their files are gone), the shelf, the info menu and the News tab follow the new language.
 * (A tall phone, so that the whole shelf and news dashboard are laid out.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-w411dp-h3000dp")
public class LanguageSettingsDialogFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void choosingEnglishAndConfirmingChangesTheAppLanguageResetsTheLibraryAndReloadsShelfAndNews() throws Exception {
        // Try-with-resources closes the activity controller when the test ends.
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            MainActivity activity = controller.get();
            SeltatecAndroidApplication app = (SeltatecAndroidApplication) activity.getApplication();
            // optString returns an empty string when the key is missing, so a missing language
            // fails here instead of throwing.
            assertEquals("DE", app.currentLanguage.optString("Language"));
            RecyclerView chips = activity.findViewById(R.id.recyclerview_shop_category_chips);
            RecyclerView grid = activity.findViewById(R.id.recyclerview_shop_list);
            // The three editions of the German index must be laid out before the chips are read.
            BackendRule.waitFor("the German shelf", () -> grid.getChildCount() == 3);
            assertEquals(Arrays.asList("Alle", "Magazin", "Sonderhefte"), texts(chips, R.id.textview_shop_category_chip_title));

            // a downloaded edition: its package in the books folder
            File zip = new File(app.booksPath, "bib-2024-01.zip");
            // Copies the edition's package into the books folder as if it had been downloaded;
            // Files.copy throws if the file already exists.
            try (InputStream in = new URL("http://localhost:8765/editions/bib-2024-01/bib-2024-01.zip").openStream()) {
                Files.copy(in, zip.toPath());
            }
            // Realm writes must run inside a transaction; findFirst gives null, and the lambda
            // then throws, if the catalogue lacks the book.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(r -> r.where(Book.class).equalTo("id", "bib-2024-01").findFirst()
                    .setInstallationState(Book.InstallationState.DOWNLOADED.getValue()));

            // The menu entry is labelled in German, the language at start.
            MainScreen.tapInfoMenuEntry(activity, "Sprache ändern");
            LanguageSettingsDialogFragment dialog = (LanguageSettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogLanguage");
            ListView list = dialog.getView().findViewById(R.id.listview_language);
            assertEquals("Deutsch", list.getItemAtPosition(0));
            assertEquals("Englisch", list.getItemAtPosition(1));
            // German is checked, since the current language is DE.
            assertEquals(0, list.getCheckedItemPosition());

            // Clicks position 1 with a row view made for it and its real id, selecting English.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
            dialog.getView().findViewById(R.id.button_dialog_close).performClick();
            // Closing the dialog asks for confirmation; idle lets the alert appear before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // After the confirmation both the app's current language and the stored preference are
            // EN.
            assertEquals("EN", app.currentLanguage.optString("Language"));
            assertEquals("EN", PreferenceManager.getDefaultSharedPreferences(app).getString("lvb_preferences_user_language", null));

            // each shop component's provider (shop and library tab) reloads; the library tab's loads last
            BackendRule.waitFor("the English channel index", () -> !app.libraryProvider.needsUpdate(false)
                    && titles(grid).contains("BiB Special: Library Buildings"));
            // The chips switch to the English category names once the reload has finished.
            assertEquals(Arrays.asList("Alle", "Magazine", "Special issues"), texts(chips, R.id.textview_shop_category_chip_title));
            assertEquals(Arrays.asList("BiB Special: Library Buildings", "BiB Magazin 02/2024", "BiB Magazin 01/2024"), titles(grid));
            // The reset deletes the copied package and sets the book back to NONE in Realm.
            assertFalse(zip.exists());
            assertEquals(Book.InstallationState.NONE.getValue(),
                    realm.where(Book.class).equalTo("id", "bib-2024-01").findFirst().getInstallationState());
            assertTrue(MainScreen.infoMenuEntries(activity).containsAll(Arrays.asList("BiB Magazine on the web", "Field service")));

            // the News tab shows the channels of the new language
            RecyclerView news = NewsFragmentTest.openNewsTab(activity);
            // The News tab's expected texts in order: section headers, their links and each
            // section's entries.
            assertEquals(Arrays.asList(
                    "News", "Alle anzeigen",
                    "Summer of reading 2024", "New issue out now", "Reading rooms compared", "Library portal redesigned",
                    "Events",
                    "Library congress Leipzig", "Reading with music"), NewsFragmentTest.shownTexts(news));
            TextView slide = NewsFragmentTest.sliderItem(news.getChildAt(0).findViewById(R.id.recyclerview_news_slider), 0)
                    .findViewById(R.id.textview_news_slider_item_title);
            assertEquals("Light in the reading room\nBiB Magazine 01/2024", slide.getText().toString());
        }
    }

    @Test
    public void aLanguageWithoutItsOwnNameKeepsItsRowAndTheDialogOutlivesRecreation() throws Exception {
        try (ActivityController<MainActivity> controller = MainScreen.start()) {
            // Three languages with EN current; the assertions below expect the IT entry, which has
            // no name of its own, still to get its row.
            LanguageSettingsDialogFragment.newInstance(0, "[{\"Language\":\"DE\"},{\"Language\":\"IT\"},{\"Language\":\"EN\"}]", "EN")
                    .show(controller.get().getSupportFragmentManager(), "dialogLanguage");
            shadowOf(Looper.getMainLooper()).idle();
            // Pass 0 checks the first state, pass 1 the state after one recreation; the second
            // recreate is not checked.
            for (int pass = 0; pass < 2; pass++) {
                LanguageSettingsDialogFragment dialog = (LanguageSettingsDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialogLanguage");
                ListView list = dialog.getView().findViewById(R.id.listview_language);
                assertEquals(3, list.getCount());
                assertEquals("Englisch", list.getItemAtPosition(2));
                // EN is the third entry, so position 2 is checked and selectedLanguage holds "EN".
                assertEquals(2, list.getCheckedItemPosition());
                assertEquals("EN", dialog.selectedLanguage);
                controller.recreate();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}

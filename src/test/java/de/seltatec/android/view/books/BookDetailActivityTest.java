/*
 * Tests BookDetailActivity under Robolectric with a German locale and a fixed screen size.
 * openFromShelf starts MainActivity, waits until the shop's shelf shows three covers, and taps an
 * edition by title. It then builds the detail activity from the intent that tap started, keeping
 * the main controller in a field. The tests check the shown data and the preview activity, a
 * download that updates the Book in Realm and writes a ZIP under the application's books path, and
 * reading and deleting that download. They also cover a download from a missing file and a paid
 * edition whose purchase fails. Toast texts are read from the app's own toast layout.
 */
package de.seltatec.android.view.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.seltatec.android.view.shop.ShopFragmentTest.titles;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.library.LibraryProvider;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.reader.ReaderContainerActivity;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail of an edition tapped on the shop's shelf: its data and previews, its download (through the host's
 * download service stand-in), reading and deleting it, and a paid edition nobody has bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-w411dp-h891dp")
public class BookDetailActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The Robolectric application, used for its books path and its app components.
     */
    private final SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can bring the shelf back after the detail has opened.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void showsTheEditionAndOpensThePreviewAtTheTappedImage() throws Exception {
        BookDetailActivity detail = openFromShelf("BiB Magazin 02/2024");

        assertEquals("BiB Magazin 02/2024", text(detail, R.id.textview_book_detail_title));
        assertEquals("Bibliotheken als dritter Ort", text(detail, R.id.textview_book_detail_subtitle));
        assertEquals("20. Februar 2024", text(detail, R.id.textview_book_detail_publication_date));
        GridView info = detail.findViewById(R.id.gridview_book_detail_info);
        List<String> infoTexts = new ArrayList<>();
        // Each info cell joins its label and value with a space, giving for example "Größe: 6,50
        // KB".
        for (int i = 0; i < info.getChildCount(); i++) {
            infoTexts.add(((TextView) info.getChildAt(i).findViewById(R.id.textview_book_metadata_label)).getText()
                    + " " + ((TextView) info.getChildAt(i).findViewById(R.id.textview_book_metadata_value)).getText());
        }
        assertEquals(Arrays.asList("Größe: 6,50 KB", "Umfang: 3 Seiten", "Ausgabe: 2 / 2024", "Bestellnummer: BIB-2024-02"), infoTexts);
        assertTrue(shows(detail.findViewById(R.id.imageview_book_detail_cover)));
        RecyclerView previews = detail.findViewById(R.id.recyclerview_book_detail_preview);
        // Two previews are laid out; the second is tapped below.
        assertEquals(2, previews.getChildCount());

        previews.getChildAt(1).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The preview activity is built from the intent the tap started, since Robolectric only
        // records the start.
        BookPreviewActivity preview = Robolectric.buildActivity(BookPreviewActivity.class, intent).setup().get();
        RecyclerView pages = preview.findViewById(R.id.recyclerview_book_preview);
        BackendRule.waitFor("the preview image", () -> pages.getChildCount() > 0
                && shows(pages.getChildAt(0).findViewById(R.id.imageview_book_preview)));
        assertEquals(2, pages.getAdapter().getItemCount());
        // The preview opens at index 1, the tapped image, while both images stay in the adapter.
        assertEquals(1, ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void downloadsTheEditionOpensItInTheReaderAndDeletesIt() throws Exception {
        BookDetailActivity detail = openFromShelf("BiB Magazin 02/2024");
        TextView button = detail.findViewById(R.id.textview_book_detail_download);
        assertEquals("Herunterladen", button.getText().toString());

        button.performClick();
        // The download runs in the background, and its end is recognised by the toast text.
        BackendRule.waitFor("the download", () -> "Der Download von BiB Magazin 02/2024 ist abgeschlossen.".equals(toast()));
        // A managed Realm object is live, so the later state reads see the changes the app makes.
        Book book = Realm.getDefaultInstance().where(Book.class).equalTo("id", "bib-2024-02").findFirst();
        assertEquals(Book.InstallationState.DOWNLOADED.getValue(), book.getInstallationState());
        // The ZIP is named after the book id and sits directly in app.booksPath.
        File zip = new File(app.booksPath, "bib-2024-02.zip");
        assertTrue(zip.exists());
        assertEquals("Lesen", button.getText().toString());
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // The delete item appears only once the edition is downloaded; after deleting it is gone
        // again.
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_item_book_detail_delete));

        // back on the shelf, the library tab holds the edition
        main.restart().resume();
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).findViewById(1).performClick();
        // The restarted main screen shows the shelf again, and the view with id 1 in the bottom
        // navigation is the library tab.
        shadowOf(Looper.getMainLooper()).idle();
        // The library lists its books in a RecyclerView with the same id as the shop's shelf.
        RecyclerView library = main.get().getCurrentFragment().getView().findViewById(R.id.recyclerview_shop_list);
        assertEquals(Collections.singletonList("BiB Magazin 02/2024"), titles(library));
        // The main screen goes back to stopped, so the detail is in front again.
        main.pause().stop();

        button.performClick();
        Intent reader = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReaderContainerActivity.class.getName(), reader.getComponent().getClassName());
        // Once downloaded, the same button starts ReaderContainerActivity with the book id.
        assertEquals("bib-2024-02", reader.getStringExtra("BOOK_ID"));

        toolbar.getMenu().performIdentifierAction(R.id.menu_item_book_detail_delete, 0);
        // The delete action asks first; the positive button of the latest AlertDialog confirms.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Die Publikation wurde vom Gerät entfernt", toast());
        // Deleting sets the state back to DOWNLOADPENDING, not NONE, and removes the ZIP.
        assertEquals(Book.InstallationState.DOWNLOADPENDING.getValue(), book.getInstallationState());
        assertFalse(zip.exists());
        assertEquals("Herunterladen", button.getText().toString());
        assertNull(toolbar.getMenu().findItem(R.id.menu_item_book_detail_delete));
    }

    @Test
    public void aFailedDownloadResetsTheEditionToPending() throws Exception {
        BookDetailActivity detail = openFromShelf("BiB Magazin 02/2024");
        // The new URL points to a file the backend does not serve; managed Realm objects can only
        // be changed inside a transaction.
        Book book = Realm.getDefaultInstance().where(Book.class).equalTo("id", "bib-2024-02").findFirst();
        Realm.getDefaultInstance().executeTransaction(realm ->
                book.setDownloadUrl("http://localhost:8765/editions/bib-2024-02/fehlt.zip"));

        detail.findViewById(R.id.textview_book_detail_download).performClick();
        BackendRule.waitFor("the failed download", () -> "Der Download von BiB Magazin 02/2024 ist fehlgeschlagen.".equals(toast()));
        // A failed download goes back to DOWNLOADPENDING and leaves no ZIP behind.
        assertEquals(Book.InstallationState.DOWNLOADPENDING.getValue(), book.getInstallationState());
        assertEquals("Herunterladen", text(detail, R.id.textview_book_detail_download));
        assertFalse(new File(app.booksPath, "bib-2024-02.zip").exists());
    }

    @Test
    public void aPaidEditionShowsItsPriceAndStaysLockedWhenTheStoreSellsNothing() throws Exception {
        BookDetailActivity detail = openFromShelf("BiB Sonderheft Bibliotheksbau");

        // not public: the reader signs in first (a user with the edition's permission)
        detail.findViewById(R.id.textview_book_detail_download).performClick();
        // Runs the queued work so the login DialogFragment, tagged loginDialog, exists before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog login = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("loginDialog")).getDialog();
        ((EditText) login.findViewById(R.id.edit_username)).setText("demo");
        ((EditText) login.findViewById(R.id.edit_password)).setText("demo123");
        // Saving the login starts the next steps in the background, so the price dialog is waited
        // for.
        login.findViewById(R.id.login_button_save).performClick();

        // the backend refuses the subscription check: the price dialog
        BackendRule.waitFor("the price dialog", () -> detail.getSupportFragmentManager().findFragmentByTag("dialogShopDownload") != null);
        Dialog shop = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialogShopDownload")).getDialog();
        // German currency format, with a no-break space before the euro sign.
        assertEquals("9,99\u00a0€", ((TextView) shop.findViewById(R.id.textview_shop_download_price)).getText().toString());

        shop.findViewById(R.id.button_shop_download_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase fails, and a toast reports it.
        assertEquals("Der Kauf konnte nicht abgeschlossen werden.", toast());
        Book book = Realm.getDefaultInstance().where(Book.class).equalTo("id", "bib-spezial-2024").findFirst();
        assertFalse(book.isPaid());
        // The book stays unpaid and in state NONE, unlike the DOWNLOADPENDING state that follows a
        // failed or deleted download.
        assertEquals(Book.InstallationState.NONE.getValue(), book.getInstallationState());
        assertEquals("Herunterladen", text(detail, R.id.textview_book_detail_download));
    }

    /** Starts the app, waits for the shop's shelf and taps the edition; the detail comes over the main screen. */
    private BookDetailActivity openFromShelf(String title) throws InterruptedException {
        // Kept in the main field for tests that return to the shelf.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // App component 0 is the shop's LibraryProvider; the wait below needs needsUpdate(false)
        // to return false.
        LibraryProvider shopProvider = (LibraryProvider) app.getAppComponent(0);
        RecyclerView grid = main.get().findViewById(R.id.recyclerview_shop_list);
        // Three editions on the shelf, each cover showing a bitmap, before anything is tapped.
        BackendRule.waitFor("the channel index and its covers", () -> !shopProvider.needsUpdate(false) && grid.getChildCount() == 3
                && shows(grid.getChildAt(0).findViewById(R.id.imageview_book_cover))
                && shows(grid.getChildAt(1).findViewById(R.id.imageview_book_cover))
                && shows(grid.getChildAt(2).findViewById(R.id.imageview_book_cover)));
        // titles lists the shelf titles in child order, so indexOf picks the wanted child; an
        // unknown title gives -1, getChildAt returns null and the click throws.
        grid.getChildAt(titles(grid).indexOf(title)).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped, as it would be once the detail covers it.
        main.pause().stop();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        RecyclerView previews = detail.findViewById(R.id.recyclerview_book_detail_preview);
        // The cover and both preview images must show bitmaps before a test starts on the detail.
        BackendRule.waitFor("the cover and the previews", () -> shows(detail.findViewById(R.id.imageview_book_detail_cover))
                && previews.getChildCount() == 2 && shows(previews.getChildAt(0).findViewById(R.id.imageview_book_preview))
                && shows(previews.getChildAt(1).findViewById(R.id.imageview_book_preview)));
        return detail;
    }

    private static String text(BookDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static boolean shows(ImageView image) {
        // Only a BitmapDrawable holding a bitmap counts as shown; a drawable of another type or an
        // empty one does not.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    /** The text of the app's latest toast (its own layout). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown; otherwise the text of the view with id R.id.text
        // inside the toast's own view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}

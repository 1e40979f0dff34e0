package de.seltatec.android.view.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.view.reader.pdfreader.PdfReaderFragment;

import io.realm.Realm;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ReaderContainerActivityTest {

    private static final String BOOK_ID = "bib-2024-01";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void opensADownloadedBookAtItsFirstPdfPage() throws Exception {
        SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();

        // the downloaded state: the edition's zip from the backend in the books folder, the book marked DOWNLOADED
        try (InputStream in = new URL("http://localhost:8765/editions/" + BOOK_ID + "/" + BOOK_ID + ".zip").openStream()) {
            Files.copy(in, new File(app.booksPath, BOOK_ID + ".zip").toPath());
        }
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            Book book = r.createObject(Book.class, BOOK_ID);
            book.setTitle("BiB Magazin 1/2024");
            book.setDownloadUrl("http://localhost:8765/editions/" + BOOK_ID + "/" + BOOK_ID + ".zip");
            book.setInstallationState(Book.InstallationState.DOWNLOADED.getValue());
        });

        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent(app, ReaderContainerActivity.class).putExtra("BOOK_ID", BOOK_ID);
        ActivityController<ReaderContainerActivity> controller = Robolectric.buildActivity(ReaderContainerActivity.class, intent).setup();
        // the unzip task runs in the background, then the reader fragment is added and loads the book
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(app.booksPath, BOOK_ID + "/downloads/seite_1.pdf").exists());
        assertEquals(Book.InstallationState.OPENED.getValue(), realm.where(Book.class).equalTo("id", BOOK_ID).findFirst().getInstallationState());
        PdfReaderFragment reader = (PdfReaderFragment) controller.get().getSupportFragmentManager().findFragmentByTag("readerfragment");
        WebView firstPage = reader.getView().findViewWithTag("page0");
        assertTrue(shadowOf(firstPage).getLastLoadDataWithBaseURL().data.contains("/preview/big/1.jpg"));
    }
}

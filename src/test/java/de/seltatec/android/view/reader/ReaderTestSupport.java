package de.seltatec.android.view.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.view.reader.pdfreader.PdfReaderFragment;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.file.Files;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A sample book of the backend stand-in in the state a finished download leaves, opened in the reader the way
 * the book detail screen opens it, and what a user does on its pages.
 */
public final class ReaderTestSupport {

    /**
     * Replaced by each open. runBackground runs the executor of the last open.
     */
    private static PausedExecutorService background;

    private ReaderTestSupport() {
    }

    public static SeltatecAndroidApplication app() {
        return (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();
    }

    public static String bookDir(String bookId) {
        // The folder the book is unpacked into.
        return app().booksPath + File.separator + bookId;
    }

    /** The downloaded state: the edition's zip from the backend in the books folder, the book DOWNLOADED. */
    public static void download(String bookId) throws IOException {
        // Needs the BackendRule's server on port 8765.
        String url = "http://localhost:8765/editions/" + bookId + "/" + bookId + ".zip";
        try (InputStream in = new URL(url).openStream()) {
            // Files.copy fails if the target exists, so a test downloads each book at most once.
            Files.copy(in, new File(app().booksPath, bookId + ".zip").toPath());
        }
        markDownloaded(bookId, url);
    }

    /** Stores the book as the catalogue does, in the state a finished download of the url leaves it. */
    public static void markDownloaded(String bookId, String downloadUrl) {
        Book book = new Book();
        book.setId(bookId);
        book.setVersion("1");
        book.setTitle("BiB Magazin");
        book.setDownloadUrl(downloadUrl);
        book.setInstallationState(Book.InstallationState.DOWNLOADED.getValue());
        // copyToRealmOrUpdate replaces an earlier book with the same id.
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealmOrUpdate(book));
    }

    public static Book book(String bookId) {
        // Null for a book that is not stored.
        return Realm.getDefaultInstance().where(Book.class).equalTo("id", bookId).findFirst();
    }

    /** Starts the reader for the book and lets it unpack (on the first open) and show the book. */
    public static ActivityController<ReaderContainerActivity> open(String bookId) {
        return open(new Intent(app(), ReaderContainerActivity.class).putExtra("BOOK_ID", bookId));
    }

    public static ActivityController<ReaderContainerActivity> open(Intent intent) {
        // Set before setup, so AsyncTasks started while the activity is created wait here until
        // runBackground.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<ReaderContainerActivity> controller = Robolectric.buildActivity(ReaderContainerActivity.class, intent).setup();
        runBackground();
        return controller;
    }

    /** Runs what the reader started in the background (unpacking, searching), then what it posted. */
    public static void runBackground() {
        // The background work runs first and then the results it posted; the reverse order would
        // find nothing posted yet.
        background.runAll();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the device and lets the reader come back (Robolectric leaves the new window detached). */
    public static void rotate(ActivityController<ReaderContainerActivity> controller, String orientation) {
        // The leading "+" adds to the current qualifiers. They stay set for later activities.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange();
        // Attaches the new window so its views are laid out and measured.
        controller.visible();
        idle();
    }

    public static PdfReaderFragment reader(ReaderContainerActivity activity) {
        // Cast to the PDF reader, so it fails for a book shown in the EPUB reader.
        return (PdfReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("readerfragment");
    }

    public static ViewPager pager(ReaderContainerActivity activity) {
        return reader(activity).getView().findViewById(R.id.readerpager);
    }

    /** The page label of the footer, e.g. "Seite 2-3 von 7". */
    public static String pageLabel(ReaderContainerActivity activity) {
        return ((TextView) activity.findViewById(R.id.textview_reader_container_pagenumbers)).getText().toString();
    }

    /** The web view showing the current page or spread. */
    public static WebView currentPage(ReaderContainerActivity activity) {
        ViewPager pager = pager(activity);
        // Each page view is tagged "page" followed by its index in the pager.
        return pager.findViewWithTag("page" + pager.getCurrentItem());
    }

    /** The page HTML the reader wrote into the web view. */
    public static String html(WebView page) {
        // Only the last loadDataWithBaseURL call is seen.
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** Swipes to the next page (or spread) as a finger does. */
    public static void swipeToNextPage(ReaderContainerActivity activity) {
        ViewPager pager = pager(activity);
        pager.beginFakeDrag();
        // A drag of 60% of the pager's width to the left, enough to move on a page.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // the page settles where the finger left it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The host draws no frames, so the clock is advanced past the settling and computeScroll
        // moves the pager to its end position.
        pager.computeScroll();
        pager.computeScroll();
        idle();
    }

    public static void click(ReaderContainerActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens the reader's side menu at the submenu of the given number (1 = table of contents). */
    public static void openSubmenu(ReaderContainerActivity activity, int number) {
        // The menu button toggles the menu, so it is clicked only while the menu is hidden.
        if (activity.findViewById(R.id.layout_reader_container_menu).getVisibility() != View.VISIBLE) {
            click(activity, R.id.image_button_reader_container_menu);
        }
        activity.findViewById(R.id.layout_reader_container_menu_icons).findViewWithTag("submenuButton" + number).performClick();
        idle();
    }

    /** What the page's script calls on the reader's JSInterface (a tap into the page). */
    public static void callPage(WebView page, String function, Object... args) throws Exception {
        Object jsInterface = shadowOf(page).getJavascriptInterface("JSInterface");
        // Every argument is typed as int, so only functions taking ints can be called, and the
        // arguments must be Integers.
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
        }
        jsInterface.getClass().getMethod(function, types).invoke(jsInterface, args);
        idle();
    }

    /** Asks the page's WebViewClient for a resource, as the web view does for each image of the page. */
    public static WebResourceResponse request(WebView page, String url) {
        // Calls the client directly; the test's web view loads nothing itself.
        return shadowOf(page).getWebViewClient().shouldInterceptRequest(page, webRequest(url));
    }

    /** A GET of the url, as the web view hands it to its WebViewClient. */
    public static WebResourceRequest webRequest(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                // No request headers are given.
                return null;
            }
        };
    }
}

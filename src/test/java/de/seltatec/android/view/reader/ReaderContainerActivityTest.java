/*
 * Exercises ReaderContainerActivity on sample books of the backend under Robolectric, with the
 * shared steps in the static helpers of ReaderTestSupport. download or markDownloaded put a book
 * into the books folder and its Realm record, and open builds the reader. pageLabel, currentPage,
 * html and request then read what the page WebView shows. Several tests destroy the reader and
 * open the book again to check what was kept in Realm or on disk, such as the last page and the
 * bookmarks. After each rotate the activity is read again from the controller, because the
 * instance before the turn is no longer current.
 */
package de.seltatec.android.view.reader;

import static de.seltatec.android.view.reader.ReaderTestSupport.app;
import static de.seltatec.android.view.reader.ReaderTestSupport.book;
import static de.seltatec.android.view.reader.ReaderTestSupport.bookDir;
import static de.seltatec.android.view.reader.ReaderTestSupport.callPage;
import static de.seltatec.android.view.reader.ReaderTestSupport.click;
import static de.seltatec.android.view.reader.ReaderTestSupport.currentPage;
import static de.seltatec.android.view.reader.ReaderTestSupport.download;
import static de.seltatec.android.view.reader.ReaderTestSupport.html;
import static de.seltatec.android.view.reader.ReaderTestSupport.markDownloaded;
import static de.seltatec.android.view.reader.ReaderTestSupport.idle;
import static de.seltatec.android.view.reader.ReaderTestSupport.open;
import static de.seltatec.android.view.reader.ReaderTestSupport.openSubmenu;
import static de.seltatec.android.view.reader.ReaderTestSupport.pageLabel;
import static de.seltatec.android.view.reader.ReaderTestSupport.request;
import static de.seltatec.android.view.reader.ReaderTestSupport.rotate;
import static de.seltatec.android.view.reader.ReaderTestSupport.swipeToNextPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.Bookmark;
import de.seltatec.android.view.reader.epubreader.EpubReaderFragment;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader opens a downloaded sample book of the backend stand-in: unpacking, turning pages, header and footer,
 * the last page, the seek bar and the bookmark buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderContainerActivityTest {

    /**
     * The sample edition used by most tests; its page label reports seven pages.
     */
    private static final String BOOK_ID = "bib-2024-01";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void opensADownloadedBookTurnsItsPagesAndReopensAtTheLastPage() throws Exception {
        download(BOOK_ID);
        ActivityController<ReaderContainerActivity> controller = open(BOOK_ID);
        ReaderContainerActivity activity = controller.get();

        // the first open unpacks the zip and marks the book opened
        assertTrue(new File(bookDir(BOOK_ID), "downloads/seite_1.pdf").exists());
        // A finished unpack is marked by the archive being gone and the installation state moved
        // to opened; the failure test below checks the opposite of both.
        assertFalse(new File(app().booksPath, BOOK_ID + ".zip").exists());
        assertEquals(Book.InstallationState.OPENED.getValue(), book(BOOK_ID).getInstallationState());

        // the first page names its image, which is rendered from downloads/seite_1.pdf
        assertEquals("Seite 1 von 7", pageLabel(activity));
        WebView page = currentPage(activity);
        assertEquals(List.of("1"), pageImages(page));
        // request goes through the page WebView's resource handling, so this checks the response
        // the page itself would get for its image URL.
        WebResourceResponse image = request(page, "file://" + bookDir(BOOK_ID) + "/preview/big/1.jpg");
        assertEquals("image/jpeg", image.getMimeType());
        BufferedImage jpeg = ImageIO.read(image.getData());
        // The rendered image must keep the 595 to 842 width to height ratio, about 0.707, within
        // 0.01.
        assertEquals(595f / 842f, (float) jpeg.getWidth() / jpeg.getHeight(), 0.01f);
        assertTrue("the page's text is drawn", hasDarkPixels(jpeg));

        // portrait: one page at a time
        swipeToNextPage(activity);
        assertEquals("Seite 2 von 7", pageLabel(activity));
        assertEquals(List.of("2"), pageImages(currentPage(activity)));

        // a tap into the page hides header and footer, the next shows them again
        callPage(currentPage(activity), "contentClicked");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_reader_container_header).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_reader_container_footer).getVisibility());
        callPage(currentPage(activity), "contentClicked");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_reader_container_header).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_reader_container_footer).getVisibility());

        // landscape: spreads, the first page alone; the odd last page shares the last spread
        rotate(controller, "land");
        activity = controller.get();
        assertEquals("Seite 2-3 von 7", pageLabel(activity));
        assertEquals(List.of("2", "3"), pageImages(currentPage(activity)));
        swipeToNextPage(activity);
        swipeToNextPage(activity);
        assertEquals("Seite 6-7 von 7", pageLabel(activity));
        assertEquals(List.of("6", "7"), pageImages(currentPage(activity)));

        // the last page is kept and shown on the next open
        controller.pause().stop().destroy();
        // Destroying the reader stores the last position. 6 is the left page of the last spread,
        // which is why the reopened portrait reader shows page 6 alone.
        assertEquals(6, book(BOOK_ID).getLastPositionPdf());
        // The leading plus changes only the orientation and keeps the other qualifiers.
        RuntimeEnvironment.setQualifiers("+port");
        activity = open(BOOK_ID).get();
        assertEquals("Seite 6 von 7", pageLabel(activity));
        assertEquals(List.of("6"), pageImages(currentPage(activity)));
    }

    @Test
    public void theSeekBarJumpsToAPageAndPreviewsItsThumbnailWhileScrubbing() throws Exception {
        download(BOOK_ID);
        ActivityController<ReaderContainerActivity> controller = open(BOOK_ID);
        ReaderContainerActivity activity = controller.get();
        PreviewSeekBar seekBar = activity.findViewById(R.id.seekbar_reader_container_progress);
        ImageView preview = activity.findViewById(R.id.imageview_reader_container_progress_preview);
        // The bar is zero based: seven pages give max 6, and page 1 gives progress 0.
        assertEquals(6, seekBar.getMax());
        assertEquals(0, seekBar.getProgress());

        touch(seekBar, MotionEvent.ACTION_DOWN, 0);
        // Moving to progress 4 previews page 5, whose thumbnail arrives asynchronously, hence the
        // wait that follows.
        touch(seekBar, MotionEvent.ACTION_MOVE, 4);
        BackendRule.waitFor("the thumbnail of page 5", () -> preview.getDrawable() != null);
        assertEquals("Seite 5", ((TextView) activity.findViewById(R.id.textview_reader_container_progress_preview)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_reader_container_progress_preview).getVisibility());
        // Lifting the finger, not the move, turns the page to the one previewed.
        touch(seekBar, MotionEvent.ACTION_UP, 4);
        assertEquals("Seite 5 von 7", pageLabel(activity));
        assertEquals(List.of("5"), pageImages(currentPage(activity)));

        // a book of more than 101 pages: the seek bar stands at the page it opens at
        controller.pause().stop().destroy();
        Path bookXml = new File(bookDir(BOOK_ID), "xml/book.xml").toPath();
        // The unpacked book.xml is edited in place, so the next open reads 150 pages from it
        // without a new download.
        Files.writeString(bookXml, Files.readString(bookXml).replace("pagecounter=\"7\"", "pagecounter=\"150\""));
        // initialTarget names the page to open at as a string: page 120 of 150 gives progress 119
        // on a bar with max 149.
        activity = open(new Intent(app(), ReaderContainerActivity.class).putExtra("BOOK_ID", BOOK_ID).putExtra("initialTarget", "120")).get();
        seekBar = activity.findViewById(R.id.seekbar_reader_container_progress);
        assertEquals("Seite 120 von 150", pageLabel(activity));
        assertEquals(149, seekBar.getMax());
        assertEquals(119, seekBar.getProgress());
    }

    @Test
    public void theBookmarkButtonsSetAndClearThePagesBookmarks() throws Exception {
        download(BOOK_ID);
        ActivityController<ReaderContainerActivity> controller = open(BOOK_ID);
        ReaderContainerActivity activity = controller.get();

        // portrait: the right button is the current page's
        swipeToNextPage(activity);
        // In portrait the left button stands for no page and is invisible; the right one belongs
        // to the current page, 2.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.image_button_reader_container_bookmark_left).getVisibility());
        click(activity, R.id.image_button_reader_container_bookmark_right);
        assertTrue(activity.findViewById(R.id.image_button_reader_container_bookmark_right).isSelected());
        assertEquals(List.of("2"), bookmarkedPages());

        // landscape: left and right page of the spread
        rotate(controller, "land");
        activity = controller.get();
        // On the spread 2-3, page 2 is on the left, so only the left button is selected. Clicking
        // right then left sets page 3's bookmark and clears page 2's, leaving only 3.
        assertTrue(activity.findViewById(R.id.image_button_reader_container_bookmark_left).isSelected());
        assertFalse(activity.findViewById(R.id.image_button_reader_container_bookmark_right).isSelected());
        click(activity, R.id.image_button_reader_container_bookmark_right);
        click(activity, R.id.image_button_reader_container_bookmark_left);
        assertEquals(List.of("3"), bookmarkedPages());

        // kept with the book
        controller.pause().stop().destroy();
        activity = open(BOOK_ID).get();
        // The reopened reader comes back in landscape on the spread 2-3, and its buttons reflect
        // the bookmarks read back from the book.
        assertEquals("Seite 2-3 von 7", pageLabel(activity));
        assertFalse(activity.findViewById(R.id.image_button_reader_container_bookmark_left).isSelected());
        assertTrue(activity.findViewById(R.id.image_button_reader_container_bookmark_right).isSelected());
    }

    @Test
    public void opensADownloadedEpubOnlyBookInTheEpubReader() throws Exception {
        // the download of an EPUB edition leaves <id>.epub in the books folder
        String bookId = "bib-epub-2024";
        // The EPUB is taken from another edition's zip by skipping entries until epub.epub.
        // Copying from the ZipInputStream then copies that entry's bytes only.
        try (ZipInputStream zip = new ZipInputStream(new URL("http://localhost:8765/editions/bib-2024-02/bib-2024-02.zip").openStream())) {
            ZipEntry entry = zip.getNextEntry();
            while (!entry.getName().equals("epub.epub")) {
                entry = zip.getNextEntry();
            }
            Files.copy(zip, new File(app().booksPath, bookId + ".epub").toPath());
        }
        // Only the Realm record is marked downloaded, with an .epub URL; the file itself was
        // placed by hand above.
        markDownloaded(bookId, "http://localhost:8765/editions/" + bookId + "/BiB-Epub-2024.epub");

        ReaderContainerActivity activity = open(bookId).get();

        assertTrue(new File(bookDir(bookId), "epub.epub").exists());
        assertEquals(Book.InstallationState.OPENED.getValue(), book(bookId).getInstallationState());
        // With only an EPUB in the folder, EPUB is the one reader mode, and the fragment under the
        // readerfragment tag is the EPUB reader.
        assertEquals(List.of(ReaderContainerActivity.ReaderMode.EPUB), activity.availableReaderModes);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("readerfragment"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("readerfragment") instanceof EpubReaderFragment);
    }

    @Test
    public void aBookThatCannotBeUnpackedMovedOrShownIsReportedAndKeptForTheNextOpen() throws Exception {
        // an archive that is no zip: kept, and the book stays downloaded
        File zip = new File(app().booksPath, BOOK_ID + ".zip");
        // A text file under the zip's name is what makes unpacking fail.
        Files.writeString(zip.toPath(), "no zip");
        markDownloaded(BOOK_ID, "http://localhost:8765/editions/" + BOOK_ID + "/" + BOOK_ID + ".zip");
        assertOpenFails(BOOK_ID);
        assertTrue(zip.exists());
        // A failed unpack leaves both the archive and the downloaded state as they were, so the
        // next open tries again.
        assertEquals(Book.InstallationState.DOWNLOADED.getValue(), book(BOOK_ID).getInstallationState());

        // an opened book whose folder holds neither the pages' PDFs nor an EPUB
        Realm.getDefaultInstance().executeTransaction(r -> book(BOOK_ID).setInstallationState(Book.InstallationState.OPENED.getValue()));
        assertOpenFails(BOOK_ID);

        // a downloaded EPUB that is not in the books folder
        String bookId = "bib-epub-2024";
        markDownloaded(bookId, "http://localhost:8765/editions/" + bookId + "/BiB-Epub-2024.epub");
        // The record says downloaded but no file was placed, so the open fails and the state stays
        // downloaded.
        assertOpenFails(bookId);
        assertEquals(Book.InstallationState.DOWNLOADED.getValue(), book(bookId).getInstallationState());
    }

    @Test
    public void aReaderTurnedWhileUnpackingShowsTheBookUnpackedOnce() throws Exception {
        download(BOOK_ID);
        // Pausing the AsyncTask executor holds the unpacking back, so the turn happens while it is
        // still pending; runAll then lets it finish after the activity was recreated.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<ReaderContainerActivity> controller = Robolectric.buildActivity(ReaderContainerActivity.class,
                new Intent(app(), ReaderContainerActivity.class).putExtra("BOOK_ID", BOOK_ID)).setup();
        rotate(controller, "land");
        background.runAll();
        idle();

        // Across both activity instances the book must end up unpacked once: page 1 shown, state
        // opened, zip gone, thumbnails under thumbs and no thumb folder.
        assertEquals("Seite 1 von 7", pageLabel(controller.get()));
        assertEquals(Book.InstallationState.OPENED.getValue(), book(BOOK_ID).getInstallationState());
        assertFalse(new File(app().booksPath, BOOK_ID + ".zip").exists());
        assertTrue(new File(bookDir(BOOK_ID), "thumbs/7.jpg").exists());
        assertFalse(new File(bookDir(BOOK_ID), "thumb").exists());
    }

    /** The reader tells that it can't open the book, and closes. */
    private static void assertOpenFails(String bookId) {
        // A closing reader with the error toast is the visible report; no reader fragment may have
        // been added before the failure.
        ReaderContainerActivity activity = open(bookId).get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.lvb_reader_error_open), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("readerfragment"));
    }

    @Test
    public void theTableOfContentsShowsTheBooksChaptersAlsoAfterAnotherBookWasOpened() throws Exception {
        download(BOOK_ID);
        // The first reader stays open while another book is opened, to check that the second open
        // does not replace the first reader's chapters.
        ReaderContainerActivity first = open(BOOK_ID).get();

        // a book without a toc: the chapters of its menu
        download("bib-spezial-2024");
        ActivityController<ReaderContainerActivity> second = open("bib-spezial-2024");
        // Submenu 1 holds the chapter list; this edition has no toc, so its two entries come from
        // its menu.
        openSubmenu(second.get(), 1);
        assertEquals(2, ((ListView) second.get().findViewById(R.id.listview_reader_chapters)).getCount());
        second.pause().stop().destroy();

        // back in the first book
        openSubmenu(first, 1);
        // Eight entries, the first book's own, show that its list was not taken over by the second
        // book.
        assertEquals(8, ((ListView) first.findViewById(R.id.listview_reader_chapters)).getCount());
    }

    /** The page numbers of the page images the page HTML names. */
    private static List<String> pageImages(WebView page) {
        List<String> numbers = new ArrayList<>();
        // Collects the number of every page image URL in the page's HTML in order, so a spread
        // yields two entries and a single page one.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/preview/big/(\\d+)\\.jpg").matcher(html(page));
        while (m.find()) {
            numbers.add(m.group(1));
        }
        return numbers;
    }

    private static boolean hasDarkPixels(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The low byte of the ARGB value is the blue channel. White paper has 0xff there,
                // so a single pixel below 0x80 counts as drawn text.
                if ((image.getRGB(x, y) & 0xff) < 0x80) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> bookmarkedPages() {
        List<String> pages = new ArrayList<>();
        for (Bookmark bookmark : book(BOOK_ID).getBookmarks()) {
            // Every bookmark must be a PDF page bookmark, whose target is the page number as a
            // string.
            assertEquals(Bookmark.BookmarkType.PDF.getValue(), bookmark.getBookmarkType());
            pages.add(bookmark.getTarget());
        }
        return pages;
    }

    /** A finger on the seek bar at the place of the given progress. */
    private static void touch(PreviewSeekBar seekBar, int action, int progress) {
        // Places the finger inside the padded track: with max 6 and progress 4 it lands four
        // sixths of the way across the width between the paddings.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * progress / (float) seekBar.getMax();
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, seekBar.getHeight() / 2f, 0);
        seekBar.dispatchTouchEvent(event);
        // The obtained event is returned to the pool after dispatch, and idle lets the seek bar's
        // work on the main thread run before the next step.
        event.recycle();
        idle();
    }
}

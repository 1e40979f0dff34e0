/*
 * Robolectric tests that download one sample book, open it in the reader activity and work its
 * menu submenus by index. They check where the reader lands by reading the page label. The print
 * test installs a shadow in place of the platform print manager that records the job name and the
 * adapter. It then calls the adapter's layout and write steps itself and compares the written
 * bytes with the downloaded page PDF. The row and text helpers read views out of list rows.
 */
package de.seltatec.android.view.reader.pdfreader;

import static de.seltatec.android.view.reader.ReaderTestSupport.bookDir;
import static de.seltatec.android.view.reader.ReaderTestSupport.click;
import static de.seltatec.android.view.reader.ReaderTestSupport.currentPage;
import static de.seltatec.android.view.reader.ReaderTestSupport.download;
import static de.seltatec.android.view.reader.ReaderTestSupport.html;
import static de.seltatec.android.view.reader.ReaderTestSupport.idle;
import static de.seltatec.android.view.reader.ReaderTestSupport.open;
import static de.seltatec.android.view.reader.ReaderTestSupport.openSubmenu;
import static de.seltatec.android.view.reader.ReaderTestSupport.pageLabel;
import static de.seltatec.android.view.reader.ReaderTestSupport.rotate;
import static de.seltatec.android.view.reader.ReaderTestSupport.runBackground;
import static de.seltatec.android.view.reader.ReaderTestSupport.swipeToNextPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.view.reader.ReaderContainerActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.lang3.StringUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The submenus of the PDF reader on a downloaded sample book: table of contents, thumbnails, search, print and
 * opening a page's PDF in another app.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderMenuTest {

    /**
     * Every test in this class but none other opens this sample book; the assertions expect it to
     * have seven pages and eight table-of-contents entries.
     */
    private static final String BOOK_ID = "bib-2024-01";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void choosingATableOfContentsEntryJumpsToItsPage() throws Exception {
        download(BOOK_ID);
        ReaderContainerActivity activity = open(BOOK_ID).get();

        // Submenu index 1 is the table of contents, which the title check confirms; this file also
        // uses 2 for thumbnails, 3 for search and 5 for sharing.
        openSubmenu(activity, 1);
        assertEquals("INHALT", ((TextView) activity.findViewById(R.id.textview_reader_container_menu_title)).getText().toString());
        ListView toc = activity.findViewById(R.id.listview_reader_chapters);
        assertEquals(8, toc.getCount());
        // getChildAt counts laid-out rows only, so child 3 is adapter position 3 only while the
        // list still starts at its top, as it does right after opening.
        View entry = toc.getChildAt(3);
        assertEquals("Technik der Beleuchtung", text(entry, R.id.textview_reader_chapters_page_title));
        assertEquals("Seite 3", text(entry, R.id.textview_reader_chapters_page_number));

        // Position and id are both 3, matching the child taken above; the GONE check below shows
        // that the tap also closes the menu.
        toc.performItemClick(entry, 3, 3);
        // Lets the queued page change run before the label is read.
        idle();
        assertEquals("Seite 3 von 7", pageLabel(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_reader_container_menu).getVisibility());
    }

    @Test
    public void thumbnailsShowAllOrTheBookmarkedPagesAndATapJumps() throws Exception {
        download(BOOK_ID);
        ReaderContainerActivity activity = open(BOOK_ID).get();
        // In portrait on the first page this bookmarks page 1, the only row the bookmarked-only
        // list shows later.
        click(activity, R.id.image_button_reader_container_bookmark_right);

        // all pages, as spreads: the first page alone, the odd last page with the one before
        openSubmenu(activity, 2);
        ListView thumbnails = activity.findViewById(R.id.listview_reader_thumbnails);
        // Seven pages as spreads give four rows: 1, 2-3, 4-5 and 6-7.
        assertEquals(4, thumbnails.getCount());
        // Goes through row, which scrolls position 3 into view first, because tall thumbnail rows
        // can push it out of the laid-out children.
        View lastRow = row(thumbnails, 3);
        assertEquals("6-7", text(lastRow, R.id.textview_pagenumber));
        ImageView page7 = lastRow.findViewById(R.id.imageview_page_thumbnail_right);
        assertEquals(View.VISIBLE, page7.getVisibility());
        // The thumbnail's image is set later, so the test waits for a drawable before tapping it.
        BackendRule.waitFor("the thumbnail of page 7", () -> page7.getDrawable() != null);
        page7.performClick();
        idle();
        assertEquals("Seite 7 von 7", pageLabel(activity));

        // the bookmarked pages only
        openSubmenu(activity, 2);
        ((Switch) activity.findViewById(R.id.switch_reader_menu_header)).performClick();
        // Lets the list rebuild for the switched filter before its count is read.
        idle();
        // Only page 1 was bookmarked, so one row remains, labelled "1" with the bookmark marker
        // shown on its left image.
        assertEquals(1, thumbnails.getCount());
        View row = row(thumbnails, 0);
        assertEquals("1", text(row, R.id.textview_pagenumber));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageview_bookmark_left).getVisibility());
        row.findViewById(R.id.imageview_page_thumbnail_left).performClick();
        idle();
        assertEquals("Seite 1 von 7", pageLabel(activity));
    }

    @Test
    public void searchListsTheHitsAndAHitJumpsToItsPageWithTheHitHighlighted() throws Exception {
        download(BOOK_ID);
        ReaderContainerActivity activity = open(BOOK_ID).get();

        openSubmenu(activity, 3);
        ((SearchView) activity.findViewById(R.id.searchview_reader)).setQuery("Lumina", true);
        runBackground();
        ListView results = activity.findViewById(R.id.listview_reader_search);
        // "Lumina" occurs once on page 3 and once on page 5 of the sample, giving two rows in page
        // order.
        assertEquals(2, results.getCount());
        assertTrue(text(results.getChildAt(0), R.id.textview_reader_search_excerpt).contains("Die Pendelleuchte Lumina hängt über jedem Lesetisch"));
        assertEquals("Seite 3", text(results.getChildAt(0), R.id.textview_reader_search_page_number));
        assertTrue(text(results.getChildAt(1), R.id.textview_reader_search_excerpt).contains("Die Pendelleuchte Lumina sorgt für blendfreies Licht"));
        assertEquals("Seite 5", text(results.getChildAt(1), R.id.textview_reader_search_page_number));

        results.performItemClick(results.getChildAt(1), 1, 1);
        idle();
        assertEquals("Seite 5 von 7", pageLabel(activity));
        // The page HTML must hold exactly one element of class hssearch, the single hit on page 5.
        assertEquals(1, StringUtils.countMatches(html(currentPage(activity)), "class=\"hssearch\""));
    }

    @Test
    @Config(shadows = PrintSpooler.class)
    public void printsAPageOfTheSpreadAndOpensTheOtherPagesPdfInAnotherApp() throws Exception {
        download(BOOK_ID);
        ActivityController<ReaderContainerActivity> controller = open(BOOK_ID);
        // In landscape the reader shows spreads, so one swipe from page 1 gives pages 2 and 3,
        // left and right.
        rotate(controller, "land");
        ReaderContainerActivity activity = controller.get();
        swipeToNextPage(activity);
        assertEquals("Seite 2-3 von 7", pageLabel(activity));

        openSubmenu(activity, 5);
        assertEquals("Linke Seite drucken", ((Button) activity.findViewById(R.id.button_reader_menu_sharing_print_left)).getText().toString());

        // print the right page: Android's print manager gets downloads/seite_3.pdf
        click(activity, R.id.button_reader_menu_sharing_print_right);
        // The shadow stored the job name handed to print; it must begin with the app's name.
        assertTrue(PrintSpooler.jobName.startsWith(activity.getString(R.string.app_name)));
        // A one-element array lets the anonymous callback hand its result out to the test.
        PrintDocumentInfo[] layout = new PrintDocumentInfo[1];
        // layout[0] is read right after onLayout returns, so the adapter must report its layout
        // before returning; null stands for no earlier attributes.
        PrintSpooler.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                layout[0] = info;
            }
        }, null);
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, layout[0].getContentType());
        File printed = File.createTempFile("print", ".pdf");
        // Removes the temporary file when the JVM exits.
        printed.deleteOnExit();
        boolean[] written = new boolean[1];
        // written[0] is checked right after the call, so the adapter must finish writing all pages
        // before onWrite returns.
        PrintSpooler.adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_WRITE_ONLY), new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = true;
                    }
                });
        assertTrue(written[0]);
        // Byte for byte the right page of the 2-3 spread, downloads/seite_3.pdf.
        assertArrayEquals(Files.readAllBytes(new File(bookDir(BOOK_ID), "downloads/seite_3.pdf").toPath()), Files.readAllBytes(printed.toPath()));

        // open the left page in another app: a readable content uri of downloads/seite_2.pdf
        click(activity, R.id.button_reader_menu_sharing_download_left);
        // Robolectric records the started intent instead of launching another app; this takes it
        // off that record.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The uri is the provider authority followed by the absolute book folder path and the
        // file's path inside it.
        assertEquals("content://de.bbmvonline.bibmagazin/" + bookDir(BOOK_ID) + "/downloads/seite_2.pdf", view.getData().toString());
        // The read grant must be set so the receiving app may open the uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Resolving the uri through the activity's content resolver proves it leads to the same
        // bytes as the left page's file.
        try (InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(Files.readAllBytes(new File(bookDir(BOOK_ID), "downloads/seite_2.pdf").toPath()), in.readAllBytes());
        }
    }

    /** The row at the position, scrolled into view (thumbnail rows grow to their images' height). */
    private static View row(ListView list, int position) {
        // setSelection and idle lay the list out with the position in view; the child index is
        // then the position minus the first visible position, e.g. 3 - 1 = child 2.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Fails with a NullPointerException when the row has no view with that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Android's print manager as the print spooler sees it: the job the app hands over. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {

        /**
         * Static so the test can read what the shadow recorded; each call to print overwrites both
         * fields.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        /**
         * Records the job and returns null, as no PrintJob is used by the test.
         */
        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }
}

package de.seltatec.android.view.reader.epubreader;

import static de.seltatec.android.view.reader.ReaderTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.view.html.ExternalWebViewActivity;
import de.seltatec.android.view.reader.ReaderContainerActivity;
import de.seltatec.android.view.reader.ReaderTestSupport;
import de.seltatec.android.view.reader.pdfreader.PdfReaderFragment;

import io.realm.Realm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The EPUB reader through ReaderContainerActivity. Robolectric runs no JavaScript: the tests check the calls the
 * fragment sends to the reader page and answer through the page's JSInterface as the page does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpubReaderFragmentTest.RecordingWebView.class)
public class EpubReaderFragmentTest {

    private static final String BOOK_ID = "bib-2024-02";
    /**
     * Shaped like the page's getToc answer: three chapters with no subitems. The menu lists the
     * labels in this order, and chapter two's href kapitel2.xhtml is what goto receives both from
     * the list and after switching back from PDF.
     */
    private static final String TOC = "[{\"label\":\"Bibliotheken als dritter Ort\",\"href\":\"kapitel1.xhtml\",\"subitems\":[]},"
            + "{\"label\":\"Makerspace im Erdgeschoss\",\"href\":\"kapitel2.xhtml\",\"subitems\":[]},"
            + "{\"label\":\"Kinderbibliothek mit Lesehöhle\",\"href\":\"kapitel3.xhtml\",\"subitems\":[]}]";
    /**
     * An EPUB CFI the page reports through pageChanged; it is stored as the book's last EPUB
     * position and handed to goto when the reader reopens.
     */
    private static final String CFI = "epubcfi(/6/6!/4/2/1:0)";

    /** The WebView shadow, keeping every URL the app loads (the reader page gets several calls at once). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Every URL in loadUrl order, so several calls sent after one page event can be checked;
         * index 0 is the reader page asset checked in loadedReaderPage.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // Delegating keeps the stock shadow's last loaded URL up to date, which lastCall
            // reads.
            super.loadUrl(url);
        }
    }

    @Rule
    public BackendRule backend = new BackendRule();

    private SeltatecAndroidApplication app;
    private Realm realm;
    /**
     * Replaced on each openReader; tests that reopen the reader destroy the previous controller
     * themselves, and closeReader destroys only the last one.
     */
    private ActivityController<ReaderContainerActivity> controller;

    @Before
    public void downloadBook() throws Exception {
        app = ReaderTestSupport.app();
        // the downloaded state: the edition's zip (PDF pages and epub.epub) in the books folder, the book DOWNLOADED
        ReaderTestSupport.download(BOOK_ID);
        // Held for the position query in the first test and closed in closeReader, so each test
        // gets and releases its own Realm instance.
        realm = Realm.getDefaultInstance();
    }

    @After
    public void closeReader() {
        // Android's lifecycle order; after destroy the fragment's WebView is no longer used.
        controller.pause().stop().destroy();
        realm.close();
    }

    @Test
    public void opensTheEpubListsItsChaptersTurnsPagesAndKeepsThePosition() throws Exception {
        WebView webView = openReader("EPUB");
        // The four values after the path come from the settings. With the defaults they are 0, '',
        // 0.0 and 2.0; after the settings test saves its choices they become 1, 'Georgia', 2.0 and
        // 8.0 in the same positions.
        assertEquals("javascript:loadEpub('file://" + app.booksPath + "/" + BOOK_ID + "/epub.epub', 0, '', 0.0, 2.0);", lastCall(webView));
        // the reader page reads the book's file, and no page from a file reaches other origins
        assertTrue(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // The page's signal that its script is ready; the app answers by asking for the table of
        // contents.
        page(webView, "ready");
        assertEquals("javascript:getToc()", lastCall(webView));
        // Fills the chapter list in the menu that is opened next.
        page(webView, "initializeChapters", TOC);

        // the table of contents in the menu; choosing a chapter goes there and closes the menu
        tap(R.id.image_button_reader_container_menu);
        ListView list = controller.get().findViewById(R.id.listview_epubreader_chapters);
        assertEquals(Arrays.asList("Bibliotheken als dritter Ort", "Makerspace im Erdgeschoss", "Kinderbibliothek mit Lesehöhle"), titles(list));
        // Position 1 selects the second chapter. The expected string ends in a semicolon, unlike
        // the goto calls at reopen and after the PDF switch; the comparisons are exact.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals("javascript:goto('kapitel2.xhtml');", lastCall(webView));
        assertEquals(View.GONE, controller.get().findViewById(R.id.layout_reader_container_menu).getVisibility());

        // taps at the edges and swipes turn pages
        tap(R.id.view_epubreaer_tap_right);
        assertEquals("javascript:gotoNextPage();", lastCall(webView));
        tap(R.id.view_epubreaer_tap_left);
        assertEquals("javascript:gotoPreviousPage();", lastCall(webView));
        // A finger moving left, from x 600 to 200, turns forward; the reverse swipe turns back.
        swipe(webView, 600, 200);
        assertEquals("javascript:gotoNextPage();", lastCall(webView));
        swipe(webView, 200, 600);
        assertEquals("javascript:gotoPreviousPage();", lastCall(webView));

        // the page reports the place: kept in the book, and the reader opened again goes there
        page(webView, "pageChanged", CFI, "Makerspace im Erdgeschoss", "1/2");
        // pageChanged passes the CFI, the chapter label and a progress text; only the CFI is
        // checked, as the Book's last EPUB position in Realm.
        assertEquals(CFI, realm.where(Book.class).equalTo("id", BOOK_ID).findFirst().getLastPositionEpub());
        controller.pause().stop().destroy();
        // Without a preferred mode the reader still has to come back as EPUB, since openReader
        // waits for an EpubReaderFragment.
        webView = openReader(null);
        page(webView, "ready");
        // A single ready produces two calls, so the last two recorded URLs are compared rather
        // than only the last.
        assertEquals(Arrays.asList("javascript:goto('" + CFI + "')", "javascript:getToc()"), calls(webView).subList(calls(webView).size() - 2, calls(webView).size()));
    }

    @Test
    public void settingsAreAppliedAndKeptInThePreferences() throws Exception {
        WebView webView = openReader("EPUB");
        page(webView, "ready");
        tap(R.id.image_button_reader_container_menu);
        // The second submenu holds the night switch, the font buttons and both seek bars used
        // below.
        tap(((ViewGroup) controller.get().findViewById(R.id.layout_reader_container_menu_icons)).findViewWithTag("submenuButton2"));

        tap(R.id.switch_reader_menu_header);
        assertEquals("javascript:setModeNight();", lastCall(webView));
        EpubReaderFragment reader = (EpubReaderFragment) controller.get().getSupportFragmentManager().findFragmentByTag("readerfragment");
        // Opaque black behind the page once night mode is on.
        assertEquals(0xff000000, ((ColorDrawable) reader.getView().getBackground()).getColor());

        ViewGroup fonts = controller.get().findViewById(R.id.layout_epubreader_settings_fonts);
        List<String> fontNames = new ArrayList<>();
        for (int i = 0; i < fonts.getChildCount(); i++) {
            fontNames.add(((TextView) fonts.getChildAt(i)).getText().toString());
        }
        // The child order is the font index: index 1 is Georgia, which is also the value stored in
        // the preferences.
        assertEquals(Arrays.asList("Original", "Georgia", "Helvetica", "Times"), fontNames);
        tap(fonts.getChildAt(1));
        assertEquals("javascript:setFont('Georgia')", lastCall(webView));

        ((SeekBar) controller.get().findViewById(R.id.seekbar_epubreader_font_size)).setProgress(3);
        // Setting the progress in code reaches the listener: progress 3 sends size 2.0.
        assertEquals("javascript:setFontSize(2.0)", lastCall(webView));
        ((SeekBar) controller.get().findViewById(R.id.seekbar_epubreader_line_height)).setProgress(4);
        // Line height progress 4 sends 8.0.
        assertEquals("javascript:setLineHeight(8.0)", lastCall(webView));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The default of -1 makes a missing key fail. The mode is stored as 1 (night) and the font
        // as index 1, while the seek bars keep their raw progress values 3 and 4, not the values
        // sent to the page.
        assertEquals(1, preferences.getInt("lvb_preferences_epubreader_mode", -1));
        assertEquals(1, preferences.getInt("lvb_preferences_epubreader_font", -1));
        assertEquals(3, preferences.getInt("lvb_preferences_epubreader_font_size", -1));
        assertEquals(4, preferences.getInt("lvb_preferences_epubreader_line_height", -1));

        // the reader opened again loads the book with them
        controller.pause().stop().destroy();
        webView = openReader(null);
        assertTrue(lastCall(webView).endsWith("/epub.epub', 1, 'Georgia', 2.0, 8.0);"));
    }

    @Test
    public void linksInTheBookOpenByTheirKind() throws Exception {
        WebView webView = openReader("EPUB");

        // true means the WebView does not load the link itself. Plain http goes to a chooser that
        // wraps an ACTION_VIEW intent.
        assertTrue(followLink(webView, "http://www.example.org/bibliothek"));
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.org/bibliothek", view.getDataString());

        // https stays in the app, in ExternalWebViewActivity, with the address in URL_TO_LOAD.
        assertTrue(followLink(webView, "https://www.example.org/makerspace"));
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ExternalWebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.example.org/makerspace", browser.getStringExtra("URL_TO_LOAD"));

        // mailto goes to a chooser that wraps ACTION_SENDTO; getNextStartedActivity returns the
        // started intents one at a time, in start order.
        assertTrue(followLink(webView, "mailto:redaktion@example.org"));
        Intent mail = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("redaktion@example.org", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void switchesToPdfAndBackAtTheSamePlace() throws Exception {
        WebView webView = openReader("EPUB");
        page(webView, "ready");
        // The place reported before switching lies in chapter two, kapitel2.xhtml.
        page(webView, "pageChanged", CFI, "Makerspace im Erdgeschoss", "1/2");

        // EPUB -> PDF: the chapter's page
        tap(R.id.image_button_reader_container_switch_mode);
        TextView pageNumbers = controller.get().findViewById(R.id.textview_reader_container_pagenumbers);
        // The switch finishes asynchronously, so the test polls until the footer shows the PDF
        // page of that chapter, page 2 of 3.
        BackendRule.waitFor("the PDF page", () -> pageNumbers.getText().toString().equals("Seite 2 von 3"));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("readerfragment") instanceof PdfReaderFragment);

        // PDF -> EPUB: the place of the page's article
        tap(R.id.image_button_reader_container_switch_mode);
        // A new EPUB fragment with its own WebView, so the asset check and onPageFinished are
        // repeated.
        webView = loadedReaderPage();
        page(webView, "ready");
        // contains rather than lastCall, because other calls may follow the goto.
        assertTrue(calls(webView).contains("javascript:goto('kapitel2.xhtml')"));
    }

    /** Starts the reader as the book's detail screen does; returns its WebView once the reader page has loaded. */
    private WebView openReader(String preferredReaderMode) throws Exception {
        Intent intent = new Intent(app, ReaderContainerActivity.class).putExtra("BOOK_ID", BOOK_ID);
        if (preferredReaderMode != null) {
            intent.putExtra("preferredReaderMode", preferredReaderMode);
        }
        // setup() takes the activity through create, start, resume and visible, so the fragment
        // can attach and show its view.
        controller = Robolectric.buildActivity(ReaderContainerActivity.class, intent).setup();
        // the first time the book's zip is unpacked in the background
        BackendRule.waitFor("the EPUB reader", () -> controller.get().getSupportFragmentManager().findFragmentByTag("readerfragment") instanceof EpubReaderFragment);
        return loadedReaderPage();
    }

    private WebView loadedReaderPage() {
        // Runs work the fragment posted to the main looper before its view is looked up.
        idle();
        EpubReaderFragment reader = (EpubReaderFragment) controller.get().getSupportFragmentManager().findFragmentByTag("readerfragment");
        WebView webView = reader.getView().findViewById(R.id.webview_epub);
        // The page must be the bundled reader page before any javascript: call is checked.
        assertEquals("file:///android_asset/epubreader/index.html", calls(webView).get(0));
        // Robolectric loads no page, so the client's onPageFinished is called by hand; the first
        // test then expects loadEpub as the last call.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/epubreader/index.html");
        return webView;
    }

    /** Calls the app through the reader page's JSInterface, as the page's script does. */
    private void page(WebView webView, String method, String... args) throws Exception {
        // Every argument is passed as a String, so getMethod finds only bridge methods whose
        // parameters are all String. setAccessible allows calls even when the bridge class is not
        // public.
        Object bridge = shadowOf(webView).getJavascriptInterface("JSInterface");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        // The cast spreads the arguments instead of passing the array as one argument.
        m.invoke(bridge, (Object[]) args);
        idle();
    }

    private boolean followLink(WebView webView, String url) {
        // Returns the client's answer for a request built by ReaderTestSupport.webRequest.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ReaderTestSupport.webRequest(url));
    }

    private void swipe(WebView webView, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up at y 400, 20 ms apart. The move sits at the midpoint, so for 600 to
        // 200 it lands at x 400.
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 400, 0));
        idle();
    }

    private void tap(int viewId) {
        tap(controller.get().findViewById(viewId));
    }

    private void tap(View view) {
        // performClick would also fire on a hidden view, so this assertion catches a menu or
        // submenu that did not open.
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads only the rows the ListView has laid out; all three chapters fit here.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_reader_chapters_page_title)).getText().toString());
        }
        return titles;
    }

    private static List<String> calls(WebView webView) {
        // The cast holds because @Config installs RecordingWebView as the WebView shadow.
        return ((RecordingWebView) Shadow.extract(webView)).loaded;
    }

    private static String lastCall(WebView webView) {
        // The same value as the last element of calls, read from the stock shadow.
        return shadowOf(webView).getLastLoadedUrl();
    }
}

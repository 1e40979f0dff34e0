/*
 * Tests that open sample books and work their hotspots and articles. Submenu 4 lists the hotspots
 * of the visible pages, and its header switch changes the hotspots' opacity in the page HTML. Taps
 * on the page are simulated by calling the page's hotspotClicked function with a zero-based page
 * index and hotspot index. What a tap does is read off the next started intent, a dialog fragment
 * tagged "popUpDialog" or the latest popup window. One test rewrites the downloaded book.xml so
 * media paths become https addresses, and the article test uses a second book that opens the EPUB
 * reader at a chapter.
 */
package de.seltatec.android.view.reader.pdfreader.enrichments;

import static de.seltatec.android.view.reader.ReaderTestSupport.app;
import static de.seltatec.android.view.reader.ReaderTestSupport.bookDir;
import static de.seltatec.android.view.reader.ReaderTestSupport.callPage;
import static de.seltatec.android.view.reader.ReaderTestSupport.currentPage;
import static de.seltatec.android.view.reader.ReaderTestSupport.download;
import static de.seltatec.android.view.reader.ReaderTestSupport.html;
import static de.seltatec.android.view.reader.ReaderTestSupport.idle;
import static de.seltatec.android.view.reader.ReaderTestSupport.open;
import static de.seltatec.android.view.reader.ReaderTestSupport.openSubmenu;
import static de.seltatec.android.view.reader.ReaderTestSupport.pageLabel;
import static de.seltatec.android.view.reader.ReaderTestSupport.request;
import static de.seltatec.android.view.reader.ReaderTestSupport.swipeToNextPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.domain.book.hotspots.HotspotInfoPopup;
import de.seltatec.android.domain.book.hotspots.HotspotSlideshow;
import de.seltatec.android.view.html.ExternalWebViewActivity;
import de.seltatec.android.view.media.VideoPlayerActivity;
import de.seltatec.android.view.reader.ReaderContainerActivity;
import de.seltatec.android.view.reader.epubreader.EpubReaderFragment;
import de.seltatec.android.view.reader.pdfreader.slideshow.SlideshowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/**
 * Hotspots and articles of a downloaded sample book: listed for the visible pages, shown or hidden on the page,
 * and run when tapped in the list or on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrichmentsTest {

    /**
     * The book of all tests here but the article test, which opens a second one.
     */
    private static final String BOOK_ID = "bib-2024-01";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theVisiblePagesHotspotsAreListedShownOnThePageOrNotAndRunFromTheList() throws Exception {
        download(BOOK_ID);
        ReaderContainerActivity activity = open(BOOK_ID).get();

        // Submenu index 4 lists hotspots, as the title "ZUSATZINHALTE" confirms.
        openSubmenu(activity, 4);
        assertEquals("ZUSATZINHALTE", ((TextView) activity.findViewById(R.id.textview_reader_container_menu_title)).getText().toString());
        ListView hotspots = activity.findViewById(R.id.listview_reader_hotspots);
        // In portrait on page 1 the list holds that page's two hotspots: an internal link and an
        // external link.
        assertEquals(2, hotspots.getCount());
        assertEquals("Zum Titelthema", text(hotspots.getChildAt(0), R.id.textview_reader_hotspots_title));
        assertEquals("Licht im Lesesaal, ab Seite 2", text(hotspots.getChildAt(0), R.id.textview_reader_hotspots_subtitle));
        assertEquals("BiB Magazin online", text(hotspots.getChildAt(1), R.id.textview_reader_hotspots_title));
        assertEquals("http://localhost:8765/external/index.html", text(hotspots.getChildAt(1), R.id.textview_reader_hotspots_subtitle));

        // the switch shows the hotspots on the page or hides them
        Switch showOnPage = activity.findViewById(R.id.switch_reader_menu_header);
        // Checked at the start; checked gives the .hs rule an opacity of 0.2, unchecked an opacity
        // of 0.
        assertTrue(showOnPage.isChecked());
        assertTrue(hotspotStyle(activity).contains("opacity: 0.2;"));
        showOnPage.performClick();
        idle();
        assertTrue(hotspotStyle(activity).contains("opacity: 0;"));
        // The second click restores the start, showing the switch works both ways.
        showOnPage.performClick();
        idle();
        assertTrue(hotspotStyle(activity).contains("opacity: 0.2;"));

        // a tap on the external link opens the browser, on the internal link turns to its page
        hotspots.performItemClick(hotspots.getChildAt(1), 1, 1);
        // The external link starts no page change but an ACTION_VIEW intent with the address its
        // subtitle shows.
        idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8765/external/index.html", browser.getDataString());
        // The internal link points to page 2; the label and the hidden menu prove the jump.
        hotspots.performItemClick(hotspots.getChildAt(0), 0, 0);
        idle();
        assertEquals("Seite 2 von 7", pageLabel(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_reader_container_menu).getVisibility());

        // the list follows the pages
        openSubmenu(activity, 4);
        // On page 2 the list now holds only that page's gallery, with "3 Bilder" for its three
        // images.
        assertEquals(1, hotspots.getCount());
        assertEquals("Bildergalerie Lesesaal", text(hotspots.getChildAt(0), R.id.textview_reader_hotspots_title));
        assertEquals("3 Bilder", text(hotspots.getChildAt(0), R.id.textview_reader_hotspots_subtitle));
    }

    @Test
    public void tappingTheHotspotsOnThePagesRunsThem() throws Exception {
        download(BOOK_ID);
        ReaderContainerActivity activity = open(BOOK_ID).get();
        String bookDir = bookDir(BOOK_ID);

        // page 2: a slideshow, and a media image drawn from the book's file
        swipeToNextPage(activity);
        WebView page = currentPage(activity);
        // The page refers to the image under an added hotspotmediaimage segment; the request below
        // must answer it with the bytes of media/anzeige.jpg in the book folder and a JPEG mime
        // type.
        String mediaImage = "file://" + bookDir + "/hotspotmediaimage/media/anzeige.jpg";
        assertTrue(html(page).contains("src=\"" + mediaImage + "\""));
        WebResourceResponse image = request(page, mediaImage);
        assertEquals("image/jpeg", image.getMimeType());
        assertArrayEquals(Files.readAllBytes(new File(bookDir, "media/anzeige.jpg").toPath()), image.getData().readAllBytes());
        // Page index 1 is page 2, since indices start at zero; its hotspot 1 is the slideshow.
        Intent slideshow = tap(activity, 1, 1);
        assertEquals(SlideshowActivity.class.getName(), slideshow.getComponent().getClassName());
        // Builds the slideshow activity from the captured intent to check its pager has three
        // slides and its title counts them.
        SlideshowActivity slides = Robolectric.buildActivity(SlideshowActivity.class, slideshow).setup().get();
        assertEquals(3, ((ViewPager) slides.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("Bild 1 von 3", ((TextView) slides.findViewById(R.id.textview_main_title)).getText().toString());

        // page 3: an info popup, an audio file
        swipeToNextPage(activity);
        // Page index 2, hotspot 0 opens the info popup as a dialog fragment, not an activity, so
        // the returned intent is ignored.
        tap(activity, 2, 0);
        View popup = dialog(activity, HotspotInfoPopupDialogFragment.class).getView();
        assertEquals("Leuchten richtig planen", ((TextView) popup.findViewById(R.id.textview_hotspot_info_popup_title)).getText().toString());
        assertTrue(((TextView) popup.findViewById(R.id.textview_hotspot_info_popup_text)).getText().toString().startsWith("Pro Lesetisch rechnet man mit 500 Lux."));
        // Dismissed before the next tap, because dialog() finds popups by the tag they all share.
        dismissDialog(activity);
        tap(activity, 2, 1);
        VideoView player = dialog(activity, HotspotVideoPlayerDialogFragment.class).getView().findViewById(R.id.videoview_hotspot_player);
        // The audio file plays in the player dialog's VideoView, from the book's file uri.
        assertEquals("file://" + bookDir + "/media/audio.mp3", shadowOf(player).getVideoURIString());
        dismissDialog(activity);

        // page 4: the book's MP4 in the video player (a phone), YouTube, Vimeo
        swipeToNextPage(activity);
        // On a phone the book's MP4 goes to the video player activity, with the file uri in the
        // "url" extra.
        Intent video = tap(activity, 3, 0);
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("file://" + bookDir + "/media/video.mp4", video.getStringExtra("url"));
        // The streaming-service hotspots start intents whose data carries the video id or player
        // address.
        assertEquals("vnd.youtube:M7lc1UVf-VE", tap(activity, 3, 1).getDataString());
        assertEquals("https://player.vimeo.com/video/76979871", tap(activity, 3, 2).getDataString());

        // page 5: a product link goes to the basket provider's product search and popup, a product page to the browser
        swipeToNextPage(activity);
        // Hotspot 1 on page index 4, the product page, starts a browser intent; hotspot 0 starts
        // no activity but shows a popup window, so the test waits for that.
        assertEquals("http://localhost:8765/products/detail?articlenumber=BIB-1002", tap(activity, 4, 1).getDataString());
        tap(activity, 4, 0);
        ShadowApplication application = shadowOf(activity.getApplication());
        BackendRule.waitFor("the basket provider's popup", () -> application.getLatestPopupWindow() != null
                && application.getLatestPopupWindow().isShowing());
        // Dismissed so the popup is not left open for the pages that follow.
        application.getLatestPopupWindow().dismiss();

        // page 6: a phone number, a mail address; page 7: a secure link in the app's browser
        swipeToNextPage(activity);
        // A phone number opens the dialer with ACTION_DIAL, not a direct call.
        Intent call = tap(activity, 5, 0);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+49 30 5550100", call.getDataString());
        Intent mail = tap(activity, 5, 1);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:redaktion@example.org", mail.getDataString());
        swipeToNextPage(activity);
        // A secure link opens in the app's own browser activity, with the address in the
        // URL_TO_LOAD extra.
        Intent web = tap(activity, 6, 0);
        assertEquals(ExternalWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.org/bib-magazin", web.getStringExtra("URL_TO_LOAD"));
    }

    @Test
    public void slidesPopupImagesAndAudioOnSecureWebAddressesAreLoadedFromThere() throws Exception {
        download(BOOK_ID);
        // The book is opened and closed once before book.xml is edited; the second open below then
        // works on the edited file.
        open(BOOK_ID).pause().stop().destroy();
        Path bookXml = new File(bookDir(BOOK_ID), "xml/book.xml").toPath();
        // String.replace changes every occurrence of each relative media path to its https
        // address.
        Files.writeString(bookXml, Files.readString(bookXml).replace("media/slide_1.jpg", "https://www.example.org/slide_1.jpg")
                .replace("media/info.jpg", "https://www.example.org/info.jpg").replace("media/audio.mp3", "https://www.example.org/audio.mp3"));
        ReaderContainerActivity activity = open(BOOK_ID).get();

        swipeToNextPage(activity);
        tap(activity, 1, 1);
        // app().selectedHotspot holds the tapped hotspot; its first slide must be marked ONLINE
        // with the https address.
        assertOnline("https://www.example.org/slide_1.jpg", ((HotspotSlideshow) app().selectedHotspot).getImages().get(0));
        swipeToNextPage(activity);
        tap(activity, 2, 0);
        assertOnline("https://www.example.org/info.jpg", ((HotspotInfoPopup) app().selectedHotspot).getImage());
        dismissDialog(activity);
        tap(activity, 2, 1);
        VideoView player = dialog(activity, HotspotVideoPlayerDialogFragment.class).getView().findViewById(R.id.videoview_hotspot_player);
        // The player is handed the https address itself instead of a file uri.
        assertEquals("https://www.example.org/audio.mp3", shadowOf(player).getVideoURIString());
    }

    @Test
    public void theVisiblePagesArticlesAreListedAndATapOpensTheEpubThere() throws Exception {
        // A second sample book whose pages carry article hotspots.
        String bookId = "bib-2024-02";
        download(bookId);
        ReaderContainerActivity activity = open(bookId).get();
        swipeToNextPage(activity);
        // Article hotspots call hotspotArticleClicked instead of hotspotClicked; page index 1,
        // hotspot 0.
        assertTrue(html(currentPage(activity)).contains("onclick=\"javascript:hotspotArticleClicked(1,0);"));

        // In this book submenu index 5 is titled "ARTIKEL" and reuses the hotspot list view.
        openSubmenu(activity, 5);
        assertEquals("ARTIKEL", ((TextView) activity.findViewById(R.id.textview_reader_container_menu_title)).getText().toString());
        ListView articles = activity.findViewById(R.id.listview_reader_hotspots);
        assertEquals(1, articles.getCount());
        assertEquals("Makerspace im Erdgeschoss", text(articles.getChildAt(0), R.id.textview_reader_hotspots_title));

        articles.performItemClick(articles.getChildAt(0), 0, 0);
        idle();
        // The tap replaces the fragment tagged "readerfragment" with the EPUB reader, started at
        // the article's chapter file.
        Fragment reader = activity.getSupportFragmentManager().findFragmentByTag("readerfragment");
        assertTrue(reader instanceof EpubReaderFragment);
        assertEquals("kapitel2.xhtml", reader.getArguments().getString("initialTarget"));
    }

    /** Taps the hotspot on the page as its onclick does; the activity it starts, if any. */
    private static Intent tap(ReaderContainerActivity activity, int pageIndex, int hotspotIndex) throws Exception {
        // The onclick check comes first, so a page lacking the hotspot fails here instead of
        // silently calling nothing; the result is null when the tap started no activity.
        WebView page = currentPage(activity);
        assertTrue(html(page).contains("onclick=\"javascript:hotspotClicked(" + pageIndex + "," + hotspotIndex + ");"));
        callPage(page, "hotspotClicked", pageIndex, hotspotIndex);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * All popups share the tag "popUpDialog"; the fragment must exist, be of the given type and
     * have its dialog showing.
     */
    private static <T extends DialogFragment> T dialog(ReaderContainerActivity activity, Class<T> type) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("popUpDialog");
        assertNotNull(dialog);
        assertTrue(type.isInstance(dialog));
        assertTrue(((DialogFragment) dialog).getDialog().isShowing());
        return type.cast(dialog);
    }

    /**
     * idle lets the dismissal's fragment transaction finish before the tag is looked up again.
     */
    private static void dismissDialog(ReaderContainerActivity activity) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("popUpDialog")).dismiss();
        idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("popUpDialog") != null);
    }

    /**
     * The File here is the app's resource model type, not the java.io.File imported above, hence
     * the full name.
     */
    private static void assertOnline(String url, de.seltatec.android.model.resources.File file) {
        assertEquals(de.seltatec.android.model.resources.File.Location.ONLINE, file.getLocation());
        assertEquals(url, file.getUrl());
    }

    /** The style of the hotspot areas on the current page. */
    private static String hotspotStyle(ReaderContainerActivity activity) {
        // Takes the text from ".hs" plus a newline up to the next closing brace, i.e. the rule's
        // body; if ".hs" is missing, start is -1 and substring throws.
        String html = html(currentPage(activity));
        int start = html.indexOf(".hs\n");
        return html.substring(start, html.indexOf("}", start));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

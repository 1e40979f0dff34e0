/*
 * Tests the product search tab of MainActivity under Robolectric. showToCamera writes a picture of
 * a code to a PNG file and puts its path in the camera.frames system property. The camera's frames
 * are taken from that picture, and the scan result is checked in the tab's popups, in the in-app
 * browser it starts for a scanned link, and in the basket after an order. Text searches submitted
 * in the SearchView are checked in a RecyclerView that loads its next page on scrolling. start()
 * keeps the controller, so closeApp can wait for background tasks, close the activity and clear
 * the property. showTab, popupView and popupText are also used by the basket test in this package.
 */
package de.seltatec.android.view.basket.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.mlkit.common.MlKitException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.basket.BasketProviderInternal;
import de.seltatec.android.domain.basket.InternalBasketPosition;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.view.MainActivity;
import de.seltatec.android.view.books.BookDetailActivity;
import de.seltatec.android.view.html.ExternalWebViewActivity;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The product search tab: the camera stand-in shows a barcode or QR code picture, the code under the centre is
 * looked up with the backend stand-in's product search; the text search lists its results page by page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ProductSearchFragmentTest {

    /**
     * Wraps every test in the backend the app answers its searches from.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Holds the PNG files showToCamera writes; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Null until start() runs; closeApp checks it before closing.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Runs before each test, so the permissions are in place before any activity is built.
     */
    @Before
    public void grantPermissions() {
        // the normal permissions are granted on installation, the camera by the user
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION",
                Manifest.permission.CAMERA);
    }

    /**
     * Background tasks are awaited before the activity is closed, and the system property is
     * cleared because it would otherwise carry over to the next test in the same JVM.
     */
    @After
    public void closeApp() throws Exception {
        BackendRule.waitForBackgroundTasks("the app's background tasks");
        if (controller != null) {
            controller.close();
        }
        System.clearProperty("camera.frames");
    }

    /**
     * The scanner tab stops its processor when it is left (onPause); a code the processor was still detecting then
     * no longer reaches the tab (it crashed in handleScannedData, its activity gone).
     */
    @Test
    public void aStoppedScannerHandsOnNoMoreCodes() throws Exception {
        // The only picture shown in this test, so every frame holds the same code.
        showToCamera(new EAN13Writer().encode("4012345000016", BarcodeFormat.EAN_13, 400, 200));
        MainActivity activity = start();
        List<String> scanned = new ArrayList<>();
        // The processor is built directly rather than through the tab, with scanned::add as its
        // callback, so the list records every code it hands on.
        BarcodeScannerProcessor processor = new BarcodeScannerProcessor(activity, scanned::add, BarcodeScannerProcessor.ScanningMode.BARCODE);
        GraphicOverlay overlay = new GraphicOverlay(activity, null);
        // The overlay is laid out at the picture's 400 by 200 size, matching the source info given
        // on the next line.
        overlay.layout(0, 0, 400, 200);
        overlay.setImageSourceInfo(400, 200, false);
        // Incremented on the main executor and read by the waits on the test thread, hence an
        // AtomicInteger.
        AtomicInteger frames = new AtomicInteger();
        ImageAnalysis analysis = new ImageAnalysis.Builder().build();
        analysis.setAnalyzer(ContextCompat.getMainExecutor(activity), frame -> {
            try {
                processor.processImageProxy(frame, overlay);
            } catch (MlKitException e) {
                throw new AssertionError(e);
            }
            // The count rises after processImageProxy returns, so stop() comes once the second
            // frame has been handed over, while its detection may still be running.
            if (frames.incrementAndGet() == 2) {
                // stopped while the second frame is being detected
                processor.stop();
            }
        });
        // Binding the analysis use case to the activity's lifecycle starts the frames flowing into
        // the analyzer.
        ProcessCameraProvider.getInstance(activity).get().bindToLifecycle(activity, new CameraSelector.Builder().build(), analysis);

        // The first frame's code arrives; the second frame's detection began before stop().
        BackendRule.waitFor("the first frame's code", () -> scanned.size() == 1);
        // More than 3 frames means at least two reached the stopped processor, so the next
        // assertion also covers frames after the stop.
        BackendRule.waitFor("more frames", () -> frames.get() > 3);
        // Exactly one code, although every frame shows the same one: nothing after stop() reaches
        // the list.
        assertEquals(Collections.singletonList("4012345000016"), scanned);
    }

    @Test
    public void scannedCodeWithoutProductShowsNotFoundAndAScannedLinkOpensTheInAppBrowser() throws Exception {
        // An EAN-13 code for which the product search finds nothing.
        showToCamera(new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 400, 200));
        MainActivity activity = start();
        showTab(activity, ProductSearchFragment.class);
        // The status popup shows up only once the scan has been answered, hence the wait.
        BackendRule.waitFor("the status popup", () -> popupView(activity, R.id.textview_productsearch_status_title) != null);
        assertEquals("Produkt nicht gefunden", popupText(activity, R.id.textview_productsearch_status_title));

        // a QR code with a link, scanned in the QR mode chosen in the options popup of a new scanner tab
        showToCamera(new QRCodeWriter().encode("https://qr.vendor.example/p/42", BarcodeFormat.QR_CODE, 300, 300));
        // Leaving for the basket tab and coming back gives a new scanner tab, which reads the QR
        // picture set just before.
        showTab(activity, BasketInternalFragment.class);
        showTab(activity, ProductSearchFragment.class);
        activity.findViewById(R.id.imagebutton_productsearch_scanner_settings).performClick();
        ListView options = (ListView) popupView(activity, R.id.listview_scanner_options);
        // Row 1 of the options list is the QR mode; performItemClick passes the row view, its
        // position and its id.
        options.performItemClick(options.getChildAt(1), 1, 1);
        // The options popup closes as soon as a mode is chosen.
        assertNull(popupView(activity, R.id.listview_scanner_options));

        ShadowActivity shadowActivity = shadowOf(activity);
        // The link is opened with startActivityForResult, so the for-result queue is watched, not
        // the plain one.
        BackendRule.waitFor("the in-app browser", () -> shadowActivity.peekNextStartedActivityForResult() != null);
        Intent browser = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(ExternalWebViewActivity.class.getName(), browser.getComponent().getClassName());
        // The scanned URL reaches the browser in the URL_TO_LOAD extra with a locale query
        // parameter appended.
        assertEquals("https://qr.vendor.example/p/42?locale=de-DE", browser.getStringExtra("URL_TO_LOAD"));

        // back from the browser, the scanner scans again
        shadowActivity.receiveResult(browser, Activity.RESULT_CANCELED, null);
        // The QR picture is still shown, so the returning scanner opens the browser once more.
        BackendRule.waitFor("the next scan", () -> shadowActivity.peekNextStartedActivityForResult() != null);

        // no product for a link that ends with a bare fragment marker either
        shadowActivity.getNextStartedActivityForResult();
        ((ProductSearchFragment) activity.getCurrentFragment()).onSearchResults(Collections.emptyList(), "https://qr.vendor.example/p/42#", null);
        // The call two lines up drops the second scan's intent from the queue, so this reads the
        // one opened by the direct onSearchResults call with no products. The locale parameter
        // goes before the trailing "#", which stays at the end.
        assertEquals("https://qr.vendor.example/p/42?locale=de-DE#", shadowActivity.getNextStartedActivityForResult().intent.getStringExtra("URL_TO_LOAD"));
    }

    @Test
    public void textSearchListsResultsPageByPageAndOpensTheProductDetail() throws Exception {
        MainActivity activity = start();
        showTab(activity, ProductSearchFragment.class);

        ((SearchView) activity.findViewById(R.id.searchview_shop)).setQuery("Arco", true);
        // setQuery with true submits the query at once; results show in this RecyclerView, whose
        // position 0 is a header.
        RecyclerView results = activity.findViewById(R.id.recyclerview_shop_search_result);
        // a header and the first 20 of the 22 products
        BackendRule.waitFor("the first page", () -> results.getAdapter().getItemCount() == 21);

        // Scrolling far past the end asks for the next page; the 2 remaining products give 23
        // items, a header plus 22.
        results.scrollBy(0, 10000);
        BackendRule.waitFor("the second page", () -> results.getAdapter().getItemCount() == 23);

        // Position 22 is the 22nd product behind the header; scrolling to it and idling lays out
        // its view holder, so findViewHolderForAdapterPosition does not return null.
        results.scrollToPosition(22);
        shadowOf(Looper.getMainLooper()).idle();
        View last = results.findViewHolderForAdapterPosition(22).itemView;
        assertEquals("Stehsammler Arco Weiß", ((TextView) last.findViewById(R.id.textview_search_result_title)).getText().toString());
        // A tapped result opens the product detail popup, which popupText reads.
        last.performClick();
        assertEquals("Stehsammler Arco Weiß", popupText(activity, R.id.textview_productsearch_detail_title));
        assertEquals("Artikelnummer: BIB-2022", popupText(activity, R.id.textview_productsearch_detail_articlenumber));
    }

    /** A query submitted while the one before is still answered lists only its own products. */
    @Test
    public void aNewTextSearchListsOnlyItsOwnResults() throws Exception {
        MainActivity activity = start();
        showTab(activity, ProductSearchFragment.class);

        SearchView searchView = activity.findViewById(R.id.searchview_shop);
        // Two queries are submitted one after the other, so the answer to the first can arrive
        // after the second was sent.
        searchView.setQuery("Arco", true);
        searchView.setQuery("leuchte", true);
        RecyclerView results = activity.findViewById(R.id.recyclerview_shop_search_result);
        // a header and the two lamps, also once the answer to "Arco" has come in
        BackendRule.waitFor("the second search", () -> results.getAdapter().getItemCount() == 3);
        // Gives a late answer to the first query about a second to arrive: 20 rounds of 50 ms,
        // each followed by running the main looper's queued work.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still a header and two lamps, so no late answer was added to the list.
        assertEquals(3, results.getAdapter().getItemCount());
    }

    @Test
    public void productDetailShowsTheProductTakesAnOrderAndOpensItsCatalog() throws Exception {
        // The code the product search resolves to BIB-1002, as the popup checks below show.
        showToCamera(new EAN13Writer().encode("4012345000023", BarcodeFormat.EAN_13, 400, 200));
        MainActivity activity = start();
        // The catalogs are loaded when the app starts; waiting for them lets the catalog chooser
        // below list the editions the product appears in.
        BackendRule.waitForBackgroundTasks("the catalogs, loaded at the start");
        Realm realm = Realm.getDefaultInstance();
        // The second catalog must be in Realm before the scan, because the chooser opens it.
        assertNotNull(realm.where(Book.class).equalTo("id", "bib-2024-02").findFirst());
        showTab(activity, ProductSearchFragment.class);

        BackendRule.waitFor("the product detail popup", () -> popupView(activity, R.id.textview_productsearch_detail_title) != null);
        assertEquals("Pendelleuchte Lumina", popupText(activity, R.id.textview_productsearch_detail_title));
        assertEquals("Artikelnummer: BIB-1002", popupText(activity, R.id.textview_productsearch_detail_articlenumber));
        // German currency format, with a no-break space before the euro sign.
        assertEquals("389,50\u00a0€", popupText(activity, R.id.textview_productsearch_detail_price));
        ImageView image = (ImageView) popupView(activity, R.id.imageview_productsearch_detail);
        // The image loads after the popup appears, so it needs its own wait.
        BackendRule.waitFor("the product image", () -> image.getDrawable() != null);

        // description tab, then the info tab with the product page link
        popupView(activity, R.id.button_productsearch_detail_fullview).performClick();
        // After the full view button, the description label switches the popup to the description
        // text.
        popupView(activity, R.id.textview_productsearch_detail_label_description).performClick();
        assertTrue(popupText(activity, R.id.textview_productsearch_detail_description).startsWith("Die Pendelleuchte Lumina sorgt für blendfreies Licht"));
        assertTrue(popupText(activity, R.id.textview_productsearch_detail_description).contains("Leistung: 24 W"));
        popupView(activity, R.id.textview_productsearch_detail_label_info).performClick();
        assertEquals(View.VISIBLE, popupView(activity, R.id.layout_productsearch_info).getVisibility());
        assertEquals("Produktseite", popupText(activity, R.id.texview_productsearch_info1));
        // Only one info link is set for this product, so the second field stays hidden.
        assertEquals(View.GONE, popupView(activity, R.id.texview_productsearch_info2).getVisibility());
        popupView(activity, R.id.texview_productsearch_info1).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The product page opens outside the app with ACTION_VIEW, unlike the scanned link above,
        // which went to the in-app browser.
        assertEquals("http://localhost:8765/products/detail?articlenumber=BIB-1002", link.getDataString());

        // the catalogs the product appears in; the second opens at its page (page 2, index 1)
        popupView(activity, R.id.button_productsearch_detail_catalog).performClick();
        // Runs the queued work so the chooser popup is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView catalogs = (ListView) popupView(activity, R.id.listview_catalog_chooser);
        assertEquals(2, catalogs.getAdapter().getCount());
        assertEquals("BiB Magazin 01/2024", ((TextView) catalogs.getChildAt(0).findViewById(R.id.textview_catalog_chooser_title)).getText().toString());
        assertEquals("BiB Magazin 02/2024", ((TextView) catalogs.getChildAt(1).findViewById(R.id.textview_catalog_chooser_title)).getText().toString());
        // Row 1 is the second catalog.
        catalogs.performItemClick(catalogs.getChildAt(1), 1, 1);
        // The chooser closes as soon as a catalog is picked.
        assertNull(popupView(activity, R.id.listview_catalog_chooser));
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("bib-2024-02", book.getStringExtra("bookId"));
        // The extras ask BookDetailActivity to open the reader at once, in PDF mode, at a target
        // index passed as a string.
        assertTrue(book.getBooleanExtra("openReader", false));
        assertEquals("PDF", book.getStringExtra("preferredReaderMode"));
        assertEquals("1", book.getStringExtra("initialTarget"));

        // a second later the scanner finds the product again; ordering it puts it into the basket
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The popup from the renewed scan is awaited by its order button.
        BackendRule.waitFor("the product detail popup", () -> popupView(activity, R.id.button_productsearch_detail_order) != null);
        assertEquals("In den Warenkorb", popupText(activity, R.id.button_productsearch_detail_order));
        popupView(activity, R.id.button_productsearch_detail_order).performClick();
        // The order replaces the detail with a status popup; popupView finds it because it
        // searches the last-added window first.
        assertEquals("Zum Warenkorb hinzugefügt", popupText(activity, R.id.textview_productsearch_status_title));
        assertEquals("Pendelleuchte Lumina", popupText(activity, R.id.textview_productsearch_status_info));
        // The application's basketProvider is cast to BasketProviderInternal so the positions can
        // be read directly.
        List<InternalBasketPosition> positions = ((BasketProviderInternal) ((SeltatecAndroidApplication) activity.getApplication()).basketProvider).getBasket().getPositions();
        assertEquals(1, positions.size());
        assertEquals("BIB-1002", positions.get(0).getProduct().getArticleNumber());
        assertEquals(1, positions.get(0).getAmount());
        // The Realm opened at the start of the test is closed only here, after its last use.
        realm.close();
    }

    /**
     * Stores the controller in the field so closeApp can close it after the test.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Taps the bottom tab of the component with the fragment class. */
    static void showTab(MainActivity activity, Class<?> fragmentClass) throws Exception {
        // The index of the matching configured component is used as the bottom navigation item id,
        // so tab ids must equal their component index.
        JSONArray components = ((SeltatecAndroidApplication) activity.getApplication()).configuration.getAppComponents();
        for (int i = 0; i < components.length(); i++) {
            if (components.getJSONObject(i).getString("ControllerClass").equals(fragmentClass.getName())) {
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(i);
                // Runs the fragment switch the selection starts, before the caller looks for the
                // tab's views.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A class with no configured component fails the test.
        throw new AssertionError("no tab for " + fragmentClass);
    }

    /** The picture of the code as the camera stand-in's frames. */
    private void showToCamera(BitMatrix code) throws IOException {
        // Each BitMatrix module becomes one pixel, black where set and white elsewhere, so a 400
        // by 200 code gives a 400 by 200 picture.
        BufferedImage picture = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                picture.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // Each call writes a new file and points the property at it, so a call in the middle of a
        // test changes what later frames show.
        File file = folder.newFile();
        ImageIO.write(picture, "png", file);
        System.setProperty("camera.frames", file.getPath());
    }

    /** The view with the id in the topmost shown window (popups included), or null. */
    public static View popupView(Activity activity, int id) {
        // Robolectric's window manager shadow lists the views added as windows, popup windows
        // included.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Searching from the last-added window backwards lets a popup that holds the id win over
        // the activity's own window.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    static String popupText(Activity activity, int id) {
        View view = popupView(activity, id);
        // Fails with the resource entry name of the id when nothing shown has it, instead of
        // throwing on the cast.
        assertNotNull("nothing shown with " + activity.getResources().getResourceEntryName(id), view);
        return ((TextView) view).getText().toString();
    }
}

/*
 * Drives the internal basket provider end to end under BackendRule. One test calls searchOnline
 * directly, collects the listener's outcome in a one-slot array, polls until it is filled, and
 * then adds the product twice. The other opens a downloaded catalogue in the reader, fires a
 * hotspot through the page's JavaScript bridge, and follows the product list, detail and status
 * popups until the order reaches the basket. Both read the provider from the application, so what
 * the UI orders lands in the same basket the assertions read.
 */
package de.seltatec.android.basket;

import static de.seltatec.android.view.basket.internal.ProductSearchFragmentTest.popupView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;

import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.basket.InternalBasketPosition;
import de.seltatec.android.domain.basket.Product;
import de.seltatec.android.model.User;
import de.seltatec.android.view.reader.ReaderContainerActivity;
import de.seltatec.android.view.reader.ReaderTestSupport;
import de.seltatec.android.view.reader.pdfreader.PdfReaderFragment;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The basket provider of the settings finds a product through the backend stand-in's product search and keeps it
 * in the basket; a product link on a catalogue page falls back to the product group search.
 */
@RunWith(RobolectricTestRunner.class)
public class BasketProviderInternalTest {

    /**
     * JUnit applies a new BackendRule around each test method; the searches and downloads below
     * depend on it.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void addsAFoundProductAndRaisesItsAmountWhenAddedAgain() throws Exception {
        // The cast works only while the application's settings choose BasketProviderInternal, the
        // class the application test asserts.
        BasketProviderInternal provider = (BasketProviderInternal) ((SeltatecAndroidApplication) RuntimeEnvironment.getApplication()).basketProvider;

        // A one-element array lets the anonymous listener store its outcome despite Java's
        // effectively-final rule: null means no callback yet, the string "failed" marks
        // onSearchFailed, and a list marks results.
        final Object[] found = new Object[1];
        provider.searchOnline("4012345000016", null, RuntimeEnvironment.getApplication(), new BasketProvider.ProductSearchListener() {
            @Override
            public void onSearchFailed() {
                found[0] = "failed";
            }

            @Override
            public void onSearchResults(List<Product> products, String searchTerm, User user) {
                found[0] = products;
            }

            @Override
            public void onProductOrdered(Product product) {
            }

            @Override
            public void onRelatedBooksRequested(Product product) {
            }

            @Override
            public void onPopupShown() {
            }
        });
        // The outcome arrives through the listener, so the test polls until either callback has
        // filled the slot.
        BackendRule.waitFor("the product search", () -> found[0] != null);
        @SuppressWarnings("unchecked")
        List<Product> products = (List<Product>) found[0];
        assertEquals(1, products.size());
        Product product = products.get(0);
        assertEquals("BIB-1001", product.getArticleNumber());
        assertEquals("Regalsystem Modula", product.getTitle());
        assertEquals(124900, product.getPrice());

        // The first add creates one position with amount 1.
        provider.addToBasket(product);
        List<InternalBasketPosition> positions = provider.getBasket().getPositions();
        assertEquals(1, positions.size());
        assertEquals("BIB-1001", positions.get(0).getProduct().getArticleNumber());
        assertEquals(1, positions.get(0).getAmount());

        // Adding the same product again creates no second position; the existing one goes from
        // amount 1 to 2.
        provider.addToBasket(product);
        positions = provider.getBasket().getPositions();
        assertEquals(1, positions.size());
        assertEquals(2, positions.get(0).getAmount());
    }

    @Test
    @Config(qualifiers = "de")
    public void productLinkOnACataloguePageFallsBackToItsProductGroupAndListsTheProducts() throws Exception {
        SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();
        String bookId = "bib-2024-02";
        // The reader can only open a catalogue that is present on the device, so the book is
        // downloaded for this id first.
        ReaderTestSupport.download(bookId);
        // The paused executor holds AsyncTask work until runAll below executes it after setup;
        // idling the main looper then delivers the results to the UI.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The initialTarget extra is a string; the page WebView found below is tagged page1 and
        // holds page 2, so page tags count from zero.
        Intent intent = new Intent(app, ReaderContainerActivity.class).putExtra("BOOK_ID", bookId).putExtra("initialTarget", "1");
        // Closing the controller at the end of the block ends the activity's lifecycle, even when
        // an assertion fails first.
        try (ActivityController<ReaderContainerActivity> controller = Robolectric.buildActivity(ReaderContainerActivity.class, intent).setup()) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            ReaderContainerActivity activity = controller.get();
            PdfReaderFragment reader = (PdfReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("readerfragment");

            // a tap on page 2's product link "Passende Leuchten" (its second hotspot, after the video)
            WebView page = reader.getView().findViewWithTag("page1");
            // Robolectric's shadow WebView records the JavaScript interfaces added to it, so the
            // test can call the JSInterface bridge directly, the way page script would.
            PdfReaderFragment.JSInterface pageScript = (PdfReaderFragment.JSInterface) shadowOf(page).getJavascriptInterface("JSInterface");
            pageScript.hotspotClicked(1, 1);
            // The product list appears in a popup only once the product group search has answered,
            // so the test polls the activity's popups for the list view.
            BackendRule.waitFor("the product list popup", () -> popupView(activity, R.id.listview_product_list) != null);
            ListView list = (ListView) popupView(activity, R.id.listview_product_list);
            // Idling once more runs pending UI work, so the list's rows exist before getChildAt
            // reads them.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Pendelleuchte Lumina", text(list.getChildAt(0), R.id.textview_product_list_title));
            assertEquals("Stehleuchte Lux", text(list.getChildAt(1), R.id.textview_product_list_title));
            // The second product shows a price-on-request text in place of an amount, and the
            // detail view below repeats it.
            assertEquals("Preis auf Anfrage", text(list.getChildAt(1), R.id.textview_product_list_price));

            // the second product's detail, ordered from the catalogue page
            list.performItemClick(list.getChildAt(1), 1, 1);
            View detail = popupView(activity, R.id.textview_productsearch_detail_title);
            assertEquals("Stehleuchte Lux", ((TextView) detail).getText().toString());
            assertEquals("Preis auf Anfrage", text(detail.getRootView(), R.id.textview_productsearch_detail_price));
            detail.getRootView().findViewById(R.id.button_productsearch_detail_order).performClick();
            View status = popupView(activity, R.id.textview_productsearch_status_title);
            assertEquals("Zum Warenkorb hinzugefügt", ((TextView) status).getText().toString());
            // Robolectric builds a new application for each test, so the basket filled by the
            // first test is not seen here and the order is the only position.
            List<InternalBasketPosition> positions = ((BasketProviderInternal) app.basketProvider).getBasket().getPositions();
            assertEquals(1, positions.size());
            assertEquals("BIB-1004", positions.get(0).getProduct().getArticleNumber());
        }
    }

    /**
     * Finds a TextView by id under the parent and returns its text; an absent view fails with an
     * assertion instead of a NullPointerException.
     */
    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }
}

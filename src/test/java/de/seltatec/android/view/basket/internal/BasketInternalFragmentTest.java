/*
 * Drives the basket tab of MainActivity under Robolectric with the German locale. Two products go
 * into the application's basket provider before the activity is built. The test then checks the
 * list rows and the footer count, raises one amount with plus, and checks the mail intent the
 * order button starts. Minus clicks then remove one position and finally the whole basket. After
 * the first removal, the Realm default instance is read to confirm the position has also left the
 * store.
 */
package de.seltatec.android.view.basket.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.basket.InternalBasketPosition;
import de.seltatec.android.domain.basket.Product;
import de.seltatec.android.view.MainActivity;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The basket tab lists the ordered products; plus and minus change an amount, the order goes out by mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class BasketInternalFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void listsThePositionsChangesAmountsAndSendsTheOrderByMail() throws Exception {
        // The products are added before the activity is built, so the tab finds both positions
        // when it is first shown.
        SeltatecAndroidApplication app = (SeltatecAndroidApplication) RuntimeEnvironment.getApplication();
        // A newly added product gets amount 1, which is the "1" read from the first row below.
        app.basketProvider.addToBasket(product("BIB-1001", "Regalsystem Modula"));
        app.basketProvider.addToBasket(product("BIB-1002", "Pendelleuchte Lumina"));

        // try-with-resources closes the controller even when an assertion fails; setup() takes the
        // activity through create, start and resume.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ProductSearchFragmentTest.showTab(activity, BasketInternalFragment.class);
            ListView list = activity.findViewById(R.id.listview_basket);
            // The rows follow the order the products were added in, so row 0 is BIB-1001.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Regalsystem Modula", text(list.getChildAt(0), R.id.textview_basket_internal_title));
            assertEquals("Artikelnummer: BIB-1001", text(list.getChildAt(0), R.id.textview_basket_internal_subtitle));
            assertEquals("1", text(list.getChildAt(0), R.id.edittext_basket_internal_amount));
            assertEquals("Positionen: 2 Artikel", ((TextView) activity.findViewById(R.id.textview_basket_price)).getText().toString());

            list.getChildAt(0).findViewById(R.id.button_basket_internal_plus).performClick();
            // Runs the work the click queued on the main looper before the row is read again.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("2", text(list.getChildAt(0), R.id.edittext_basket_internal_amount));

            // getNextStartedActivity hands back the intent the click started without running
            // another activity.
            activity.findViewById(R.id.button_basket_order).performClick();
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            // A bare mailto: data string leaves the recipient to EXTRA_EMAIL, which is checked
            // next.
            assertEquals("mailto:", mail.getDataString());
            assertArrayEquals(new String[] {"bestellung@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("Bestellung aus der BiB Magazin App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
            assertTrue(body, body.startsWith("Guten Tag,"));
            // Each position is one line of amount, "x", article number, colon and title, in basket
            // order; the first line carries the 2 from the plus click.
            assertTrue(body, body.contains("2x BIB-1001: Regalsystem Modula\n1x BIB-1002: Pendelleuchte Lumina"));

            // minus down to zero: the position goes, from the list and from the store
            list.getChildAt(1).findViewById(R.id.button_basket_internal_minus).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Regalsystem Modula", text(list.getChildAt(0), R.id.textview_basket_internal_title));
            // With one position at amount 2, the footer reads "1 Artikel", so it counts positions
            // rather than summing amounts.
            assertEquals("Positionen: 1 Artikel", ((TextView) activity.findViewById(R.id.textview_basket_price)).getText().toString());
            // A new default instance sees the store after the removal and is closed again before
            // the next clicks.
            Realm realm = Realm.getDefaultInstance();
            assertEquals(1, realm.where(InternalBasketPosition.class).findAll().size());
            assertEquals(1, realm.where(Product.class).findAll().size());
            realm.close();

            // The remaining position stands at 2, so two minus clicks take it to zero.
            list.getChildAt(0).findViewById(R.id.button_basket_internal_minus).performClick();
            list.getChildAt(0).findViewById(R.id.button_basket_internal_minus).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // With no positions left, the empty text replaces both the list and the button row.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_basket_empty).getVisibility());
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.layout_basket_buttons).getVisibility());
            // Background work started by the app is awaited before the try block closes the
            // activity.
            BackendRule.waitForBackgroundTasks("the app's background tasks");
        }
    }

    /**
     * Sets only the article number and the title, the two fields the rows and the mail body show.
     */
    private static Product product(String articleNumber, String title) {
        Product product = new Product();
        product.setArticleNumber(articleNumber);
        product.setTitle(title);
        return product;
    }

    /**
     * Works for any TextView subclass in the row, the amount field included.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

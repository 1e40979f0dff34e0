package de.seltatec.android.basket;

import static org.junit.Assert.assertEquals;

import de.seltatec.android.BackendRule;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.domain.basket.InternalBasketPosition;
import de.seltatec.android.domain.basket.Product;
import de.seltatec.android.model.User;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The basket provider of the settings finds a product through the backend stand-in's product search and keeps it
 * in the basket.
 */
@RunWith(RobolectricTestRunner.class)
public class BasketProviderInternalTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void addsAFoundProductAndRaisesItsAmountWhenAddedAgain() throws Exception {
        BasketProviderInternal provider = (BasketProviderInternal) ((SeltatecAndroidApplication) RuntimeEnvironment.getApplication()).basketProvider;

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
        BackendRule.waitFor("the product search", () -> found[0] != null);
        @SuppressWarnings("unchecked")
        List<Product> products = (List<Product>) found[0];
        assertEquals(1, products.size());
        Product product = products.get(0);
        assertEquals("BIB-1001", product.getArticleNumber());
        assertEquals("Regalsystem Modula", product.getTitle());
        assertEquals(124900, product.getPrice());

        provider.addToBasket(product);
        List<InternalBasketPosition> positions = provider.getBasket().getPositions();
        assertEquals(1, positions.size());
        assertEquals("BIB-1001", positions.get(0).getProduct().getArticleNumber());
        assertEquals(1, positions.get(0).getAmount());

        provider.addToBasket(product);
        positions = provider.getBasket().getPositions();
        assertEquals(1, positions.size());
        assertEquals(2, positions.get(0).getAmount());
    }
}

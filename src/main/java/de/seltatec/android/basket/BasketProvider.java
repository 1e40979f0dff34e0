/*
 * Abstract contract for a shop integration. Subclasses search products online, add them to a
 * basket and show product details, product lists and status messages. They report outcomes back
 * through ProductSearchListener, which callers pass to searchOnline, handleScanResult and
 * showProductDetailWithListener. The shared state is the JSON config and the BasketType that
 * setConfig derives from it. getBasketType returns null until setConfig has run.
 */
package de.seltatec.android.basket;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import de.seltatec.android.domain.basket.Product;
import de.seltatec.android.model.User;

import java.util.List;

import org.json.JSONObject;

public abstract class BasketProvider
{
	/**
	 * Set only in setConfig, from the config's BasketType string.
	 */
	public enum BasketType
	{
		BASKET(0), NOTEPAD(1), PRODUCT_DETAIL(2);
		private int code;

		private BasketType(int code)
		{
			this.code = code;
		}
	}

	public enum ProductStatusType
	{
		DONE(0), ERROR(1);
		private int code;

		private ProductStatusType(int code)
		{
			this.code = code;
		}
	}

	protected JSONObject config;

	protected ProductSearchListener listener;

	protected BasketType basketType;

	public abstract boolean isInternalBasketSupported();

	public abstract boolean hasProductGroupSearch();

	public abstract void addToBasket(Product product);

	public abstract void searchOnline(String searchTerm, User user, Context context, ProductSearchListener listener);

	public abstract void showProductDetail(Activity activity, View parentView, Product product, User user, boolean showDescription, boolean showFullViewButton, boolean showRelatedBooksButton);

	public abstract void showProductDetailWithListener(Activity activity, View parentView, Product product, User user, boolean showDescription, boolean showFullViewButton, boolean showRelatedBooksButton, ProductSearchListener listener);

	public abstract void openProductUrl(Activity activity, Product product);

	public abstract void handleScanResult(Activity activity, String scanResult, User user, boolean forceOnline, ProductSearchListener listener);

	public abstract void showStatus(Activity activity, View fromView, String title, String info, String image, ProductStatusType status);

	public abstract void showProductList(Activity activity, View fromView, List<Product> productList, User user);

	public BasketType getBasketType()
	{
		return basketType;
	}

	public JSONObject getConfig()
	{
		return config;
	}

	/**
	 * config must not be null, since optString is called on it. The match is exact and
	 * case-sensitive. "notepad" gives NOTEPAD and "productdetail" gives PRODUCT_DETAIL. A missing
	 * key, "Notepad" or any other value falls back to BASKET.
	 */
	public void setConfig(JSONObject config)
	{
		this.config = config;
		String bt = config.optString("BasketType", "basket");
		if (bt.equals("notepad")) {
			 basketType = BasketType.NOTEPAD;
		} else if (bt.equals("productdetail")) {
			 basketType = BasketType.PRODUCT_DETAIL;
		} else {
			basketType = BasketType.BASKET;
		}
	}

	/**
	 * Callbacks that implementations use to report a failed search, results together with the term
	 * and user that produced them, an order, a request for related books, or a shown popup.
	 */
	public interface ProductSearchListener
	{
		void onSearchFailed();

		void onSearchResults(List<Product> products, String searchTerm, User user);

		void onProductOrdered(Product product);

		void onRelatedBooksRequested(Product product);

		void onPopupShown();
	}
}

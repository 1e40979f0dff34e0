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

	protected ProductSearchListener searchListener;

	protected BasketType basketType;

	public abstract boolean isAvailable();

	public abstract void addToBasket(Activity activity, View v, Product product, User user, boolean showMyLibrary, boolean showUnsavedDialog, boolean addToFightclub);

	public abstract void addProduct(Product product);

	public abstract void addToBasketWithListener(Activity activity, View v, Product product, User user, boolean showMyLibrary, boolean showUnsavedDialog, boolean addToFightclub, ProductSearchListener listener);

	public abstract void openProductDetail(Activity activity, Product product);

	public abstract void loadProductSearch(Activity activity, String searchTerm, User user, boolean itemListOnly, ProductSearchListener listener);

	public abstract void search(String searchTerm, User user, Context context, ProductSearchListener listener);

	public abstract boolean isOnline();

	public abstract void showStatus(Activity activity, View fromView, String imageUrl, String title, String text, ProductStatusType status);

	public abstract void showProductList(Activity activity, View fromView, List<Product> productList, User user);

	public BasketType getBasketType()
	{
		return basketType;
	}

	public JSONObject getConfig()
	{
		return config;
	}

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

	public interface ProductSearchListener
	{
		void onSearchStarted();

		void onSearchFailed();

		void onResults(List<Product> list, String query, User user);

		void onProductSelected(Product product);

		void onProductFound(Product product);
	}
}

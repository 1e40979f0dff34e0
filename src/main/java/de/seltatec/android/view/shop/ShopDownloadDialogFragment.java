/*
 * Dialog that shows a book's price and download size and lets the user buy it or, for books that
 * belong to subscriptions, log in and request download access. The caller sets bookId (and
 * downloadKey) before showing it. onCreateView then loads the Book from Realm and shows the stored
 * price, and onActivityCreated asks the store provider for product details. onProductDataFetched
 * swaps the loading view for the content and reprices with the store's formatted price. Buying
 * hands off to the store provider and closes the dialog, while downloading needs a logged-in user
 * and, for a paid book, makes the hosting BookDetailActivity start the download.
 */
package de.seltatec.android.view.shop;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.utils.format.FormatUtils;
import de.seltatec.android.core.utils.network.WebUtils;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.model.User;
import de.seltatec.android.store.StoreProvider;
import de.seltatec.android.view.books.BookDetailActivity;
import de.seltatec.android.view.common.DefaultDialogFragment;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ShopDownloadDialogFragment extends DefaultDialogFragment implements StoreProvider.ProductDataUpdateListener {

	/**
	 * Fallback price format in the German locale, so a stored price of 499 cents shows as 4,99
	 * with the euro sign.
	 */
	private final static NumberFormat priceFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY); 

	// ************* Instance variables ************* 
	private Book book;
	/**
	 * Public so the caller can set them after newInstance; only bookId is saved and restored
	 * across recreation.
	 */
	public String bookId, downloadKey;
	ProgressDialog progressDialog;
	View loadingView;
	View contentView;
	TextView priceView, freeForSubscribersView, sizeView;
	Button buyButton, buySubscriptionButton, loginButton;
	
	/**
	 * Stays null until the store answers with details for this book, and while null the Realm
	 * price is shown.
	 */
	private ProductDetails skuDetails = null;
	
	// ************* class methods ************* 
	public static ShopDownloadDialogFragment newInstance(int appComponentId) {
		ShopDownloadDialogFragment dialogFragment = new ShopDownloadDialogFragment();
		Bundle args = new Bundle();
		args.putInt("appComponentId", appComponentId);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}
	
	// Internal Fragment Callback Methods
	@Override
	public void onProductDataFetched(Map<String, ProductDetails> skuDetailsMap) {
		Log.d("SELTATEC", "-----> in fetchProductDataUpdateDidFinishWithUpdates 1");
		// A map without this book's id leaves skuDetails unchanged, so the price keeps falling
		// back to the Realm value.
		if(skuDetailsMap != null && skuDetailsMap.containsKey(bookId)) {
			skuDetails = skuDetailsMap.get(bookId);
		}
		Log.d("SELTATEC", "-----> in fetchProductDataUpdateDidFinishWithUpdates 2, skuDetails: " + skuDetails);
		// The content is revealed even when no details were found for this book.
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		updatePriceAndSize();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a store provider or network the content is shown at once with the local price;
		// exceptions from the fetch are ignored.
		if(app.storeProvider != null && WebUtils.isNetworkAvailable(getContext())) {
			try {
				app.storeProvider.fetchProductData(bookId, StoreProvider.ProductType.DEFAULT, this);
			} catch(Exception e) {
			}
		} else {
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// bookId must be restored before the Realm lookup, because the book's title is needed to
		// build the dialog.
		if(savedInstanceState != null) {
			bookId = savedInstanceState.getString("bookId");
		}
		book = realm.where(Book.class).equalTo("id", bookId).findFirst();
		progressDialog = new ProgressDialog(getActivity());
		View dialogView = inflateDialogLayout(inflater, container, savedInstanceState, R.layout.shop_download_dialog, book.getTitle());
		priceView = (TextView) dialogView.findViewById(R.id.textview_shop_download_price);
		freeForSubscribersView = (TextView) dialogView.findViewById(R.id.textview_shop_download_free_for_subcribers);
		sizeView = (TextView) dialogView.findViewById(R.id.textview_shop_download_size);
		loadingView = dialogView.findViewById(R.id.view_shop_download_activity);
		contentView = dialogView.findViewById(R.id.scrollview_shop_download);
		buyButton = (Button) dialogView.findViewById(R.id.button_shop_download_buy);
		buySubscriptionButton = (Button) dialogView.findViewById(R.id.button_shop_download_buy_subscription);
		loginButton = (Button) dialogView.findViewById(R.id.button_shop_download_login);
		// Books outside any subscription hide the subscriber note and login button; otherwise
		// login leads into the download path.
		if(book.getSubscriptions().size() == 0) {
			freeForSubscribersView.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
		} else {
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDownloadClicked();
				}
			});
		}
		// The subscription purchase button is hidden in every case here.
		buySubscriptionButton.setVisibility(View.GONE);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBuyClicked();
			}
		});
		updatePriceAndSize();
		return dialogView;
	}

	private void updatePriceAndSize() {
		// Prefers the store's formatted one-time-purchase price when it is non-empty.
		if(skuDetails != null && StringUtils.isNotEmpty(skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice())) {
			priceView.setText(skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
		} else {
			// The stored price is in cents, hence the division by 100.
			String price = priceFormat.format((double) book.getPrice() / 100.0);
			priceView.setText(price);
		}
		sizeView.setText(FormatUtils.formatSizeTwoDecimals(book.getDownloadSize()));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("bookId", bookId);
	}
	
	// ************* Callbacks: Private methods ************* 
	private void onBuyClicked() {
		if(WebUtils.isNetworkAvailable(getActivity())) {
			purchaseBook();
		} else {
			app.showNoInternetDialog(getActivity());
		}
	}
	
	private void onDownloadClicked() {
		if(WebUtils.isNetworkAvailable(getActivity())) {
			downloadBook();
		} else {
			app.showNoInternetDialog(getActivity());
		}
	}
	
	private void purchaseBook() {
	    // The dialog closes right after the purchase is started, so the store provider handles the
	    // outcome.
	    app.storeProvider.purchase(book.getId(), getActivity()); 
		dismiss();
	}
	
	private void downloadBook() {
		User user = app.loginProvider.getUser();
		if(user != null) {
			// An indeterminate, non-cancelable progress dialog blocks the user until the access
			// callback runs.
			progressDialog.setMessage("Onlinezugriff läuft...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			app.storeProvider.requestAccess(user, bookId, downloadKey, getActivity(), new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					// Only a paid book starts the download, and the cast requires the host
					// activity to be a BookDetailActivity.
					if(book.isPaid()) {
						dismiss();
						((BookDetailActivity) getActivity()).startDownload();
					}
				}
			});
		} else {
			// not logged in: retry after login
			app.loginProvider.showLoginDialog(getActivity().getSupportFragmentManager(), new Runnable() {
				@Override
				public void run() {
					// Retries only if the login produced a user, so a cancelled login does
					// nothing.
					if(app.loginProvider.getUser() != null) {
						onDownloadClicked();
					}
				}
			});
		}			
	}
}

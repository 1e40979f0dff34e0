/*
 * Keeps a product basket stored in Realm and looks up products on a remote search service through
 * Retrofit, showing results, product details and status messages in popup windows. A scan goes
 * through handleScanResult to searchOnline, and toProducts turns each response into Product
 * objects for a listener. With forceOnline and product group search, this instance becomes the
 * listener, so an empty result list leads to a second request through searchOnlineFallback,
 * answered to the saved searchListener. The one popup field is shared by every show method: each
 * one dismisses the previous popup before building its own. ensureBasket must run before basket is
 * read; addToBasket and getBasket call it, while sendBasketMail and updateAmount use the field as
 * it already is.
 */
package de.seltatec.android.basket;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.GlideApp;
import de.seltatec.android.core.utils.graphics.ImageUtils;
import de.seltatec.android.domain.basket.InternalBasket;
import de.seltatec.android.domain.basket.InternalBasketPosition;
import de.seltatec.android.domain.basket.Product;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.model.User;
import de.seltatec.android.view.basket.internal.ProductListAdapter;
import de.seltatec.android.view.basket.internal.ProductSearchFragment;
import de.seltatec.android.view.html.ExternalWebViewActivity;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BasketProviderInternal extends BasketProvider implements BasketProvider.ProductSearchListener {

    /**
     * The popup currently shown by this instance. It is replaced by every show method, and the
     * click handlers of the detail view read it when they run.
     */
    private PopupWindow popup;

    /**
     * Realm-managed basket loaded lazily by ensureBasket. Any change to it or its positions has to
     * happen inside a Realm transaction.
     */
    private InternalBasket basket;

    /**
     * The caller's listener, kept while this instance relays a scan search or runs the fallback
     * search. It is cleared by showProductDetailWithListener and by the order button.
     */
    private ProductSearchListener searchListener;

    /**
     * Set only by handleScanResult on the relayed path, so that onSearchResults has a Context for
     * searchOnlineFallback.
     */
    private Activity activity;


    private void openUrl(Activity activity, String url, boolean openWindowsInAppIfAvailable) {
        if (url.toLowerCase().startsWith("https:") && openWindowsInAppIfAvailable) {
            Intent intent = new Intent(activity, ExternalWebViewActivity.class);
            intent.putExtra("URL_TO_LOAD", url);
            activity.startActivity(intent);

        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        }
    }


    /**
     * Maps each result entry to a new unmanaged Product. The description and its attributes are
     * merged into one HTML long text, the price text becomes cents, and hotspots become related
     * books. For example, description "Pump" with attribute Color=Red gives "Pump<br>Color: Red".
     */
    private List<Product> toProducts(ProductSearchOnlineResult result) {
        List<Product> products = new ArrayList<Product>();
        for (ProductSearchOnlineResult.ProductSearchOnlineResultEntry entry : result.entries) {
            Product product = new Product();
            product.setArticleNumber(entry.articleNumber);

            product.setTitle(entry.title);
            product.setShortText(entry.shortText);
            product.setImage(entry.image);
            product.setExternalUrl1(entry.externalUrl);

            StringBuilder longText = new StringBuilder(entry.description);

            for (ProductSearchOnlineResult.ProductSearchOnlineResultAttribute attribute : entry.attributes) {
                longText.append("<br>");
                longText.append(attribute.name);
                longText.append(": ");
                longText.append(attribute.value);
            }
            product.setLongText(longText.toString());

            // price text uses "." as grouping and "," as decimal separator, stored as cents
            if (StringUtils.isNotBlank(entry.price)) {
                String s = entry.price;
                // The dots must be removed before the comma becomes a dot, or the decimal point
                // would be stripped too: "1.234,56" becomes "1234,56", then "1234.56".
                s = s.replace(".","").replace(",",".");

                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                // setParseBigDecimal makes parse return an exact BigDecimal. "1234.56" times 100
                // gives 123456 cents, and longValue drops any further digits, so "1,999" gives 199
                // cents.
                DecimalFormat df = new DecimalFormat("#.##", symbols);
                df.setParseBigDecimal(true);

                try {
                    BigDecimal value = (BigDecimal) df.parse(s);
                    long cents = value.multiply(BigDecimal.valueOf(100)).longValue();
                    product.setPrice(cents);
                } catch (ParseException e) {
                    // throw stuff away
                }
            }
            // Copied even when a numeric price was parsed; showProductDetail lets price-on-request
            // win over the number.
            product.setPriceOnRequest(entry.priceOnRequest);

            // consecutive hotspots of the same book are added only once
            String lastHotspotId = "";
            // Only neighbouring duplicates are skipped, and the first hotspot of each run is kept.
            // Book ids A, A, B, A add three books: A, B and A again.
            for (ProductSearchOnlineResult.ProductSearchOnlineResultHotspot entryHotspot : entry.hotspots) {
                String hotspotId = entryHotspot.bookId;
                if (!lastHotspotId.equals(hotspotId)) {
                    Book hotspot = new Book();
                    hotspot.setId(entryHotspot.bookId);
                    hotspot.setTitle(entryHotspot.title);
                    hotspot.setCover(entryHotspot.cover);
                    hotspot.setLastPositionPdf(entryHotspot.position);

                    product.getRelatedBooks().add(hotspot);
                    lastHotspotId = hotspotId;
                }
            }

            products.add(product);
        }
        return products;
    }


    /**
     * Each configuration key is read with getString, so a missing one throws JSONException and no
     * mail is started. Each basket position becomes an "amount x articleNumber: title<br>" line
     * that replaces {{BASKET}} in the body. The body is then converted from HTML to styled text.
     * ACTION_SENDTO with a mailto: URI limits the choice to mail apps, and if no app is installed
     * the exception is logged.
     */
    public void sendBasketMail(Activity activity) {
        try {
            String target = config.getString("MailRequestTarget");
            String subject = config.getString("MailRequestSubject");
            String content = config.getString("MailRequestBody");

            String basketContent = "";
            for (InternalBasketPosition basketPosition : basket.getPositions()) {
                basketContent += basketPosition.getAmount() + "x " + basketPosition.getProduct().getArticleNumber() + ": " + basketPosition.getProduct().getTitle() + "<br>";
            }
            content = content.replace("{{BASKET}}", basketContent);

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL ,new String[] { target });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
            activity.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("BASKET", "could not send email, no activity found", e);
        } catch (JSONException e) {
            Log.e("BASKET", "could not send email", e);
        }
    }


    /**
     * Reached when this instance is the search listener (handleScanResult with forceOnline). It
     * passes the failure on to the caller's saved listener.
     */
    @Override
    public void onSearchFailed() {
        searchListener.onSearchFailed();
    }


    /**
     * An empty first result starts the fallback request with the same term. The fallback reports
     * straight to searchListener and never comes back here, so at most one retry happens.
     */
    @Override
    public void onSearchResults(List<Product> products, String searchTerm, User user) {
        if (products.size() == 0) {
            searchOnlineFallback(searchTerm, user, activity, searchListener);
        } else {
            searchListener.onSearchResults(products, searchTerm, user);
        }
    }

    @Override
    public void onPopupShown() {
        if (searchListener != null)
            searchListener.onPopupShown();
    }

    /**
     * Left empty: the detail popup's buttons call searchListener and listener directly, so nothing
     * is relayed through this instance.
     */
    @Override
    public void onProductOrdered(Product product) {
    }

    @Override
    public void onRelatedBooksRequested(Product product) {
    }

    /**
     * Reuses the first InternalBasket in the default Realm, or creates one in a transaction if
     * none exists, so the same stored basket is used across app runs. The Realm instance is left
     * open, which keeps the cached managed object readable.
     */
    private void ensureBasket() {
        if (basket == null) {
            Realm realm = Realm.getDefaultInstance();
            InternalBasket localBasket = realm.where(InternalBasket.class).findFirst();
            if (localBasket != null) {
                basket = localBasket;
            } else {
                realm.beginTransaction();
                basket = realm.createObject(InternalBasket.class);
                realm.commitTransaction();
            }
        }
    }

    @Override
    public boolean isInternalBasketSupported() {
        // False when the key is missing.
        return config.optBoolean("InternalBasketSupport", false);
    }

    @Override
    public boolean hasProductGroupSearch() {
        // True only when UrlProductGroupSearch is present and not empty.
        return StringUtils.isNotEmpty(config.optString("UrlProductGroupSearch", null));
    }


    /**
     * Matches positions by article number: a match gets its amount raised by one, otherwise a new
     * position holds a managed copy of the product. The scan and the change share one transaction,
     * so adding the same article twice leaves one position whose amount has grown by two.
     */
    @Override
    public void addToBasket(Product product) {
        ensureBasket();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        boolean positionExists = false;
        for (InternalBasketPosition basketPosition : basket.getPositions()) {
            if (basketPosition.getProduct().getArticleNumber().equals(product.getArticleNumber())) {
                basketPosition.setAmount(basketPosition.getAmount() + 1);
                positionExists = true;
                break;
            }
        }
        if (!positionExists) {
            // Only article number, barcode, texts, image and price are copied. External URL,
            // price-on-request and related books are not stored in the basket.
            InternalBasketPosition basketPosition = realm.createObject(InternalBasketPosition.class);
            Product basketProduct = realm.createObject(Product.class);
            basketProduct.setArticleNumber(product.getArticleNumber());
            basketProduct.setBarcode(product.getBarcode());
            basketProduct.setTitle(product.getTitle());
            basketProduct.setShortText(product.getShortText());
            basketProduct.setLongText(product.getLongText());
            basketProduct.setImage(product.getImage());
            basketProduct.setPrice(product.getPrice());
            basketPosition.setProduct(basketProduct);
            basket.getPositions().add(basketPosition);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Replaces the inherited listener, builds a Retrofit client from UrlProductSearchBase with
     * Gson, and sends the package name, the term and whether a user is present. The request runs
     * asynchronously. The callbacks read listener when the response arrives, so if a later call
     * has replaced it, an earlier response goes to the newer listener.
     */
    @Override
    public void searchOnline(final String searchTerm, final User user, Context context, ProductSearchListener listener) {
        this.listener = listener;
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(config.optString("UrlProductSearchBase"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                ;
        ProductSearchOnlineService service = retrofit.create(ProductSearchOnlineService.class);
        // Any non-null user counts as logged in; nothing else about the user is sent.
        boolean isLoggedIn = user != null;
        Call<ProductSearchOnlineResult> productSearch = service.searchProducts(context.getPackageName(), searchTerm, isLoggedIn);
        productSearch.enqueue(new Callback<ProductSearchOnlineResult>() {

            @Override
            public void onResponse(Call<ProductSearchOnlineResult> call, Response<ProductSearchOnlineResult> response) {
                // A non-2xx HTTP status ends here as a failure; network and conversion errors
                // arrive in onFailure instead.
                if (response.isSuccessful()) {
                    List<Product> products = toProducts(response.body());
                    if (BasketProviderInternal.this.listener != null) {
                        BasketProviderInternal.this.listener.onSearchResults(products, searchTerm, user);
                    }
                } else {
                    Log.e("BASKET", "unknown error during product search");
                    if (BasketProviderInternal.this.listener != null)
                        BasketProviderInternal.this.listener.onSearchFailed();
                }
            }

            @Override
            public void onFailure(Call<ProductSearchOnlineResult> call, Throwable t) {
                Log.e("BASKET", "error during product search" + t.getLocalizedMessage(), t);
                if (BasketProviderInternal.this.listener != null)
                    BasketProviderInternal.this.listener.onSearchFailed();
            }

        });
    }


    /**
     * Inflates the detail layout and fills in title, article number, description, price, up to
     * four info links and the order and catalog buttons. It then sizes a popup to the screen,
     * shows it near the bottom and notifies listener.
     */
    @Override
    public void showProductDetail(final Activity activity, View parentView, final Product product, final User user, boolean showDescription, boolean showFullViewButton, boolean showRelatedBooksButton) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View productDetailView = inflater.inflate(R.layout.productsearch_detail, null, false);
        final View layoutDescription = productDetailView.findViewById(R.id.layout_productsearch_detail_description);
        layoutDescription.setVisibility(showDescription ? View.VISIBLE : View.GONE);
        final TextView title = ((TextView) productDetailView.findViewById(R.id.textview_productsearch_detail_title));
        title.setText(product.getTitle());

        ((TextView) productDetailView.findViewById(R.id.textview_productsearch_detail_articlenumber)).setText(activity.getResources().getString(R.string.lvb_scanner_articlenumber) + ": " + product.getArticleNumber());

        final TextView textProductInfo = ((TextView) productDetailView.findViewById(R.id.textview_productsearch_detail_label_description));
        textProductInfo.setText(activity.getResources().getString(R.string.lvb_scanner_product_info).toUpperCase());

        final TextView textDetailInfo = ((TextView) productDetailView.findViewById(R.id.textview_productsearch_detail_label_info));
        textDetailInfo.setText(activity.getResources().getString(R.string.lvb_scanner_additional_info).toUpperCase());

        final LinearLayout layoutInfo = (LinearLayout) productDetailView.findViewById(R.id.layout_productsearch_info);
        final TextView textDescription = ((TextView) productDetailView.findViewById(R.id.textview_productsearch_detail_description));
        final View scrollDescription = productDetailView.findViewById(R.id.scrollview_productsearch_detail_description);
        final View viewSeparator = productDetailView.findViewById(R.id.view_productsearch_separator);

        final TextView infoLink1 = ((TextView) productDetailView.findViewById(R.id.texview_productsearch_info1));
        final TextView infoLink2 = ((TextView) productDetailView.findViewById(R.id.texview_productsearch_info2));
        final TextView infoLink3 = ((TextView) productDetailView.findViewById(R.id.texview_productsearch_info3));
        final TextView infoLink4 = ((TextView) productDetailView.findViewById(R.id.texview_productsearch_info4));

        final TextView price = ((TextView) productDetailView.findViewById(R.id.textview_productsearch_detail_price));

        String text = product.getLongText();
        // The long text is preferred, and the short text is used only when the long text is blank.
        if (!StringUtils.isNotBlank(text))
            text = product.getShortText();
        if (StringUtils.isNotBlank(text)) {
            textProductInfo.setVisibility(View.VISIBLE);
            textDescription.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));

            // Clicking the description label swaps the info-link area for the description and
            // moves the bold style to this label.
            textProductInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutInfo.setVisibility(View.GONE);
                    textDescription.setVisibility(View.VISIBLE);
                    textDetailInfo.setTypeface(Typeface.create(textDetailInfo.getTypeface(), Typeface.NORMAL));
                    textProductInfo.setTypeface(textProductInfo.getTypeface(), Typeface.BOLD);
                }
            });
        } else {
            textDescription.setText("");
        }

        // Price-on-request wins over any numeric price. Cents are formatted as German currency, so
        // 123456 shows as "1.234,56 €". A price of zero or less hides the field.
        if (product.isPriceOnRequest()) {
            price.setText("Preis auf Anfrage");
            price.setVisibility(View.VISIBLE);
        } else if (product.getPrice() > 0) {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
            price.setText(format.format(((double) product.getPrice()) / 100));
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }



        // The four link slots are filled in a fixed order: leaflet, datasheet, 3D animation, web
        // link. Each link present takes the next slot, and i counts them. With four checks for
        // four slots, i never goes past 4.
        List<TextView> infoViews = new ArrayList<>();
        infoViews.add(infoLink1);
        infoViews.add(infoLink2);
        infoViews.add(infoLink3);
        infoViews.add(infoLink4);
        int i = 0;

        if (StringUtils.isNotBlank(product.getLeaflet())) {
            infoViews.get(i).setText(activity.getString(R.string.lvb_scanner_product_info_leaflet));
            // The increment happens on the second get, so the text and the click handler both go
            // to the same slot before i moves on.
            infoViews.get(i++).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getLeaflet()));
                    activity.startActivity(browserIntent);
                }
            });
        }
        if (StringUtils.isNotBlank(product.getDatasheet())) {
            infoViews.get(i).setText(activity.getString(R.string.lvb_scanner_product_info_datasheet));
            infoViews.get(i++).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getDatasheet()));
                    activity.startActivity(browserIntent);
                }
            });
        }
        if (StringUtils.isNotBlank(product.getAnimation())) {
            infoViews.get(i).setText(activity.getString(R.string.lvb_scanner_product_info_3d));
            infoViews.get(i++).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getAnimation()));
                    activity.startActivity(browserIntent);
                }
            });
        }
        // When this flag is set, the external URL is offered on the catalog button instead of
        // taking a link slot.
        boolean openInCatalogButtonAsExternalProductlink = config.optBoolean("OpenInCatalogButtonAsExternalProductlink", false);
        if (!openInCatalogButtonAsExternalProductlink && StringUtils.isNotBlank(product.getExternalUrl1())) {
            infoViews.get(i).setText(activity.getString(R.string.lvb_scanner_product_info_web));
            infoViews.get(i++).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getExternalUrl1()));
                    activity.startActivity(browserIntent);
                }
            });
        }
        // Only the first i slots are shown. For example, a datasheet and a web link give i = 2, so
        // slots 1 and 2 are shown.
        infoLink1.setVisibility(i== 0 ? View.GONE : View.VISIBLE);
        infoLink2.setVisibility(i < 2 ? View.GONE : View.VISIBLE);
        infoLink3.setVisibility(i < 3 ? View.GONE : View.VISIBLE);
        infoLink4.setVisibility(i < 4 ? View.GONE : View.VISIBLE);

        // The additional-info label is shown only when there is at least one link; otherwise the
        // link area and its label are hidden.
        if (i > 0) {
            textProductInfo.setTypeface(textProductInfo.getTypeface(), Typeface.BOLD);
            textDetailInfo.setVisibility(View.VISIBLE);

            textDetailInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutInfo.setVisibility(View.VISIBLE);
                    textDescription.setVisibility(View.GONE);
                    textDetailInfo.setTypeface(textDetailInfo.getTypeface(), Typeface.BOLD);
                    textProductInfo.setTypeface(Typeface.create(textProductInfo.getTypeface(), Typeface.NORMAL));
                }
            });
        } else {
            textDetailInfo.setVisibility(View.GONE);
            layoutInfo.setVisibility(View.GONE);

            textProductInfo.setTypeface(Typeface.create(textProductInfo.getTypeface(), Typeface.NORMAL));
        }

        final ImageView image = (ImageView) productDetailView.findViewById(R.id.imageview_productsearch_detail);
        GlideApp.with(activity)
                .load(product.getImage())
                .into(image);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Width is capped at 450dp. The open height is 450dp or the screen minus 20dp, and the
        // closed height is 180dp or the screen minus 250dp, whichever is smaller. On a 400dp-tall
        // screen the closed height is 150dp.
        int widthPopup = Math.min(ImageUtils.dpToPx(activity, 450), width);
        int heightPopupOpen = Math.min(ImageUtils.dpToPx(activity, 450), (size.y - ImageUtils.dpToPx(activity, 20)));
        int heightPopupClosed = Math.min(ImageUtils.dpToPx(activity, 180), (size.y - ImageUtils.dpToPx(activity, 250)));

        int heightPopup = showDescription ? heightPopupOpen : heightPopupClosed;
        // Dismissing first ensures the previous popup from this instance is closed before the
        // field is overwritten.
        if (popup != null) {
            popup.dismiss();
        }
        // Focusable, and touchable outside with a background set, so a tap outside the popup
        // closes it.
        popup = new PopupWindow(productDetailView, widthPopup, heightPopup, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_corners));

        final ImageButton buttonToggle = (ImageButton)productDetailView.findViewById(R.id.button_productsearch_detail_fullview);
        if (!showFullViewButton) {
            buttonToggle.setVisibility(View.INVISIBLE);
        } else {
            buttonToggle.setVisibility(View.VISIBLE);

            // Toggles by the current visibility of the description area. Expanded shows the
            // description, three title lines, a 100dp image and the open height. Collapsed shows
            // one line, a 50dp image and the closed height.
            buttonToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (layoutDescription.getVisibility() == View.GONE) {
                        layoutDescription.setVisibility(View.VISIBLE);
                        title.setMaxLines(3);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                        params.height = ImageUtils.dpToPx(activity, 100);
                        params.width = ImageUtils.dpToPx(activity, 100);
                        image.setLayoutParams(params);
                        buttonToggle.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_arrow_down));
                        popup.update(widthPopup, heightPopupOpen);
                    } else {
                        layoutDescription.setVisibility(View.GONE);
                        title.setMaxLines(1);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                        params.height = ImageUtils.dpToPx(activity, 50);
                        params.width = ImageUtils.dpToPx(activity, 50);
                        image.setLayoutParams(params);
                        buttonToggle.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_arrow_up));
                        popup.update(widthPopup, heightPopupClosed);
                    }
                }
            });
        }

        TextView textOrder = (TextView)productDetailView.findViewById(R.id.button_productsearch_detail_order);
        // In PRODUCT_DETAIL mode there is no order button; otherwise its label depends on whether
        // the basket type is NOTEPAD.
        if (basketType == BasketType.PRODUCT_DETAIL) {
            textOrder.setVisibility(View.GONE);
        } else {
            textOrder.setVisibility(View.VISIBLE);
            textOrder.setText(basketType == BasketType.NOTEPAD ? activity.getString(R.string.lvb_basket_button_notepad) : activity.getString(R.string.lvb_basket_button_basket));
            textOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If searchListener is set and listener is not a ProductSearchFragment, both
                    // are told of the order and searchListener is cleared, so a second click
                    // reaches only listener. In every other case only listener is told.
                    if (searchListener != null && !(listener instanceof ProductSearchFragment)) {
                        searchListener.onProductOrdered(product);
                        searchListener = null;
                    } else if (listener != null) {
                        searchListener = null;
                    }
                    listener.onProductOrdered(product);
                }
            });
        }

        TextView textCatalog = (TextView)productDetailView.findViewById(R.id.button_productsearch_detail_catalog);
        // With the flag and a URL, the button opens the external URL through ACTION_VIEW, because
        // openUrl is called with the in-app flag off. Otherwise, if there are related books and
        // the button is wanted, it keeps its layout visibility and requests them. Otherwise it is
        // hidden.
        if (openInCatalogButtonAsExternalProductlink && StringUtils.isNotBlank(product.getExternalUrl1())) {
            textCatalog.setVisibility(View.VISIBLE);
            textCatalog.setText("parts-store.example");
            textCatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl(activity, product.getExternalUrl1(), false);
                }
            });
        } else if (product.getRelatedBooks().size() >= 1 && showRelatedBooksButton) {
            textCatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The popup is closed only when more than one related book exists; with
                        // exactly one, it stays open while the listener handles the request.
                        if (popup != null && product.getRelatedBooks().size() > 1)
                            popup.dismiss();
                        listener.onRelatedBooksRequested(product);
                    }
                }
            });
        } else {
            textCatalog.setVisibility(View.GONE);
        }

        // When either button is visible, the separator is shown and the description scroll area
        // shrinks to 140dp; otherwise the area gets 200dp.
        if (textOrder.getVisibility() == View.VISIBLE || textCatalog.getVisibility() == View.VISIBLE) {
            viewSeparator.setVisibility(View.VISIBLE);
            scrollDescription.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(activity, 140)));
        } else {
            viewSeparator.setVisibility(View.GONE);
            scrollDescription.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(activity, 200)));
        }

        // Anchored at the bottom of the parent's window, with an offset of 150 pixels, not dp.
        popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 150);

        if (listener != null) {
            listener.onPopupShown();
        }
    }


    @Override
    public void showProductDetailWithListener(Activity activity, View parentView, final Product product, final User user, boolean showDescription, boolean showFullViewButton, boolean showRelatedBooksButton, final ProductSearchListener listener) {
        // Clearing searchListener means the order button will notify only the listener passed
        // here.
        this.listener = listener;
        this.searchListener = null;
        showProductDetail(activity, parentView, product, user, showDescription, showFullViewButton, showRelatedBooksButton);
    }

    @Override
    public void openProductUrl(Activity activity, Product product) {
        try {
            // [ARTICLENUMBER] is replaced by the URL-encoded article number, so "A 1/2" becomes
            // "A+1%2F2". The page always opens in the in-app web view, whatever its scheme. A
            // missing key or an encoding error is only logged.
            String productUrl = config.getString("UrlProductDetail");
            productUrl = productUrl.replace("[ARTICLENUMBER]", URLEncoder.encode(product.getArticleNumber(), "UTF-8"));
            Intent intent = new Intent(activity, ExternalWebViewActivity.class);
            intent.putExtra("URL_TO_LOAD", productUrl);
            activity.startActivity(intent);
        } catch (UnsupportedEncodingException | JSONException e) {
            Log.e("BASKET", "could not create product url ", e);
        }
    }

    @Override
    public void handleScanResult(Activity activity, String scanResult, User user, boolean forceOnline, ProductSearchListener listener) {
        if (isInternalBasketSupported()) {
            // Only the text after the last "=" is searched for, so a scan ending in "?id=123"
            // searches for "123".
            String code = StringUtils.substringAfterLast(scanResult, "=");
            // Only on this path does this instance stand between the search and the caller, which
            // lets an empty result trigger the fallback search.
            if (forceOnline && hasProductGroupSearch()) {
                // empty results are passed on to the fallback search in onSearchResults()
                searchListener = listener;
                this.activity = activity;
                searchOnline(code, user, activity, this);
            } else {
                searchOnline(code, user, activity, listener);
            }
        } else {
            // open scanned result as url
            openUrl(activity, scanResult, true);
        }
    }


    /**
     * Shows the products as a list in a popup, up to 450dp wide and 300dp tall (or the screen
     * minus 250dp). Unlike the other show methods, it does not call onPopupShown.
     */
    @Override
    public void showProductList(final Activity activity, View parentView, List<Product> products, User user) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        width = Math.min(ImageUtils.dpToPx(activity, 450), width - ImageUtils.dpToPx(activity, 0));

        height = Math.min(ImageUtils.dpToPx(activity, 300), size.y - ImageUtils.dpToPx(activity,250));

        LayoutInflater layoutInflater = (LayoutInflater) Realm.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.product_list, null, false);

        final ListView productList = (ListView)inflatedView.findViewById(R.id.listview_product_list);
        ProductListAdapter adapter = new ProductListAdapter(activity, products);
        productList.setAdapter(adapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail with the description but with no full-view or related-books
                // button. showProductDetail dismisses this list popup first.
                showProductDetail(activity, parentView, products.get(position), user, true, false, false);
            }
        });

        if (popup != null) {
            popup.dismiss();
        }
        popup = new PopupWindow(inflatedView, width, height, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_corners));
        popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 150);
    }


    @Override
    public void showStatus(Activity activity, View parentView, String title, String info, String image, ProductStatusType type) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.productsearch_status, null, false);
        TextView titleView = (TextView)inflatedView.findViewById(R.id.textview_productsearch_status_title);
        titleView.setText(title);
        // Error statuses get a red title, and every other type gets a green one.
        if (type == ProductStatusType.ERROR)
            titleView.setTextColor(Color.parseColor("#FF3B30"));
        else
            titleView.setTextColor(Color.parseColor("#34C759"));
        ((TextView)inflatedView.findViewById(R.id.textview_productsearch_status_info)).setText(info);
        ImageView imageView = (ImageView)inflatedView.findViewById(R.id.imageview_productsearch_status);
        // The image is loaded only when a non-blank source is given; otherwise the layout's own
        // image stays.
        if (StringUtils.isNotBlank(image)) {
            GlideApp.with(activity)
                    .load(image)
                    .into(imageView)
            ;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        width = Math.min(ImageUtils.dpToPx(activity, 450), width - ImageUtils.dpToPx(activity, 20));

        // Height is at most 80dp, or the screen height minus 250dp if that is smaller.
        height = Math.min(ImageUtils.dpToPx(activity, 80), size.y - ImageUtils.dpToPx(activity,250));

        if (popup != null) {
            popup.dismiss();
        }
        popup = new PopupWindow(inflatedView, width, height, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_corners));
        popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 150);

        if (listener != null) {
            listener.onPopupShown();
        }
    }

    /**
     * Positions at or past the end of the list are ignored. An amount below 1 removes the position
     * and deletes both it and its product from Realm; any other amount replaces the stored one.
     * For example, updateAmount(0, 2) removes the third position.
     */
    public void updateAmount(int amount, int position) {
        if (position >= basket.getPositions().size())
            return;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        if (amount < 1) {
            InternalBasketPosition basketPosition = basket.getPositions().get(position);
            // The product reference is taken before any deletion, because once the position is
            // deleted its product can no longer be reached through it.
            Product product = basketPosition.getProduct();
            basket.getPositions().remove(position);
            product.deleteFromRealm();
            basketPosition.deleteFromRealm();
        } else {
            basket.getPositions().get(position).setAmount(amount);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Lazily loads or creates the stored basket on first use.
     */
    public InternalBasket getBasket() {
        ensureBasket();
        return this.basket;
    }


    /**
     * Works like searchOnline but calls the fallback endpoint and stores the listener in
     * searchListener instead of listener. Responses go straight to searchListener, read when they
     * arrive, and never back through onSearchResults, so an empty fallback result is passed on as
     * is.
     */
    public void searchOnlineFallback(final String searchTerm, final User user, Context context, ProductSearchListener listener) {
        this.searchListener = listener;
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(config.optString("UrlProductSearchBase"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                ;
        ProductSearchOnlineService service = retrofit.create(ProductSearchOnlineService.class);
        boolean isLoggedIn = user != null;
        Call<ProductSearchOnlineResult> productSearch = service.searchProductsFallback(context.getPackageName(), searchTerm, isLoggedIn);
        productSearch.enqueue(new Callback<ProductSearchOnlineResult>() {

            @Override
            public void onResponse(Call<ProductSearchOnlineResult> call, Response<ProductSearchOnlineResult> response) {
                if (response.isSuccessful()) {
                    List<Product> products = toProducts(response.body());
                    if (searchListener != null) {
                        searchListener.onSearchResults(products, searchTerm, user);
                    }
                } else {
                    Log.e("BASKET", "unknown error during product search");
                    if (searchListener != null)
                        searchListener.onSearchFailed();
                }
            }

            @Override
            public void onFailure(Call<ProductSearchOnlineResult> call, Throwable t) {
                Log.e("BASKET", "error during product search" + t.getLocalizedMessage(), t);
                if (searchListener != null)
                    searchListener.onSearchFailed();
            }

        });
    }
}

/*
 * Runs a paged product search against an online web service and turns each returned product into a
 * search result entry that carries a filled Product as its payload. startSearch clears the
 * inherited result, query and page counter, then calls performSearch. performSearch advances the
 * page and issues an asynchronous Retrofit request; on response it appends the entries to one
 * section of the shared result and notifies the listener. Later performSearch calls fetch the
 * following pages into the same section. Only the most recent request is kept in call, and a
 * failed or cancelled search ends in finishSearch, which clears the results.
 */
package de.seltatec.android.core.search.products;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.util.Log;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.SeltatecAndroidApplication;
import de.seltatec.android.core.search.Search;
import de.seltatec.android.core.search.SearchResultEntry;
import de.seltatec.android.core.search.SearchResultSection;
import de.seltatec.android.domain.basket.Product;
import de.seltatec.android.model.User;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Online product search implementation.
 */
public class ProductSearchOnline extends Search {

    /**
     * Used to reach the application config, the package name and string resources.
     */
    private final Context context;

    /**
     * Entries requested per page; 20 until startSearch stores the caller's value.
     */
    private int pageSize = 20;
    /**
     * Index of the last page requested; resetResults sets it to -1 so that the first performSearch
     * asks for page 0.
     */
    private int page = 0;
    /**
     * User, that performs the search
     */
    private User user = null;
    /**
     * preferred language
     */
    private String language;
    /**
     * the request of the last page asked for
     */
    private Call<ProductSearchOnlineResult> call;

    /**
     * Default constructor.
     *
     * @param context
     * @param language the preferred language setting
     */
    public ProductSearchOnline(Context context, String language) {
        this.context = context;
        this.language = language;
    }

    /**
     * Requests the next page by incrementing page first, so after startSearch (page -1) the
     * request asks for page 0 and the next call for page 1. Results arrive asynchronously, so
     * callers learn of them only through the listener.
     */
    @Override
    public void performSearch() {
        searching = true;
        cancelled = false;
        page++;
        if (listener != null) {
            listener.onSearchStarted();
        }

        // Gson with the date format used by the web service
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyyMMdd")
                .create();

        // The base URL comes from the basket provider config under UrlProductSearchBase; Retrofit
        // and the service are rebuilt for every page request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(((SeltatecAndroidApplication) context.getApplicationContext()).basketProvider.getConfig().optString("UrlProductSearchBase"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        ProductSearchOnlineService service = retrofit.create(ProductSearchOnlineService.class);

        // Cancels the earlier request before replacing it, so its failure callback sees a call
        // that is no longer the current one and ignores it.
        if (call != null) {
            call.cancel();
        }
        // The package name fills the appId path segment, and loggedIn is true whenever a user was
        // given to startSearch.
        call = service.searchProducts(context.getPackageName(), query, page, pageSize, language, user != null);
        call.enqueue(new Callback<ProductSearchOnlineResult>() {
            @Override
            public void onResponse(Call<ProductSearchOnlineResult> call, Response<ProductSearchOnlineResult> response) {
                if (response.isSuccessful()) {
                    ProductSearchOnlineResult results = response.body();
                    // Decides whether the caller may ask for another page.
                    moreAvailable = results.hasMoreResults;

                    for (ProductSearchOnlineResult.ProductSearchOnlineResultEntry responseEntry : results.products) {

                        // The section is created only when the first entry arrives, so a response
                        // with no products leaves the result without sections.
                        if (result.getSections().isEmpty()) {
                            // Create first section, if the first entry needs to be added
                            SearchResultSection section = new SearchResultSection();
                            section.setType(SearchResultSection.ResultSectionType.BOOKS);
                            section.setTitle(context.getString(R.string.lvb_scanner_product_search_results));
                            result.getSections().add(section);
                        }

                        // the search result entry that is display to the user
                        SearchResultEntry searchResultEntry = new SearchResultEntry();
                        searchResultEntry.setText(responseEntry.title);
                        // The article number serves as both the page number and the book id of the
                        // entry.
                        searchResultEntry.setPageNumber(responseEntry.articleNumber);
                        searchResultEntry.setImageUrl(responseEntry.image);
                        searchResultEntry.setBookId(responseEntry.articleNumber);

                        // the product that is used as payload for the search result entry
                        Product product = new Product();
                        product.setTitle(responseEntry.title);
                        product.setArticleNumber(responseEntry.articleNumber);
                        product.setImage(responseEntry.image);
                        product.setShortText(responseEntry.shortText);
                        product.setRelatedBooks(new ArrayList<>());

                        // create long text representation
                        StringBuilder longTextWithAttributes = new StringBuilder(responseEntry.longText);
                        // Each attribute is appended as an HTML line break followed by name:
                        // value, e.g. long text Foo with attribute Size=10 becomes Foo<br>Size:
                        // 10.
                        for (ProductSearchOnlineResult.ProductSearchOnlineResultEntryAttribute attribute : responseEntry.attributes) {
                            longTextWithAttributes
                                    .append("<br>")
                                    .append(attribute.name)
                                    .append(": ")
                                    .append(attribute.value);
                        }
                        product.setLongText(longTextWithAttributes.toString());

                        // parse price
                        if (StringUtils.isNotBlank(responseEntry.price)) {
                            // Converts the comma-decimal format to a dot decimal, e.g. 1.234,56
                            // becomes 1234,56 and then 1234.56.
                            String parsableValue = responseEntry.price.replace(".", "").replace(",", ".");

                            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                            symbols.setDecimalSeparator('.');
                            DecimalFormat decimalFormat = new DecimalFormat("#.##", symbols);
                            decimalFormat.setParseBigDecimal(true);
                            try {
                                BigDecimal bigDecimal = (BigDecimal) decimalFormat.parse(parsableValue);
                                // Stored in hundredths as a long, so 1234.56 gives 123456;
                                // longValue drops digits past the second decimal (12.345 gives
                                // 1234). On a parse error the price stays unset.
                                product.setPrice(bigDecimal.multiply(BigDecimal.valueOf(100)).longValue());
                            } catch (ParseException e) {
                                //nop
                            }
                        }

                        product.setPriceOnRequest(responseEntry.priceOnRequest);
                        // The optional link fields below are set to an empty string when blank or
                        // null.
                        if (StringUtils.isNotBlank(responseEntry.leaflet)) {
                            String leaflet = responseEntry.leaflet;
                            // Only the part before the first pipe is kept, e.g. a.pdf|b.pdf gives
                            // a.pdf.
                            if (leaflet.contains("|")) {
                                leaflet = StringUtils.substringBefore(leaflet, "|");
                            }
                            product.setLeaflet(leaflet);
                        } else {
                            product.setLeaflet("");
                        }
                        if (StringUtils.isNotBlank(responseEntry.datasheet)) {
                            // Spaces are escaped as %20 so the value can be used as a URL; other
                            // characters are left unchanged.
                            product.setDatasheet(responseEntry.datasheet.replace(" ", "%20"));
                        } else {
                            product.setDatasheet("");
                        }
                        // An animation value that contains an HTML link (a href) is discarded and
                        // replaced by an empty string.
                        if (StringUtils.isNotBlank(responseEntry.animation) && !responseEntry.animation.contains("a href")) {
                            product.setAnimation(responseEntry.animation);
                        } else {
                            product.setAnimation("");
                        }
                        if (StringUtils.isNotBlank(responseEntry.externalUrl1)) {
                            product.setExternalUrl1(responseEntry.externalUrl1);
                        } else {
                            product.setExternalUrl1("");
                        }
                        if (StringUtils.isNotBlank(responseEntry.externalUrl2)) {
                            product.setExternalUrl2(responseEntry.externalUrl2);
                        } else {
                            product.setExternalUrl2("");
                        }

                        // link search result entry with product
                        searchResultEntry.setPayload(product);

                        // search result is stored in first section
                        SearchResultSection firstSection = result.getSections().get(0);
                        // Every entry, across all pages, is appended to the single first section.
                        firstSection.getEntries().add(searchResultEntry);
                    }

                    if (listener != null) {
                        listener.onResultsUpdated();
                    }
                    // Runs after onResultsUpdated, so listeners see the new entries before the
                    // search-finished event.
                    finishSearch();

                } else {
                    // error during request
                    Log.e("APPLOG", "------> unknown error during search");
                    // An unsuccessful HTTP status is treated like a cancellation, so finishSearch
                    // clears the results and the query.
                    cancelled = true;
                    finishSearch();
                }
            }

            @Override
            public void onFailure(Call<ProductSearchOnlineResult> call, Throwable t) {
                if (call != ProductSearchOnline.this.call) {
                    // the request of an earlier query, cancelled for a new one
                    return;
                }
                Log.e("APPLOG", "------> error during search" + t.getLocalizedMessage(), t);
                // Marks the search as cancelled so finishSearch wipes the partial results.
                cancelled = true;
                finishSearch();
            }
        });
    }

    /**
     * Clears searching and wipes the results when the search was cancelled or failed. It then
     * resets the flag for the next search and reports onSearchFinished(false) to the listener.
     */
    private void finishSearch() {
        searching = false;
        if (cancelled) {
            resetResults();
        }
        cancelled = false;
        if (listener != null) {
            listener.onSearchFinished(false);
        }
    }

    /**
     * Empties the query and all sections, allows more results again, and sets page to -1 so that
     * the next performSearch starts at page 0.
     */
    private void resetResults() {
        query = "";
        result.getSections().clear();
        moreAvailable = true;
        page = -1;
    }

    /**
     * Marks the search as cancelled and cancels the pending request; Retrofit reports a cancelled
     * call through onFailure, which then runs finishSearch and clears the results.
     */
    @Override
    public void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Starts a new search from page 0. The previous results are cleared before the new query and
     * user are stored, because resetResults also empties query.
     */
    @Override
    public void startSearch(String query, int pageSize, User user) {
        this.pageSize = pageSize;

        searching = true;
        resetResults();
        this.query = query;
        this.user = user;
        performSearch();
    }

    /**
     * Only stores the language for later requests; the current search is not re-run.
     */
    @Override
    public void onQueryChanged(String language) {
        this.language = language;
    }
}

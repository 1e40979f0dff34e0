/*
 * Gson data model for an online product search response: a flag saying more results exist and a
 * list of product entries, each carrying text, media and link strings, a price and name/value
 * attributes. @Expose only matters when the Gson instance is built to exclude unannotated fields.
 */
package de.seltatec.android.core.search.products;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchOnlineResult {
    @Expose
    @SerializedName("hasMoreResults")
    public boolean hasMoreResults;

    @Expose
    @SerializedName("products")
    public List<ProductSearchOnlineResultEntry> products = new ArrayList<>();


    public static class ProductSearchOnlineResultEntry {
        @Expose
        @SerializedName("articlenumber")
        public String articleNumber;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("shortText")
        public String shortText;

        @Expose
        @SerializedName("longText")
        public String longText;

        @Expose
        @SerializedName("image")
        public String image;

        @Expose
        @SerializedName("leaflet")
        public String leaflet;

        @Expose
        @SerializedName("datasheet")
        public String datasheet;

        @Expose
        @SerializedName("animation")
        public String animation;

        @Expose
        @SerializedName("externalUrl1")
        public String externalUrl1;
        @Expose
        @SerializedName("externalUrl2")
        public String externalUrl2;

        @Expose
        @SerializedName("price")
        public String price;

        @Expose
        @SerializedName("priceOnRequest")
        public boolean priceOnRequest;

        @Expose
        @SerializedName("attributes")
        public List<ProductSearchOnlineResultEntryAttribute> attributes;

    }

    public static class ProductSearchOnlineResultEntryAttribute {
        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("value")
        public String value;
    }
}

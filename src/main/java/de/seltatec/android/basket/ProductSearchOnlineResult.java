/*
 * Gson model of the online product search response. It holds a "products" array of entries, each
 * with text, price, image and link fields, name/value attributes, and hotspots that place the
 * product on a page of an edition. @SerializedName maps the JSON keys, several of which differ
 * from the field names. @Expose marks every field, so a Gson built to read only exposed fields
 * still fills them all.
 */
package de.seltatec.android.basket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchOnlineResult {

    /**
     * Initialised to an empty list, so a response without a "products" key yields no entries
     * rather than null.
     */
    @Expose
    @SerializedName("products")
    public List<ProductSearchOnlineResultEntry> entries = new ArrayList<ProductSearchOnlineResultEntry>();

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

        /**
         * Filled from the JSON key longText.
         */
        @Expose
        @SerializedName("longText")
        public String description;

        @Expose
        @SerializedName("image")
        public String image;

        @Expose
        @SerializedName("externalUrl1")
        public String externalUrl;

        @Expose
        @SerializedName("price")
        public String price;

        /**
         * Primitive, so it reads false when the key is missing.
         */
        @Expose
        @SerializedName("priceOnRequest")
        public boolean priceOnRequest;

        /**
         * Unlike hotspots this has no initialiser, so it is null when the response has no
         * attributes key.
         */
        @Expose
        @SerializedName("attributes")
        public List<ProductSearchOnlineResultAttribute> attributes;

        @Expose
        @SerializedName("hotspots")
        public List<ProductSearchOnlineResultHotspot> hotspots = new ArrayList<ProductSearchOnlineResultHotspot>();
    }

    public static class ProductSearchOnlineResultHotspot {
        @Expose
        @SerializedName("editionTitle")
        public String title;

        @Expose
        @SerializedName("editionCustomId")
        public String bookId;

        /**
         * Read from pageIndex; as an int it is 0 when the key is absent.
         */
        @Expose
        @SerializedName("pageIndex")
        public int position;

        @Expose
        @SerializedName("editionImage")
        public String cover;
    }

    public static class ProductSearchOnlineResultAttribute {
        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("value")
        public String value;
    }

}

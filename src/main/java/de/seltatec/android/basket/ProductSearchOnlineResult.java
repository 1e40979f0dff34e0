package de.seltatec.android.basket;

import b9.Expose;
import b9.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchOnlineResult {

    @Expose
    @SerializedName("products")
    public List<ProductSearchOnlineResultEntry> products = new ArrayList<ProductSearchOnlineResultEntry>();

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
        @SerializedName("externalUrl1")
        public String externalUrl;

        @Expose
        @SerializedName("price")
        public String price;

        @Expose
        @SerializedName("priceOnRequest")
        public boolean priceOnRequest;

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
        public String editionTitle;

        @Expose
        @SerializedName("editionCustomId")
        public String editionCustomId;

        @Expose
        @SerializedName("pageIndex")
        public int pageIndex;

        @Expose
        @SerializedName("editionImage")
        public String editionImage;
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

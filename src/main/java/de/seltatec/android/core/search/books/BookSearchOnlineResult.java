/*
 * Gson model of the online edition search response: one page of matching editions, plus a flag
 * that says whether more pages exist. Each edition carries its id, title, validity date, image,
 * and the text passages where the term matched. The @Expose marks matter when Gson is set to skip
 * fields that lack them.
 */
package de.seltatec.android.core.search.books;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookSearchOnlineResult {
    @Expose
    @SerializedName("results")
    public List<BookSearchOnlineResultEntry> results=new ArrayList<>();
    @Expose
    @SerializedName("hasMoreResults")
    public boolean hasMoreResults;

    public static class BookSearchOnlineResultEntry{
        @Expose
        @SerializedName("customId")
        public String customId;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("validFrom")
        public Date validFrom;

        @Expose
        @SerializedName("image")
        public String image;

        @Expose
        @SerializedName("textPassages")
        public List<BookSearchOnlineResultTextPassage> textPassages=new ArrayList<>();

    }

    public static class BookSearchOnlineResultTextPassage{
        @Expose
        @SerializedName("pageIndex")
        public int pageIndex;
        @Expose
        @SerializedName("extract")
        public String extract;
    }
}

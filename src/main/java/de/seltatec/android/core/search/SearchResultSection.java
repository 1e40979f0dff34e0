/*
 * One titled group of search hits, tagged with the kind of source it came from; SearchResult holds
 * a list of these and joins their entries in order.
 */
package de.seltatec.android.core.search;

import java.util.ArrayList;
import java.util.List;

public class SearchResultSection {
    private String title;
    private String subtitle;
    /**
     * Starts empty and getEntries returns it by reference, so callers add entries through that
     * getter.
     */
    private List<SearchResultEntry> entries=new ArrayList<>();

    public List<SearchResultEntry> getEntries() {
        return entries;
    }

    /**
     * Null until setType is called.
     */
    private ResultSectionType type;

    public void setType(ResultSectionType type) {
        this.type = type;
    }

    public ResultSectionType getType() {
        return type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Two source kinds: books and PDFs.
     */
    public enum ResultSectionType{
        BOOKS,PDF
    }
}

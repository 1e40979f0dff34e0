/*
 * Groups search hits into ordered sections and also gives a flat view of every entry across them.
 */
package de.seltatec.android.core.search;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
    /**
     * Starts empty rather than null, so getEntries can loop without a check; getSections returns
     * this same list for callers to fill.
     */
    private List<SearchResultSection> sections=new ArrayList<>();

    public List<SearchResultSection> getSections() {
        return sections;
    }

    /** The entries of all sections, in order. */
    public List<SearchResultEntry> getEntries() {
        // A new list on each call, so changing it leaves the sections untouched.
        List<SearchResultEntry> entries = new ArrayList<>();
        for (SearchResultSection section : sections) {
            entries.addAll(section.getEntries());
        }
        return entries;
    }
}

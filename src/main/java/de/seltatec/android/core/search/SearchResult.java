package de.seltatec.android.core.search;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
    private List<SearchResultSection> sections=new ArrayList<>();

    public List<SearchResultSection> getSections() {
        return sections;
    }
}

package de.seltatec.android.core.search;

import de.seltatec.android.model.User;

/**
 * Common state for a search. One result object is kept per instance; subclasses clear its sections
 * on reset and append to them while searching, and listeners read it after a callback.
 */
public abstract class Search {
    protected SearchListener listener;
    protected SearchResult result = new SearchResult();
    protected String currentTitle=null;

    public String getCurrentTitle() {
        return currentTitle;
    }

    public SearchResult getResult() {
        return result;
    }

    /**
     * Volatile because the offline search runs on a worker thread, while cancel() and
     * isSearching() may be called from another thread.
     */
    protected volatile boolean searching;

    public String getQuery() {
        return query;
    }

    protected String query="";
    protected volatile boolean cancelled;
    protected boolean moreAvailable;

    public boolean isMoreAvailable() {
        return moreAvailable;
    }

    public boolean isSearching() {
        return searching;
    }

    public void setListener(SearchListener listener){
        this.listener=listener;
    }


    /**
     * searches for the query and initiates a callback when the first results are available
     * @param query
     * @param initialAmount
     * @param user
     */
    public abstract void startSearch(String query, int initialAmount, User user);

    public abstract void onQueryChanged(String query);

    /**
     * initiates the search for the next set of query results.
     * the results are directly written to the internal SearchResult object so users of this
     * search can read out the new values after the listener callback onResultsUpdated was received.
     */
    public abstract void performSearch();

    /**
     * cancels the search
     */
    public abstract void cancel();
}

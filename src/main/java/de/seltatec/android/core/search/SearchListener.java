/*
 * Callbacks a search reports through: search start, book search start, result updates, and the
 * finish with a flag for cancellation.
 */
package de.seltatec.android.core.search;

public interface SearchListener {
    void onResultsUpdated();
    void onSearchStarted();
    void onSearchFinished(boolean cancelled);
    void onBookSearchStarted();
}

/*
 * Orders Seltatec items by title with case-sensitive String.compareTo. Null titles sort after all
 * non-null ones, and two null titles count as equal.
 */
package de.seltatec.android.model.helper;

import de.seltatec.android.model.book.Seltatec;

import java.util.Comparator;

public class SeltatecTitleComparator implements Comparator<Seltatec> {
    public int compare(Seltatec a, Seltatec b) {
        if (a.getTitle() == null && b.getTitle() == null) return 0;
        if (a.getTitle() == null) return 1;
        if (b.getTitle() == null) return -1;
        return a.getTitle().compareTo(b.getTitle());
    }
}

/*
 * Orders Seltatec items newest first by negating Date.compareTo; a null publication date throws
 * NullPointerException.
 */
package de.seltatec.android.model.helper;

import de.seltatec.android.model.book.Seltatec;

import java.util.Comparator;

public class SeltatecPublicationDateComparator implements Comparator<Seltatec> {
    public int compare(Seltatec a, Seltatec b) {
        return - a.getPublicationDate().compareTo(b.getPublicationDate());
    }
}

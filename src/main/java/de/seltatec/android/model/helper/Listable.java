/*
 * Marker interface with no members; the Category class implements it.
 */
package de.seltatec.android.model.helper;

public interface Listable {
}

/*
 * Class with no members; Seltatec stores it in its bookmark and user bookmark lists.
 */
package de.seltatec.android.model.book;

public class Bookmark {
}

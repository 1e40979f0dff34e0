/*
 * Declares an empty class with no fields or methods.
 */
package de.seltatec.android.core.xml;

public class ProductSearchParser {
}

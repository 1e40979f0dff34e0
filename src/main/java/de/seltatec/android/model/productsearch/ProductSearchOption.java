/*
 * Option type with no members; ProductSearchParameter keeps a list of them.
 */
package de.seltatec.android.model.productsearch;

public class ProductSearchOption {
}

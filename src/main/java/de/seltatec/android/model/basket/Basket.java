/*
 * Model class for a basket; it declares no fields or methods.
 */
package de.seltatec.android.model.basket;

public class Basket {
}

/*
 * Product model with these defaults: unit "Stück", package size and quantity step 1, stock state
 * unknown, stock quantity -1, and an empty list of Book objects. Only number and name have
 * getters.
 */
package de.seltatec.android.model.product;

import de.seltatec.android.domain.book.Book;

import java.util.ArrayList;
import java.util.List;

public class Product implements Cloneable {

    private String number;
    private String name;
    private String unit = "Stück";

    private int packageSize = 1;
    private int quantityStep = 1;
    private ProductStockState stockState = ProductStockState.ProductStockStateUnknown;
    private int stockQuantity = -1;
    private List<Book> books = new ArrayList<Book>();

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public enum ProductStockState {
        ProductStockStateUnknown,
        ProductStockStateAvailable,
        ProductStockStateNotAvailable,
    }

}

/*
 * Search filter parameter with a key, a display label and a path, all set only through setters. It
 * also has a package-private options list that starts empty.
 */
package de.seltatec.android.model.productsearch;

import java.util.ArrayList;

public class ProductSearchParameter {
    private String key;
    private String label;
    private String path;
    
    ArrayList<ProductSearchOption> options = new ArrayList<ProductSearchOption>();

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

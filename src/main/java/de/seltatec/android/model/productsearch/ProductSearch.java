/*
 * Observable product search model. It holds the available filter parameters, the selected ones,
 * maps of filter and search values, result filters and results. The constructor calls
 * initParameters, which defines five filter parameters, each with a key, a German label and a
 * result path. It also seeds an empty filter value for each key.
 */
package de.seltatec.android.model.productsearch;

import de.seltatec.android.model.product.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Observable;

public class ProductSearch extends Observable {
    private ArrayList<ProductSearchParameter> parameters;
    private ArrayList<ProductSearchParameter> selectedParameters;
    /**
     * Package-private, so other classes in this package read and change these maps directly.
     */
    HashMap<String, String> filterValues = new HashMap<String, String>();
    HashMap<String, String> searchValues = new HashMap<String, String>();

    /**
     * Each list entry maps a name to its own string-to-string map.
     */
    ArrayList<HashMap<String, HashMap<String, String>>> resultFilters = new ArrayList<HashMap<String, HashMap<String, String>>>();

    boolean searching = false;

    ArrayList<Product> results = new ArrayList<Product>();
    public ProductSearch() {
        super();
        initParameters();
    }


    /**
     * Calling this again rebuilds both parameter lists and drops any selection. It sets the five
     * filter values back to empty strings. Search values, results and result filters keep their
     * contents.
     */
    public void initParameters() {
        // Hersteller
        ProductSearchParameter par1 = new ProductSearchParameter();
        par1.setKey("MANUFACTURER_NAME");
        par1.setLabel("Hersteller");
        // The path picks the string values of the filter whose name equals the key, so keep key
        // and path in step when editing either.
        par1.setPath("de.idon.seltatec.custom.sonepar.model.SoneparProductSearchResult/mainFilters/filter[name='MANUFACTURER_NAME']/values/string");

        // Artikelklasse
        ProductSearchParameter par2 = new ProductSearchParameter();
        par2.setKey("ARTICLE_CLASS");
        par2.setLabel("Artikelklasse");
        par2.setPath("de.idon.seltatec.custom.sonepar.model.SoneparProductSearchResult/mainFilters/filter[name='ARTICLE_CLASS']/values/string");

        // Herstellerprogramm
        ProductSearchParameter par3 = new ProductSearchParameter();
        par3.setKey("MANUFACTURER_PROGRAM");
        par3.setLabel("Herstellerprogramm");
        par3.setPath("de.idon.seltatec.custom.sonepar.model.SoneparProductSearchResult/mainFilters/filter[name='MANUFACTURER_PROGRAM']/values/string");

        // Abrechn. Kennz.
        ProductSearchParameter par4 = new ProductSearchParameter();
        par4.setKey("BILLING_MARK");
        par4.setLabel("Abrechn. Kennz.");
        par4.setPath("de.idon.seltatec.custom.sonepar.model.SoneparProductSearchResult/mainFilters/filter[name='BILLING_MARK']/values/string");

        // Auf Lager
        ProductSearchParameter par5 = new ProductSearchParameter();
        par5.setKey("AVAILABILITY");
        par5.setLabel("Auf Lager");
        par5.setPath("de.idon.seltatec.custom.sonepar.model.SoneparProductSearchResult/mainFilters/filter[name='AVAILABILITY']/values/string");

        filterValues.put("MANUFACTURER_NAME", "");
        filterValues.put("ARTICLE_CLASS", "");
        filterValues.put("MANUFACTURER_PROGRAM", "");
        filterValues.put("BILLING_MARK", "");
        filterValues.put("AVAILABILITY", "");
        
        // The list keeps the order par1 to par5. Arrays.asList is fixed-size, so it is copied into
        // an ArrayList that can grow.
        parameters = new ArrayList<ProductSearchParameter>(Arrays.asList(par1, par2, par3, par4, par5));
        selectedParameters = new ArrayList<ProductSearchParameter>();
    }
}

package de.seltatec.android.core.search.products;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface that defines the online product search web service API endpoint. The implementation is provided using the library Retrofit.
 */
public interface ProductSearchOnlineService {
    /**
     * This method searches products by title or barcode
     */
    @GET("backend/app/{appId}/productsearch/titleOrBarcode")
    Call<ProductSearchOnlineResult> searchProducts(@Path("appId") String appId, @Query("searchTerm") String searchTerm, @Query("page") int page, @Query("pageSize") int pageSize, @Query("lang") String lang, @Query("loggedIn") boolean loggedIn);
}

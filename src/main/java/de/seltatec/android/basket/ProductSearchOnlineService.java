/*
 * Retrofit endpoints for product search. Both fill the app id into the path and send searchTerm
 * and loggedIn as query parameters. The fallback queries the productGroup path and the other
 * queries the text path.
 */
package de.seltatec.android.basket;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProductSearchOnlineService {

	@GET("backend/app/{appId}/productsearch/productGroup")
	Call<ProductSearchOnlineResult> searchProductsFallback(@Path("appId") String appId, @Query("searchTerm") String searchTerm, @Query("loggedIn") boolean loggedIn);

	@GET("backend/app/{appId}/productsearch/text")
	Call<ProductSearchOnlineResult> searchProducts(@Path("appId") String appId, @Query("searchTerm") String searchTerm, @Query("loggedIn") boolean loggedIn);

}

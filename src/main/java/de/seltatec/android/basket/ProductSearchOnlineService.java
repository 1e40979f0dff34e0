package de.seltatec.android.basket;

import cd.GET;
import cd.Path;
import cd.Query;

import yc.Call;

public interface ProductSearchOnlineService {

	@GET("backend/app/{appId}/productsearch/productGroup")
	Call<ProductSearchOnlineResult> searchProductGroup(@Path("appId") String appId, @Query("searchTerm") String searchTerm, @Query("loggedIn") boolean loggedIn);

	@GET("backend/app/{appId}/productsearch/text")
	Call<ProductSearchOnlineResult> searchText(@Path("appId") String appId, @Query("searchTerm") String searchTerm, @Query("loggedIn") boolean loggedIn);

}

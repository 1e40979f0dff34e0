/*
 * Retrofit declaration of the paged edition search: appId fills the path, and the term, page
 * number and page size go out as query parameters. The returned Call does nothing until the caller
 * executes or enqueues it.
 */
package de.seltatec.android.core.search.books;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import retrofit2.Call;

public interface BookSearchOnlineService {
    @GET("backend/app/{appId}/search/editions")
    Call<BookSearchOnlineResult> searchEditions(@Path("appId") String appId, @Query("searchterm") String searchTerm, @Query("page") int page,@Query("pageSize") int pageSize);
}

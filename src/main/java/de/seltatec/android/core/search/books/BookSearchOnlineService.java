package de.seltatec.android.core.search.books;

import http.GET;
import http.Path;
import http.Query;

import retrofit.Call;

public interface BookSearchOnlineService {
    @GET("backend/app/{appId}/search/editions")
    Call<BookSearchOnlineResult> searchEditions(@Path("appId") String appId, @Query("searchterm") String searchTerm, @Query("page") int page,@Query("pageSize") int pageSize);
}

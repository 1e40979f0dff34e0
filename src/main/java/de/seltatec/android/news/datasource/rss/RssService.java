/*
 * A Retrofit interface that fetches an RSS feed from a full URL passed per call.
 */
package de.seltatec.android.news.datasource.rss;

import retrofit2.http.GET;
import retrofit2.http.Url;

import retrofit2.Call;

public interface RssService {

    @GET
    Call<RssResponse> fetchFeed(@Url String urlString);

}

/*
 * Retrofit API with one GET whose full URL is passed per call.
 */
package de.seltatec.android.core.xml;

import retrofit2.http.GET;
import retrofit2.http.Url;

import retrofit2.Call;

public interface ChannelIndexParserService {
    @GET
    Call<ChannelIndexParserResponse> fetchChannelIndex(@Url String channelIndexUrl);
}

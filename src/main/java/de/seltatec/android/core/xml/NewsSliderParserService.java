/*
 * Declares the GET call that fetches the slider feed from a full URL.
 */
package de.seltatec.android.core.xml;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface NewsSliderParserService {


    @GET
    Call<NewsSliderParserResponse> fetchSlider(@Url String newsSliderUrl);

}

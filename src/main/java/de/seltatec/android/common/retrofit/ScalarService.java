/*
 * Retrofit interface that issues a GET to a caller-supplied URL and returns the body as a String.
 */
package de.seltatec.android.common.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ScalarService {

	@GET
	Call<String> fetchString(@Url String url);

}

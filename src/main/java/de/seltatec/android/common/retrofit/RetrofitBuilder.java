/*
 * Builds a Retrofit instance whose OkHttp client answers an authentication challenge with HTTP
 * Basic credentials, and whose base URL is cut down to scheme and host.
 */
package de.seltatec.android.common.retrofit;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetrofitBuilder {

	public static Retrofit build(String baseUrl, final String username, final String password) {

		OkHttpClient client = new OkHttpClient.Builder().authenticator(new Authenticator() {
			@Override
			public Request authenticate(Route route, Response response) {

				// OkHttp calls this after a 401 response. Returning null ends the retry loop, so a
				// second rejection of the same credentials reaches the caller instead of
				// repeating.
				if (response.request().header("Authorization") != null) {
					return null; // Give up, we've already attempted to authenticate.
				}

				String credential = Credentials.basic(username, password);

				return response.request().newBuilder().header("Authorization", credential).build();

			}
		}).build();

		String prefix = "http://";
		if (!baseUrl.startsWith(prefix)) {
			prefix = "https://";
		}
		baseUrl = prefix + StringUtils.substringBefore(StringUtils.substringAfter(baseUrl, prefix), "/") + "/";

		Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(SimpleXmlConverterFactory.create()).build();
		return retrofit;
	}

}

package de.seltatec.android.common.retrofit;

import bd.a_2;

import ic.Authenticator;
import ic.Credentials;
import ic.OkHttpClient;
import ic.Request;
import ic.Response;
import ic.Route;

import wc.b_2;

import yc.Retrofit;

public class RetrofitBuilder {

	public static Retrofit create(String baseUrl, final String username, final String password) {

		OkHttpClient client = new OkHttpClient.Builder().authenticator(new Authenticator() {
			@Override
			public Request authenticate(Route route, Response response) {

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
		baseUrl = prefix + b_2.v(b_2.t(baseUrl, prefix), "/") + "/";

		Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(a_2.f()).build();
		return retrofit;
	}

}

package de.seltatec.android.common.retrofit;

import cd.GET;
import cd.Url;

import yc.Call;

public interface ScalarService {

	@GET
	Call<String> fetchString(@Url String url);

}

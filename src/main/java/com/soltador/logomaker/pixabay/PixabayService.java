/*
 * Retrofit interface that sends a GET to "api", with each map entry as a query parameter.
 */
package com.soltador.logomaker.pixabay;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PixabayService {
	
	@GET("api")
	Call<ResponseImage> getImages(@QueryMap Map<String, String> params);

}

/*
 * Builds Retrofit service implementations pointed at PixabayConstants.BASE_URL, with Gson parsing
 * the JSON responses.
 */
package com.soltador.logomaker.pixabay;

import android.os.Build;

import java.util.Collections;
import java.util.List;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServices {

    public <T> T getService(Class<T> serviceClass) {
        return getRetrofit().create(serviceClass);
    }

    /**
     * Builds a new OkHttp client and a new Retrofit on every call, under the instance lock, so
     * each getService call gets its own stack.
     */
    public synchronized Retrofit getRetrofit() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Only on Android N (API 24), connections are limited to TLS 1.2 with the single cipher
        // suite TLS_DHE_RSA_WITH_AES_256_CBC_SHA, while other versions keep OkHttp's default
        // connection specs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            final List<ConnectionSpec> specs = Collections.singletonList(
                    new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA)
                            .build()
            );
            httpClient.connectionSpecs(specs);
        }

        OkHttpClient client = httpClient.build();
        
        final Retrofit.Builder builder = new Retrofit.Builder()
    	        .baseUrl(PixabayConstants.BASE_URL)
    	        .addConverterFactory(GsonConverterFactory.create())
    	        .client(client);
        
        return builder.build();
    }

}

/*
 * Builds a Retrofit implementation of a service interface, optionally with one OkHttp interceptor
 * in front of every call. Each call makes a new OkHttpClient and a new Retrofit, so services
 * created separately share nothing.
 */
package com.norvirex.academy.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.norvirex.academy.BuildConfig;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services against BuildConfig.BASE_URL, a build setting (the pom's api.base.url).
 * Request bodies are written with snake_case keys, as CallbackAdapter reads them.
 */
public class ServiceGenerator {

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    public static <S> S createService(Class<S> serviceClass, Interceptor interceptor) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // A null interceptor, as the one-argument overload passes, gives a client with no extra
        // interceptor.
        if (interceptor != null) {
            client.addInterceptor(interceptor);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.BASE_URL)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .build();
        return retrofit.create(serviceClass);
    }
}

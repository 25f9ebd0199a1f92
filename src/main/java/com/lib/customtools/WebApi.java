/*
 * Holds one process-wide Retrofit client for the tracker web API, created on the first request and
 * reused afterwards.
 */
package com.lib.customtools;

import android.content.Context;

import com.lib.customtools.retrofits.RetrofitApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebApi {

    private static WebApi instance;
    private final RetrofitApi retrofitApi;

    private WebApi() {
        // The base URL is read from the webapi.url system property only once, when the single
        // instance is built, so later changes to the property have no effect.
        retrofitApi = new Retrofit.Builder()
                .baseUrl(System.getProperty("webapi.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RetrofitApi.class);
    }

    /**
     * Synchronized so two threads cannot each build an instance.
     */
    public static synchronized WebApi getInstance(Context context) {
        if (instance == null) {
            instance = new WebApi();
        }
        return instance;
    }

    public RetrofitApi getRetrofitApi() {
        return retrofitApi;
    }
}

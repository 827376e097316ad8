/*
 * Builds the Retrofit instance that ApiService calls go through, with long network timeouts and
 * lenient Gson parsing of responses.
 */
package com.tellevo.meet.people.dating.Network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Read as minutes below, so connect, write and read each allow up to 2 minutes.
     */
    private static final long TIME_OUT = 2L;

    /**
     * Overridable through the dating.api.url system property; Retrofit needs the base URL to end
     * in "/" so endpoint paths resolve under it.
     */
    public static final String BASE_URL = System.getProperty("dating.api.url", "http://api.example/dating_app/v1/");



    /**
     * Builds a new OkHttpClient and Retrofit on every call; nothing is cached between calls.
     */
    public static Retrofit getClient() {
        OkHttpClient okHttpClient;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIME_OUT, TimeUnit.MINUTES)
                .writeTimeout(TIME_OUT, TimeUnit.MINUTES)
                .readTimeout(TIME_OUT, TimeUnit.MINUTES);

        okHttpClient = builder.build();

        // Lenient mode lets Gson accept loosely formed JSON instead of rejecting it.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();


        return retrofit;

    }
}

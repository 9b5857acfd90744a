/*
 * Builds Retrofit service proxies for the weather API, using Jackson with Kotlin support and
 * RxJava 2 call adapters. The base URL is read from the "archisnapper.server" system property and
 * falls back to WEATHER_URL. createService sets 180-second timeouts on the shared client builder,
 * builds a new Retrofit and stores it. getRetrofit returns that stored instance, or builds an
 * unstored one whose client lacks those timeouts when createService has not yet run.
 */
package com.ralmetor.archisnapper5.data.network;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class WeatherServiceGenerator {
    public static final String WEATHER_URL = "https://api.openweathermap.org/";
    public static final int TIMEOUT = 180;
    public static final String WEATHER_APP_ID = "YOUR_OPENWEATHERMAP_APP_ID";

    /**
     * These builders are per instance and reused, so each createService call rebuilds the client
     * and replaces the stored Retrofit.
     */
    private OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    private Retrofit.Builder builder = getBuilder();
    private Retrofit retrofit;

    public <S> S createService(Class<S> serviceClass) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClient.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        httpClient.readTimeout(TIMEOUT, TimeUnit.SECONDS);
        httpClient.writeTimeout(TIMEOUT, TimeUnit.SECONDS);

        retrofit = builder
                .client(httpClient.build())
                .build();

        return retrofit.create(serviceClass);
    }

    public Retrofit getRetrofit() {
        if (retrofit != null) {
            return retrofit;
        }

        return builder
                .client(httpClient.build())
                .build();
    }

    /**
     * Unknown JSON properties are ignored, so extra fields in a weather response do not fail
     * deserialization.
     */
    private Retrofit.Builder getBuilder() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(System.getProperty("archisnapper.server", WEATHER_URL));
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.registerModule(new KotlinModule());
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, 
        false);
        retrofitBuilder.addConverterFactory(JacksonConverterFactory.create(objectMapper));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        return retrofitBuilder;
    }

}

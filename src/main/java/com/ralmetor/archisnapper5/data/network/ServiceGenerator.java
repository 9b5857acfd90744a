/*
 * Builds Retrofit services for the backend: a Retrofit.Builder set up at construction holds the
 * base URL, Jackson conversion and the RxJava 2 adapter, and createService attaches a new OkHttp
 * client that adds the sync id query value and 180-second timeouts before creating the service.
 * The last Retrofit built is kept so getRetrofit can return it; before any createService call,
 * getRetrofit builds one from the field client instead.
 */
package com.ralmetor.archisnapper5.data.network;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServiceGenerator {

    /**
     * Default base URLs; getBuilder picks one by staging mode, and the archisnapper.server system
     * property wins when set.
     */
    public static final String PROD_API_BASE_URL = "https://app.service.example/";
    public static final String DEBUG_API_BASE_URL = "https://test.service.example/";

    public static final String PATH_AUTH_TOKEN = "auth_token";
    public static final String PATH_LOGS = "logs";
    public static final String PATH_VERSION = "version";
    public static final String PATH_PLATFORM = "platform";
    /**
     * Seconds, applied separately to connect, read and write.
     */
    public static final int TIMEOUT = 180;
    public static final String PLATFORM = "platform";
    public static final String APP_VERSION = "app_version";
    public static final String ACCEPT = "application/json";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String SYNC_ID_QUERY = "sync_id";

    /**
     * Only getRetrofit's fallback uses this client, which has neither the sync id interceptor nor
     * the timeouts.
     */
    private OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    /**
     * Runs at construction, so staging mode and the system property are read once per instance.
     */
    private Retrofit.Builder builder = getBuilder();
    private Retrofit retrofit;


    public <S> S createService(Class<S> serviceClass) {
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // set the log level
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Read once per call and captured by the interceptor, so a key stored later only reaches
        // services created afterwards.
        String syncIdKey = ManagerSharedPreferences.getSyncIdKey();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // appends the sync id to every request
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                HttpUrl originalHttpUrl = original.url();

                HttpUrl newUrl = originalHttpUrl.newBuilder()
                        .addQueryParameter(SYNC_ID_QUERY, syncIdKey)
                        .build();

                Request newRequest = original.newBuilder()
                        .url(newUrl)
                        .build();

                return chain.proceed(newRequest);
            }

        });

        httpClient.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        httpClient.readTimeout(TIMEOUT, TimeUnit.SECONDS);
        httpClient.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
        // The builder is shared, so this replaces any earlier client on it and overwrites the kept
        // Retrofit.
        retrofit = builder
                .client(httpClient.build())
                .build();
        return retrofit.create(serviceClass);
    }



    public Retrofit getRetrofit()
    {
        if(retrofit!=null)
        {
            return retrofit;
        }

        // Each call here builds another Retrofit until createService has run.
        return builder.client(httpClient.build()).build();
    }


    private Retrofit.Builder getBuilder()
    {
        Retrofit.Builder builder = new Retrofit.Builder();

        if (Sync.isStagingActive()) {
            builder.baseUrl(System.getProperty("archisnapper.server", DEBUG_API_BASE_URL));
        }
        else {
            builder.baseUrl(System.getProperty("archisnapper.server", PROD_API_BASE_URL));
        }

        // Setup ObjectMapper and register Kotlin module
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new KotlinModule());
        // Extra JSON fields in replies are ignored instead of failing the conversion.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Add it to Converter Factory, this tells Retrofit to use Jackson for
        // serializing and deserializing JSON requests and responses
        builder.addConverterFactory(JacksonConverterFactory.create(mapper));

        // Lets interface methods return Single as well as Call.
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return builder;
    }



}

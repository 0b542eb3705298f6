/*
 * Provides a lazily created, shared Retrofit service for the backend API, whose base URL comes
 * from the myfreecash.api.url system property or a fixed default. The private constructor builds a
 * plain OkHttpClient with 40 second timeouts, while buildClient assembles a separate client with
 * body logging and a JSON Accept header.
 */
package com.synotor.myfreecash.networking;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APIManager {

    private static APIManager sharedManager;
    private static OkHttpClient okHttpClient = null;
    private APIService serivce;

    private OkHttpClient buildClient() {
        // Returns the static client at once when okHttpClient already holds one.
        if (okHttpClient != null) {
            return okHttpClient;
        }
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(40000, TimeUnit.MILLISECONDS)
                .readTimeout(40000, TimeUnit.MILLISECONDS);

        // Log body and header into Logcat
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs headers and full bodies of both requests and responses.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);

        // Add interceptor that asks for JSON responses
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .addHeader("Accept", "application/json")
                        .build();
                try {
                    return chain.proceed(request);
                } catch (SocketTimeoutException | UnknownHostException e) {
                    e.printStackTrace();
                    throw new IOException(e);
                }

            }
        });

        return okHttpClientBuilder.build();
    }

    private APIManager() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(40, TimeUnit.SECONDS);
        httpClient.readTimeout(40, TimeUnit.SECONDS);

        // Scalars is registered first, so String and primitive bodies are converted there and
        // every other type falls through to Gson.
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(System.getProperty("myfreecash.api.url", "https://api.backend.example"))
                        .client(httpClient.build())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
        serivce = retrofit.create(APIService.class);
    }

    public static APIManager sharedInstance() {
        // Created on the first call and returned on each later one, so all callers share one
        // APIService.
        if (sharedManager == null) {
            sharedManager = new APIManager();
        }
        return sharedManager;
    }

    public APIService service() {
        return serivce;
    }


}

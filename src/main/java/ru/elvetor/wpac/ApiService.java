/*
 * Keeps one process-wide Retrofit client with a Gson converter, built by the first getInstance
 * call from either the stored site_host or a given URL. getApi turns it into an Api proxy.
 */
package ru.elvetor.wpac;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiService {
    /**
     * Once set, it is never replaced, so later getInstance calls of either form ignore their
     * argument and a changed site_host has no effect here.
     */
    private static ApiService mInstance;
    private Retrofit mRetrofit;

    private ApiService(Context context) {
        SharedPreferences sPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        mRetrofit = new Retrofit.Builder()
            .baseUrl(Objects.requireNonNull(sPref.getString("site_host", "")))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    }

    public static ApiService getInstance(Context context) {
        if (mInstance == null)
            mInstance = new ApiService(context);
        return mInstance;
    }

    private ApiService(String url) {
        mRetrofit = new Retrofit.Builder()
            .baseUrl(Objects.requireNonNull(url))
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    }

    public static ApiService getInstance(String url) {
        if (mInstance == null) mInstance = new ApiService(url);
        return mInstance;
    }

    public Api getApi() {
        return mRetrofit.create(Api.class);
    }
}

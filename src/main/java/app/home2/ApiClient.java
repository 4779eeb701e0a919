/*
 * Builds one shared Retrofit instance when the class loads and hands it out through the singleton,
 * so every caller gets the same client aimed at the stories host, with an OkHttp client that logs
 * full request and response bodies.
 */
package app.home2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ApiClient {
    private static Retrofit retrofit;
    public static final ApiClient instance = new ApiClient();

    private ApiClient() {}

    public final Retrofit getRetrofit() {
        return retrofit;
    }

    static {
        OkHttpClient client;
        // Lenient parsing lets Gson accept slightly malformed JSON instead of failing the call.
        Gson gson = new GsonBuilder().setLenient().create();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        // Converter order matters: the scalars factory is tried first and handles String and
        // primitive bodies, and every other type falls through to Gson.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://stories.example/")
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }
}

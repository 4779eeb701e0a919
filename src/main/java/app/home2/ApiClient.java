package app.home2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import in.g0_2;
import jn.a_2;
import kn.k_2;

/**
 * Builds one shared client in the static block when the class loads, so every caller of
 * getRetrofit gets the same configured instance.
 */
public final class ApiClient {
    private static g0_2 retrofit;
    public static final ApiClient instance = new ApiClient();

    private ApiClient() {}

    public final g0_2 getRetrofit() {
        return retrofit;
    }

    static {
        OkHttpClient client;
        Gson gson = new GsonBuilder().setLenient().create();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(null, 1, null);
        // BODY level logs headers and full bodies of every request and response.
        interceptor.d(HttpLoggingInterceptor.Level.BODY);
        client = new OkHttpClient.Builder().a(interceptor).b();

        retrofit = new g0_2.b_2()
                .b("https://stories.example/")
                .f(client)
                .a(k_2.f())
                .a(a_2.f(gson))
                .d();
    }
}

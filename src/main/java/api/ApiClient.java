package api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit clients with Gson for a backend base URL; answers arrive on the main thread.
 */
public class ApiClient {

    /**
     * Where the backend is reached, such as http://127.0.0.1:8089/: the scheme, host and port of
     * every base URL the screens name are replaced by it. MBCMovieGuideApp sets it from the
     * movie_api_host setting; null keeps the URLs as named.
     */
    public static String host;

    public static Retrofit getClient(String baseUrl) {
        return getRetrofit(baseUrl);
    }

    public static Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(onHost(baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /** The URL with the scheme, host and port of host, when host is set. */
    public static String onHost(String url) {
        if (host == null) return url;
        HttpUrl named = HttpUrl.get(url);
        return HttpUrl.get(host).newBuilder().encodedPath(named.encodedPath()).encodedQuery(named.encodedQuery()).build().toString();
    }
}

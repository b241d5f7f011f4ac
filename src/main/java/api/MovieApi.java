/*
 * Retrofit interface whose paths resolve against the base URL ApiClient builds, so the client each
 * caller creates decides which backend a call reaches. Form-encoded calls send their @Field values
 * as a form body, while the watchlist add sends a WatchlistRequest serialized by the Gson
 * converter.
 */
package api;

import java.util.ArrayList;

import models.AppConfig;
import models.LoginResponse;
import models.Movie;
import models.WatchlistRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The backend's calls. Calls for a user carry the access token from login in Authorization.
 */
public interface MovieApi {

    @FormUrlEncoded
    @POST("api/login/social")
    Call<LoginResponse> socialLogin(@Field("UID") String uid, @Field("UIDSignature") String uidSignature,
                                    @Field("signatureTimestamp") String timestamp, @Field("provider") String provider,
                                    @Field("loginType") String loginType, @Field("firstName") String firstName,
                                    @Field("lastName") String lastName);

    @FormUrlEncoded
    @POST("api/login/facebook")
    Call<LoginResponse> facebookTokenLogin(@Field("accessToken") String accessToken);

    @GET("api/config")
    Call<AppConfig> getAppConfig();

    @GET("api/movies")
    Call<ArrayList<Movie>> getMovies();

    @GET("api/movies/{id}")
    Call<Movie> getMovieDetails(@Path("id") String movieId);

    @GET("api/actors/{id}/movies")
    Call<ArrayList<Movie>> getActorMovies(@Path("id") String actorId);

    /**
     * The header value is sent exactly as the caller passes it; nothing is prefixed here.
     */
    @GET("api/watchlist")
    Call<ArrayList<Movie>> getWatchlist(@Header("Authorization") String accessToken);

    /**
     * With Call<Void> no body is read, so callers judge the outcome by the response code alone.
     */
    @POST("api/watchlist")
    Call<Void> addToWatchlist(@Header("Authorization") String accessToken, @Body WatchlistRequest request);

    /**
     * LocalFunctions.registerUserNotifications fills playerId from the push token and deviceId
     * from ANDROID_ID.
     */
    @FormUrlEncoded
    @POST("api/notifications/subscribe")
    Call<Void> subscribeNotifications(@Header("Authorization") String accessToken, @Field("playerId") String playerId,
                                      @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("api/notifications/unsubscribe")
    Call<Void> unsubscribeNotifications(@Header("Authorization") String accessToken, @Field("playerId") String playerId,
                                        @Field("deviceId") String deviceId);
}

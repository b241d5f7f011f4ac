/*
 * Application subclass that runs MyApplication's start-up, then points ApiClient at the configured
 * backend host, and offers a one-shot fetch of the app configuration. lastUpdate and firstRun are
 * plain fields that other code sets and reads.
 */
package com.belvarex.mbcmovieguide.application;

import android.app.Activity;

import com.nordatec.apps.android.mbcguide.MyApplication;

import java.util.Date;

import api.ApiClient;
import api.MovieApi;
import models.AppConfig;
import resources.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application of all parts: MyApplication's start, plus the backend host and the app
 * configuration the newer screens use.
 */
public class MBCMovieGuideApp extends MyApplication {

    public Date lastUpdate;
    public boolean firstRun;

    public interface QuizCallback {
        void onSuccess(AppConfig config);

        void onError(Call<AppConfig> call, int code);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so clients built during MyApplication's own start-up still use
        // their URLs as named.
        ApiClient.host = getString(R.string.movie_api_host);
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    /** Loads the app configuration; the callback, if any, hears of it while activity is open. */
    public void loadAppConfig(final QuizCallback callback, final Activity activity) {
        ApiClient.getClient("https://cms.example/backend/").create(MovieApi.class).getAppConfig()
                .enqueue(new Callback<AppConfig>() {
                    @Override
                    public void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
                        // Answers arrive on the main thread through ApiClient's executor. With a
                        // non-null callback, activity must be non-null, and nothing is delivered
                        // once the activity is finishing.
                        if (callback == null || activity.isFinishing()) return;
                        // A 200 with an empty body counts as an error and reaches onError with
                        // code 200.
                        if (response.code() == 200 && response.body() != null) callback.onSuccess(response.body());
                        else callback.onError(call, response.code());
                    }

                    @Override
                    public void onFailure(Call<AppConfig> call, Throwable t) {
                        // Code 0 marks a call that got no HTTP answer at all, such as a network
                        // failure.
                        if (callback != null && !activity.isFinishing()) callback.onError(call, 0);
                    }
                });
    }
}

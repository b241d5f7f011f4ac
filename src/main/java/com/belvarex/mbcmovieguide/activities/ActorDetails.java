/*
 * Shows one actor's photo, name and movies. onCreate has to prepare the image loader, its options
 * and the view references before populateActor reads the ActorInfo passed in the launching Intent
 * and fills the header. Only after that does loadMovies run, because it needs actor.id to fetch
 * the actor's movies through Retrofit. loadMovies and its callback share the loading flag and the
 * SwipeRefreshLayout spinner, so a second request is not started while one is pending.
 * Pull-to-refresh and the retry button of every error dialog all re-enter loadMovies, and
 * setMovies shows each successful non-empty result.
 */
package com.belvarex.mbcmovieguide.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.belvarex.mbcmovieguide.utils.LocalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import resources.AppResources;

import adapters.MovieAdapter;

import models.ActorInfo;
import models.Movie;

import java.util.ArrayList;

import api.ApiClient;
import api.MovieApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActorDetails extends BaseActivity {

    public ImageView actorImage, backArrow, blurredImage;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout backButton;
    public TextView nameText, noMoviesText;
    public RecyclerView moviesList;

    public Activity activity;
    public Prefs prefs;

    public MovieApi              movieApi;
    public Call<ArrayList<Movie>>  movieCall;
    /**
     * Intent extra key under which the caller must put a Serializable ActorInfo; populateActor and
     * loadMovies both dereference the value read from it, so the extra has to be present.
     */
    public static final String EXTRA_ACTOR_DETAILS = "ACTOR_DETAILS";
    /**
     * Set when a request is enqueued and cleared by its callback; while it is true, loadMovies
     * does nothing, so repeated swipes or retries do not stack requests.
     */
    public boolean loading = false;
    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions, blurredImageOptions;
    public ActorInfo actor;
    public MovieAdapter movieAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.activity_actor_details);

        prefs = Prefs.getInstance(this);
        activity = this;
        LocalFunctions.setScreenName(this,"Actor movies View");
        GlobalFunctions.setstatusbar(getWindow(), this);

        imageLoader = GlobalFunctions.getImageLoader(activity);
        // Both option sets use the same placeholder and differ only in the second argument, 0 here
        // and 40 for the backdrop copy of the same image.
        imageOptions = GlobalFunctions.getImageOptions(AppResources.DrawableResources.placeholder, 0);
        blurredImageOptions = GlobalFunctions.getImageOptions(AppResources.DrawableResources.placeholder, 40);

        // Views must be bound before populateActor and loadMovies touch them, and populateActor
        // must set actor before loadMovies reads actor.id.
        findViews();
        populateActor();
        loadMovies();
    }

    private void populateActor(){

        actor = (ActorInfo) getIntent().getSerializableExtra(EXTRA_ACTOR_DETAILS);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // In Arabic the back arrow is turned 180 degrees so it points the other way in the
        // right-to-left layout.
        if (prefs.getAppLang().equals("ar")) {
            backArrow.setRotation(180);
        }

        // The same trimmed URL is loaded twice, once into the foreground image and once into the
        // background image, each with its own options.
        imageLoader.displayImage(actor.imageUrl.trim(),actorImage,imageOptions);
        imageLoader.displayImage(actor.imageUrl.trim(),blurredImage,blurredImageOptions);
        nameText.setText(actor.name);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMovies();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending call on teardown keeps callbacks from updating views of a
        // destroyed screen; onFailure checks isCanceled and stays silent in that case.
        if (movieCall != null) movieCall.cancel();
        super.onDestroy();
    }

    private void findViews(){
        actorImage = (ImageView)findViewById(AppResources.IdResources.actor_image);
        backArrow = (ImageView)findViewById(AppResources.IdResources.back_arrow);
        backButton = (LinearLayout)findViewById(AppResources.IdResources.back_button);
        blurredImage = (ImageView)findViewById(AppResources.IdResources.blurred_image);
        nameText = (TextView)findViewById(AppResources.IdResources.actor_name);
        refreshLayout = (SwipeRefreshLayout)findViewById(AppResources.IdResources.swipe_refresh);
        moviesList = (RecyclerView)findViewById(AppResources.IdResources.movies_list);
        noMoviesText = (TextView)findViewById(AppResources.IdResources.no_movies_text);
    }

    public final void loadMovies(){
        if (GlobalFunctions.checkNetwork(activity)) {
            if (!loading){
                loading = true;

                // A swipe already shows the spinner, so it is switched on here only for loads
                // started from code, such as the first load or a retry.
                if (!refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(true);
                }

                // A fresh API service and call are built on every load; movieCall always holds the
                // latest call so onDestroy can cancel it.
                movieApi               = ApiClient.getClient("https://cms.example/backend/").create(MovieApi.class);
                movieCall = movieApi.getActorMovies(actor.id);
                movieCall.enqueue(new Callback<ArrayList<Movie>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Movie>> call, Response<ArrayList<Movie>> response) {
                        // The spinner and the loading flag are reset before the result is
                        // examined, so after any outcome, including an error dialog, a new load is
                        // allowed.
                        if (refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }

                        loading = false;

                        // Only a successful 200 response counts. It is logged to analytics, then
                        // an empty body shows the no-movies text, while a non-empty one hides that
                        // text and replaces the list.
                        if (response.isSuccessful() && response.code() == 200) {
                            GlobalFunctions.handlingFireBaseEventsTrackingEvent("api_request","Android - Get actor movies");
                            if (response.body().size() > 0){
                                noMoviesText.setVisibility(View.GONE);
                                setMovies(response.body());
                            }else {
                                noMoviesText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any other status shows a generic error dialog whose retry reruns
                            // loadMovies; null is passed as the cancel action.
                            GlobalFunctions.showDialogActions(activity,
                                    activity.getString(AppResources.StringResources.something_went_wrong),
                                    ActorDetails.this.getString(AppResources.StringResources.try_again),
                                    ActorDetails.this.getString(AppResources.StringResources.cancel),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMovies();
                                        }
                                    },null);
                        }
                    }
                    @Override
                    public void onFailure(Call<ArrayList<Movie>> call, Throwable t) {
                        // A call cancelled by onDestroy is ignored entirely, so no dialog appears
                        // on a closing screen.
                        if (!call.isCanceled()){
                            if (refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                            loading = false;

                            GlobalFunctions.showDialogActions(activity,
                                    ActorDetails.this.getString(AppResources.StringResources.connection_error),
                                    ActorDetails.this.getString(AppResources.StringResources.try_again),
                                    ActorDetails.this.getString(AppResources.StringResources.cancel),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMovies();
                                        }
                                    },null);

                            GlobalFunctions.printThrowable(t);
                        }
                    }
                });
            }
        } else {
            // Offline case: no request is made, any running spinner is stopped and a
            // connection-error dialog offers a retry that calls loadMovies again.
            if (refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
            GlobalFunctions.showDialogActions(activity,
                    ActorDetails.this.getString(AppResources.StringResources.connection_error),
                    ActorDetails.this.getString(AppResources.StringResources.try_again),
                    ActorDetails.this.getString(AppResources.StringResources.cancel),
                    new Runnable() {
                        @Override
                        public void run() {
                            loadMovies();
                        }
                    },null);
        }
    }

    /**
     * A new vertical layout manager and a new MovieAdapter are installed on every call, so each
     * successful refresh replaces the whole list instead of updating it.
     */
    public final void setMovies(ArrayList<Movie> movies){
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity
                ,LinearLayoutManager.VERTICAL,false);
        moviesList.setLayoutManager(layoutManager);
        movieAdapter = new MovieAdapter(activity,movies,false);
        moviesList.setAdapter(movieAdapter);
    }
}

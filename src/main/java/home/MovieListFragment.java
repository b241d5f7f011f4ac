/*
 * Shows one movie list: a subclass supplies only the Retrofit call, and this class inflates the
 * layout, enqueues the call on each view creation and fills a RecyclerView with a MovieAdapter.
 * The progress bar follows the showLoading argument and is hidden when the call ends. An empty
 * answer shows the no-movies text, a non-200 answer goes to GlobalFunctions.handleApiErrors with a
 * retry, and a network failure shows a toast.
 */
package home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvarex.mbcmovieguide.utils.GlobalFunctions;

import java.util.ArrayList;

import adapters.MovieAdapter;
import api.ApiClient;
import api.MovieApi;
import models.Movie;
import resources.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list of movies from one backend call, shown through MovieAdapter; the sections differ in the
 * call only.
 */
public abstract class MovieListFragment extends Fragment {
    public RecyclerView moviesList;
    public TextView noMoviesText;
    public ProgressBar progress;

    /**
     * Called anew on each load, since a Retrofit call can be enqueued only once.
     */
    public abstract Call<ArrayList<Movie>> moviesCall(MovieApi api);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_list, container, false);
        moviesList = view.findViewById(R.id.movies_list);
        noMoviesText = view.findViewById(R.id.no_movies_text);
        progress = view.findViewById(R.id.movies_progress);
        moviesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no arguments, or no showLoading key, the progress bar is shown.
        loadMovies(getArguments() == null || getArguments().getBoolean("showLoading", true));
        return view;
    }

    public final void loadMovies(boolean showLoading) {
        progress.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        moviesCall(ApiClient.getClient("https://cms.example/backend/").create(MovieApi.class)).enqueue(new Callback<ArrayList<Movie>>() {
            @Override
            public void onResponse(Call<ArrayList<Movie>> call, Response<ArrayList<Movie>> response) {
                // The answer can arrive after the fragment is detached, when getActivity is null
                // and getString throws; it is then dropped.
                if (!isAdded()) return;
                progress.setVisibility(View.GONE);
                // Only 200 with a body counts as success; any other code, 204 included, goes to
                // the error handler.
                if (response.code() == 200 && response.body() != null) {
                    noMoviesText.setVisibility(response.body().isEmpty() ? View.VISIBLE : View.GONE);
                    moviesList.setAdapter(new MovieAdapter(getActivity(), response.body(), true));
                } else {
                    // The retry reloads with the progress bar shown.
                    GlobalFunctions.handleApiErrors(response.code(), getActivity(), () -> loadMovies(true));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Movie>> call, Throwable t) {
                if (!isAdded()) return;
                progress.setVisibility(View.GONE);
                GlobalFunctions.showToast(getActivity(), getString(R.string.general_issue));
                GlobalFunctions.printThrowable(t);
            }
        });
    }
}

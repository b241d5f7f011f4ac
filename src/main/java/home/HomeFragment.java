package home;

import android.os.Bundle;

import java.util.ArrayList;

import api.MovieApi;
import models.Movie;
import retrofit2.Call;

/**
 * The movies the backend lists; the first one of a start shows its loading.
 */
public class HomeFragment extends MovieListFragment {

    public static HomeFragment newInstance(boolean showLoading) {
        HomeFragment fragment = new HomeFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("showLoading", showLoading);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Call<ArrayList<Movie>> moviesCall(MovieApi api) {
        return api.getMovies();
    }
}

/*
 * Reuses MovieListFragment's list and supplies only the request: the watchlist for the access
 * token stored in Prefs.
 */
package favorites;

import com.belvarex.mbcmovieguide.utils.Prefs;

import java.util.ArrayList;

import api.MovieApi;
import home.MovieListFragment;
import models.Movie;
import retrofit2.Call;

/**
 * The user's watchlist from the backend.
 */
public class FavoritesFragment extends MovieListFragment {

    @Override
    public Call<ArrayList<Movie>> moviesCall(MovieApi api) {
        // The token is read from Prefs each time the call is built, so it follows the latest
        // stored login.
        return api.getWatchlist(Prefs.getInstance(getActivity()).getPrefAccessToken());
    }
}

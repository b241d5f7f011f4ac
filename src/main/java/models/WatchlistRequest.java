package models;

/**
 * Body of an add-to-watchlist call.
 */
public class WatchlistRequest {
    public String movieId;

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }
}

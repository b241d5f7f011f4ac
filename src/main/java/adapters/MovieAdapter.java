/*
 * Binds Movie objects to poster rows. Each bind picks the title by the stored app language, shows
 * or hides the date line by showDate, loads the poster and wires a tap that opens MovieDetails
 * with the movie and its channel type. Prefs is read on every bind, so a language change shows
 * once rows are bound again.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarex.mbcmovieguide.activities.MovieDetails;
import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;

import java.util.ArrayList;
import java.util.Locale;

import models.Movie;
import resources.R;

/**
 * Movie rows: poster, title in the app's language and, when showDate is set, the airing's date.
 * A row opens MovieDetails.
 */
public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.Holder> {
    public final Activity activity;
    public final ArrayList<Movie> movies;
    public final boolean showDate;

    public MovieAdapter(Activity activity, ArrayList<Movie> movies, boolean showDate) {
        this.activity = activity;
        this.movies = movies;
        this.showDate = showDate;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView poster;
        public final TextView title, date;

        public Holder(View view) {
            super(view);
            poster = view.findViewById(R.id.movie_row_poster);
            title = view.findViewById(R.id.movie_row_title);
            date = view.findViewById(R.id.movie_row_date);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_movie, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Movie movie = movies.get(position);
        // Only the exact code "ar" selects the Arabic title. Any other stored language, including
        // the "en" default, uses getTitle.
        boolean arabic = Prefs.getInstance(activity).getAppLang().equals("ar");
        holder.title.setText(arabic ? movie.getTitleAr() : movie.getTitle());
        holder.date.setVisibility(showDate ? View.VISIBLE : View.GONE);
        // The release time is parsed as UTC and shown in device time, with English month names
        // whatever the app language. A string that fails to parse comes back empty. The text is
        // set even when the view is GONE.
        holder.date.setText(GlobalFunctions.DateTimeConverter(movie.getReleaseDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "MMMM dd, HH:mm", Locale.ENGLISH));
        // A radius of 0 skips rounding. trim drops surrounding whitespace from the URL before the
        // load starts.
        GlobalFunctions.getImageLoader(activity).displayImage(movie.getPosterUrl().trim(), holder.poster,
                GlobalFunctions.getImageOptions(R.drawable.movie_grid_placeholder_default, 0));
        holder.itemView.setOnClickListener(v -> {
            Intent details = new Intent(activity, MovieDetails.class);
            details.putExtra(MovieDetails.EXTRA_MOVIE_DETAILS, movie);
            details.putExtra(MovieDetails.EXTRA_CHANNEL_TYPE, movie.getChannelType());
            activity.startActivity(details);
        });
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }
}

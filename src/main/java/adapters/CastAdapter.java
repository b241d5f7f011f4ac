/*
 * Binds a list of ActorInfo to cast rows. onCreateViewHolder inflates row_cast into a Holder, and
 * onBindViewHolder fills the name and starts a picture load. A tapped row opens ActorDetails with
 * that actor as an extra. The adapter reads the list it was given directly, so the list's size and
 * order are what getItemCount and the positions see.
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

import com.belvarex.mbcmovieguide.activities.ActorDetails;
import com.belvarex.mbcmovieguide.utils.GlobalFunctions;

import java.util.ArrayList;

import models.ActorInfo;
import resources.R;

/**
 * A movie's cast: picture and name; a member opens ActorDetails.
 */
public class CastAdapter extends RecyclerView.Adapter<CastAdapter.Holder> {
    public final Activity activity;
    public final ArrayList<ActorInfo> cast;

    public CastAdapter(Activity activity, ArrayList<ActorInfo> cast) {
        this.activity = activity;
        this.cast = cast;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.cast_row_image);
            name = view.findViewById(R.id.cast_row_name);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_cast, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ActorInfo actor = cast.get(position);
        holder.name.setText(actor.name);
        // The shared loader fetches the picture asynchronously. The placeholder shows while
        // loading, for a missing URL and on failure, and a radius of 40 rounds the corners by 40
        // pixels.
        GlobalFunctions.getImageLoader(activity).displayImage(actor.imageUrl, holder.image,
                GlobalFunctions.getImageOptions(R.drawable.placeholder, 40));
        // The listener is set on every bind because holders are recycled. The lambda captures this
        // position's actor, so a reused row opens the actor it now shows.
        holder.itemView.setOnClickListener(v -> activity.startActivity(
                new Intent(activity, ActorDetails.class).putExtra(ActorDetails.EXTRA_ACTOR_DETAILS, actor)));
    }

    @Override
    public int getItemCount() {
        return cast.size();
    }
}

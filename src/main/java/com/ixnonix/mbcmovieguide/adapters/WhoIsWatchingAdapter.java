/*
 * Fills one list row per Friend with a round avatar loaded by Glide from the friend's image URL
 * and the friend's name beside it.
 */
package com.ixnonix.mbcmovieguide.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnonix.mbcmovieguide.data.Friend;
import com.nordatec.apps.android.mbcguide.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WhoIsWatchingAdapter extends ArrayAdapter<Friend> {
    private Context context;
    private ArrayList<Friend> friendsList;

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater; the same
     * list object backs both the ArrayAdapter and getView.
     */
    public WhoIsWatchingAdapter(Context c, ArrayList<Friend> friends) {
        super(c, R.layout.row_who_is_watching, friends);
        this.context = c;
        this.friendsList = friends;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Friend currentFriend = friendsList.get(position);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // A fresh row is inflated on every call; attach is false, so parent only supplies layout
        // parameters and the adapter view adds the row itself.
        View rowView = inflater.inflate(R.layout.row_who_is_watching, parent, false);

        CircleImageView imgFriend = (CircleImageView) rowView.findViewById(R.id.imgFriend);

        TextView tvFriendName = (TextView) rowView.findViewById(R.id.tvFriendName);

        Glide.with(context)
                .load(currentFriend.imgUrl).into(imgFriend);

        tvFriendName.setText(currentFriend.name);

        return rowView;
    }
}

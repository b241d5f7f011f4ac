/*
 * Builds watch-list rows, choosing the MBC2 or MBC Max row layout from each item's channel and
 * filling both the same way. A row shows the program image, the title, a show-date label
 * reformatted from the stored start date, the start time, and a reminder icon when the item has a
 * calendar event. The two branches differ only in their layout and in which exception the date
 * parsing catches.
 */
package com.ixnonix.mbcmovieguide.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.helpers.Configuration;
import com.nordatec.apps.android.mbcguide.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WatchListAdapter extends ArrayAdapter<WatchListProgram> {

    private ArrayList<WatchListProgram> moviesList;
    private Context context;
    Fragment fragment;

    public WatchListAdapter(Context c, Fragment fragment, ArrayList<WatchListProgram> moviesList) {
        // The layout passed here only serves ArrayAdapter's default view; getView below inflates
        // its own layouts.
        super(c, R.layout.row_watchlist_mbc2, moviesList);
        this.context = c;
        this.fragment = fragment;
        this.moviesList = moviesList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null if the item's channel is neither MBC2_MEA nor MBC_MAX_MEA, and that null is
        // returned.
        View rowView = null;

        WatchListProgram item = moviesList.get(position);
        //We are using two layouts in row
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();


        if (item.getChannel().equals(Configuration.MBC_CHANNEL.MBC2_MEA)) {
            rowView = inflater.inflate(R.layout.row_watchlist_mbc2, parent, false);

            CircleImageView imgProgram = (CircleImageView) rowView.findViewById(R.id.imgWatchlist);
            TextView tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
            TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
            TextView tvTime = (TextView) rowView.findViewById(R.id.tvTime);
            ImageView imgReminder = (ImageView) rowView.findViewById(R.id.imgBtnIsReminder);

            //Load the program image
            Glide.with(context)
                    .load(item.getProgram().getMainImage())
                    .into(imgProgram);

            tvTitle.setText(item.getProgram().getTitle());

            String startDate = item.getProgram().getStartDate();

            // The stored start date must follow d/MM/yyyy, with day, month and year separated by
            // slashes.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "d/MM/yyyy");
            try {

                //We use these lines to change the date format like 19 Oct
                //then add the word ´Show Date´ to it
                Date date = formatter.parse(startDate);
                // The output keeps only the day and the abbreviated month in the default locale,
                // so the year is dropped and single-digit days stay unpadded.
                SimpleDateFormat newFormat = new SimpleDateFormat("d MMM");
                String finalString = newFormat.format(date);
                //19 Oct
                tvDate.setText(context.getResources().getString(R.string.show_date) + " " + finalString);
            } catch (Exception e) {
                // On failure tvDate keeps its layout text and the row is still returned; this
                // branch catches any Exception.
                e.printStackTrace();
            }


            // The start time is shown as stored, with no reformatting.
            tvTime.setText(item.getProgram().getStartTime());

            //If isReminder is true, visible the reminder image
            //It is reminder if a program calendar event id is other than -1
            if (item.getCalendarEventId() != -1) {
                imgReminder.setVisibility(View.VISIBLE);
            } else {
                // Both visibilities are set explicitly; GONE also removes the icon's space from
                // the row.
                imgReminder.setVisibility(View.GONE);
            }
        } else if (item.getChannel().equals(Configuration.MBC_CHANNEL.MBC_MAX_MEA)) {
            // Same steps as the MBC2 branch with the MBC Max row layout; both layouts use the same
            // view ids.
            rowView = inflater.inflate(R.layout.row_watchlist_mbcmax, parent, false);
            CircleImageView imgProgram = (CircleImageView) rowView.findViewById(R.id.imgWatchlist);
            TextView tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
            TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
            TextView tvTime = (TextView) rowView.findViewById(R.id.tvTime);
            ImageView imgReminder = (ImageView) rowView.findViewById(R.id.imgBtnIsReminder);

            //Load the program image
            Glide.with(context)
                    .load(item.getProgram().getMainImage())
                    .into(imgProgram);


            tvTitle.setText(item.getProgram().getTitle());

            String startDate = item.getProgram().getStartDate();

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "d/MM/yyyy");
            try {

                //We use these lines to change the date format like 19 Oct
                //then add the word ´Show Date´ to it
                Date date = formatter.parse(startDate);
                // Same conversion as the MBC2 branch: a start date in d/MM/yyyy becomes the day
                // plus the abbreviated month.
                SimpleDateFormat newFormat = new SimpleDateFormat("d MMM");
                String finalString = newFormat.format(date);
                //19 Oct
                tvDate.setText(context.getResources().getString(R.string.show_date) + " " + finalString);
            } catch (ParseException e) {
                // Only ParseException is caught here; on failure tvDate keeps its layout text.
                e.printStackTrace();
            }

            // The time and reminder icon follow the same rules as in the MBC2 branch.
            tvTime.setText(item.getProgram().getStartTime());
            //If isReminder is true, visible the reminder image
            //It is reminder if a program calendar event id is other than -1
            if (item.getCalendarEventId() != -1) {
                imgReminder.setVisibility(View.VISIBLE);
            } else {
                imgReminder.setVisibility(View.GONE);
            }
        }

        // Each call inflates a fresh row, so convertView is never reused.
        return rowView;
    }


}

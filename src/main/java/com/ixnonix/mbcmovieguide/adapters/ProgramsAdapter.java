/*
 * Shows a channel's programs in a RecyclerView, alternating big and small circular images. The
 * channel passed in fixes the row layout for every holder, while each program's first timing picks
 * the channel-specific placeholder and time-badge drawables. Binding fills the time, title and
 * image, then sets a click that replaces the main container with a FragmentProgramDetails for that
 * program, pushed on the back stack.
 */
package com.ixnonix.mbcmovieguide.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.helpers.Configuration;
import com.nordatec.apps.android.mbcguide.FragmentProgramDetails;
import com.nordatec.apps.android.mbcguide.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ProgramsAdapter extends RecyclerView.Adapter<ProgramsAdapter.ProgramsViewHolder> {

    ArrayList<AppProgram> programsList;
    /**
     * Set at construction and read in onCreateViewHolder; it decides the row layout, not the
     * per-item drawables.
     */
    Configuration.MBC_CHANNEL channel;
    /**
     * Must be an AppCompatActivity, because launchProgramDetails casts it to reach the support
     * fragment manager.
     */
    Context context;


    public ProgramsAdapter(Context c, ArrayList<AppProgram> programsList, Configuration.MBC_CHANNEL channel) {
        this.programsList = programsList;
        this.channel = channel;
        this.context = c;
    }

    @Override
    public ProgramsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only MBC_MAX_MEA and MBC2_MEA map to a layout; for any other channel v stays null and a
        // null holder is returned.
        View v = null;

        //We inflate the row layout depending on the channel
        if (channel.equals(Configuration.MBC_CHANNEL.MBC_MAX_MEA)) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_program_mbcmax, viewGroup, false);
        } else if (channel.equals(Configuration.MBC_CHANNEL.MBC2_MEA)) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_program_mbc2, viewGroup, false);
        }

        ProgramsViewHolder holder = null;

        if (v != null) {
            holder = new ProgramsViewHolder(v);
        }

        return holder;
    }

    @Override
    public long getItemId(int position) {
        // Delegates to RecyclerView.Adapter, whose default returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(final ProgramsViewHolder holder, int position) {
        // Each program needs at least one timing, because the drawables below are picked from the
        // channel of timing 0.
        final AppProgram program = programsList.get(position);
        //For odd position, do the small item size, for even position, do the big item size
        if (position % 2 == 1) {
            // Sizes are set on every bind because holders are recycled across positions: position
            // 0 is big, 1 small, 2 big and so on, so one holder may show both sizes over time.
            holder.imgProgram.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.program_small_item);
            holder.imgProgram.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.program_small_item);
            //Set the background depending on the channel of the program
            if (program.getArrayTimings().get(0).getChannel() == Configuration.MBC_CHANNEL.MBC2_MEA) {
                holder.tvTime.setBackgroundResource(R.drawable.mbc2_time_holder);
                holder.imgProgram.setImageResource(R.drawable.mbc2_small_placeholder);
            } else if (program.getArrayTimings().get(0).getChannel() == Configuration.MBC_CHANNEL.MBC_MAX_MEA) {
                holder.tvTime.setBackgroundResource(R.drawable.mbcmax_time_holder);
                holder.imgProgram.setImageResource(R.drawable.mbcmax_small_placeholder);
            }
        } else {
            // Even positions, including 0, take the program_big_item dimension for both width and
            // height.
            holder.imgProgram.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.program_big_item);
            holder.imgProgram.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.program_big_item);
            //Set the background depending on the channel of the program, we use different images for big mode
            if (program.getArrayTimings().get(0).getChannel() == Configuration.MBC_CHANNEL.MBC2_MEA) {
                holder.tvTime.setBackgroundResource(R.drawable.mbc2_big_time_holder);
                holder.imgProgram.setImageResource(R.drawable.mbc2_big_placeholder);

            } else if (program.getArrayTimings().get(0).getChannel() == Configuration.MBC_CHANNEL.MBC_MAX_MEA) {
                holder.tvTime.setBackgroundResource(R.drawable.mbcmax_big_time_holder);
                holder.imgProgram.setImageResource(R.drawable.mbcmax_big_placeholder);
            }
        }

        holder.tvTime.setText(program.getStartTime());
        // The Glide load that follows swaps the channel placeholder for the main image once it
        // arrives.
        holder.tvTitle.setText(program.getTitle());
        //Load the program image
        Glide.with(context).load(program.getMainImage()).into(holder.imgProgram);


        //When the program is clicked, open ProgramDetails fragment
        holder.imgProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener replaces the previous one on every bind, so a recycled holder
                // opens the program it currently shows.
                launchProgramDetails(program);
            }
        });


    }

    /**
     * Builds the detail fragment with the program as a Parcelable argument under "program", swaps
     * it into container_body and records the transaction on the back stack, so Back restores what
     * container_body held before.
     */
    private void launchProgramDetails(AppProgram program) {
        // Begin the transaction
        FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment programDetailsFragment = new FragmentProgramDetails();

        Bundle args = new Bundle();
        args.putParcelable("program", program);
        programDetailsFragment.setArguments(args);

        // Replace the contents of the container with the new fragment
        ft.replace(R.id.container_body, programDetailsFragment);
        // Add the transaction to the back stack
        ft.addToBackStack(null);

        // Commit the transaction
        ft.commit();
    }


    @Override
    public int getItemCount() {
        // A null list reports zero items instead of failing.
        return programsList != null ? programsList.size() : 0;
    }

    /**
     * Holds the three views looked up once per inflated row, so binding does not repeat
     * findViewById.
     */
    public static class ProgramsViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imgProgram;
        TextView tvTime;
        TextView tvTitle;

        ProgramsViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tvProgramTime);
            tvTitle = (TextView) itemView.findViewById(R.id.tvProgramTitle);
            imgProgram = (CircleImageView) itemView.findViewById(R.id.imgProgram);
        }

    }

}

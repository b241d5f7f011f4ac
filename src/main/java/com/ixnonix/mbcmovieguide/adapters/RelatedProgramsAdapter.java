/*
 * Lists related programs. Each row shows an image, a title and a progress spinner that hides once
 * the image load succeeds or fails. Tapping a row swaps a FragmentProgramDetails for that program
 * into the main container and pushes it on the back stack.
 */
package com.ixnonix.mbcmovieguide.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.nordatec.apps.android.mbcguide.FragmentProgramDetails;
import com.nordatec.apps.android.mbcguide.R;

import java.util.ArrayList;

public class RelatedProgramsAdapter extends ArrayAdapter<AppProgram> {

    /**
     * Used as an Activity for inflation and cast to AppCompatActivity in launchProgramDetails, so
     * it must be an AppCompatActivity.
     */
    private Context context;
    private ArrayList<AppProgram> programsList;

    public RelatedProgramsAdapter(Context c, ArrayList<AppProgram> programsList) {
        super(c, R.layout.row_related_program, programsList);
        this.context = c;
        this.programsList = programsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppProgram program = programsList.get(position);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.row_related_program, parent, false);

        ImageView imgRelatedProgram = (ImageView) rowView.findViewById(R.id.imgRelatedProgram);
        TextView tvRelatedTitle = (TextView) rowView.findViewById(R.id.tvRelatedTitle);

        // Declared final so the listener callbacks below can hide it.
        final ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);

        // Loads the program's main image asynchronously; both listener callbacks hide the spinner,
        // so it disappears whether the request succeeds or fails.
        Glide.with(context)
                .load(program.getMainImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> glideDrawableTarget, boolean b) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false tells Glide the event was not consumed, so Glide still
                        // updates the target itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> glideDrawableTarget, boolean b, boolean b1) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(imgRelatedProgram);

        tvRelatedTitle.setText(program.getTitle());

        // The whole row is clickable, and the listener captures this position's program.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchProgramDetails(program);
            }
        });


        return rowView;
    }


    /**
     * Requires the context to be an AppCompatActivity. The program goes in as a Parcelable under
     * "program" and replaces whatever container_body holds. The back stack entry lets Back restore
     * the previous contents.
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
}

/*
 * Binds a list of Quiz objects to rows of a layout chosen by the caller, putting each quiz's title
 * into the row's tvQuizTitle text view and reusing recycled rows instead of inflating new ones.
 */
package com.ixnonix.mbcmovieguide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixnonix.mbcmovieguide.data.Quiz;
import com.nordatec.apps.android.mbcguide.R;

import java.util.ArrayList;

/**
 * One row per quiz, showing its title.
 */
public class QuizAdapter extends ArrayAdapter<Quiz> {
    /**
     * Layout id kept from the constructor because getView inflates it itself.
     */
    private final int resource;

    public QuizAdapter(Context context, int resource, ArrayList<Quiz> quizzes) {
        super(context, resource, quizzes);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the list hands back when there is one; attachToRoot is false so the list
        // attaches the row, and the layout must contain tvQuizTitle.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.tvQuizTitle)).setText(getItem(position).title);
        return row;
    }
}

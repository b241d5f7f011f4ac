package com.ixnonix.mbcmovieguide.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixnonix.mbcmovieguide.data.AGTComment;
import com.nordatec.apps.android.mbcguide.R;

import java.util.ArrayList;

/**
 * Shows chat comments, placing the user's own messages in the right-hand layout and everyone
 * else's in the left-hand one.
 */
public class ChatRoomCommentsAdapter extends ArrayAdapter<AGTComment> {

    Context context;
    ArrayList<AGTComment> itemsList;

    public ChatRoomCommentsAdapter(Context context, int resource, ArrayList<AGTComment> objects) {
        super(context, resource, objects);
        this.context = context;
        this.itemsList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AGTComment currentItem = itemsList.get(position);

        //We are using two layouts in row
        View row;
        // The context passed to the constructor must be an Activity, otherwise this cast throws
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        //If The sender of message is yourself, use right comment layout, if not use the left
        if (currentItem.getSender().isSelf()) {
            row = inflater.inflate(R.layout.row_comment_right, parent, false);
        } else {
            row = inflater.inflate(R.layout.row_comment_left, parent, false);
        }


        TextView tvSenderName = (TextView) row.findViewById(R.id.tvSenderName);
        TextView tvComment = (TextView) row.findViewById(R.id.tvComment);

        //If The sender of message is yourself, we replace the name with You
        if (currentItem.getSender().isSelf()) {
            tvSenderName.setText(context.getResources().getString(R.string.you));
        } else {
            tvSenderName.setText(currentItem.getSender().getName());
        }

        //Set the text of comment
        tvComment.setText(currentItem.getText());

        return row;
    }
}

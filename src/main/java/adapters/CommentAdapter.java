/*
 * Shows AGTComment items as sender-and-text rows and hands a tapped row's comment to the
 * CommentClickListener given to the constructor. The comments field is what both getItemCount and
 * onBindViewHolder read, and updateComments swaps it as a whole.
 */
package adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonix.mbcmovieguide.data.AGTComment;

import java.util.ArrayList;

import resources.R;

/**
 * Chat comments: sender and text; a tap hands the comment to the listener.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {
    public final Activity activity;
    public ArrayList<AGTComment> comments;
    public final CommentClickListener listener;

    public interface CommentClickListener {
        void onClick(AGTComment comment);
    }

    public CommentAdapter(Activity activity, ArrayList<AGTComment> comments, CommentClickListener listener) {
        this.activity = activity;
        this.comments = comments;
        this.listener = listener;
    }

    /**
     * Only the list reference is replaced here. Rows already on screen keep their content until
     * the RecyclerView is told the data changed.
     */
    public void updateComments(ArrayList<AGTComment> comments) {
        this.comments = comments;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView sender, text;

        public Holder(View view) {
            super(view);
            sender = view.findViewById(R.id.comment_row_sender);
            text = view.findViewById(R.id.comment_row_text);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AGTComment comment = comments.get(position);
        // A comment with no sender gets an empty string, so a recycled row does not keep the
        // previous comment's sender name.
        holder.sender.setText(comment.getSender() == null ? "" : comment.getSender().getName());
        holder.text.setText(comment.getText());
        // Set again on each bind so the tap reaches the comment now at this position, not the one
        // a recycled holder first showed.
        holder.itemView.setOnClickListener(v -> listener.onClick(comment));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }
}

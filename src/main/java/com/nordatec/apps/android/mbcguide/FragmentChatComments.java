/*
 * Shows the chat room for one program: the AppProgram from the fragment arguments supplies the
 * list header's image and title, and its guid is the stream key for every CommentsProvider call.
 * Requests start from LoadData, the send button and the report dialog. Replies come back through
 * commentsProviderListener, which stores the list and refreshes the adapter through UpdateUI.
 * onCreateView must run before onActivityCreated, because the provider is only created there and
 * its first load needs streamId. A posted comment whose status contains "published" triggers a
 * reload of the whole list.
 */
package com.nordatec.apps.android.mbcguide;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixnonix.mbcmovieguide.adapters.ChatRoomCommentsAdapter;
import com.ixnonix.mbcmovieguide.comments.CommentsProvider;
import com.ixnonix.mbcmovieguide.comments.OnCommentsProviderListener;
import com.ixnonix.mbcmovieguide.data.AGTComment;
import com.ixnonix.mbcmovieguide.data.AGTCommentsData;
import com.ixnonix.mbcmovieguide.data.AppProgram;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FragmentChatComments extends Fragment {

    /**
     * Guid of the program and the stream key for requesting, posting and flagging; LoadData sends
     * nothing while it is null or empty.
     */
    String streamId;
    ProgressBar progressBar;
    EditText etComment;
    ImageButton btnSend;
    /**
     * Text taken from the input box at the moment send is pressed.
     */
    String newComment;
    ListView lvComments;
    /**
     * The last list received, reversed in place by UpdateUI; it stays null until the first reply,
     * and onActivityCreated uses that to choose between loading and rebinding.
     */
    ArrayList<AGTComment> commentsList;
    ChatRoomCommentsAdapter adapter;
    CommentsProvider commentsProvider;
    /**
     * Maximum number of comments asked for in each load, passed straight to requestComments.
     */
    int count = 100;
    AppProgram program;

    public FragmentChatComments() {    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_chat_comments, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The program must be stored under the "program" key, since initViews and the guid
            // lookup below read it without a null check.
            program = (AppProgram) bundle.get("program");
        }

        initViews(v);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.chat_room));

        // Set here but first used in onActivityCreated, where the provider exists and the initial
        // load is made.
        streamId = program.getGuid();

        return v;
    }

    private void initViews(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        etComment = (EditText) v.findViewById(R.id.etComment);
        lvComments = (ListView) v.findViewById(R.id.lvChatComments);
        // Tapping a comment row opens the report confirmation dialog.
        lvComments.setOnItemClickListener(itemClick);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating with the list as parent gives the header the right layout params, and false
        // leaves attaching to addHeaderView.
        View header = inflater.inflate(R.layout.chat_room_header, lvComments, false);

        CircleImageView imgProgram = (CircleImageView) header.findViewById(R.id.imgProgram);
        TextView tvProgramName = (TextView) header.findViewById(R.id.tvProgramName);

        Glide.with(getActivity())
                .load(program.getMainImage())
                .into(imgProgram);

        tvProgramName.setText(program.getTitle());

        // The header has no data and cannot be selected, but it still takes list position 0, which
        // the click handler subtracts.
        lvComments.addHeaderView(header, null, false);

        btnSend = (ImageButton) v.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(btnSendClick);
    }

    OnCommentsProviderListener commentsProviderListener = new OnCommentsProviderListener() {
        @Override
        public void onError() {
            progressBar.setVisibility(View.GONE);
            // getResources needs the fragment attached, so the error toast is skipped once it has
            // been detached.
            if (isAdded())
                Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCommentsReceived(String guid, ArrayList<AGTComment> comments, AGTCommentsData agtCommentsData) {
            try {
                // A null list shows the no-data toast, while an empty list still goes through
                // UpdateUI and clears the rows.
                if (comments != null) {
                    commentsList = comments;
                    UpdateUI();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.noDataFoundStr), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
            }

            // Repeats the hide from the catch block so the spinner ends hidden on every path.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onCommentPosted(final String streamGuid, final AGTComment comment) {
            try {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.commentSentSuccess), Toast.LENGTH_LONG).show();
                HideKeyboard();
                etComment.setText("");
                // Locale.ROOT makes the check case-insensitive regardless of device language, so
                // "Published" or "PUBLISHED" both reload; any other status leaves the list as it
                // is.
                if (comment.getStatus() != null && comment.getStatus().toLowerCase(Locale.ROOT).contains("published")) {
                    LoadData();
                }
            } catch (Exception e) {
                if (isAdded())
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
            }
        }
    };

    View.OnClickListener btnSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            newComment = etComment.getText().toString();

            // Only an exactly empty string is refused, so text made only of spaces is still
            // posted.
            if (!newComment.equals("")) {
                HideKeyboard();
                progressBar.setVisibility(View.VISIBLE);
                // The spinner stays visible until onCommentPosted or onError hides it.
                commentsProvider.postComment(streamId, "MOVIE_GUIDE", newComment);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.emptyComment), Toast.LENGTH_LONG).show();
            }
        }
    };

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The header row comes first, so list positions are one ahead of the adapter's.
            final AGTComment commentItem = adapter.getItem(position - lvComments.getHeaderViewsCount());

            if (commentItem != null && !commentItem.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.reportCommentConfirm));
                builder.setPositiveButton(getResources().getString(R.string.btnYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Yes flags the chosen comment through reportComment; No only closes the
                        // dialog.
                        reportComment(commentItem);
                    }
                })
                        .setNegativeButton(getResources().getString(R.string.btnNo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // the dialog is created only after the message and buttons are set
                AlertDialog dialogConfirm = builder.create();
                dialogConfirm.show();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in the constructor because it needs the activity, which is only
        // available once the fragment is attached.
        commentsProvider = new CommentsProvider(getActivity(), commentsProviderListener);

        // If the fragment instance kept its list while its view was rebuilt, the old comments are
        // rebound, through the kept adapter, instead of requested again.
        if (commentsList == null) {
            LoadData();
        } else {
            lvComments.setAdapter(adapter);
        }
    }

    private void LoadData() {
        if (streamId != null && streamId.length() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            // The spinner shown here is hidden by onCommentsReceived or onError.
            commentsProvider.requestComments(streamId, "MOVIE_GUIDE", count, null);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.noDataFoundStr), Toast.LENGTH_LONG).show();
        }
    }

    private void UpdateUI() {
        // Reversal happens once per received list, because each reply replaces commentsList before
        // UpdateUI runs.
        Collections.reverse(commentsList);

        if (adapter == null) {
            // The first adapter is built directly on the received list, and later replies copy
            // their items into it.
            adapter = new ChatRoomCommentsAdapter(getActivity(), R.layout.row_comment_right, commentsList);
            lvComments.setAdapter(adapter);
            // Scrolls to the last comment: with the first row visible and 30 comments, index is 0
            // + 30, which is the last comment because the header occupies position 0; topOffset
            // keeps the current first child's offset.
            int index = lvComments.getFirstVisiblePosition() + commentsList.size();
            View v = lvComments.getChildAt(0);
            int topOffset = (v == null) ? 0 : v.getTop();
            lvComments.setSelectionFromTop(index, topOffset);
        } else {
            // Later loads swap the adapter's contents in place, so the list is not scrolled again.
            adapter.clear();
            adapter.addAll(commentsList);
            adapter.notifyDataSetChanged();
        }
    }

    void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the comment box's window token, so it hides whichever keyboard that box's window
        // has open.
        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
    }

    void reportComment(AGTComment comment){
        // Flags by the comment's id within the same stream and constant as the other provider
        // calls; no reply is handled for it here.
        commentsProvider.flagComment(streamId, "MOVIE_GUIDE", comment.getId());
    }
}

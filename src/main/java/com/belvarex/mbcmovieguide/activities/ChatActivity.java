/*
 * Shows and updates the comment stream of one movie through the Gigya comments API. onResume
 * starts a Timer that fires every 10 seconds and posts a fetch onto the main thread through the
 * Handler; onPause stops it. sendRequest sets requestInFlight, the poll skips a tick while that
 * flag is set, and CommentResponseListener clears it when an answer arrives. The listener handles
 * get, post and flag answers by comparing the method name, building the adapter from the first
 * list and updating it after that. A published new comment triggers an immediate fetch, and
 * tapping a comment opens a dialog that can flag it.
 */
package com.belvarex.mbcmovieguide.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.belvarex.mbcmovieguide.utils.LocalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;
import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;

import resources.AppResources;

import adapters.CommentAdapter;

import com.ixnonix.mbcmovieguide.data.AGTComment;
import com.ixnonix.mbcmovieguide.data.AGTCommentsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity {

    // Findview Vars
    public RelativeLayout loadingOverlay, backButton, emptyState;
    public LinearLayout sendButton;
    public TextView titleView, noCommentsText;
    public ImageView backIcon, sideIcon;
    public RecyclerView commentsList;
    public EditText commentInput;

    // Populate Data
    public Activity activity;
    public Prefs prefs;
    public Handler handler;

    public AGTCommentsData commentsPage;
    public CommentAdapter commentAdapter;

    /**
     * Replaced on every resume by startPolling; stopPolling relies on it already existing, which
     * holds because onResume always runs before onPause.
     */
    public Timer pollTimer;


    // Flags
    public boolean requestInFlight = false;
    /**
     * Only the first poll shows the loading overlay; PollTask clears this flag right after issuing
     * that fetch.
     */
    public boolean firstLoad = true;
    /**
     * Holds the ID of the newest comment the list was last scrolled to; each fetch compares
     * against it to decide whether to scroll.
     */
    public String lastCommentId = "";

    // Request Constants
    public final String getCommentsMethod  = "comments.getComments";
    public final String postCommentMethod  = "comments.postComment";
    public final String flagCommentMethod  = "comments.flagComment";

    // Extras
    public final String categoryId = "movie-guide";
    public String movieId = "";
    public static final String EXTRA_MOVIE_ID = "MOVIE_ID";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.activity_chat);

        prefs = Prefs.getInstance(this);
        GlobalFunctions.setstatusbar(getWindow(), this);
        handler = new Handler();
        activity = this;

        LocalFunctions.setScreenName(this,"Chat View");
        // The stream ID for every request comes from this extra and is read here, before onResume
        // starts polling.
        movieId = getIntent().getStringExtra(EXTRA_MOVIE_ID);

        findViews();
        setupListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPolling();
    }

    public void stopPolling(){
        pollTimer.cancel();
        pollTimer.purge();
    }

    public void startPolling(){
        // Any earlier timer is cancelled first, so two resumes in a row never leave two timers
        // polling.
        if (pollTimer != null){
            pollTimer.cancel();
            pollTimer.purge();
        }

        pollTimer = new Timer();
        // The first fetch runs at once (delay 0), then one every 10,000 ms.
        pollTimer.schedule(new PollTask(),0,10000);
    }

    /**
     * Runs on the Timer's background thread, so it only posts fetchRunnable to the Handler made on
     * the main thread; the fetch touches views and must run there.
     */
    public class PollTask extends TimerTask {

        public Runnable fetchRunnable = new Runnable() {
            @Override
            public void run() {
                // A tick is skipped while the previous request is unanswered, so slow responses do
                // not pile up.
                if (!requestInFlight) {
                    fetchComments(movieId, categoryId, 100, null, firstLoad);
                    if (firstLoad) {
                        firstLoad = false;
                    }
                }
            }
        };

        @Override
        public void run() {
            if (handler != null) {
                handler.post(fetchRunnable);
            }
        }
    }

    public void findViews(){
        titleView = findViewById(AppResources.IdResources.toolbar_title);
        emptyState = findViewById(AppResources.IdResources.empty_state);
        backButton = findViewById(AppResources.IdResources.toolbar_back);
        backIcon = findViewById(AppResources.IdResources.back_icon);
        commentsList = findViewById(AppResources.IdResources.comments_list);
        loadingOverlay = findViewById(AppResources.IdResources.loading_overlay);
        noCommentsText = findViewById(AppResources.IdResources.no_comments_text);
        sideIcon = findViewById(AppResources.IdResources.side_icon);
        sendButton = findViewById(AppResources.IdResources.send_button);
        commentInput = findViewById(AppResources.IdResources.comment_input);
    }

    public void setupListeners(){
        titleView.setText(getString(AppResources.StringResources.chat));
        emptyState.setVisibility(View.GONE);
        backIcon.setImageDrawable(getDrawable(AppResources.DrawableResources.ic_back));

        // In Arabic both arrow icons are turned 180 degrees for the right-to-left layout.
        if (prefs != null && prefs.getAppLang().equals("ar")){
            backIcon.setRotation(180);
            sideIcon.setRotation(180);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentText = commentInput.getText().toString().trim();
                // Input that is empty or only whitespace after trimming is not sent.
                if (!commentText.equals("")){
                    postComment(movieId,categoryId,commentText);
                }
            }
        });
    }

    // GYGIA FUNCTIONS
    public final void sendRequest(String method,GSObject params,boolean showLoading) {
        try {
            requestInFlight = true;
            if (showLoading){
                loadingOverlay.setVisibility(View.VISIBLE);
            }
            // Every request, whatever its method, is answered through a new
            // CommentResponseListener, which tells the kinds apart by method name.
            GSAPI.getInstance().sendRequest(method,params,true,new CommentResponseListener(),null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public class CommentResponseListener implements GSResponseListener {

        @Override
        public void onGSResponse(String method, GSResponse response, Object context) {
            // The error code decides each branch below; 0 means success for all three methods.
            int errorCode = response.getErrorCode();
            try{
                // Cleared for every answer, success or error, so the next poll tick can send
                // again.
                requestInFlight = false;
                loadingOverlay.setVisibility(View.GONE);

                if (method.equals(getCommentsMethod)) {
                    if (errorCode == 0) {

                        ArrayList<AGTComment> comments = new ArrayList<>();
                        // If the response has no "comments" array, the list, scroll state and
                        // empty text are left unchanged and only the paging data below is updated.
                        GSArray commentsArray = response.getArray("comments", null);

                        if (commentsArray != null) {
                            for (int i = 0; i < commentsArray.length(); i++){
                                GSObject commentObject = commentsArray.getObject(i);

                                AGTComment comment = new AGTComment(commentObject);

                                comments.add(comment);
                            }

                            // Reverse Comments collection
                            Collections.reverse(comments);
                            // After the reversal, the last item is the one the scroll check below
                            // compares. The adapter and layout manager are created only for the
                            // first list; later polls push new data into the same adapter.
                            if (commentAdapter == null) {
                                // First Time
                                commentAdapter = new CommentAdapter(ChatActivity.this, comments, new CommentAdapter.CommentClickListener() {
                                    @Override
                                    public void onClick(AGTComment comment) {
                                        // Tapping an empty row does nothing; a real comment opens
                                        // the flag dialog.
                                        if(comment!=null){
                                            try{
                                                showFlagDialog(comment);
                                            } catch (Exception e){

                                            }
                                        }
                                    }
                                });

                                // layout Manager
                                LinearLayoutManager layoutManager = new LinearLayoutManager(ChatActivity.this
                                        , LinearLayoutManager.VERTICAL, false);
                                commentsList.setLayoutManager(layoutManager);
                                commentsList.setAdapter(commentAdapter);
                            } else {
                                commentAdapter.updateComments(comments);
                                commentAdapter.notifyDataSetChanged();
                            }

                            // Scrolls to the end only when the last comment's ID changed, so a
                            // poll with nothing new leaves the user's scroll position alone. An
                            // empty stream shows the no-comments text instead.
                            if (comments.isEmpty()) {
                                noCommentsText.setVisibility(View.VISIBLE);
                            } else if (!lastCommentId.equals(comments.get(comments.size()-1).getId())){
                                commentsList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        commentsList.scrollToPosition(commentAdapter.getItemCount() - 1);
                                    }
                                });
                                lastCommentId = comments.get(comments.size()-1).getId();
                            }
                        }

                        // Update commentsPage object
                        boolean hasMore = response.getBool("hasMore", false);
                        String next     = response.getString("next", null);
                        commentsPage    = new AGTCommentsData(next,hasMore);
                    } else {
                        // On a failed fetch the no-comments text appears only if nothing has been
                        // shown yet; a list already on screen is left as it is.
                        if (commentAdapter == null || commentAdapter.getItemCount() == 0){
                            noCommentsText.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (method.equals(postCommentMethod)) {
                    if (errorCode == 0) {
                        GSObject commentObject = response.getObject("comment",null);
                        if (commentObject != null) {
                            AGTComment comment = new AGTComment(commentObject);

                            // Only a comment with status "published" clears the input and triggers
                            // a refetch with the overlay; any other status leaves the typed text
                            // in place.
                            if (comment.getStatus().equals("published")) {
                                commentInput.setText("");
                                // Fetch comments immediately
                                fetchComments(movieId,categoryId,100,null,true);
                            }
                        }
                    }
                }else if (method.equals(flagCommentMethod)) {
                    if (errorCode == 0) {
                        GlobalFunctions.showToast(ChatActivity.this, getString(AppResources.StringResources.comment_flagged));
                    } else {
                        // Error code 403007 gets its own flag_not_allowed toast; any other
                        // non-zero code gets the generic error toast.
                        if (errorCode == 403007) {
                            GlobalFunctions.showToast(ChatActivity.this, getString(AppResources.StringResources.flag_not_allowed));
                        } else {
                            GlobalFunctions.showToast(ChatActivity.this, getString(AppResources.StringResources.something_went_wrong));
                        }
                    }
                }
            }catch (Exception e){

            }

        }
    }
    /**
     * Builds a getComments request for one stream: up to numberOfComments threads sorted by
     * lastReply, including user IDs, starting at offset when one is given. The no-comments text is
     * hidden first and shown again only by the response listener.
     */
    public void fetchComments(final String articleId,String categoryId, int numberOfComments,String offset,boolean showLoading) {
        try {
            noCommentsText.setVisibility(View.GONE);

            GSObject params = new GSObject();
            params.put("categoryID", categoryId);
            params.put("streamID", articleId);
            params.put("sort", "lastReply");
            params.put("threadLimit", numberOfComments);
            params.put("includeUID", true);
            if (offset != null) params.put("start", offset);
            sendRequest(getCommentsMethod, params,showLoading);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Sends the trimmed text to the movie's stream with the overlay shown, after logging the send
     * to analytics; the listener clears the input once the comment comes back published.
     */
    public void postComment(String streamID,String categoryId,final String text) {
        try {
            // send request
            final GSObject params = new GSObject();
            params.put("categoryID", categoryId);
            params.put("streamID", streamID);
            params.put("commentText",text);
            GlobalFunctions.handlingFireBaseEventsTrackingEvent("button_click","Android - Send chat message clicked");
            sendRequest(postCommentMethod, params,true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Besides the comment, category and stream IDs, sends the signed-in user's UID from Prefs, and
     * shows the overlay while the request runs.
     */
    public void flagComment(String streamID,String categoryId,String commentID) {
        try {
            // send request
            final GSObject params = new GSObject();
            params.put("commentID", commentID);
            params.put("categoryID", categoryId);
            params.put("streamID", streamID);
            params.put("UID",prefs.getUID());
            sendRequest(flagCommentMethod, params,true);
        } catch (Exception ex) {
            GlobalFunctions.printException(ex);
        }
    }

    // Dialog Logic
    public final void showFlagDialog(final AGTComment comment){
        GlobalFunctions.showDialogActions(this,
                getString(AppResources.StringResources.flag_comment_message),
                getString(AppResources.StringResources.flag),
                getString(AppResources.StringResources.cancel),
                new Runnable() {
                    @Override
                    public void run() {
                        // Flag Comment
                        flagComment(movieId,categoryId,comment.getId());
                    }
                },null);
    }
}

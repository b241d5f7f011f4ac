/*
 * Exercises the movie details, actor details and chat screens against a test backend, starting
 * each flow from the main screen's movie list. tapRow binds a list row by hand, clicks it and
 * returns the intent that was started. details and chat feed that intent into new activities, and
 * then the tests wait on loading flags. Login state comes from LandingTest's sheet login and
 * signIn, so a test that needs a user logs in before it opens the screen it checks.
 */
package com.nordatec.apps.android.mbcguide;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvarex.mbcmovieguide.activities.ActorDetails;
import com.belvarex.mbcmovieguide.activities.ChatActivity;
import com.belvarex.mbcmovieguide.activities.MainActivity;
import com.belvarex.mbcmovieguide.activities.MovieDetails;
import com.gigya.socialize.GSObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import models.ActorInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The newer version's movie details, actor details and chat. */
public class GuideDetailsTest extends AppTestCase {

    /** Taps the row at position of a list, as the user would. */
    static Intent tapRow(android.app.Activity activity, RecyclerView list, int position) {
        // Takes the view type from the position, so the holder created matches the row being
        // bound.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        // Returns null if the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens a movie of the home list and waits for the backend's details. */
    static MovieDetails details(int position) throws Exception {
        // A new MainActivity is built for each call, and the tapped row is looked up only after
        // its list has an adapter.
        MainActivity main = GuideMainTest.main();
        MovieDetails details = Robolectric.buildActivity(MovieDetails.class, tapRow(main, GuideMainTest.shownList(main), position)).setup().get();
        // The refresh indicator stays on until the backend's details have arrived, so polling on
        // it waits for the data.
        Wait.until(() -> !details.refreshLayout.isRefreshing());
        return details;
    }

    @Test
    public void theDetailsShowTheBackendsMovie() throws Exception {
        MovieDetails details = details(0);
        assertEquals("The Long Night", details.titleView.getText().toString());
        // The backend's running time is shown as hours and minutes; 135 minutes reads "2h 15min".
        assertEquals("2h 15min", details.durationView.getText().toString());
        assertEquals(2, details.genresLayout.getChildCount());
        // Each genre view carries a trailing separator, here after the first of two genres.
        assertEquals("Drama - ", ((TextView) details.genresLayout.getChildAt(0)).getText().toString());
        assertEquals(2, details.tagsLayout.getChildCount());
        assertEquals(2, details.castList.getAdapter().getItemCount());
    }

    @Test
    public void theWatchlistAsksToLogInThenKeepsTheMovie() throws Exception {
        MovieDetails details = details(0);
        // Pressed while logged out, the watchlist button shows the login prompt and stores
        // nothing.
        details.watchlistButton.performClick();
        assertEquals(details.getString(resources.R.string.login_required), shownDialogMessage());
        LandingTest.logInThroughTheSheet("rana@example.com");
        // After logging in, the second movie of the list is opened, and its add message is
        // formatted with its title.
        MovieDetails again = details(1);
        again.watchlistButton.performClick();
        String added = again.getString(resources.R.string.watchlist_add, "Desert Wind");
        // The confirmation appears only after the backend answers, so the dialog text is polled.
        Wait.until(() -> added.equals(shownDialogMessage()));
        MainActivity main = GuideMainTest.main();
        main.favoritesButton.performClick();
        // Both the section switch and its list's adapter are awaited before counting; the movie
        // added above is the one entry.
        Wait.until(() -> main.getCurrentFragment() instanceof favorites.FavoritesFragment
                && ((RecyclerView) main.findViewById(resources.R.id.movies_list)).getAdapter() != null);
        assertEquals(1, GuideMainTest.shownList(main).getAdapter().getItemCount());
    }

    @Test
    public void theMenuAddsACalendarEventWithAReminderAndShares() throws Exception {
        // Granted before details open, so the calendar row can insert without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MovieDetails details = details(0);
        details.onWindowFocusChanged(true);
        details.menuButton.performClick();
        View menu = details.popupWindow.getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(resources.R.id.activity_movie_details_popup_row_reviews).getVisibility());
        menu.findViewById(resources.R.id.activity_movie_details_popup_row_calendar).performClick();
        assertEquals(details.getString(resources.R.string.calendar_addition_confirmation), ShadowToast.getTextOfLatestToast());
        // Inserts are recorded in order: the event comes first and its reminder second.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(details.getContentResolver()).getInsertStatements();
        ContentValues event = inserts.get(0).getContentValues();
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        assertEquals("The Long Night", event.getAsString(CalendarContract.Events.TITLE));
        // 135 minutes × 60000 ms = 8,100,000 ms, the same running time the details show as 2h
        // 15min.
        assertEquals(135 * 60000L, event.getAsLong(CalendarContract.Events.DTEND) - event.getAsLong(CalendarContract.Events.DTSTART));
        // The reminder row asks for 30 minutes' notice.
        assertEquals(30, (int) inserts.get(1).getContentValues().getAsInteger(CalendarContract.Reminders.MINUTES));
        details.menuButton.performClick();
        // The share row starts a chooser intent, not a direct share target.
        details.popupWindow.getContentView().findViewById(resources.R.id.activity_movie_details_popup_row_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(details).getNextStartedActivity().getAction());
    }

    @Test
    public void aCastMemberOpensTheirMovies() throws Exception {
        MovieDetails details = details(0);
        // tapRow works on any activity's RecyclerView; here row 0 of the cast opens that actor's
        // screen.
        Intent actorIntent = tapRow(details, details.castList, 0);
        ActorDetails actor = Robolectric.buildActivity(ActorDetails.class, actorIntent).setup().get();
        assertEquals("Nora Haddad", actor.nameText.getText().toString());
        // The actor's movies load after the name is shown, so the adapter is awaited before
        // counting.
        Wait.until(() -> actor.moviesList.getAdapter() != null);
        assertEquals(2, actor.moviesList.getAdapter().getItemCount());
        // An actor built locally, with an id the backend has no movies for; the screen must then
        // show its empty text.
        ActorInfo unknown = new ActorInfo();
        unknown.id = "a9";
        unknown.name = "Nobody";
        unknown.imageUrl = "";
        ActorDetails none = Robolectric.buildActivity(ActorDetails.class,
                new Intent(app, ActorDetails.class).putExtra(ActorDetails.EXTRA_ACTOR_DETAILS, unknown)).setup().get();
        Wait.until(() -> none.noMoviesText.getVisibility() == View.VISIBLE);
    }

    /** The chat of a movie, opened from its details by a logged-in user. */
    static ChatActivity chat() throws Exception {
        // Assumes a logged-in user, since the chat button otherwise shows a login prompt instead
        // of starting the chat.
        MovieDetails details = details(0);
        details.chatButton.performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        // c1 is the first movie's id, which the chat uses as its stream.
        assertEquals("c1", open.getStringExtra(ChatActivity.EXTRA_MOVIE_ID));
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }

    @Test
    public void theChatNeedsALoginAndShowsAPostedComment() throws Exception {
        MovieDetails details = details(0);
        details.chatButton.performClick();
        assertEquals(details.getString(resources.R.string.facebook_login_required), shownDialogMessage());
        LandingTest.logInThroughTheSheet("rana@example.com");
        ChatActivity chat = chat();
        // The empty-state text is shown once the comment list has loaded with no comments.
        Wait.until(() -> chat.noCommentsText.getVisibility() == View.VISIBLE);
        chat.commentInput.setText("What a start!");
        chat.sendButton.performClick();
        Wait.until(() -> chat.commentAdapter != null && chat.commentAdapter.getItemCount() == 1);
        assertEquals("What a start!", chat.commentAdapter.comments.get(0).getText());
        // The input is cleared once the comment is sent.
        assertEquals("", chat.commentInput.getText().toString());
    }

    @Test
    public void flaggingAnotherUsersCommentIsAllowedButNotOnesOwn() throws Exception {
        // A second account posts a comment on the same stream first, so the chat opens with
        // someone else's comment ahead of the user's own.
        signIn("Omar", "omar@example.com");
        GSObject post = new GSObject();
        post.put("categoryID", "movie-guide");
        post.put("streamID", "c1");
        post.put("commentText", "Omar was here");
        gigya("comments.postComment", post);
        LandingTest.logInThroughTheSheet("rana@example.com");
        ChatActivity chat = chat();
        chat.commentInput.setText("Rana too");
        chat.sendButton.performClick();
        Wait.until(() -> chat.commentAdapter != null && chat.commentAdapter.getItemCount() == 2);
        // One holder is rebound to each position in turn. Position 0 is the other account's
        // comment and position 1 is the user's own.
        adapters.CommentAdapter.Holder own = chat.commentAdapter.createViewHolder(chat.commentsList, 0);
        for (int position = 0; position < 2; position++) {
            chat.commentAdapter.bindViewHolder(own, position);
            own.itemView.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Flagging someone else's comment succeeds; flagging one's own is refused with a
            // different toast.
            int expected = position == 0 ? resources.R.string.comment_flagged : resources.R.string.flag_not_allowed;
            Wait.until(() -> chat.getString(expected).equals(ShadowToast.getTextOfLatestToast()));
        }
        // Confirms that position 1 was the user's own comment, which is what made the second flag
        // refused.
        assertTrue(chat.commentAdapter.comments.get(1).getSender().isSelf());
    }
}

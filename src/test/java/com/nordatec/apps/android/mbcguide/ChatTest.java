/*
 * Exercises the chat comments screen against the Gigya backend that AppTestCase resets. Users are
 * registered through signIn, and a FragmentChatComments is opened for the program with guid d1.
 * Comments are posted through its input and send button. Results are checked in the list rows and
 * also by reading the stored comments back with comments.getComments. The tests cover order and
 * sender names, a rebuilt list after navigation, parcelling replies, refusing empty text, and
 * flagging.
 */
package com.nordatec.apps.android.mbcguide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.ixnonix.mbcmovieguide.data.AGTComment;
import com.ixnonix.mbcmovieguide.data.AppProgram;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatTest extends AppTestCase {
    ActivityBase base;

    FragmentChatComments openChat() throws Exception {
        base = Robolectric.setupActivity(ActivityBase.class);
        Bundle args = new Bundle();
        // The guid d1 is the stream id that comments() queries, so the screen and the checks read
        // the same stream.
        args.putParcelable("program", new AppProgram(new JSONObject("{\"guid\":\"d1\",\"title\":\"Desert Wind\",\"mainImage\":\"\"}")));
        final FragmentChatComments chat = new FragmentChatComments();
        chat.setArguments(args);
        // commitNow creates the view at once, so the fragment's fields are set before the wait
        // starts.
        base.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, chat).commitNow();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return chat.progressBar.getVisibility() != android.view.View.VISIBLE;
            }
        });
        return chat;
    }

    void post(final FragmentChatComments chat, String text) throws Exception {
        // Before the first comment there may be no adapter, so the count then starts at 0.
        final int before = chat.adapter == null ? 0 : chat.adapter.getCount();
        chat.etComment.setText(text);
        chat.btnSend.performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for exactly one more row means each post is shown before the next one
                // starts.
                return chat.adapter != null && chat.adapter.getCount() == before + 1;
            }
        });
    }

    static List<String> rows(FragmentChatComments chat, int id) {
        List<String> texts = new ArrayList<>();
        ListView list = chat.lvComments;
        // Header views take the first ListView positions, so counting starts after them; passing a
        // null convertView makes each row a fresh view.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void postedCommentsAreReadBackInOrderWithTheirSender() throws Exception {
        signIn("Rana", "rana@example.com");
        FragmentChatComments chat = openChat();
        post(chat, "What a start");
        post(chat, "Best scene so far");
        assertEquals(Arrays.asList("What a start", "Best scene so far"), rows(chat, R.id.tvComment));
        assertEquals(Arrays.asList("You", "You"), rows(chat, R.id.tvSenderName));
        // Another screen on top, then back: the kept comments are shown in the rebuilt list.
        base.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new android.support.v4.app.Fragment()).addToBackStack(null).commit();
        base.getSupportFragmentManager().executePendingTransactions();
        base.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(Arrays.asList("What a start", "Best scene so far"), rows(chat, R.id.tvComment));

        signIn("Omar", "omar@example.com");
        // Seen by Omar, Rana's comments carry her full profile name: first name, then the Haddad
        // that signIn sets.
        assertEquals(Arrays.asList("Rana Haddad", "Rana Haddad"), rows(openChat(), R.id.tvSenderName));
    }

    @Test
    public void aCommentWithRepliesGoesThroughAParcel() {
        GSObject reply = new GSObject();
        reply.put("commentText", "Agreed");
        GSArray replies = new GSArray();
        replies.add(reply);
        GSObject comment = new GSObject();
        comment.put("replies", replies);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        new AGTComment(comment).writeToParcel(parcel, 0);
        // The parcel must be rewound to its start before the copy is read from it.
        parcel.setDataPosition(0);
        assertEquals("Agreed", AGTComment.CREATOR.createFromParcel(parcel).getReplies().get(0).getText());
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        signIn("Rana", "rana@example.com");
        FragmentChatComments chat = openChat();
        chat.etComment.setText("");
        chat.btnSend.performClick();
        assertEquals(app.getString(R.string.emptyComment), ShadowToast.getTextOfLatestToast());
        // Besides the toast, the stored stream must stay empty, which shows nothing reached the
        // backend.
        assertEquals(0, comments().length());
    }

    @Test
    public void reportingATappedCommentReportsThatOne() throws Exception {
        signIn("Rana", "rana@example.com");
        FragmentChatComments chat = openChat();
        post(chat, "first");
        post(chat, "second");
        signIn("Omar", "omar@example.com");
        chat = openChat();
        ListView list = chat.lvComments;
        // The second comment's row, below the header and the first comment.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The flag arrives asynchronously, so the test waits until the second comment's stored
        // flag count reaches 1, then checks that the first was not flagged.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return flags("second") == 1;
            }
        });
        assertEquals(0, flags("first"));
    }

    @Test
    public void aRefusedReportIsHeardBack() throws Exception {
        signIn("Rana", "rana@example.com");
        FragmentChatComments chat = openChat();
        post(chat, "my own");
        // A position equal to the header count is the first comment, here the user's own.
        chat.lvComments.performItemClick(null, chat.lvComments.getHeaderViewsCount(), 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.errorMsg).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused flag leaves the stored count at 0.
        assertEquals(0, flags("my own"));
    }

    static GSArray comments() throws Exception {
        GSObject params = new GSObject();
        params.put("categoryID", "MOVIE_GUIDE");
        params.put("streamID", "d1");
        return gigya("comments.getComments", params).getArray("comments", null);
    }

    static int flags(String text) throws Exception {
        GSArray all = comments();
        for (int i = 0; i < all.length(); i++) {
            // A comment without commentText compares as empty, and one without flagCount counts as
            // 0; the first comment with matching text wins.
            if (all.getObject(i).getString("commentText", "").equals(text)) return all.getObject(i).getInt("flagCount", 0);
        }
        // A missing text fails the test rather than returning 0, so a flag check can't pass on an
        // absent comment.
        throw new AssertionError(text + " not found");
    }
}

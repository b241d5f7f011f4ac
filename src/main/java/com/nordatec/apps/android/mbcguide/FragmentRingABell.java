/*
 * Loads the signed-in Facebook user's friends with an asynchronous Graph API request and lists
 * them with RingABellAdapter, which also gets the program passed as an argument. A progress bar
 * shows until the response arrives. A Graph error or unexpected JSON shows a toast and leaves the
 * list empty. The callback first checks that the fragment is still attached, because the response
 * can arrive after the user has left the screen.
 */
package com.nordatec.apps.android.mbcguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.ixnonix.mbcmovieguide.adapters.RingABellAdapter;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.Friend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's Facebook friends, for the "program" argument: tapping one offers to ring them a bell
 * about it (RingABellAdapter).
 */
public class FragmentRingABell extends Fragment {
    AppProgram program;
    ListView lvFriends;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ring_a_bell, container, false);
        // An AppProgram must be supplied under program; it is passed unchanged to the adapter.
        program = getArguments().getParcelable("program");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.ring_a_bell));
        lvFriends = (ListView) view.findViewById(R.id.lvFriends);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        loadFriends();
        return view;
    }

    private void loadFriends() {
        Bundle params = new Bundle();
        // Asks for a 400 by 400 picture, so each friend's picture URL is at picture.data.url,
        // which the parsing below reads.
        params.putString("fields", "id, name, picture.width(400).height(400)");
        // A high limit asks for all friends in one page; only the first page's data array is read,
        // and paging links are not followed.
        params.putString("limit", "5000");
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // A detached fragment has no activity, so the toast and resource calls
                        // below would fail; the result is dropped.
                        if (getActivity() == null) return;
                        progressBar.setVisibility(View.GONE);
                        ArrayList<Friend> friends = new ArrayList<>();
                        // The progress bar is hidden before this check so that it also goes away
                        // on error.
                        if (response.getError() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            JSONArray data = response.getJSONObject().getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject user = data.getJSONObject(i);
                                // getString and getJSONObject throw when a key is missing. One
                                // friend without a picture therefore ends the whole list through
                                // the catch below instead of skipping that friend.
                                friends.add(new Friend(user.getString("id"), user.getString("name"),
                                        user.getJSONObject("picture").getJSONObject("data").getString("url")));
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
                            return;
                        }
                        lvFriends.setAdapter(new RingABellAdapter(getActivity(), friends, program));
                    }
                }).executeAsync();
    }
}

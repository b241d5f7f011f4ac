/*
 * Lists friends so the user can send one of them a tagged Facebook post about a program. Each row
 * shows the friend's name and picture, and tapping it opens a dialog with both avatars and a title
 * naming the friend. Pressing post sends the typed message, the friend's id as a tag and the
 * program's link to the Graph API feed endpoint for the current access token, then closes the
 * dialog.
 */
package com.ixnonix.mbcmovieguide.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.ixnonix.mbcmovieguide.data.AGTUserProfile;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.Friend;
import com.nordatec.apps.android.mbcguide.MyApplication;
import com.nordatec.apps.android.mbcguide.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RingABellAdapter extends ArrayAdapter<Friend> {

    private Context context;
    private ArrayList<Friend> friendsList;
    /**
     * The program whose link every post made from this adapter shares.
     */
    AppProgram program;


    public RingABellAdapter(Context c, ArrayList<Friend> friendsList, AppProgram program) {
        super(c, R.layout.row_friend, friendsList);
        this.context = c;
        this.friendsList = friendsList;
        this.program = program;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Friend friend = friendsList.get(position);

        View rowView;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // A new row is inflated on every call; convertView is not reused.
        rowView = inflater.inflate(R.layout.row_friend, parent, false);
        CircleImageView imgFriend = (CircleImageView) rowView.findViewById(R.id.imgFriend);
        final TextView tvFriendName = (TextView) rowView.findViewById(R.id.tvFriendName);


        // In the load below, the avatar is decoded at 150 by 150 pixels and profile_pic shows
        // until it arrives.
        tvFriendName.setText(friend.name);

        //Load  the friend image
        Glide.with(context).load(friend.imgUrl).override(150,150).placeholder(R.drawable.profile_pic).into(imgFriend);




        //Open post on facebook dialog when the friend is clicked
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The friend is captured per row, so each row's dialog targets its own friend.
                showPostOnFacebookDialog(friend);
            }
        });

        return rowView;
    }


    //Show share on facebook dialog
    private void showPostOnFacebookDialog(final Friend friend) {
        // Built fresh on each tap; nothing keeps a reference to it after dismissal.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ring_a_bell);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Darkens what lies behind the dialog by 80 percent. The transparent window background
        // lets the layout's own shape show, and FLAG_BLUR_BEHIND requests a blur behind it.
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        final EditText etShareMessage = (EditText) dialog.findViewById(R.id.etMessageToShare);
        TextView tvPost = (TextView) dialog.findViewById(R.id.tvPost);
        final TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
        final CircleImageView imgFriend = (CircleImageView) dialog.findViewById(R.id.imgFriend);
        CircleImageView imgProfilePicture = (CircleImageView) dialog.findViewById(R.id.imgProfilePicture);


        //Move etShareMessage cursor to the last character when the dialog opens
        etShareMessage.setSelection(etShareMessage.getText().length());

        // The title is the ring_a_bell_to text, a space, then the friend's name.
        tvDialogTitle.setText(context.getResources().getString(R.string.ring_a_bell_to) + " " + friend.name);

        Glide.with(context).load(friend.imgUrl).into(imgFriend);

        // Without stored account data, the profile picture keeps whatever image the layout sets.
        AGTUserProfile user = MyApplication.GetUserAccountData(context);
        if (user != null) {
            Glide.with(context).load(user.getPhotoUrl()).into(imgProfilePicture);
        }


        //When the share button is clicked
        tvPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is read at press time, so the post goes out as whoever is logged in to
                // Facebook at that moment.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                Bundle params = new Bundle();
                params.putString("message", etShareMessage.getText().toString());
                // The tags field carries the friend's id and the link field carries the program's
                // link, both as parameters of the Graph API feed POST.
                params.putString("tags", friend.id);
                params.putString("link", program.getLink());


                /* make the API call */
                new GraphRequest(
                        accessToken,
                        "/me/feed",
                        params,
                        HttpMethod.POST,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                Toast.makeText(context, context.getResources().getString(R.string.post_shared_successfully), Toast.LENGTH_LONG).show();
                            }
                        }
                ).executeAsync();

                // The dialog closes as soon as the request is queued. executeAsync returns before
                // the reply arrives, and the toast comes later from the callback.
                dialog.dismiss();
            }
        });

        dialog.show();

    }
}

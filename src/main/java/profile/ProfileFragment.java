/*
 * Fills the profile layout from the Prefs singleton each time the view is created. The stored user
 * name and e-mail go into text views. The stored picture URL goes to the shared image loader, with
 * the default profile drawable in its options.
 */
package profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.belvarex.mbcmovieguide.utils.Prefs;

import resources.R;

/**
 * The signed-in user's name, e-mail and picture, as Prefs holds them.
 */
public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Values are read once here, so later changes in Prefs appear only when the view is
        // rebuilt.
        Prefs prefs = Prefs.getInstance(getActivity());
        ((TextView) view.findViewById(R.id.profile_name)).setText(prefs.getPrefUser());
        ((TextView) view.findViewById(R.id.profile_email)).setText(prefs.getUserEmail());
        GlobalFunctions.getImageLoader(getActivity()).displayImage(prefs.getUserProfilePic(),
                (ImageView) view.findViewById(R.id.profile_picture),
                GlobalFunctions.getImageOptions(R.drawable.default_profile_image, 40));
        return view;
    }
}

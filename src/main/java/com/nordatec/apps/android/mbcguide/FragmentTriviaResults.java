/*
 * Shows the percentage from a finished quiz next to the user's profile and offers to replay the
 * same quiz or pick a new one. onCreateView reads the "result" and "quiz" arguments, and onResume
 * calls initViews, which binds the views, fills in the profile and animates the score. Play again
 * pops one back stack entry and puts a fresh FragmentTriviaQuestionsDetails for the same quiz in
 * the container. New quiz pops two entries and puts a fresh FragmentTriviaQuestions in its place.
 */
package com.nordatec.apps.android.mbcguide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnonix.mbcmovieguide.data.AGTUserProfile;
import com.ixnonix.mbcmovieguide.data.Quiz;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragmentTriviaResults extends Fragment {

    /**
     * The inflated view is kept because initViews runs in onResume, after onCreateView has
     * returned.
     */
    View v;

    /**
     * A percentage from 0 to 100, computed by the details screen as correct answers divided by
     * questions times 100.
     */
    float score;

    RelativeLayout rlPlayAgain, rlNewQuiz;
    CircularProgressBar circularProgressBar;
    CircleImageView imgProfile;
    TextView tvProfile;
    Quiz quiz;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_trivia_results, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(getResources().getString(R.string.quiz_result));

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            score = bundle.getFloat("result");
            quiz = bundle.getParcelable("quiz");
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the profile is reloaded and the animation replays each
        // time the screen comes back.
        initViews(v);
    }

    private void initViews(View v) {

        AGTUserProfile userProfile = MyApplication.GetUserAccountData(getActivity());
        imgProfile = (CircleImageView) v.findViewById(R.id.imgProfile);
        tvProfile = (TextView) v.findViewById(R.id.tvProfileName);
        if (userProfile != null) {
            if (userProfile.getPhotoUrl() != null) {
                Glide.with(getActivity()).load(userProfile.getPhotoUrl())
                        .into(imgProfile);
            }
            // Example: a first name of "A" with no last name builds "A " and trims it to "A"; with
            // neither name set, the name view keeps its layout text.
            if (userProfile.getFirstName() != null || userProfile.getLastName() != null) {
                tvProfile.setText(((userProfile.getFirstName() == null ? "" : userProfile.getFirstName()) + " "
                        + (userProfile.getLastName() == null ? "" : userProfile.getLastName())).trim());
            }
        } else {
            // With no stored profile, the screen shows the default icon and the guest label.
            imgProfile.setImageResource(R.drawable.ic_profile);
            tvProfile.setText(getResources().getString(R.string.guest));
        }

        circularProgressBar = (CircularProgressBar) v.findViewById(R.id.circularProgressBar);
        // Animates from the bar's current value to the score over 3000 milliseconds.
        circularProgressBar.setProgressWithAnimation(score, 3000);
        TextView tvScorePercentage = (TextView) v.findViewById(R.id.tvScorePercentage);
        // Example: 66.67 is rounded to 67 and shown as "67 % ".
        tvScorePercentage.setText( Math.round(score) + " % ");
        rlPlayAgain = (RelativeLayout) v.findViewById(R.id.btnPlayAgain);
        rlPlayAgain.setOnClickListener(rlPlayAgainOnClick);
        rlNewQuiz = (RelativeLayout) v.findViewById(R.id.btnNewQuiz);
        rlNewQuiz.setOnClickListener(rlNewQuizOnClick);
    }

    View.OnClickListener rlPlayAgainOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            launchTriviaQuestionsDetailsFragment();
        }
    };

    View.OnClickListener rlNewQuizOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            launchTriviaQuestionsFragment();
        }
    };

    private void launchTriviaQuestionsFragment(){
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // When this screen was reached from the list, these two pops remove the results entry and
        // the details entry, so the new list replaces the screen that was there before the quiz.
        fragmentManager.popBackStack();
        fragmentManager.popBackStack();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // launch questions fragment
        Fragment triviaQuestionsFragment = new FragmentTriviaQuestions();
        // Not added to the back stack, because the list's own entry was already removed by the
        // pops.
        fragmentTransaction.replace(R.id.container_body, triviaQuestionsFragment);
        fragmentTransaction.commit();
    }

    private void launchTriviaQuestionsDetailsFragment(){
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // One pop removes the entry the details screen pushed, and a new details fragment then
        // replaces the container so the quiz starts again from its first question.
        fragmentManager.popBackStack();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // launch details fragment
        Fragment triviaQuestionsDetailsFragment = new FragmentTriviaQuestionsDetails();
        Bundle bundle = new Bundle();
        // Passes the same quiz under the "quiz" key that the details fragment reads in
        // onCreateView.
        bundle.putParcelable("quiz", quiz);
        triviaQuestionsDetailsFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.container_body, triviaQuestionsDetailsFragment);
        fragmentTransaction.commit();
    }

}

/*
 * Lists the trivia quizzes stored in the Parse "Quiz" class and opens the question screen for the
 * quiz the user taps. onCreateView binds the list and spinner, then onActivityCreated starts
 * LoadData, which runs a background query only when the device is connected. Its callback turns
 * each row into a Quiz and hands the list to UpdateUI, which attaches the adapter and the click
 * listener. A tap looks up the same list by position and swaps in FragmentTriviaQuestionsDetails,
 * with the Quiz passed under the "quiz" key.
 */
package com.nordatec.apps.android.mbcguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixnonix.mbcmovieguide.adapters.QuizAdapter;
import com.ixnonix.mbcmovieguide.data.Quiz;
import com.ixnonix.mbcmovieguide.helpers.Utilities;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class FragmentTriviaQuestions extends Fragment {
    ListView lvTriviaCategories;
    ProgressBar progressBar;
    /**
     * Rebuilt by each LoadData; the adapter is built from this same list, so list position i is
     * categoriesList.get(i) in the click handler.
     */
    ArrayList<Quiz> categoriesList;
    QuizAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_trivia_questions, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.trivia_questions));
        initViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initViews has already bound progressBar and the list view
        // that LoadData and its callback use.
        LoadData();
    }

    private void LoadData() {
        // When offline no query is sent, the list keeps no adapter, and the only feedback is the
        // no-connection message.
        if (Utilities.AppIsConnected(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            // A new list per load, so a repeated load starts empty rather than appending the same
            // quizzes again.
            categoriesList = new ArrayList<>();

            ParseQuery<ParseObject> query = new ParseQuery<>("Quiz");
            query.findInBackground(new FindCallback<ParseObject>() {

                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {

                        progressBar.setVisibility(View.GONE);
                        // Each row keeps only its objectId and its "Title" column, in the order
                        // the query returns them.
                        for (ParseObject po : objects) {
                            Quiz quiz = new Quiz(po.getObjectId(),
                                    po.getString("Title"));
                            categoriesList.add(quiz);
                        }
                        UpdateUI(categoriesList);

                    } else {
                        // On failure the spinner is still hidden, so it never stays up, and the
                        // list stays empty.
                        Log.d("ParseQuery", "Something went wrong");
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else
            Utilities.ShowNoConnMsg(getActivity());

    }

    private void UpdateUI(ArrayList<Quiz> res) {
        // If the fragment is no longer shown when results arrive, no adapter is attached; the
        // fetched list stays in categoriesList.
        if (isVisible()) {
            adapter = new QuizAdapter(getActivity(), R.layout.row_quiz, res);
            lvTriviaCategories.setAdapter(adapter);
            lvTriviaCategories.setOnItemClickListener(onItemClick);
        }
    }

    private void initViews(View v) {

        lvTriviaCategories = (ListView) v.findViewById(R.id.lvTriviaCategories);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }


    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            launchFragmentTriviaQuestionsDetails(categoriesList.get(i));
        }
    };

    private void launchFragmentTriviaQuestionsDetails(Quiz quiz) {

        // initialize fragment manager
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // launch details fragment
        Fragment triviaQuestionsDetailsFragment = new FragmentTriviaQuestionsDetails();
        Bundle bundle = new Bundle();
        // The details fragment reads this "quiz" key in onCreateView, so both sides must use the
        // same key.
        bundle.putParcelable("quiz", quiz);
        triviaQuestionsDetailsFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.container_body, triviaQuestionsDetailsFragment, "FragmentTriviaQuestionsDetails");
        // The back stack entry lets Back return to this list; the results screen also pops it when
        // starting a new quiz.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}

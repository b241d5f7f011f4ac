/*
 * Plays one quiz: it fetches the Question rows that belong to the Quiz passed in its arguments,
 * shows them one at a time, scores each tap and finally opens FragmentTriviaResults with the
 * percentage. onCreateView reads the quiz and binds the views, and onActivityCreated allocates
 * answersList before LoadData, because updateUI writes into it. A tap marks the answer, plays a
 * sound, shows a dialog, disables the answers and posts moveToNextMovie on mHandler after
 * timeBetweenQuestions milliseconds. That step dismisses the dialog and either renders the next
 * question or opens the results screen. questionIndex, score, questionsList and dialog are shared
 * state across all of these steps.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixnonix.mbcmovieguide.data.Question;
import com.ixnonix.mbcmovieguide.data.Quiz;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class FragmentTriviaQuestionsDetails extends Fragment {

    Quiz quiz;

    TextView tvQuestionTitle, tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvScore, tvQuestionsProgress;
    ImageView imgQuestion;
    ProgressBar progressSeekBar;

    /**
     * Delay in milliseconds between a tap and the next question; with 1000 the feedback dialog
     * stays up for one second.
     */
    protected int timeBetweenQuestions = 1000;

    /**
     * Holds the latest feedback dialog; moveToNextMovie dismisses it, and the tap handler shows it
     * before posting that step.
     */
    Dialog dialog;
    ScrollView scrollView;
    /**
     * Stays null until the first successful query; the tap handler checks for that.
     */
    ArrayList<Question> questionsList;

    /**
     * questionIndex is the 0-based position in questionsList, and score counts correct taps so
     * far.
     */
    int questionIndex = 0, score = 0;
    private Handler mHandler = new Handler();

    /**
     * The four answer texts of the current question, in slots 0 to 3, so a correctAnswerId of 1 to
     * 4 maps to slot correctAnswerId - 1.
     */
    String[] answersList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_trivia_questions_details, container, false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments quiz stays null, and the title line below needs it.
            quiz = bundle.getParcelable("quiz");
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(quiz.title);

        initViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        answersList = new String[4];
        LoadData(quiz);
    }

    private void LoadData(Quiz quiz) {

        ParseQuery innerQuery = new ParseQuery<>("Quiz");
        // The inner query selects the one Quiz row with this objectId, and the outer query selects
        // the Question rows whose QuizId points at that row.
        innerQuery.whereEqualTo("objectId", quiz.objectId);
        ParseQuery query = new ParseQuery<>("Question");
        query.whereMatchesQuery("QuizId", innerQuery);

        query.findInBackground(questionsCallback);

    }

    FindCallback questionsCallback = new FindCallback<ParseObject>() {
        public void done(List<ParseObject> objects, ParseException e) {
            // A screen that was left before its questions came has nothing to show them on.
            if (getActivity() == null) return;
            if (e == null) {

                // Resetting here means each load starts at the first question with a score of
                // zero.
                questionIndex = 0;
                score = 0;
                questionsList = new ArrayList<>();

                for (int i = 0; i < objects.size(); i++) {
                    ParseObject po = objects.get(i);

                    // The image is a ParseFile that may be null; updateUI hides the image view in
                    // that case.
                    Question question = new Question(po.getObjectId(), quiz.objectId, po.getString("Title"),
                            po.getParseFile("Image"), po.getString("Answer1"),
                            po.getString("Answer2"), po.getString("Answer3"),
                            po.getString("Answer4"), po.getInt("CorrectAnswerId"));
                    questionsList.add(question);
                }
                // An empty result leaves the views as inflated, and taps then do nothing because
                // the tap handler requires a non-empty list.
                if (!questionsList.isEmpty())
                    updateUI(questionsList);

            } else {
                Log.d("ParseQuery", "Something went wrong" + e);
                Toast.makeText(getActivity(), getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void initViews(View v) {

        progressSeekBar = (ProgressBar) v.findViewById(R.id.progressSeekBar);
        progressSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_orange));
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        tvQuestionTitle = (TextView) v.findViewById(R.id.tvQuestionTitle);
        tvAnswer1 = (TextView) v.findViewById(R.id.tvAnswer1);
        tvAnswer2 = (TextView) v.findViewById(R.id.tvAnswer2);
        tvAnswer3 = (TextView) v.findViewById(R.id.tvAnswer3);
        tvAnswer4 = (TextView) v.findViewById(R.id.tvAnswer4);
        tvScore = (TextView) v.findViewById(R.id.tvScoreNumber);
        tvQuestionsProgress = (TextView) v.findViewById(R.id.tvQuestionsProgress);
        imgQuestion = (ImageView) v.findViewById(R.id.imgQuestion);

        tvAnswer1.setOnClickListener(answerClickListener);
        tvAnswer2.setOnClickListener(answerClickListener);
        tvAnswer3.setOnClickListener(answerClickListener);
        tvAnswer4.setOnClickListener(answerClickListener);
    }

    /**
     * Each tap creates a new MediaPlayer, and this one listener releases each player once its
     * sound finishes.
     */
    MediaPlayer.OnCompletionListener releaseWhenPlayed = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
        }
    };

    // The advance to the next question is dropped with the view.
    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView textView = (TextView) view;
            boolean result;

            // Taps made before any questions have loaded are ignored.
            if (questionsList != null && questionsList.size() > 0) {
                // Returns true only when the tapped text equals the correct answer's text, and
                // colours the view either way.
                result = setTextViewBackgroundColor(textView); //set text view background as correct answer or wrong answer based on the selected answer text
                if(!result){
                    MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.wrong);
                    mediaPlayer.setOnCompletionListener(releaseWhenPlayed);
                    mediaPlayer.start();
                    showWrongDialog();
                }
                else{
                    MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.correct);
                    mediaPlayer.setOnCompletionListener(releaseWhenPlayed);
                    mediaPlayer.start();
                    showCorrectDialog();
                    // The score view is updated at once rather than waiting for updateUI on the
                    // next question.
                    score++;
                    tvScore.setText(String.valueOf(score));
                }

                // Disabling all four answers stops a second tap from scoring again and posting a
                // second advance while the delay runs.
                disableAllTextViews();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveToNextMovie();
                    }
                }, timeBetweenQuestions);
            }
        }
    };

    private void updateUI(ArrayList<Question> questionsList) {

        // Example: with questionIndex 2 of 5 questions, the label reads "Question 3 of 5" and the
        // bar shows 2 of 5, the questions already finished.
        int questionTextNumber = questionIndex + 1;
        progressSeekBar.setMax(questionsList.size());
        progressSeekBar.setProgress(questionIndex);

        // answersList is refreshed together with the texts, so a later tap is checked against this
        // question's answers.
        answersList[0] = questionsList.get(questionIndex).answer1;
        answersList[1] = questionsList.get(questionIndex).answer2;
        answersList[2] = questionsList.get(questionIndex).answer3;
        answersList[3] = questionsList.get(questionIndex).answer4;

        tvQuestionTitle.setText(questionsList.get(questionIndex).title);
        tvAnswer1.setText(questionsList.get(questionIndex).answer1);
        tvAnswer2.setText(questionsList.get(questionIndex).answer2);
        tvAnswer3.setText(questionsList.get(questionIndex).answer3);
        tvAnswer4.setText(questionsList.get(questionIndex).answer4);
        tvScore.setText(String.valueOf(score));
        tvQuestionsProgress.setText("Question " + questionTextNumber + " of " + questionsList.size());

        // With no image, GONE removes the view's space instead of leaving an empty frame.
        if (questionsList.get(questionIndex).image != null) {
            imgQuestion.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(questionsList.get(questionIndex).image.getUrl())
                    .into(imgQuestion);
        } else {
            imgQuestion.setVisibility(View.GONE);
        }
    }

    private void showWrongDialog() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wrong_answer);
        // The window is dimmed to 0.8 and given a transparent background so the layout's own shape
        // shows; with cancelable off, Back does not close it, so only moveToNextMovie dismisses
        // it.
        WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.show();
        dialog.setCancelable(false);
    }

    private void moveToNextMovie() {

        dialog.dismiss();
        // Example: with 5 questions, answering the last one moves the index from 4 to 5, which
        // fails the check and opens the results.
        questionIndex++;
        if (questionIndex < questionsList.size()) {
            updateUI(questionsList);
            // The views are re-enabled and their colours reset only after the new texts are in
            // place.
            enableTextViews();
            resetTextViewBackgroundColors();
            // The scroll is posted so it runs after the new question has been laid out.
            scrollView.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);

                }
            });
        } else {
            showResultFragment();
        }
    }

    private void showResultFragment() {

        // initialize fragment manager
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // launch results fragment
        Fragment triviaResultsFragment= new FragmentTriviaResults();
        Bundle bundle = new Bundle();
        // The cast comes before the division, so 3 correct of 4 gives 75.0; with integer division
        // 3 / 4 would give 0.
        bundle.putFloat("result", (float) score / questionsList.size() * 100);
        bundle.putParcelable("quiz", quiz);
        triviaResultsFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.container_body, triviaResultsFragment, "FragmentTriviaResults");
        // The results screen pops this entry when the user plays again or starts a new quiz.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void enableTextViews() {
        tvAnswer1.setEnabled(true);
        tvAnswer2.setEnabled(true);
        tvAnswer3.setEnabled(true);
        tvAnswer4.setEnabled(true);
    }

    private void resetTextViewBackgroundColors() {
        tvAnswer1.setBackgroundResource(R.drawable.rounded_corners_default_answer);
        tvAnswer2.setBackgroundResource(R.drawable.rounded_corners_default_answer);
        tvAnswer3.setBackgroundResource(R.drawable.rounded_corners_default_answer);
        tvAnswer4.setBackgroundResource(R.drawable.rounded_corners_default_answer);
    }

    private void showCorrectDialog() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_correct_answer);
        WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.show();
        dialog.setCancelable(false);
    }

    private void disableAllTextViews() {
        tvAnswer1.setEnabled(false);
        tvAnswer2.setEnabled(false);
        tvAnswer3.setEnabled(false);
        tvAnswer4.setEnabled(false);
    }

    /**
     * Example: a correctAnswerId of 3 is lowered to slot 2, so the tap counts only if its text
     * equals answer3. The match is by text, so two answers with identical text would both count.
     */
    private boolean setTextViewBackgroundColor(TextView textView){
        int correctId = questionsList.get(questionIndex).correctAnswerId;
        boolean result;

        correctId--;
        if(textView.getText().toString().equals(answersList[correctId])){
            textView.setBackgroundResource(R.drawable.rounded_corners_correct_answer);
            result = true;
        }
        else{
            textView.setBackgroundResource(R.drawable.rounded_corners_wrong_answer);
            result = false;
        }
        return result;
    }

}

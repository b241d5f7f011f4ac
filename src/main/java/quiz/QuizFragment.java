/*
 * Loads the app configuration through the application object, then walks the quiz's questions one
 * at a time. Each question gets one button per answer; a click scores a match with correctAnswer,
 * advances index and redraws. Once index passes the last question, the score is shown, Prefs marks
 * the quiz as not running and MainActivity refreshes its badge.
 */
package quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarex.mbcmovieguide.activities.MainActivity;
import com.belvarex.mbcmovieguide.application.MBCMovieGuideApp;
import com.belvarex.mbcmovieguide.utils.Prefs;

import models.AppConfig;
import resources.R;
import retrofit2.Call;

/**
 * The running quiz of the app configuration, a question at a time; at the end the score shows and
 * the quiz counts as done, so the drawer's badge goes.
 */
public class QuizFragment extends Fragment {
    public TextView questionText;
    public LinearLayout answersLayout;
    public AppConfig.Quiz quiz;
    /**
     * Both start at 0 and nothing here resets them, so they carry across showQuestion calls for
     * the life of the fragment.
     */
    public int index, correct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        questionText = view.findViewById(R.id.quiz_question);
        answersLayout = view.findViewById(R.id.quiz_answers);
        ((MBCMovieGuideApp) getActivity().getApplication()).loadAppConfig(new MBCMovieGuideApp.QuizCallback() {
            @Override
            public void onSuccess(AppConfig config) {
                // The configuration may arrive after the fragment is detached; then no view is
                // touched.
                if (!isAdded()) return;
                // A missing quiz or an empty question list shows the no-quiz text and no buttons.
                if (config.quiz == null || config.quiz.questions == null || config.quiz.questions.isEmpty()) {
                    questionText.setText(R.string.no_quiz);
                    return;
                }
                quiz = config.quiz;
                showQuestion();
            }

            @Override
            public void onError(Call<AppConfig> call, int code) {
                if (isAdded()) questionText.setText(R.string.general_issue);
            }
        }, getActivity());
        return view;
    }

    public final void showQuestion() {
        // Clears the previous question's buttons before the next question or the score is drawn.
        answersLayout.removeAllViews();
        // With three questions, the third click makes index 3, so the score reads as correct out
        // of 3.
        if (index == quiz.questions.size()) {
            questionText.setText(getString(R.string.quiz_score, correct, quiz.questions.size()));
            Prefs.getInstance(getActivity()).setQuizRunning(false);
            ((MainActivity) getActivity()).updateQuizBadge();
            return;
        }
        AppConfig.Question question = quiz.questions.get(index);
        questionText.setText(question.question);
        for (int i = 0; i < question.answers.size(); i++) {
            final int answer = i;
            Button button = new Button(getActivity());
            button.setText(question.answers.get(i));
            button.setOnClickListener(v -> {
                // correctAnswer is compared with the answer's zero-based position in the list.
                if (answer == question.correctAnswer) correct++;
                index++;
                showQuestion();
            });
            answersLayout.addView(button);
        }
    }
}

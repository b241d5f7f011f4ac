/*
 * Plays the trivia screens against a Parse server seeded through ParseData: the quiz list, a
 * three-question round with its score, play again, new quiz, and leaving during the pause after an
 * answer. Each test starts from empty Question and Quiz classes, so counts reflect only what it
 * created. openTrivia must run before the looper and fragment lookups, since it sets base. Timed
 * steps are advanced with idleFor past timeBetweenQuestions.
 */
package com.nordatec.apps.android.mbcguide;

import android.graphics.drawable.LayerDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonix.mbcmovieguide.data.Quiz;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TriviaTest extends AppTestCase {
    /**
     * Set by openTrivia and null until then.
     */
    ActivityBase base;

    @Before
    public void emptyTrivia() throws Exception {
        ParseData.ensureServer();
        // Questions, which point at quizzes, are removed before the quizzes.
        ParseData.purge("Question");
        ParseData.purge("Quiz");
    }

    /**
     * Returns the id that question() puts in its Quiz pointer.
     */
    static String quiz(String title) throws Exception {
        return ParseData.create("Quiz", new JSONObject().put("Title", title));
    }

    /**
     * Stores a question whose four answers read "title answer 1" through "title answer 4". correct
     * is 1-based, naming one of those four. The Image is a Parse file reference by name only.
     */
    static void question(String quizId, String title, int correct) throws Exception {
        JSONObject row = new JSONObject().put("Title", title).put("CorrectAnswerId", correct)
                .put("QuizId", new JSONObject().put("__type", "Pointer").put("className", "Quiz").put("objectId", quizId));
        for (int i = 1; i <= 4; i++) row.put("Answer" + i, title + " answer " + i);
        row.put("Image", new JSONObject().put("__type", "File").put("name", title + ".png"));
        ParseData.create("Question", row);
    }

    FragmentTriviaQuestions openTrivia() throws Exception {
        base = Robolectric.buildActivity(ActivityBase.class).create().visible().start().resume().get();
        base.onNavigationItemSelected(new RoboMenuItem(R.id.nav_trivia));
        // Runs the fragment change so container_body holds the trivia list.
        shadowOf(base.getMainLooper()).idle();
        final FragmentTriviaQuestions trivia = (FragmentTriviaQuestions) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return trivia.lvTriviaCategories.getAdapter() != null;
            }
        });
        return trivia;
    }

    @Test
    public void theQuizListShowsTheStoredQuizzes() throws Exception {
        quiz("Classic movies");
        quiz("Action heroes");
        ListView list = openTrivia().lvTriviaCategories;
        Set<String> titles = new HashSet<>();
        // Compared as a set, since the list's order is not relied on.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((Quiz) list.getAdapter().getItem(i)).title);
        assertEquals(new HashSet<>(java.util.Arrays.asList("Classic movies", "Action heroes")), titles);
    }

    @Test
    public void threeQuestionsTwoAnsweredRightScore67AndPlayAgainRestarts() throws Exception {
        String id = quiz("Classic movies");
        question(id, "Q1", 1);
        question(id, "Q2", 2);
        question(id, "Q3", 3);
        Map<String, Integer> correct = new HashMap<>();
        correct.put("Q1", 1);
        correct.put("Q2", 2);
        correct.put("Q3", 3);

        FragmentTriviaQuestions trivia = openTrivia();
        // Position 0 is the only quiz, and the clicked view is null.
        trivia.lvTriviaCategories.performItemClick(null, 0, 0);
        shadowOf(base.getMainLooper()).idle();
        final FragmentTriviaQuestionsDetails details = (FragmentTriviaQuestionsDetails) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return details.tvQuestionTitle.length() > 0;
            }
        });
        // The bar fills with the questions answered: none yet.
        assertEquals(0, ((LayerDrawable) details.progressSeekBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getLevel());
        answerTwoOfThree(details, correct);
        FragmentTriviaResults results = (FragmentTriviaResults) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // Two right out of three is 66.7 %, shown as "67 % " with its trailing space.
        assertEquals("67 % ", ((TextView) results.getView().findViewById(R.id.tvScorePercentage)).getText().toString());

        results.getView().findViewById(R.id.btnPlayAgain).performClick();
        shadowOf(base.getMainLooper()).idle();
        final FragmentTriviaQuestionsDetails again = (FragmentTriviaQuestionsDetails) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return again.tvQuestionTitle.length() > 0;
            }
        });
        // Play again restarts the same quiz with the score back at 0.
        assertEquals("0", again.tvScore.getText().toString());
        assertEquals("Classic movies", again.quiz.title);

        // "New quiz" goes back to the list; the details screen that the back stack passes by
        // gets its questions after it is gone.
        answerTwoOfThree(again, correct);
        ((FragmentTriviaResults) base.getSupportFragmentManager().findFragmentById(R.id.container_body))
                .getView().findViewById(R.id.btnNewQuiz).performClick();
        shadowOf(base.getMainLooper()).idle();
        final FragmentTriviaQuestions list = (FragmentTriviaQuestions) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.lvTriviaCategories.getAdapter() != null;
            }
        });
        // Gives the passed-by details screen's late questions time to arrive, and the list must
        // still hold the one quiz afterwards.
        Thread.sleep(1000);
        Wait.step();
        assertEquals(1, list.lvTriviaCategories.getAdapter().getCount());
    }

    @Test
    public void leavingInThePauseAfterAnAnswerGoesNoFurther() throws Exception {
        String id = quiz("Classic movies");
        question(id, "Q1", 1);
        question(id, "Q2", 2);
        openTrivia().lvTriviaCategories.performItemClick(null, 0, 0);
        shadowOf(base.getMainLooper()).idle();
        final FragmentTriviaQuestionsDetails details = (FragmentTriviaQuestionsDetails) base.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Wait.until(() -> details.tvQuestionTitle.length() > 0);
        details.tvAnswer1.performClick();
        base.onNavigationItemSelected(new RoboMenuItem(R.id.nav_news));
        // Idles just past the pause that follows an answer. The news screen must stay, so the
        // pending move to the next question does not replace it.
        shadowOf(base.getMainLooper()).idleFor(Duration.ofMillis(details.timeBetweenQuestions + 100));
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FragmentNews);
    }

    /**
     * Looks up each shown question's answer by its title, so the order in which questions appear
     * does not matter.
     */
    void answerTwoOfThree(FragmentTriviaQuestionsDetails details, Map<String, Integer> correct) {
        TextView[] answers = {details.tvAnswer1, details.tvAnswer2, details.tvAnswer3, details.tvAnswer4};
        for (int q = 0; q < 3; q++) {
            // right - 1 turns the 1-based id into an index. right % 4 always picks another answer:
            // 1 gives 1, 2 gives 2, 3 gives 3 and 4 gives 0, none equal to right - 1.
            int right = correct.get(details.tvQuestionTitle.getText().toString());
            // Right on the first two questions shown, wrong on the third.
            answers[q < 2 ? right - 1 : right % 4].performClick();
            // Waits out the pause so the next question appears, or the results screen after the
            // third.
            shadowOf(base.getMainLooper()).idleFor(Duration.ofMillis(details.timeBetweenQuestions + 100));
        }
    }
}

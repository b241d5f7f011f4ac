package models;

import java.util.ArrayList;

/**
 * The backend's app configuration: whether quizzes are on, and the running quiz.
 */
public class AppConfig {
    public QuizSettings quizSettings;
    public Quiz quiz;

    public static class QuizSettings {
        public boolean enabled;
    }

    public static class Quiz {
        public String id;
        public ArrayList<Question> questions;
    }

    public static class Question {
        public String question;
        public ArrayList<String> answers;
        public int correctAnswer;
    }
}

/*
 * Holds one quiz question: its object and quiz ids, title, a Parse image file, four answer texts
 * and the id of the correct answer.
 */
package com.ixnonix.mbcmovieguide.data;

import com.parse.ParseFile;

public class Question {

	public String objectId;
	public String quizId;
	public String title;
	public ParseFile image;
	public String answer1;
	public String answer2;
	public String answer3;
	public String answer4;
	public int correctAnswerId;
	
	public Question(String objectId, String quizId, String title, ParseFile image, String answer1, String answer2, String answer3, String answer4, int correctAnswerId) {
		this.objectId = objectId;
		this.quizId = quizId;
		this.title = title;
		this.image = image;
		this.answer1 = answer1;
		this.answer2 = answer2;
		this.answer3 = answer3;
		this.answer4 = answer4;
		this.correctAnswerId = correctAnswerId;
	}
	
}

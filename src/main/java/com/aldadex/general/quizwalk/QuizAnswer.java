package com.aldadex.general.quizwalk;

import java.io.Serializable;

/**
 * One answer of the quiz walk (quiz_answers.txt): the question's id, the answer and the label it
 * is asked with. The user's name and email are kept as answers too, under the ids below.
 */
public class QuizAnswer implements Serializable {
	
	public static final String FIRST_NAME_ID = "first_name";
	public static final String LAST_NAME_ID = "last_name";
	public static final String EMAIL_ID = "email";
	
	private String id;
	private String answer;
	private String label;
	private boolean required;
	
	public QuizAnswer(String id, String answer, String label) {
		this.id = id;
		this.answer = answer;
		this.label = label;
	}
	
	public String getId() {
		return id;
	}
	
	public String getAnswer() {
		return answer;
	}
	
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * The answer to the same question: the same id.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof QuizAnswer && ((QuizAnswer) o).id.equals(id);
	}
}

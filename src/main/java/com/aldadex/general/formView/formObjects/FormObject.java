package com.aldadex.general.formView.formObjects;

import java.io.Serializable;

/**
 * One field of a form: its question (title, form id and question id), whether it must be
 * answered, and the answer given.
 */
public class FormObject implements Serializable {
	
	private String title = "";
	private String type = "";
	private String formId = "";
	private String questionId = "";
	private boolean required;
	private String answer = "";
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getFormId() {
		return formId;
	}
	
	public void setFormId(String formId) {
		this.formId = formId;
	}
	
	public String getQuestionId() {
		return questionId;
	}
	
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	
	public boolean isRequired() {
		return required;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public String getAnswer() {
		return answer;
	}
	
	public void setAnswer(String answer) {
		this.answer = answer;
	}
}

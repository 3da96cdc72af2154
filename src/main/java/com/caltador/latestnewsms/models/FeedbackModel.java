/*
 * Pairs an item id with a feedback value, and the no-arg constructor zeroes both.
 */
package com.caltador.latestnewsms.models;

public class FeedbackModel {
	
	/**
	 * The fields are package-private, so code in the same package can read them directly.
	 */
	int id;
	int feedback;
	
	public FeedbackModel() {
		super();
		id = 0;
		feedback = 0;
	}
	
	public FeedbackModel(int id, int feedback) {
		super();
		this.id = id;
		this.feedback = feedback;
	}

	public int getId() {
		return id;
	}

	public int getFeedback() {
		return feedback;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}
	
}

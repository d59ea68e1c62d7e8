/*
 * Holds the reply to a film vote: a status code, a message and the note, each filled through its
 * own setter.
 */
package com.pritalia.datas.bean;

/**
 * The answer to a film vote.
 */
public class Vote {

	private int code;
	private String message;
	private int note;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNote(int note) {
		this.note = note;
	}
}

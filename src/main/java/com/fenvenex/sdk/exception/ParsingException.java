package com.fenvenex.sdk.exception;

/**
 * A reply body could not be read into its model.
 */
public class ParsingException extends BaseException {

	public ParsingException(Throwable cause) {
		super(cause);
	}
}

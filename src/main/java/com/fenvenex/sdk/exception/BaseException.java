package com.fenvenex.sdk.exception;

/**
 * Unchecked base of the SDK's errors; a request reports it to its listeners instead of throwing it.
 */
public class BaseException extends RuntimeException {

	public BaseException() {
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}

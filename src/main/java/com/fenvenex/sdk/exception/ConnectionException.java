package com.fenvenex.sdk.exception;

/**
 * The server could not be reached or failed (5xx).
 */
public class ConnectionException extends BaseException {

	public ConnectionException() {
	}

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}

/*
 * Single-method callback; implementers react in onDisconnect, which takes no arguments and returns
 * nothing.
 */
package com.fenvenex.sdk.io;

public interface FenvenexAuthenticationExpiredCallback {

	public void onDisconnect();
}

package com.fenvenex.sdk.io;

import com.fenvenex.sdk.io.request.BaseRequest;

/**
 * Plain GET to the chat server, used only to check that the network is reachable.
 */
public class ReachabilityRequest extends BaseRequest {

	public ReachabilityRequest() {
		setUrl(com.fenvenex.sdk.FenvenexSharedAPI.serverUrl);
	}
}

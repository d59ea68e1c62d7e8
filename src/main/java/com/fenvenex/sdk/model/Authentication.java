package com.fenvenex.sdk.model;

/**
 * What the app signs a user in with; digest is SHA1(apiSecret + nonce + customerId).
 */
public class Authentication {
	private String apiKey;
	private String nonce;
	private String digest;
	private String customerId;
	private String businessId;
	private String gcmRegistrationId;

	public Authentication(String apiKey, String nonce, String digest, String customerId,
						  String businessId, String gcmRegistrationId) {
		this.apiKey = apiKey;
		this.nonce = nonce;
		this.digest = digest;
		this.customerId = customerId;
		this.businessId = businessId;
		this.gcmRegistrationId = gcmRegistrationId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getNonce() {
		return nonce;
	}

	public String getDigest() {
		return digest;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public String getGcmRegistrationId() {
		return gcmRegistrationId;
	}
}

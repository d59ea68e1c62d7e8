// Stand-in for the Gigya sign-in SDK's GSSession (not served on Maven Central): a token and its secret.
package com.gigya.socialize.android;

public class GSSession {

    private final String token;
    private final String secret;

    public GSSession() {
        this(null, null);
    }

    public GSSession(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public boolean isValid() {
        return token != null && !token.isEmpty() && secret != null && !secret.isEmpty();
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}

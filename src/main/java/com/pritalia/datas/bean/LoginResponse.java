/*
 * Holds the result of a login call: a customer and a GigyaSession with three string values. There
 * are no setters, so the private fields are filled by reflection-based mapping or stay null.
 */
package com.pritalia.datas.bean;

/**
 * Login WS response.
 */
public class LoginResponse {
    private User customer;
    private GigyaSession session;

    public User getCustomer() {
        return customer;
    }

    public GigyaSession getSession() {
        return session;
    }

    /**
     * Non-static inner class, so each GigyaSession instance belongs to an enclosing LoginResponse
     * instance.
     */
    public class GigyaSession {
        private String authorization;
        private String gtoken;
        private String gsecret;

        public String getAuthorization() {
            return authorization;
        }

        public String getGtoken() {
            return gtoken;
        }

        public String getGsecret() {
            return gsecret;
        }

    }
}

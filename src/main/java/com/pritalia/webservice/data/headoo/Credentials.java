/*
 * Login payload that Gson writes with the keys _username and _password; the fields have no
 * getters.
 */
package com.pritalia.webservice.data.headoo;

import com.google.gson.annotations.SerializedName;

public class Credentials {

    @SerializedName("_username")
    private String mUsername;

    @SerializedName("_password")
    private String mPassword;

    public Credentials(String username, String password) {
        mUsername = username;
        mPassword = password;
    }
}

/*
 * Holds the user fields that Gson writes into a selfie upload; the SerializedName keys set the
 * JSON names, and with no getters the values are only read through serialization.
 */
package com.pritalia.webservice.data.headoo;

import com.google.gson.annotations.SerializedName;

/**
 * The user fields sent with a selfie.
 */
public class User {
    @SerializedName("email")
    private String mEmail;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("last_name")
    private String mLastName;

    public User(String email, String firstName, String lastName) {
        mEmail = email;
        mFirstName = firstName;
        mLastName = lastName;
    }
}

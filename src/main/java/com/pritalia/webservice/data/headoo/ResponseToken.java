/*
 * Gson fills the token field by reflection; callers only read it back.
 */
package com.pritalia.webservice.data.headoo;

import com.google.gson.annotations.SerializedName;

public class ResponseToken {

    @SerializedName("token")
    private String mToken;

    public String getToken() {
        return mToken;
    }
}

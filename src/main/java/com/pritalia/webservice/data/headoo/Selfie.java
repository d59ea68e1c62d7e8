/*
 * Request body Gson writes with the keys media, establishment_id and user_fields.
 */
package com.pritalia.webservice.data.headoo;

import com.google.gson.annotations.SerializedName;

public class Selfie {

    @SerializedName("media")
    private String mMedia;

    @SerializedName("establishment_id")
    private String mEstablishmentId;

    @SerializedName("user_fields")
    private User mUSer;

    public Selfie(String base64Selfie, String establishmentId, User user) {
        // Adds a data URI header, so "abc" is stored as "data:image/jpg;base64,abc".
        mMedia = String.format("data:image/jpg;base64,%s", base64Selfie);
        mEstablishmentId = establishmentId;
        mUSer = user;
    }
}

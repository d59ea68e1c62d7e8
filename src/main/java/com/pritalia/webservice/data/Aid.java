/*
 * Gson data holder mapped to JSON keys aaid and inside, pairing an identifier string with a
 * boolean flag.
 */
package com.pritalia.webservice.data;

import com.google.gson.annotations.SerializedName;

public class Aid {

    @SerializedName("aaid")
    public String mAaid;

    @SerializedName("inside")
    public boolean mIsInside;

    public Aid(String aaid, boolean isInside) {
        this.mAaid = aaid;
        this.mIsInside = isInside;
    }
}

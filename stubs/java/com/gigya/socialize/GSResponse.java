// Stand-in for the Gigya sign-in SDK's GSResponse (not served on Maven Central): an error code and the data of one answer.
package com.gigya.socialize;

public class GSResponse {

    private final int errorCode;
    private final String errorMessage;
    private final GSObject data;

    public GSResponse(int errorCode, String errorMessage, GSObject data) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data == null ? new GSObject() : data;
    }

    /** 0 means success. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public GSObject getData() {
        return data;
    }

    public String getString(String key, String defaultValue) {
        return data.getString(key, defaultValue);
    }

    public String getResponseText() {
        return "{\"errorCode\":" + errorCode + ",\"errorMessage\":\"" + errorMessage + "\",\"data\":"
                + data.toJsonString() + "}";
    }

    @Override
    public String toString() {
        return getResponseText();
    }
}

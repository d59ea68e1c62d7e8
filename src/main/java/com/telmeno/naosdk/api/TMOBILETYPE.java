/*
 * Mobile platform type, with Android as the only value.
 */
package com.telmeno.naosdk.api;

public enum TMOBILETYPE {
    MOBILE_ANDROID
}

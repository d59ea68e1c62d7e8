package com.pritalia;

/**
 * The build's constants, as the release build sets them.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.pritalia";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.12.0";
}

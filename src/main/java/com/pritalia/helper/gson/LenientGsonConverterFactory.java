/*
 * Builds a Retrofit converter factory backed by a lenient Gson, so responses with minor syntax
 * deviations still parse. Each call creates a new Gson.
 */
package com.pritalia.helper.gson;

import com.google.gson.GsonBuilder;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson converter that accepts slightly malformed JSON from the servers.
 */
public class LenientGsonConverterFactory {

    public static Converter.Factory create() {
        return GsonConverterFactory.create(new GsonBuilder().setLenient().create());
    }
}

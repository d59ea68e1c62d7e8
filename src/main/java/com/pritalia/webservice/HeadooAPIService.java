/*
 * Declares the selfie server's two calls for Retrofit and builds a client for them. The token
 * call's result feeds the Authorization header of the upload, so a caller chains the first
 * Observable into the second. Factory reads the base URL from resources and adds request logging
 * and a lenient Gson converter. It also makes each call return an RxJava Observable.
 */
package com.pritalia.webservice;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.helper.gson.LenientGsonConverterFactory;
import com.pritalia.webservice.data.headoo.Credentials;
import com.pritalia.webservice.data.headoo.ResponseToken;
import com.pritalia.webservice.data.headoo.Selfie;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Retrofit interface of the selfie server: a token from the app's credentials, then the upload.
 */
public interface HeadooAPIService {

    @POST("login_check")
    Observable<ResponseToken> getToken(@Body Credentials credentials);

    @POST("photos/create.json")
    Observable<ResponseBody> postSelfie(@Header("Authorization") String authorization, @Body Selfie selfie);

    class Factory {
        public static HeadooAPIService createService(Context context) {
            String baseUrl = context.getString(R.string.conf_headoo_base_url);
            // Paths are relative, so the base must end with "/" to keep its own path.
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addConverterFactory(LenientGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            // Each call to createService builds a new OkHttp client and Retrofit instance.
            return retrofit.create(HeadooAPIService.class);
        }
    }
}

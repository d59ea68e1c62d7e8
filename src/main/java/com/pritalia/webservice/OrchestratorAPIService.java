/*
 * Declares the Retrofit endpoints for customer registration, login, company listing and profile
 * search, each returned as an RxJava Observable. Factory.createService builds an OkHttp client
 * that adds User-Agent and charset headers and logs requests at BASIC level. It then builds a
 * Retrofit instance with a base URL from a string resource, the lenient Gson converter and the Rx
 * call adapter. That instance is stored in a static field because getError reuses its converter,
 * so createService must run before getError.
 */
package com.pritalia.webservice;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.datas.bean.Company;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.SearchUsersResult;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.WebServiceError;
import com.pritalia.helper.gson.LenientGsonConverterFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 *
 * Classe de récupération des données à partir de l'API qui permet la connexion et la récupération des Users
 */
public interface OrchestratorAPIService {
    /**
     * The Content-Type value comes from the caller; the User body is serialized by the Gson
     * converter.
     */
    @POST("/ws/customer/register")
    Observable<LoginResponse> signUpByEmail(@Header("Content-Type") String applicationJson, @Body User user);

    @GET("/ws/customer/{centerId}/login/{UID}")
    Observable<LoginResponse> logUser(@Header("gigyaToken") String gigyaToken, @Header("gigyaSecret") String gigyaSecret,
                                      @Path("centerId") String centerId, @Path("UID") String userId,
                                      @Query("pushId") String pushId, @Query("pushPlatform") String pushPlatform);

    /**
     * Sends the social-login token and secret as headers alongside the serialized User.
     */
    @POST("/ws/customer/socialConnect/register")
    Observable<LoginResponse> signUpWithSocialNetwork(@Header("Content-Type") String applicationJson, @Header("gigyaToken") String gigyaToken,
            @Header("gigyaSecret") String gigyaSecret, @Body User user);

    @POST("/ws/customer/cardRecognition/register")
    Observable<LoginResponse> signUpCardRecognition(@Header("Content-Type") String applicationJson, @Body User user);

    @GET("/companies")
    Observable<List<Company>> getCompanies(@Query("centerId") String centerId);

    /**
     * Sends the same token and secret under header names other than those used by logUser; limit
     * and offset page the results, so limit 20 and offset 40 request the third page of 20.
     */
    @GET("/profiles")
    Observable<SearchUsersResult> getUsers(@Header("Authorization") String appToken,
                                              @Header("GToken") String gigyaToken,
                                              @Header("GSecret") String gigyaSecret,
                                              @Query("centerId") String centerId,
                                              @Query("search") String searchString,
                                              @Query("limit") int limit,
                                              @Query("offset") int offset);
    //On retourne les infos retournées par l'API par le mot clé Observable, ce qui permettra une utilisation Asynchrone.
    //Il faudra rentrer dans Observable le Bean rempli à partir de la réponse de l'API

    class Factory {
        /**
         * Replaced by each createService call and null before the first one; getError reads
         * whichever instance was built last.
         */
        public static Retrofit retrofit;

        public static OrchestratorAPIService createService(final Context context) {
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // System.getProperty("http.agent") supplies the platform's default
                            // user agent string.
                            Request request = chain.request().newBuilder()
                                    .addHeader("User-Agent", System.getProperty("http.agent"))
                                    .addHeader("charset", "utf-8")
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .build();


            // Classe qui nous permet de récupérer les infos concernant les infos sur les utilisateurs présents dans la base
            retrofit = new Retrofit.Builder()

                    //On enregistre l'adresse de l'orchestrateur qui gère les utilisateurs
                    .baseUrl(context.getString(R.string.conf_pritalia_orchestrator_host))
                    .client(httpClient)

                    // Connexion avec Gson
                    .addConverterFactory(LenientGsonConverterFactory.create())
                    // Connexion avec RxJavaAdapterFactory pour l'asynchrone
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())

                    .build();

            // The leading slash on each endpoint path resolves from the host root, so any path in
            // the configured base URL is dropped.
            return retrofit.create(OrchestratorAPIService.class);
        }

        //Convertit le corps d'erreur de la réponse en WebServiceError
        public static WebServiceError getError(HttpException exception) {
            // Returned as is, empty, when the error body cannot be converted.
            WebServiceError error = new WebServiceError();

            // An empty annotation array is enough to get this Retrofit's lenient Gson converter
            // for WebServiceError.
            Converter<ResponseBody, WebServiceError> errorConverter =
                    retrofit.responseBodyConverter(WebServiceError.class, new Annotation[0]);
            try {
                error = errorConverter.convert(exception.response().errorBody());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return error;
        }
    }
}

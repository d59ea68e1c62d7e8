/*
 * Declares Retrofit endpoints that fetch mall content, either as typed beans or raw JSON bodies.
 * Most are keyed by a protocol path segment and a v query parameter. Factory.createService builds
 * an OkHttp client with a 15 MiB disk cache and a chain of application interceptors. In order,
 * they add User-Agent and charset headers, append app version and lang query parameters, log full
 * bodies and set a request Cache-Control that depends on connectivity. A network interceptor marks
 * each fetched response fresh for 10 minutes, so online GETs within that window come from the
 * cache. Offline GETs may use entries up to 28 days stale.
 */
package com.pritalia.webservice;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.Couponing;
import com.pritalia.datas.bean.ListMoviesWithCinemaInfo;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.OffersList;
import com.pritalia.datas.bean.Parking;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.ServicesSpace;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.helper.gson.LenientGsonConverterFactory;
import com.pritalia.webservice.data.Aid;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ProxyApiService {
    @GET("/rest/v1/center/{protocol}")
    Observable<CenterInfo> getCenterInfo(@Path("protocol") String protocol, @Query("v") int v);

    @GET("/rest/v1/center/{protocol}/parking")
    Observable<List<Parking>> getParkings(@Path("protocol") String protocol, @Query("v") int v);

    /**
     * Same URL as getCenterInfo but returned as a raw ResponseBody, which the caller must read and
     * close.
     */
    @GET("/rest/v1/center/{protocol}")
    Observable<okhttp3.ResponseBody> getMallInfosJson(@Path("protocol") String protocol, @Query("v") int v);

    @GET("/rest/v1/center/{protocol}/config")
    Observable<okhttp3.ResponseBody> getMallConfigJson(@Path("protocol") String protocol, @Query("v") int v);

    @GET("/rest/v1/center/{protocol}/languages")
    Observable<okhttp3.ResponseBody> getLanguagesJson(@Path("protocol") String protocol, @Query("v") int v);

    @GET("/rest/v1/center/{protocol}/restaurants")
    Observable<ListWithCategoryResult<Restaurant>> getRestaurants(@Path("protocol") String protocol, @Query("v") int v);

    @GET("/rest/v1/center/{protocol}/stores")
    Observable<ListWithCategoryResult<Store>> getStores(@Path("protocol") String protocol, @Query("v") int v);

    @GET("/rest/v1/center/{protocol}/establishments")
    Observable<ListWithCategoryResult<Store>> getEstablishments(@Path("protocol") String protocol, @Query("v") int v);

    /**
     * simul is sent as one more query parameter on top of protocol and v.
     */
    @GET("/rest/v1/center/{protocol}/menu")
    Observable<List<MenuItem>> getMenus(@Path("protocol") String protocol, @Query("v") int v, @Query("simul") int simul);

    @GET("/rest/v1/center/{protocol}/offers")
    Observable<OffersList> getOffers(@Path("protocol") String protocol, @Query("v") int v);

    @GET("/rest/v1/center/{protocol}/couponingv2")
    Observable<ListWithCategoryResult<Couponing>> getCouponings(@Path("protocol") String protocol, @Query("v") int v);

    @GET("/rest/v1/center/{protocol}/smartart")
    Observable<List<PieceOfArt>> getSmartArts(@Path("protocol") String protocol, @Query("v") int v);

    @GET("/rest/v1/center/{protocol}/movies")
    Observable<ListMoviesWithCinemaInfo> getMovies(@Path("protocol") String protocol, @Query("v") int v);

    /**
     * As a POST, this request skips the GET-only Cache-Control rewrite and is not stored in the
     * cache.
     */
    @POST("/rest/v1/center/{protocol}/customer")
    Observable<okhttp3.ResponseBody> sendAID(@Path("protocol") String protocol, @Query("v") int v, @Body Aid aid);

    @GET("/rest/v1/center/{protocol}/news")
    Observable<ListWithCategoryResult<News>> getNews(@Path("protocol") String protocol, @Query("v") int v);

    @GET("/rest/v1/center/{protocol}/services")
    Observable<ListWithCategoryResult<Service>> getServices(@Path("protocol") String protocol, @Query("v") int v);

    /**
     * Uses a different root path and passes lang itself; the query interceptor appends another
     * lang, so the URL carries both.
     */
    @GET("/espaceservice/{protocol}")
    Observable<ServicesSpace> getServicesSpace(@Path("protocol") String protocol, @Query("lang") String language, @Query("v") int v);

    class Factory {
        public static ProxyApiService createService(final Context context) {

            // The cache lives under getFilesDir rather than getCacheDir, so the system does not
            // clear it when storage runs low.
            File httpCacheDirectory = getDirectory(context);
            int cacheSize = 15 * 1024 * 1024; // 15 MiB
            // A new Cache object is created on each createService call, all pointing at the same
            // directory.
            Cache cache = new Cache(httpCacheDirectory, cacheSize);

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request().newBuilder()
                                    .addHeader("User-Agent", System.getProperty("http.agent"))
                                    .addHeader("charset", "utf-8")
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Add APP version and language
                            Request request = chain.request();
                            // Both parameters are appended to every request; the language is read
                            // again for each call.
                            HttpUrl url = request.url().newBuilder()
                                    .addQueryParameter("app_version", "4.12.0")
                                    .addQueryParameter("lang", Utils.getCorrectLanguage())
                                    .build();
                            request = request.newBuilder().url(url).build();
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // Add cache header
                            if (request.method().equals("GET")) {
                                if (Utils.isInternetConnected(context)) {
                                    // Online, a response still fresh under max-age is served from
                                    // the cache; otherwise the network is used.
                                    request = request.newBuilder().header("Cache-Control", "public").build();
                                } else {
                                    // Offline, only-if-cached forbids network use and max-stale
                                    // accepts 2419200 s (28 days) past expiry; with nothing
                                    // cached, OkHttp returns a 504 that Retrofit reports as an
                                    // error.
                                    request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=2419200").build();
                                }
                            }
                            return chain.proceed(request);
                        }
                    })
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Network interceptors run only on real network fetches, so cache hits
                            // keep the header written when they were stored.
                            Request request = chain.request();
                            Response originalResponse = chain.proceed(request);
                            // Replaces the server's Cache-Control: a response fetched at t = 0 is
                            // fresh until 600 s, and offline it remains usable until 600 + 2419200
                            // s.
                            return originalResponse.newBuilder()
                                    .header("Cache-Control", "max-age=600") // 10 mins
                                    .build();
                        }
                    })
                    .cache(cache)
                    .build();

            // Endpoint paths start with a slash, so they resolve from the host root of this base
            // URL.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.conf_proxy_sitecore_base))
                    .client(httpClient)
                    .addConverterFactory(LenientGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            return retrofit.create(ProxyApiService.class);
        }

        private static File getDirectory(Context context) {
            final String cacheDirectoryName = "responses";
            return new File(context.getFilesDir(), cacheDirectoryName);
        }
    }
}

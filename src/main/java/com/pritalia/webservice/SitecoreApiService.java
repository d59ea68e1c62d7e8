/*
 * Declares Retrofit endpoints for search: by type, a summary across types, and a product listing
 * for one store, each returned as an RxJava Observable. Factory.createService builds an OkHttp
 * client that only adds a charset header, with no logging or cache. Its base URL is the search
 * host from the Config singleton plus "/api/searchapi/". Endpoint paths have no leading slash, so
 * they resolve under that API path rather than the host root.
 */
package com.pritalia.webservice;

import android.content.Context;

import com.pritalia.datas.Config;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.SearchTypeResult;
import com.pritalia.helper.gson.LenientGsonConverterFactory;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface SitecoreApiService {
    /**
     * The caller's typeSearch becomes the relative path segment; the trailing "?" adds no query of
     * its own, and the annotated parameters are appended.
     */
    @GET("{searchType}?")
    Observable<List<String>> searchByType(@Path("searchType") String typeSearch,
                                          @Query("SearchTerm") String query,
                                          @Query("language") String language,
                                          @Query("version") int version,
                                          @Query("IsStub") boolean isStub);

    /**
     * Same query parameters as searchByType, sent to a fixed SearchSummary path.
     */
    @GET("SearchSummary?")
    Observable<List<SearchTypeResult>> search(@Query("SearchTerm") String query,
                                          @Query("language") String language,
                                          @Query("version") int version,
                                          @Query("IsStub") boolean isStub);

    /**
     * startrow and numberrows page the product list of the store given by storeid.
     */
    @GET("Products?")
    Observable<List<SearchStoresResult>> getProducts(@Query("startrow") int startRow, @Query("numberrows") int numberRows,
                                                @Query("storeid") String storeId, @Query("SearchTerm") String searchQuery,
                                                @Query("language") String language, @Query("version") int version, @Query("IsStub") boolean isStub);

    class Factory {
        public static SitecoreApiService createService(Context ctx) {
            // Only the charset header is added; the client has no logging interceptor, user agent
            // header or cache.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request().newBuilder()
                                    .addHeader("charset", "utf-8")
                                    .build();
                            return chain.proceed(request);
                        }
                    });

            // The Config singleton must already hold the search host, and the trailing slash is
            // needed for relative paths to append rather than replace the last segment.
            String searchBaseUrl = Config.getInstance().getHostSearch() + "/api/searchapi/";

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(searchBaseUrl)
                    .client(builder.build())
                    .addConverterFactory(LenientGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            // Each call builds a new client and Retrofit instance; none is kept for reuse.
            return retrofit.create(SitecoreApiService.class);
        }
    }
}

/*
 * Wraps search calls to two API services as RxJava observables. Each call builds a fresh service
 * from the context and sends the current default locale. Every method subscribes on a new thread
 * and observes on the Android main thread, so subscribers receive results on the UI thread. The
 * class keeps no state, and all its methods are static.
 */
package com.pritalia.webservice.service;

import android.content.Context;

import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.SearchTypeResult;
import com.pritalia.datas.bean.SearchUsersResult;
import com.pritalia.helper.LocaleHelper;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.webservice.OrchestratorAPIService;
import com.pritalia.webservice.SitecoreApiService;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ServiceSearch extends ServiceBase {

    /**
     * The locale string comes from LocaleHelper applied to Locale.getDefault(), so changing the
     * default locale changes the results of later searches.
     */
    public static Observable<List<SearchTypeResult>> search(final Context ctx, final String searchText) {
        return SitecoreApiService.Factory.createService(ctx).search(searchText, LocaleHelper.getString(Locale.getDefault()), 0, false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * searchType must not be null, because its toString() result is sent as the type.
     */
    public static Observable<List<String>> searchByType(final Context ctx, final String searchText, final SearchType searchType) {
        return SitecoreApiService.Factory.createService(ctx).searchByType(searchType.toString(), searchText, LocaleHelper.getString(Locale.getDefault()), 0, false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Convenience overload that passes a null storeId to the full version.
     */
    public static Observable<List<SearchStoresResult>> searchProduct(final Context ctx, final String searchText, final int pageNumber, final int rowPerPage) {
        return searchProduct(ctx, searchText, null, pageNumber, rowPerPage);
    }

    /**
     * pageNumber, rowPerPage and storeId are passed through unchanged; storeId may be null, as the
     * shorter overload shows.
     */
    public static Observable<List<SearchStoresResult>> searchProduct(final Context ctx, final String searchText, final String storeId, final int pageNumber, final int rowPerPage) {
        return SitecoreApiService.Factory.createService(ctx).getProducts(pageNumber, rowPerPage, storeId, searchText, LocaleHelper.getString(Locale.getDefault()), 0, false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * basicAuthHeader, token and espaceId are forwarded as given. The center id is read from the
     * current user and turned into a string.
     */
    public static Observable<SearchUsersResult> searchUser(final Context ctx, final String searchText, final String basicAuthHeader, final String token, final String espaceId, final int offset) {
        // Needs a current user, since getCurrentUser() is dereferenced here and throws if it is null.
        // The page size is fixed at 100, starting from the offset given.
        return OrchestratorAPIService.Factory.createService(ctx).getUsers(basicAuthHeader, token, espaceId, Integer.toString(ContainerActivity.getCurrentUser().getCenterId()), searchText, 100, offset)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

}

/*
 * Uploads a selfie in two chained network calls. It first requests a token, and only when a token
 * arrives does it post the encoded image with a Bearer header. Both calls run on a new thread and
 * report back on the Android main thread. Every outcome ends as an EventSelfie on the shared bus.
 * A failure carries a wrapped exception and a null photo id; a success carries a null exception
 * and the photo id. The class is used only through static methods and holds no state.
 */
package com.pritalia.webservice.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritalia.R;
import com.pritalia.helper.UBSharedPreferencesHelper;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.webservice.HeadooAPIService;
import com.pritalia.webservice.data.headoo.Credentials;
import com.pritalia.webservice.data.headoo.ResponseToken;
import com.pritalia.webservice.data.headoo.Selfie;
import com.pritalia.webservice.data.headoo.User;
import com.pritalia.webservice.event.EventSelfie;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ServiceSelfie extends ServiceBase {

    /**
     * encodedImage is neither checked nor changed here; it reaches postSelfie as given.
     */
    public static void getTokenAndPostSelfie(final Context ctx, final String encodedImage) {
        Credentials credentials = new Credentials(
                "demo_user",
                "PASSWORD_PLACEHOLDER"
        );
        HeadooAPIService.Factory.createService(ctx)
                .getToken(credentials)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseToken>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        Log.e("ServiceSelfie", "onError:", e);
                        // A failed token request ends the flow here, and no selfie upload is
                        // tried.
                        getBus().post(new EventSelfie(new Exception(e), null));
                    }

                    @Override
                    public void onNext(ResponseToken responseToken) {
                        Log.d("ServiceSelfie", "onNext");
                        // The token becomes the Authorization value; for example, token abc gives
                        // Bearer abc.
                        final String authorizationToken = "Bearer " + responseToken.getToken();
                        postSelfie(ctx, encodedImage, authorizationToken);
                    }
                });
    }

    private static void postSelfie(final Context ctx, final String encodedImage, final String authorizationToken) {
        // Without a current user, the selfie is sent with a null user instead of failing.
        User user = null;
        if (ContainerActivity.getCurrentUser() != null) {
            user = new User(ContainerActivity.getCurrentUser().getEmail(),
                    ContainerActivity.getCurrentUser().getFirstName(),
                    ContainerActivity.getCurrentUser().getLastName()
            );
        }
        // The establishment id comes from a string resource, so it is fixed for each build.
        Selfie selfie = new Selfie(encodedImage,
                ctx.getResources().getString(R.string.headoo_establishment_id),
                user
        );
        HeadooAPIService.Factory.createService(ctx)
                .postSelfie(authorizationToken, selfie)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        Log.e("ServiceSelfie", "onError:", e);
                        getBus().post(new EventSelfie(new Exception(e), null));
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.d("ServiceSelfie", "onNext");
                        try {
                            // string() reads the whole body and may throw an IOException, which
                            // the catch below handles.
                            final String json = responseBody.string();
                            Log.d("ServiceSelfie", json);
                            // The participation flag is stored as soon as the body is read, before
                            // its JSON is parsed.
                            UBSharedPreferencesHelper.setSelfieParticipation();
                            JsonObject ans = new JsonParser().parse(json).getAsJsonObject();
                            // Reads data.id; for example, a body of {"data":{"id":"42"}} gives the
                            // photo id 42.
                            final String photoId = ans.get("data").getAsJsonObject().get("id").getAsString();
                            UBSharedPreferencesHelper.setSelfieHeadooPhotoId(photoId);
                            // The success event carries the same photo id that was just saved to
                            // preferences.
                            getBus().post(new EventSelfie(null, photoId));
                        } catch (IOException e) {
                            Log.e("ServiceSelfie", "catch:", e);
                            // A failure to read the body is reported the same way as a network
                            // error.
                            getBus().post(new EventSelfie(new Exception(e), null));
                        }
                    }
                });
    }

}

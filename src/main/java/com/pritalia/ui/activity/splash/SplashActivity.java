/*
 * Shows the splash screen while the app starts. It reports a screen view to each analytics tracker
 * that exists, asks for the engagement device id when the centre has an endpoint, and loads the
 * menu through the injected DataManager. Whether the menu load succeeds or fails, launchApp runs
 * one second later and picks the next screen from the centre configuration and the Gigya session
 * state. After a successful backend login, the user and authorization are kept in
 * ContainerActivity and in shared preferences, and the saved user is the fallback when the app
 * starts offline. Every exit goes through startMyActivity.
 */
package com.pritalia.ui.activity.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.activity.EngagementActivity;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.Centre;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.injection.component.ActivityComponent;
import com.pritalia.injection.component.DaggerActivityComponent;
import com.pritalia.injection.module.ActivityModule;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.MigrationActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.utils.BookmarksUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class SplashActivity extends EngagementActivity {

    private static final Logger LOGGER = Logger.getLogger(SplashActivity.class);

    /**
     * Created with the activity, so it is bound to the looper of the thread that builds it; the
     * delayed launches posted on it run launchApp on that thread.
     */
    private Handler _handler = new Handler();
    /**
     * Set only in the Gigya branch of launchApp, and read again inside the connection callback for
     * the session token and secret.
     */
    private GigyaManager gigyaManager;
    /**
     * Null until activityComponent().inject runs in onCreate, so nothing may use it before that
     * call.
     */
    @Inject
    DataManager mDataManager;
    private ActivityComponent mActivityComponent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Injection has to come before the menu load below, which is the first use of
        // mDataManager.
        activityComponent().inject(this);

        // Récupérer les identifiants de l'appareil
        String iid = InstanceID.getInstance(this).getId();
        String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LOGGER.d("IID: " + iid + " AID: " + androidID);

        // Connexion au service de géolocalisation
        AnalyticsLocationProvider.getInstance().init(this);

        List<Tracker> mGATrackers = new ArrayList<>();
        Tracker uniqueTracker = ((URApplication) getApplication()).getTracker(URApplication.TrackerName.UNIQUE_APP_TRACKER);
        Tracker countryTracker = ((URApplication) getApplication()).getTracker(URApplication.TrackerName.COUNTRY_APP_TRACKER);
        Tracker globalTracker = ((URApplication) getApplication()).getTracker(URApplication.TrackerName.GLOBAL_APP_TRACKER);
        Tracker samplingTracker = ((URApplication) getApplication()).getTracker(URApplication.TrackerName.SAMPLING_APP_TRACKER);
        // Trackers that the application returns as null are left out, so the SplashScreen view is
        // sent only to the trackers that exist.
        Utils.addItemIfNotNull(uniqueTracker, mGATrackers);
        Utils.addItemIfNotNull(countryTracker, mGATrackers);
        Utils.addItemIfNotNull(globalTracker, mGATrackers);
        Utils.addItemIfNotNull(samplingTracker, mGATrackers);

        if (Utils.isNotEmptyList(mGATrackers)) {
            for (Tracker t : mGATrackers) {
                t.setScreenName("SplashScreen");
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        }

        // Si Azure est disponible sur le centre
        if (StringUtils.isNotEmpty(Centre.getInstance().getConfig().getAzureEndpoint())) {
            // The id comes back through a callback, possibly after onCreate has returned, and is
            // then handed to WebserviceUrlBuilder; when the centre has no endpoint, the id is
            // never requested.
            EngagementAgent.getInstance(this).getDeviceId(new EngagementAgent.Callback<String>() {
                @Override
                public void onResult(String deviceId) {
                    WebserviceUrlBuilder.setDeviceId(deviceId);
                }
            });
        }

        // Log
        LOGGER.i("________________________________________________");
        LOGGER.i("Lancement de l'application " + getText(R.string.pritalia_app_name).toString() + " v.4.2.3");
        LOGGER.i("Device density : " + ScreenUtils.getScreenDensity(this));
        LOGGER.i("Device os version  : " + Build.VERSION.RELEASE);
        LOGGER.i("Langue de l'application : " + Locale.getDefault().getLanguage());

        //- initialiser le calendrier selon la locale du téléphone
        HoraireUtils.initWithLocale(Locale.getDefault());

        /*
         * If loading menu fail or success we launch application
		 * If success when clicking on menu, data are directly shown
		 * fail check is useful in case of very bad connection that can be cause of infinite waiting
		 */
        LOGGER.d("chargement du menu dans le splash screen ...");
        // The splash moves on once the menu request either emits a list or fails, each time after
        // one second; onCompleted stays empty because onNext has already scheduled the launch.
        mDataManager.getMenus().subscribe(new Subscriber<List<MenuItem>>() {

            @Override
            public void onCompleted() {

            }


            @Override
            public void onError(Throwable e) {
                // A failed menu load is only logged, and the app still starts without a menu list
                // being stored in MenuUtils.
                LOGGER.e("error de récupération de menu ! ", e);

                // wait for 1 seconds
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchApp();
                    }
                }, 1000);
            }


            @Override
            public void onNext(List<MenuItem> menuItems) {
                LOGGER.d("menu recu : " + menuItems.size() + " mItems");
                // kept for the main screen, whose first timeline asks whether there is a cinema
                MenuUtils.setMapMenuItem(menuItems);
                // wait for 1 seconds
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchApp();
                    }
                }, 1000);
            }
        });
    }



	/* GIGYA -------------------------------------------------------------------------------- */

    private void launchApp() {

        // The migrated-centre resource flag wins over everything else. Only otherwise does the
        // Gigya key matter, and an empty key sends the user straight to ContainerActivity with no
        // login at all.
        if (getResources().getBoolean(R.bool.centre_migre)) {
            Intent intent = new Intent(this, MigrationActivity.class);

            startMyActivity(intent);

        } else {

            if (StringUtils.isEmpty(Centre.getInstance().getConfig().getGigyaKey())) {
                Intent intent = new Intent(this, ContainerActivity.class);

                startMyActivity(intent);

            } else {


			/* ------------------------------------------------------------
			* Gigya
			* ------------------------------------------------------------ */

                // GIGYA Manager
                gigyaManager = GigyaManager.getInstance(this);

                // Without a valid Gigya session no connection check is made.
                if (!gigyaManager.hasValidSession()) {
                    LOGGER.d("gigyaManager invalid session");
                    startPreHome();

                } else {
                    LOGGER.d("gigyaManager valid session => checkUserConnection");

                    gigyaManager.checkUserConnection(new GSResponseListener() {
                        @Override
                        public void onGSResponse(String method, GSResponse response, Object context) {

                            // An error code other than 0 means the connection check failed. A code
                            // of 0 leads to the backend login further down.
                            if (response.getErrorCode() != 0) {
                                LOGGER.d("gigyaManager checkUserConnection : error " + response.getErrorCode());
                                // While online, a failed check sends the user to the pre-home
                                // screen; the cached user is used only when there is no internet
                                // connection.
                                if (Utils.isInternetConnected(SplashActivity.this)) {
                                    startPreHome();
                                } else {
                                    // Pas connecté à internet => On vérifie si l'utilisateur était connecté au préalable
                                    if (getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).contains("com.pritalia.fidelite.SHARED_PREF_USER")) {
                                        // This is the JSON saved by an earlier successful login in
                                        // this method. It is restored into ContainerActivity
                                        // without a token, because the saved authorization is not
                                        // read back here.
                                        String userString = getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).getString("com.pritalia.fidelite.SHARED_PREF_USER", "");
                                        User u = new Gson().fromJson(userString, User.class);
                                        ContainerActivity.setUser(u);
                                        Intent intent = new Intent(SplashActivity.this, ContainerActivity.class);

                                        startMyActivity(intent);
                                    } else {
                                        // Utilisateur non connecté précédemment, on lance une page d'accueil standard
                                        startPreHome();
                                    }
                                }
                            } else {
                                try {
                                    LOGGER.i(response.getData().toJsonString());
                                    // The response data is parsed so that UID and the optional
                                    // data.bookmarks can be read; a malformed payload ends in the
                                    // catch below, on the pre-home screen.
                                    final JSONObject obj = new JSONObject(response.getData().toJsonString());
                                    if (obj.has("UID")) {
                                        String gigyaId = obj.getString("UID");
                                        // The backend login takes the Gigya session token and
                                        // secret together with the UID, and any error from it
                                        // leads to the pre-home screen.
                                        mDataManager.logUser(gigyaManager.getSessionToken(),
                                                gigyaManager.getSessionSecret(), gigyaId).subscribe(new Subscriber<LoginResponse>() {
                                            @Override
                                            public void onCompleted() {

                                            }


                                            @Override
                                            public void onError(Throwable e) {
                                                LOGGER.e("logUser error : " + e);

                                                startPreHome();
                                            }


                                            @Override
                                            public void onNext(LoginResponse loginResponse) {
                                                User user = loginResponse.getCustomer();
                                                // A customer without an id is treated like a failed
                                                // login.
                                                if (StringUtils.isEmpty(user.getCustomerId())) {
                                                    startPreHome();
                                                } else {
                                                    // Bookmarks stay an empty string when the Gigya data
                                                    // has no bookmarks entry. For example, a payload of
                                                    // only {"UID":"u1"} passes "" to
                                                    // BookmarksUtils.parse.
                                                    String bookmarksStr = "";
                                                    if (obj.has("data")
                                                            && obj.optJSONObject("data").has("bookmarks")) {
                                                        bookmarksStr = obj.optJSONObject("data").optString("bookmarks");
                                                    }
                                                    user.setBookmarks(BookmarksUtils.parse(bookmarksStr));

                                                    // ContainerActivity gets the user and token before
                                                    // it starts. The same user and authorization are
                                                    // then saved so that a later offline start can
                                                    // restore the user.
                                                    ContainerActivity.setUser(user);
                                                    ContainerActivity.setToken(loginResponse.getSession().getAuthorization());


                                                    String userString = new Gson().toJson(user);

                                                    // apply updates the in-memory preferences at once
                                                    // and writes them to disk in the background, so
                                                    // starting the next activity does not wait for
                                                    // storage.
                                                    getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).edit()
                                                            .putString("com.pritalia.fidelite.SHARED_PREF_USER", userString)
                                                            .putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", loginResponse.getSession().getAuthorization())
                                                            .apply();

                                                    Intent intent = new Intent(SplashActivity.this, ContainerActivity.class);

                                                    startMyActivity(intent);
                                                }
                                            }
                                        });
                                    } else {
                                        // A successful check whose data has no UID cannot be
                                        // logged in to the backend, so it also ends on the
                                        // pre-home screen.
                                        startPreHome();
                                    }

                                } catch (JSONException e) {
                                    LOGGER.e("error while checkUserConnection", e);
                                    startPreHome();
                                }

                            }
                        }

                    });
                }
            }
        }
    }

    /**
     * Every failed or missing login in launchApp ends here, and it leaves through startMyActivity
     * like the other exits.
     */
    public void startPreHome() {
        LOGGER.d("startPreHome");
        Intent intent = new Intent(this, PreHomeActivity.class);
        startMyActivity(intent);
    }

    /**
     * The data URI the splash was started with is copied onto the next intent, so that screen
     * receives it too. finish takes the splash off the back stack, so Back never returns to it.
     */
    private void startMyActivity(Intent intent) {
        if (getIntent() != null && getIntent().getData() != null)
            intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }

    /**
     * Builds the component once, from an ActivityModule for this activity and the application's
     * component, and returns the cached instance on later calls.
     */
    public ActivityComponent activityComponent() {
        if (mActivityComponent == null) {
            mActivityComponent = DaggerActivityComponent.builder()
                    .activityModule(new ActivityModule(this))
                    .applicationComponent(URApplication.get(this).getComponent())
                    .build();
        }
        return mActivityComponent;
    }
}

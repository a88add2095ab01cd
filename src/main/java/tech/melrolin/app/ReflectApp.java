/*
 * Performs process-wide setup when the app starts. It gives each EasyNet request the API host and
 * User-Agent and routes network errors to Crashlytics logging. It also builds the Room database,
 * records the first-start time and a session count in default preferences, and creates the shared
 * image repository. Twitter, Firebase Remote Config, AppsFlyer and Google Analytics are
 * initialized here as well. Activities reach the database and repository through getters, and the
 * Analytics tracker is created on first request.
 */
package tech.melrolin.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;
import androidx.room.Room;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.twitter.sdk.android.core.Twitter;

import java.util.Map;

import pro.oncreate.easynet.EasyNet;
import pro.oncreate.easynet.models.NResponseModel;

import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.util.ReflectDb;
import tech.melrolin.app.util.logging.EasyNetCrashlytics;

public class ReflectApp extends MultiDexApplication {

    /**
     * Combines the app's label and version with the platform's http.agent property; it is sent as
     * the User-Agent on each EasyNet request.
     */
    public static final String USER_AGENT = String.format("Reflect-Android/%s %s",
            "1.0.12", System.getProperty("http.agent"));

    public static final String KEY_USER_PRESSED_RATE = "userPressedRate";
    public static final String KEY_FIRST_START_TIMESTAMP = "firstStartTimeStamp";
    public static final String KEY_SESSION_COUNT = "sessionCount";
    public static final String AUTHORITY_FILE_PROVIDER = "tech.melrolin.app.fileprovider";
    private ReflectDb reflectDb;
    private Tracker tracker;
    private GoogleAnalytics analytics;
    private ReflectImageRepository imageRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The default request listener runs for every request, setting the host to
        // ReflectApi.ENDPOINT and adding the User-Agent header, so callers give only paths and
        // parameters.
        EasyNet.getInstance()
                .setWriteLogs(false)
                .setDefaultRequestListener(request -> request
                        .setHost(ReflectApi.ENDPOINT)
                        .addHeader("User-Agent", USER_AGENT))
                .setOnErrorDefaultListener(new EasyNet.OnErrorDefaultListener() {
                    @Override
                    public void onError(NResponseModel response) {
                        EasyNetCrashlytics.log(response);
                    }
                })
                .setDefaultOnFailedListener((request, t) -> {
                    EasyNetCrashlytics.log(request, t);
                    return true;
                });

        // When the schema version changes and no migration is defined, Room drops and recreates
        // the tables, and all stored rows are lost.
        reflectDb = Room.databaseBuilder(this, ReflectDb.class, "reflect.db")
                .fallbackToDestructiveMigration()
                .build();

        // Count app starts
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Mark the first time of app start
        if (!sharedPreferences.contains(KEY_FIRST_START_TIMESTAMP)) {
            editor.putLong(KEY_FIRST_START_TIMESTAMP, System.currentTimeMillis());
        }
        // A missing count reads as 0, so the first start stores 1, the second 2, and so on. commit
        // writes synchronously before onCreate continues.
        editor.putLong(KEY_SESSION_COUNT, sharedPreferences.getLong(KEY_SESSION_COUNT, 0) + 1);
        editor.commit();

        imageRepository = new ReflectImageRepository(this);

        Twitter.initialize(this);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A minimum interval of 60 seconds limits fetchAndActivate in MainActivity to one server
        // fetch per minute; until a fetch succeeds, the XML defaults apply.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60L)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        // init with the dev key has to come before startTracking, which begins tracking for this
        // app.
        AppsFlyerLib.getInstance().init(
                getString(R.string.appsflyer_dev_key),
                conversionListener,
                getApplicationContext());

        AppsFlyerLib.getInstance().startTracking(this);

        // Init analytics
        analytics = GoogleAnalytics.getInstance(this);
    }

    public ReflectDb getReflectDb() {
        return reflectDb;
    }

    public ReflectImageRepository getImageRepository() {
        return imageRepository;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker; it relies on analytics
     * having been set in onCreate.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}

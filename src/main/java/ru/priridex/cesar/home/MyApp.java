/*
 * Application class that sets up Realm and Firebase when the process starts, exposes itself
 * through a static instance and switches a demo mode. enableDemo sets the static flag, enables
 * CrossAppSingleton and installs a callback that shows a demo dialog for a given context.
 * disableDemo clears the flag and disables CrossAppSingleton but leaves the callback in place.
 */
package ru.priridex.cesar.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Locale;

import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesar.home.util.SharedPrefsWorker;
import ru.priridex.cesarcar_home.CrossAppSingleton;

import rx.functions.Action1;

public class MyApp extends MultiDexApplication {

    public static boolean demoMode = false;
    public static MyApp instance = null;
    public Activity currentActivity = null;


    public static void enableDemo() {
        demoMode = true;
        CrossAppSingleton.setEnabled(true);
        CrossAppSingleton.callback = new Action1<Context>() {
            @Override
            public void call(Context context) {
                NotifyUtils notifyUtils = new NotifyUtils(context);
                notifyUtils.createDemoDialog(context);
            }
        };
    }

    public static void disableDemo() {
        demoMode = false;
        CrossAppSingleton.setEnabled(false);
    }

    public static boolean isDemo() {
        return demoMode;
    }

    public final void initRealm() {
        Realm.init(this);
        // With deleteRealmIfMigrationNeeded, a schema change wipes the stored local data instead
        // of migrating it.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
    }

    public Locale getLocale() {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        return config.locale;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initRealm();

        FirebaseApp.initializeApp(this);

        // instance is set only after Realm and Firebase are initialised, so code that reads it
        // during those calls sees null.
        instance = this;

        SharedPrefsWorker SPW = new SharedPrefsWorker(MyApp.this);
        // After SharedPrefsWorker reports an update, a password request is turned on.
        if (SPW.isUpdated(this)){
            SPW.setRequestPassword(true);
        }

    }

}

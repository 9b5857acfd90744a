package com.ralmetor.archisnapper5;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralmetor.archisnapper5.di.component.ActivityComponent;
import com.ralmetor.archisnapper5.di.component.AppComponent;
import com.ralmetor.archisnapper5.di.component.DaggerActivityComponent;
import com.ralmetor.archisnapper5.di.component.DaggerAppComponent;
import com.ralmetor.archisnapper5.di.module.ActivityModule;
import com.ralmetor.archisnapper5.di.module.AppModule;
import com.ralmetor.archisnapper5.utils.RealmUtils;
import com.ralmetor.archisnapper5.views.activities.restartAfterCrash.RestartAfterCrashActivity;

import io.realm.Realm;
import timber.log.Timber;

/**
 * The application: holds the app context and the Dagger components, and sets up logging, Realm
 * and the crash handler at start.
 */
public class App extends Application {

    private static App instance;
    private static AppComponent appComponent;
    private static ActivityComponent activityComponent;
    private static boolean crashHandlerSet;

    public static Context getAppContext() {
        return instance;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * The activity component is kept until clearActivityComponent(), so the activities created in
     * between share it (and its Realm).
     */
    public static ActivityComponent buildActivityComponent() {
        if (activityComponent == null) {
            activityComponent = DaggerActivityComponent.builder().activityModule(new ActivityModule()).build();
        }
        return activityComponent;
    }

    public static void clearActivityComponent() {
        activityComponent = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }

        Realm.init(this);
        Realm.setDefaultConfiguration(RealmUtils.getDefaultRealmConfiguration());

        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        activityComponent = null;

        setCrashHandler();
    }

    /**
     * After an uncaught exception the restart screen is started in a new task; the previous
     * handler then ends the process as before. Installed once per process.
     */
    private static synchronized void setCrashHandler() {
        if (crashHandlerSet) {
            return;
        }
        crashHandlerSet = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Timber.e(throwable);
            Intent intent = new Intent(instance, RestartAfterCrashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            instance.startActivity(intent);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}

package com.draranor.audio_video_manager.common;

import android.os.Handler;
import android.os.Looper;

import di.AppComponent;

import app.analytics2.AnalyticsEvents;
import app.base.AppDependencies;
import app.base.TrackingApplication;
import app.billing.BillingManager;
import app.util.AppUtils;
import app.util.SafPathHelper;

/**
 * The app's Application: tracks the foreground screen (TrackingApplication), prepares the app's
 * folders and the user-base tracker, counts the app's opens for the app-open ad, connects billing
 * (the user type comes from the purchases), and holds a handler on the main thread, the video
 * merger's app-wide objects and the in-app update check's.
 */
public class CustomApplication extends TrackingApplication {
    private static Handler mainHandler;
    private final AppComponent appComponent = new AppComponent();
    private final AppDependencies appDependencies = new AppDependencies(this);

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        AppUtils.initAppPaths();
        SafPathHelper.setApplication(this);
        AnalyticsEvents.init(this);
        AppUtils.incrementAppOpenCount(this);
        BillingManager.getInstance().connect(this, false);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The video merger's app-wide objects.
     */
    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * The in-app update check's objects.
     */
    public AppDependencies getAppDependencies() {
        return appDependencies;
    }
}

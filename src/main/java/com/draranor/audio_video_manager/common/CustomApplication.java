package com.draranor.audio_video_manager.common;

import android.os.Handler;
import android.os.Looper;

import di.AppComponent;

import app.analytics2.AnalyticsEvents;
import app.base.TrackingApplication;
import app.util.AppUtils;
import app.util.SafPathHelper;

/**
 * The app's Application: tracks the foreground screen (TrackingApplication), prepares the app's
 * folders and the user-base tracker, and holds a handler on the main thread and the video
 * merger's app-wide objects.
 */
public class CustomApplication extends TrackingApplication {
    private static Handler mainHandler;
    private final AppComponent appComponent = new AppComponent();

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        AppUtils.initAppPaths();
        SafPathHelper.setApplication(this);
        AnalyticsEvents.init(this);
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
}

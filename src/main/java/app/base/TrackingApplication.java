/*
 * Base Application that remembers the most recently resumed activity and keeps a stored count of
 * trips to the background. onCreate registers this object for activity callbacks and adds a
 * process-lifecycle observer that raises the count on ON_STOP. isPurchaseFlowActive inspects the
 * remembered activity to decide whether a stop counts. Of the activity callbacks, only
 * onActivityResumed does any work.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.draranor.audio_video_manager.activity.welcomeActivity.WelcomeActivity;
import com.draranor.audio_video_manager.adController.AdController;

import java.lang.ref.WeakReference;

import app.billing2.PurchaseFragment;
import app.billing2.YearEndPurchaseFragment;

import app.util.AppPreferences;

public abstract class TrackingApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Weak, so this reference never keeps a finished activity alive. getCurrentActivity returns
     * null before any resume or after the activity has been collected.
     */
    private static WeakReference<Activity> currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // The process observer is added here because Application.onCreate runs once per process;
        // adding it a second time would count each stop twice.
        trackStopCount(this);
    }

    public static Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    // Counts each time the app is sent to the background, unless a purchase screen or the welcome screen is in front.
    private void trackStopCount(Context context) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // The check runs for every process event, before the switch. At ON_STOP,
                // currentActivity still refers to the last resumed screen unless that screen has
                // been collected.
                if (isPurchaseFlowActive()) return;

                switch (event) {
                    case ON_STOP: {
                        // Read, increment, write: a stored 4 becomes 5 after one trip to the
                        // background.
                        int openCounter = AppPreferences.getAppOpenCountFromBackground(context);
                        openCounter++;
                        AppPreferences.setAppOpenCountFromBackground(context, openCounter);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Replaced on every resume and never cleared on pause or destroy, so it always points at
        // the last screen that came to the front.
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Any current activity that is not a FragmentActivity, including null, yields false, so the
     * welcome-screen and ad checks apply only to FragmentActivity screens.
     */
    private boolean isPurchaseFlowActive() {
        Activity activity = getCurrentActivity();

        if (!(activity instanceof FragmentActivity)) return false;

        // A missing fragment gives null, which fails both fragment instanceof checks below.
        Fragment fragment = ((FragmentActivity) activity)
                .getSupportFragmentManager()
                .findFragmentByTag("PURCHASE_MODULE");

        return fragment instanceof PurchaseFragment ||
                fragment instanceof YearEndPurchaseFragment ||
                activity instanceof WelcomeActivity ||
                AdController.INSTANCE.isAdShowing();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }


    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}

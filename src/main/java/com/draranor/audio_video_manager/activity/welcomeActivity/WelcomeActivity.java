/*
 * Runs the app's start-up screen. It initializes Firebase if needed, starts remote config loading,
 * resets shared flags and logs the screen. After splashDelayMillis it decides whether to show an
 * app-open ad through AdHelper, then calls AppUtils.onSplashFinished. An instance that is not the
 * task root never reaches that step: it restarts itself in a cleared task when it carries a data
 * URI and finishes either way. As the ad listener it keeps AppOpenAdManager's completed flag in
 * step with the app-open ad, and it forwards pause and resume to AdHelper.
 */
package com.draranor.audio_video_manager.activity.welcomeActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.adhelper.util.AdType;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.AdStateListener;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;

import ads.AppOpenAdManager;

import app.analytics2.ConsentManager;

import promo.LanviTecManager;

import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;

import org.draranor.cross_promo.helpers.LanviTecType;

public class WelcomeActivity extends AppCompatActivity implements LanviTecManager.Listener, AdStateListener {
    /**
     * Runs the delayed start-up step; its pending messages are removed in onDestroy so the step
     * never fires after destruction.
     */
    Handler startHandler;
    private Activity activity;
    private AppOpenAdManager appOpenAdManager;
    /**
     * Delay in milliseconds before the app-open ad decision runs.
     */
    private int splashDelayMillis = 1000;

    private void setupBackNavigation() {
        registerBackCallback();
    }

    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // This callback always consumes back presses. It finishes the activity
                        // only when AppPaths.trimEnabled is set; otherwise the press has no
                        // effect.
                        if (AppPaths.trimEnabled) {
                            finish();
                        }
                    }
                }
        );
    }

    @Override
    public void onAdShown(AdType adType) {
        // The app-open ad's completed flag is false while that ad is on screen and is set true
        // again when it closes.
        if (adType.equals(AdType.APP_OPEN_AD)) {
            appOpenAdManager.setAdCompleted(false);
        }
    }

    @Override
    public void onLanviTecShown(LanviTecType lanviTecType) {

    }

    @Override
    public void onAdClosed(AdType adType) {
        if (adType.equals(AdType.APP_OPEN_AD)) {
            appOpenAdManager.setAdCompleted(true);
        }
    }

    @Override
    public void onAdFailed(String adErrorMessage) {
        AppUtils.handleAdError(WelcomeActivity.this, adErrorMessage);
    }

    @Override
    public void onLanviTecClosed(LanviTecType lanviTecType) {

    }

    @Override
    public void onAdLoaded(AdType adType) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes Firebase only if no app exists yet, so a re-created activity does not
        // register the default app twice.
        if(FirebaseApp.getApps(this).isEmpty())
            FirebaseApp.initializeApp(this);

        appOpenAdManager = new AppOpenAdManager(this);

        ScreenNavigationStats.logScreenNavigation(this, "WelcomeActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "WelcomeActivity");

        setContentView(R.layout.activity_welcome);

        RemoteConfigManager firebaseRemoteConfig = RemoteConfigManager.getInstance();
        firebaseRemoteConfig.initRemoteConfigAsync(this);
        AppPaths.watermarkEnabled = false;
        setupBackNavigation();

        ConsentManager.INSTANCE.setEnabled(false);

        Intent intent = getIntent();
        final String dataString = intent.getDataString();
        // Relaunch as a fresh task root so the deep link is handled from the start
        if (!isTaskRoot()) {
            // Without a data string, a non-root instance just finishes and leaves the existing
            // task as it is.
            if (dataString != null) {
                intent = new Intent(this, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse(dataString));
                startActivity(intent);
            }
            finish();
            return;
        }

        activity = this;

        startHandler = new Handler();

        Runnable openRunnable = new Runnable() {
            @Override
            public void run() {
                // The second argument is true only when the launch carried no data string. When an
                // ad is shown, the background open count is reset to 0; otherwise the ad step is
                // marked complete at once. onSplashFinished runs in both cases.
                if (AppUtils.shouldShowAppOpenAd(activity, dataString == null)) {
                    AppPreferences.setAppOpenCountFromBackground(activity, 0);
                    AdHelper.INSTANCE.showAppOpenAd(activity, WelcomeActivity.this);
                } else {
                    appOpenAdManager.setAdCompleted(true);
                }
                AppUtils.onSplashFinished(activity);
            }
        };


        startHandler.postDelayed(openRunnable, splashDelayMillis);
        appOpenAdManager.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        AdHelper.INSTANCE.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.INSTANCE.onResume(this);
        ScreenNavigationStats.logScreenNavigation(this, "WelcomeActivity");
    }

    @Override
    protected void onDestroy() {
        if (startHandler != null) {
            // Drops the pending start-up step if the activity is destroyed within the delay.
            startHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}

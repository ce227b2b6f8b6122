/*
 * Runs an immediate in-app update through the Play Core AppUpdateManager, but only when a version
 * list stored in shared preferences contains this build's code. checkForAppUpdate does its work
 * once per instance: it clears its flag, checks the stored list, then fetches update info
 * asynchronously and starts the immediate flow when an update is available and that type is
 * allowed. onResume fetches the info again and restarts the immediate flow for an update the app
 * already started. Both paths use the same request code.
 */
package com.draranor.audio_video_manager.usecase;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import androidx.annotation.Nullable;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.draranor.audio_video_manager.adController.KPAdConstant;
import com.draranor.audio_video_manager.utilities.SharedPref;

public class AppUpdateUseCase {

    private String TAG = "APP_UPDATE";
    /**
     * Request code passed with every update flow started here.
     */
    private int REQUEST_CODE_UPDATE = 999;
    private AppUpdateManager appUpdateManager;
    /**
     * True until the first checkForAppUpdate call, which makes every later call on this instance
     * return at once.
     */
    private boolean checkForUpdate;

    public AppUpdateUseCase(AppUpdateManager appUpdateManager){
        this.appUpdateManager = appUpdateManager;
        checkForUpdate = true;
    }

    private void startUpdateIfAvailable(Activity activity, AppUpdateInfo appUpdateInfo){

        // Both conditions must hold; an update that allows only the flexible type is not started.
        if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){
            if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
            startAppUpdate(appUpdateInfo, activity);
        }
    }

    private void resumeInProgressUpdate(Activity activity, AppUpdateInfo appUpdateInfo){
        // Restarting the immediate flow in this state returns the user to an update that was
        // already started.
        if(appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
            try {
                getAppUpdateManager().startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        activity,
                        REQUEST_CODE_UPDATE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private  AppUpdateManager getAppUpdateManager(){
        return this.appUpdateManager;
    }

    private boolean needForceUpdate(Activity activity){
        try {
            // versions that must be force updated, read from shared preferences
            String forceUpdateVersion = SharedPref.getString(activity, KPAdConstant.forceUpdateVersionsKey,
                    KPAdConstant.DEFAULT_FORCE_UPDATE_VERSIONS);
            if (forceUpdateVersion == null)
                return false;

            // Each run of non-digits becomes a comma. Example: a stored value "v12; 15" becomes
            // ",12,15" and splits into "", "12" and "15"; the empty entry fails to parse and is
            // skipped by the inner catch.
            String[] versionStrs = forceUpdateVersion.replaceAll("[^0-9]+", "," ).split(",");

            for (int i = 0; i < versionStrs.length; i++) {
                try {
                    int version = Integer.parseInt(versionStrs[i].trim());
                    // Only an entry equal to this build's version code triggers the forced update.
                    if( version == 2000133){
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {

        }
        return false;
    }

    private void startAppUpdate(AppUpdateInfo appUpdateInfo, Activity activity){
        try {
            this.getAppUpdateManager().startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    activity,
                    REQUEST_CODE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }
    public void checkForAppUpdate(Activity activity){
        try {
            // The flag is cleared before the preference check, so a build not in the list is not
            // checked again by this instance either.
            if (!checkForUpdate){
                return;
            }

            checkForUpdate = false;
            if (!needForceUpdate(activity))
                return;

            // The update info arrives asynchronously and only a successful result is handled; a
            // failed task has no listener and is ignored.
            getAppUpdateManager().getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                startUpdateIfAvailable(activity, appUpdateInfo);
            });

        } catch (Exception e) {

        }

    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        int updateRequestCode = REQUEST_CODE_UPDATE;
    }

    public void onResume(Activity activity){
        try {
            // Runs on every resume, whatever the checkForUpdate flag or the stored version list.
            getAppUpdateManager().getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                resumeInProgressUpdate(activity, appUpdateInfo);
            });

        } catch (Exception e) {

        }


    }
}

/*
 * Drives Play Core in-app updates for an activity. checkForUpdate acts once per instance: if the
 * stored force-update setting lists 2000133, it fetches update info and starts an immediate update
 * flow when an update is available. resumeUpdate fetches the info again and restarts the immediate
 * flow when an update is already in progress. Both flows use request code 999.
 */
package app.share;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.draranor.audio_video_manager.adController.AdConfigDefaults;

import app.util.AppPreferences;

public class UpdateChecker {
    private AppUpdateManager manager;
    private boolean checkPending;
    private String updateTag = "JORDAN_UPDATE";

    private int requestCode = 999;

    private AppUpdateManager getManager() {
        return manager;
    }

    public UpdateChecker(AppUpdateManager manager) {
        this.manager = manager;
        this.checkPending = true;
    }

    private void onUpdateAvailable(final Activity activity, AppUpdateInfo appUpdateInfo) {
        // In Play Core, availability 2 is UPDATE_AVAILABLE and update type 1 is IMMEDIATE, so only
        // immediate updates are started.
        if(appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(1)) {
            startUpdateFlow(appUpdateInfo, activity);
        }
    }

    private void onUpdateInProgress(final Activity activity, AppUpdateInfo appUpdateInfo) {
        // 3 is DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, the state after an immediate update has
        // started but the user has left it.
        if (appUpdateInfo.updateAvailability() == 3) {
            try {
                getManager().startUpdateFlowForResult(appUpdateInfo, 1, activity,requestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return true if the stored force-update version list contains 2000133
     */
    private boolean isUpdateAllowed(Activity activity){
        try {
            String updateVersion = AppPreferences.getStoredString(activity, AdConfigDefaults.forceUpdateKey, AdConfigDefaults.forceUpdateVersion);
            if (updateVersion == null){
                return false;
            }
            // Each run of non-digits becomes one comma, e.g. "2000133; 2000140" splits into
            // "2000133" and "2000140". A leading non-digit yields an empty first part, whose parse
            // error is printed and skipped.
            String [] parts = updateVersion.replaceAll("[^0-9]+", ",").split(",");
            for (int i = 0; i < parts.length; i++) {
                try {
                    if (Integer.parseInt(parts[i].trim()) == 2000133) {
                        return true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            return false;
        }
        return false;

    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo, Activity activity) {
        try {
            getManager().startUpdateFlowForResult(appUpdateInfo, 1, activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public void checkForUpdate(final Activity activity) {
        try {
            if(checkPending) {
                // Cleared before the check runs, so an update that is not allowed, or a call that
                // throws, is not retried by later calls on the same instance.
                checkPending = false;
                if(isUpdateAllowed(activity)) {
                    getManager().getAppUpdateInfo()
                            .addOnSuccessListener(
                                    appUpdateInfo -> this.onUpdateAvailable(activity, appUpdateInfo) );
                }
            }
        }catch (Exception ignored) {
            
        }
    }

    public void resumeUpdate(Activity activity) {
        try {
            getManager().getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> this.onUpdateInProgress(activity, appUpdateInfo));
        }catch (Exception e){

        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }
}

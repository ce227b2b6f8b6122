package app.share;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import app.callback.ActionListener;
import app.util.AppUtils;
import app.util.DialogCallback;

/**
 * Runs the runtime-permission flow of one screen for one permission type
 * (app.util.PermissionHelper's NEED_* values). The listener hears onRefused() when the permission
 * is refused and onGranted() when it is granted.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 777;
    private static final int SETTINGS_REQUEST_CODE = 888;

    private final app.util.PermissionHelper permissionState = new app.util.PermissionHelper();
    private ActionListener listener;

    public PermissionHelper(Activity activity, String permissionType, String tag) {
        permissionState.configure(permissionType);
    }

    public void attach(ActionListener listener) {
        this.listener = listener;
    }

    public app.util.PermissionHelper getPermissionState() {
        return permissionState;
    }

    /**
     * Reports a granted permission at once; otherwise asks for it when request is true.
     */
    public void checkPermissions(Activity activity, boolean request) {
        if (permissionState.isGranted(activity)) {
            if (listener != null) listener.onGranted();
        } else if (request) {
            requestAccess(activity);
        }
    }

    /**
     * Asks the system; once the user has refused for good (asked before, no rationale any more),
     * offers the app's settings page instead.
     */
    public void requestAccess(Activity activity) {
        if (permissionState.isPermanentlyDenied(PreferenceManager.getDefaultSharedPreferences(activity))
                && !permissionState.shouldShowAnyRationale(activity)) {
            showSettingsDialog(activity);
            return;
        }
        permissionState.markRequested(PreferenceManager.getDefaultSharedPreferences(activity).edit());
        permissionState.requestPermissions(activity, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults,
                                           boolean offerSettings) {
        if (requestCode != REQUEST_CODE) return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted || permissionState.isGranted(activity)) {
            if (listener != null) listener.onGranted();
        } else {
            if (offerSettings && !permissionState.shouldShowAnyRationale(activity))
                showSettingsDialog(activity);
            if (listener != null) listener.onRefused();
        }
    }

    /**
     * Back from the app's settings page: reports the permission as it is now.
     */
    public void onActivityResult(Activity activity, int requestCode) {
        if (requestCode != SETTINGS_REQUEST_CODE || !permissionState.isSettingsOpened()) return;
        permissionState.setSettingsOpened(false);
        if (listener == null) return;
        if (permissionState.isGranted(activity)) listener.onGranted();
        else listener.onRefused();
    }

    /**
     * Some settings screens return without a result; the resumed screen checks again.
     */
    public void onPostResume(Activity activity) {
        onActivityResult(activity, SETTINGS_REQUEST_CODE);
    }

    private void showSettingsDialog(Activity activity) {
        AppUtils.showAlertDialog(activity, permissionState.getTitle(activity),
                permissionState.getMessage(activity) + "\n" + permissionState.getDescription(activity),
                activity.getString(com.draranor.audio_video_manager.R.string.settings), null, true,
                new DialogCallback() {
                    @Override
                    public void onPositive() {
                        permissionState.openAppSettings(activity);
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }
}

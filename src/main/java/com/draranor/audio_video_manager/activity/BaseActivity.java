package com.draranor.audio_video_manager.activity;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.util.PermissionHelper;

/**
 * Base of the older picker and list screens: the storage permission check, answered through
 * permissionGrunted / permissionNotGrunted, and the id of the screen's root view.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected static final int STORAGE_PERMISSION_REQUEST = 1001;

    /**
     * Id of the view the screen's dialogs and messages are shown over.
     */
    protected int getRootViewId() {
        return android.R.id.content;
    }

    protected boolean hasStoragePermission() {
        return storagePermission().isGranted(this);
    }

    /**
     * Reports a granted permission at once; otherwise asks for it and reports the answer.
     */
    protected void checkPermission() {
        if (hasStoragePermission()) {
            permissionGrunted();
        } else {
            storagePermission().requestPermissions(this, STORAGE_PERMISSION_REQUEST);
        }
    }

    public void permissionGrunted() {
    }

    public void permissionNotGrunted() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != STORAGE_PERMISSION_REQUEST) return;
        if (grantResults.length == 0) {
            permissionNotGrunted();
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionNotGrunted();
                return;
            }
        }
        permissionGrunted();
    }

    private PermissionHelper storagePermission() {
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.configure(PermissionHelper.NEED_STORAGE_PERMISSION);
        return permissionHelper;
    }
}

/*
 * Checks whether single packages are installed and lists the package names of all installed
 * applications, using the Android PackageManager. The full list is kept in a static cache that
 * every caller shares. Later calls return that cache unless the caller asks to clear it first.
 */
package com.draranor.audio_video_manager.pushNotification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class KPPushUtils {

    /**
     * Shared cache of package names. It is filled by getPkgAppsList and kept for the life of the
     * process.
     */
    private static List<String> installedPackages = new ArrayList<>();

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when no package has this name, so
            // reaching the next return means the package exists.
            context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static List<String> getPkgAppsList(Context _context, boolean clearItems) {
        try {
            if (clearItems)
                installedPackages.clear();
            // The cache is returned as it is only when it holds two or more names. With zero or
            // one entry, the package manager is queried and its names are added to the list.
            if (installedPackages.size() > 1) {
                return installedPackages;
            }

            PackageManager packageManager = _context.getPackageManager();
            List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo appInfo : applicationInfoList) {
                installedPackages.add(appInfo.packageName);
            }
        } catch (Exception ignore) {
        }

        // If the query fails, the exception is swallowed and the caller gets whatever the list
        // holds at that point.
        return installedPackages;
    }
}

package app.helper;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.AppUtils;
import app.util.NetworkUtils;

public abstract class ReportHelper {

    /**
     * Reports of one day share a node, e.g. "2024-05-01".
     */
    public static String childKey() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * An upload needs a live context (and fragment, when one is given) and a network.
     */
    public static boolean canUpload(Context context, Fragment fragment) {
        return AppUtils.isContextAlive(context, fragment) && NetworkUtils.isNetworkAvailable(context);
    }
}

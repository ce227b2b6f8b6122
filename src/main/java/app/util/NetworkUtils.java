/*
 * Reports whether the device has a usable network connection. It first asks ConnectivityManager
 * for the active network and takes its connected-or-connecting state. Only when that says no does
 * it require Wi-Fi to be enabled and the Wi-Fi network state to read CONNECTED. Any exception is
 * logged and the result is false.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public abstract class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        try {
            boolean isConnected = false;
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = null;
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
            if (activeNetworkInfo != null) {
                isConnected =
                        activeNetworkInfo.isConnectedOrConnecting();
            }
            // The Wi-Fi check runs only when there is no active network or the active one is
            // neither connected nor connecting.
            if (!isConnected) {
                WifiManager wifiManager =
                        (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                NetworkInfo wifiNetworkInfo =
                        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State networkState =
                        wifiNetworkInfo.getState();
                isConnected = wifiManager.isWifiEnabled()
                        && networkState.toString().
                        equalsIgnoreCase("CONNECTED");
            }
            return isConnected;
        } catch (Exception exception) {
            Log.e("Network Avail Error", exception.getMessage());
        }
        return false;
    }
}

// Stand-in for Google Mobile Ads AdError: not served by any registry; the app reads neither its code nor its message.
package com.google.android.gms.ads;

public class AdError {
    public AdError(int code, String message) {
    }
}

// Stand-in for Google Mobile Ads MobileAds: not served by any registry; there is no ad network to set up, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}

package com.cyvirex.promolab;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Cross-promotion banner stand-in: no promotion server is attached, so the holder is left as it
 * is.
 */
public class MRCrossBannerController {

    public MRCrossBannerController(Context context) {
    }

    public void loadMRBannerController(ViewGroup bannerHolder) {
    }
}

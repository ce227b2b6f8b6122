package com.cyvirex.promolab;

import com.draranor.audio_video_manager.R;

class KPCrossUtils {

    // The drawable resource named by the image link; 0 when there is none.
    public static int getDrawableFor(String imglink) {
        try {
            return R.drawable.class.getField(imglink).getInt(null);
        } catch (Exception ex) {
            return 0;
        }
    }

    public static float getRatingFor(String itemvalue) {
        return Float.parseFloat(itemvalue);
    }
}

package core

import android.content.Context
import com.google.android.gms.ads.MobileAds
import controller.AdController

class AdControllerImpl : AdController {
    /**
     * enabled is the remote "can init ads" flag that AdManager passes in.
     */
    override fun initialize(context: Context, enabled: Boolean) {
        if (enabled) {
            MobileAds.initialize(context)
        }
    }
}

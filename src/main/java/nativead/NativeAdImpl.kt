package nativead

import controller.AdBannerController
import kotlinx.coroutines.CoroutineScope

/**
 * Native ad stand-in: takes the settings AdManager.getNativeAd passes; nothing loads a native ad.
 */
class NativeAdImpl(
    ioScope: CoroutineScope,
    mainScope: CoroutineScope,
    timeout: Long,
    refreshEnabled: Boolean,
    refreshInterval: Long,
    templateType: Int
) : AdBannerController

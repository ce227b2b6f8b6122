package nativead

import controller.AdBannerController
import kotlinx.coroutines.CoroutineScope

/**
 * Native ad settings as AdManager.getNativeAd passes them. Nothing loads a native ad yet.
 */
class NativeAdImpl(
    val ioScope: CoroutineScope,
    val mainScope: CoroutineScope,
    val timeout: Long,
    val refreshEnabled: Boolean,
    val refreshInterval: Long,
    val templateType: Int
) : AdBannerController

/*
 * Keeps at most one app-open ad cached. It loads that ad with AppOpenAd.load only while the host
 * is resumed, and shows it on request. All delayed work (expiry, retries, waits for resume) is
 * posted on one main-looper Handler, so cancelPending wipes every pending step at once.
 * LoadCallback is the only place the cache is filled. A successful load resets retryCount, arms an
 * expiry timer and attaches show callbacks, while a failed load retries after retryDelay up to
 * maxRetries times. The host must forward onResume and onPause, because they gate loading.
 */
package appopen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import controller.AppAdController

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.draranor.adhelper.util.AdType

import app.ads.AdEventListener

import kotlinx.coroutines.CoroutineScope

import java.lang.ref.WeakReference

class AppOpenAdManager(
    private val ioScope: CoroutineScope,
    private val mainScope: CoroutineScope,
    private val adId: String,
    private val retryDelay: Long,
    private val timeout: Long,
    private val maxRetries: Int
) : AppAdController {
    private val handler: Handler
    private var listener: AdEventListener? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set just before AppOpenAd.load and cleared in both LoadCallback outcomes; while true,
     * further loadAd calls return without effect.
     */
    private var isLoading = false
    private var isResumed = false
    /**
     * Counts retries after failed loads and is reset to zero on success; with maxRetries 2, the
     * third consecutive failure reports onAdFailed.
     */
    private var retryCount = 0

    init {
        handler = Handler(Looper.getMainLooper())
    }

    private fun cancelPending() {
        // Passing null removes every callback and message on this handler, including the expiry
        // timer, pending retries and resume waits.
        handler.removeCallbacksAndMessages(null)
    }

    // Drops the cached ad after the timeout and loads a fresh one.
    private fun scheduleExpiryTimer(context: Context) {
        handler.postDelayed(
            {
                // Clearing the cache first makes loadAd request a new ad rather than report the
                // stale one as loaded again.
                appOpenAd = null
                loadAd(context)
            },
            timeout
        )
    }

    override fun setListener(listener: AdEventListener) {
        this.listener = listener
    }

    override fun showAd(activity: Activity) {
        val context = WeakReference(activity)
        if (!isAdAvailable) {
            loadAd(activity)
            context.get()?.let { listener?.onAdShown(it, AdType.APP_OPEN_AD) }
        } else {
            // Cancels the expiry timer so the cached ad is not dropped and reloaded while it is
            // being shown.
            cancelPending()
            appOpenAd?.show(activity)
        }
    }

    override fun loadAd(context: Context) {
        // A cached ad is reported as loaded again instead of being requested anew.
        if (isAdAvailable) {
            listener?.onAdLoaded(context, AdType.APP_OPEN_AD)
        } else {
            if (isLoading) {
                return
            } else {
                // While paused, no request is made; the call reposts itself every timeout until
                // onResume sets isResumed, and cancelPending also drops that wait.
                if (isResumed) {
                    isLoading = true
                    val request = AdRequest.Builder().build()
                    // The callback holds the context only weakly, so a result arriving after it is
                    // collected updates state but notifies no listener and schedules no retry or
                    // expiry.
                    AppOpenAd.load(context, adId, request, LoadCallback(context))
                } else {
                    // Not in the foreground yet: try again later.
                    handler.postDelayed({ loadAd(context) }, timeout)
                }
            }
        }
    }

    /**
     * Only checks that an ad is cached; its age is enforced separately by the expiry timer.
     */
    val isAdAvailable: Boolean
        get() = appOpenAd != null

    override fun onResume() {
        isResumed = true;
    }

    override fun onPause() {
        isResumed = false;
    }

    inner class LoadCallback(context: Context) : AppOpenAd.AppOpenAdLoadCallback() {
        /**
         * Held weakly; every use checks for null and skips the listener call, timer or retry when
         * the context is gone.
         */
        private val contextRef = WeakReference<Context?>(context)

        override fun onAdLoaded(appOpenAd: AppOpenAd) {
            super.onAdLoaded(appOpenAd)
            isLoading = false
            retryCount = 0
            this@AppOpenAdManager.appOpenAd = appOpenAd
            this@AppOpenAdManager.appOpenAd?.setImmersiveMode(true)
            // Clears any earlier timers or pending retries before arming a fresh expiry for this
            // ad.
            cancelPending()
            contextRef.get()?.let { scheduleExpiryTimer(it) }
            this@AppOpenAdManager.appOpenAd?.setFullScreenContentCallback(object :
                FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    // The shown ad is not kept; the cache is emptied as soon as it shows, and a
                    // replacement load starts.
                    this@AppOpenAdManager.appOpenAd = null
                    val context = contextRef.get()
                    if (context != null) {
                        listener?.onAdClosed(context, AdType.APP_OPEN_AD)
                        loadAd(context)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    contextRef.get()?.let { listener?.onAdShown(it, AdType.APP_OPEN_AD) }

                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    contextRef.get()?.let { listener?.onAdClicked(it, AdType.APP_OPEN_AD) }
                }

            })
            contextRef.get()?.let { listener?.onAdLoaded(it, AdType.APP_OPEN_AD) }
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            super.onAdFailedToLoad(adError)
            isLoading = false
            contextRef.get()?.let { context ->
                if (retryCount < maxRetries) {
                    handler.postDelayed({
                        // The counter is raised inside the posted runnable, so a retry removed by
                        // cancelPending does not use up an attempt.
                        retryCount++
                        loadAd(context)
                    }, retryDelay)
                } else {
                    listener?.onAdFailed(context, AdType.APP_OPEN_AD)
                }
            }
        }
    }

    companion object
}

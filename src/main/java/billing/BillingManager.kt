/*
 * Wraps the Play Billing client in a single process-wide instance that connects to the service,
 * loads product details and purchases, stores them through a DAO and launches purchase flows. init
 * builds the instance once and calls initClient, which attaches the purchase listener and starts
 * the connection. When setup succeeds, queryPurchases and then loadProductDetails run on an IO
 * coroutine. Purchases from that query and from the update listener both pass through
 * processPurchases, which skips those failing signature checks, acknowledges purchased ones and
 * inserts rows. Product details cached in two lists are looked up by initiatePurchase, and the
 * loading and querying flags stop overlapping runs.
 */
package billing

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.google.gson.Gson
import app.util.NetworkUtils
import com.draranor.audio_video_manager.R
import com.draranor.billing.db.BillingDb
import com.draranor.billing.model.ProductType
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Facade for billing APIs
 * A reference to the billing manager can be obtained by
 *
 *
 * **BillingManager.getInstance();**
 *
 *
 * **BE CAUTIOUS:** will throw exception if the init method has not been
 * called!
 */
class BillingManager(private val billingDao: BillingDao, private val clientSecret: BillingConfig) {
    /**
     * Null until initClient runs; most callers reach it through a safe call, so before init they
     * quietly do nothing.
     */
    private var billingClient: BillingClient? = null
    private var billingHelper: BillingHelper? = null
    /**
     * Both detail lists are replaced with empty lists at the start of each loadProductDetails and
     * refilled by the query callbacks; the purchase methods read whatever they hold at that
     * moment.
     */
    private var subscriptionDetails: ArrayList<ProductDetails> = ArrayList<ProductDetails>()
    private var inAppDetails: ArrayList<ProductDetails> = ArrayList<ProductDetails>()
    /**
     * True from startConnection until one of the listener callbacks fires, so a second
     * startConnection in that window is ignored.
     */
    private var connecting = false
    /**
     * Set by the disconnect callback and cleared when setup finishes; while it is true,
     * queryPurchases and loadProductDetails return at once.
     */
    private var serviceDisconnected = false

    /**
     * Written with postValue because loadProductDetails runs on IO threads; it also serves as that
     * method's re-entry guard.
     */
    private val _loadingState: MutableLiveData<Boolean> = MutableLiveData(false)
    val loadingState: LiveData<Boolean>
        get() = _loadingState

    private val _queryingState: MutableLiveData<Boolean> = MutableLiveData(false)
    val queryingState: LiveData<Boolean>
        get() = _queryingState

    /**
     * Both updates pushed by the billing service and the manual call in queryPurchases enter
     * processPurchases through this listener.
     */
    private val purchaseListener: PurchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, list ->
            processPurchases(billingResult, list)
        }

    /**
     * Read straight from the DAO, so rows written by loadProductDetails and processPurchases reach
     * observers without further calls.
     */
    val productsLiveData: LiveData<List<ProductItem>> = billingDao.productsLiveData()
    val purchasesLiveData: LiveData<List<Purchase2>> = billingDao.purchasesLiveData()
    val historyLiveData: LiveData<List<Purchase2>> = billingDao.historyLiveData()
    /**
     * Only purchases in the PURCHASED state are acknowledged; the acknowledgement runs on a new IO
     * coroutine that is not awaited, and its result is not examined.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
// Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                CoroutineScope(Dispatchers.IO).launch {
                    billingClient?.acknowledgePurchase(acknowledgePurchaseParams.build())
                }
            }
        }
    }

    /**
     * Checks signedData against signature using the configured license key; an IOException is
     * logged and counts as a failed check.
     */
    private fun verifySignature(signedData: String, signature: String): Boolean {
        try {
            val result = SignatureVerifier.verify(clientSecret.licenseKey, signedData, signature)
            if (result) {
                return result
            }
            return try {
                Bundle()
                result
            } catch (ex: Exception) {
                ex.printStackTrace()
                result
            }
        } catch (e: IOException) {
            Log.e(
                "BillingManager",
                "Got an exception trying to validate a purchase: $e"
            )
            return false
        }
    }


    /**
     * Only an OK result writes rows; SERVICE_DISCONNECTED and every other code return without
     * touching the DAO.
     */
    private fun processPurchases(
        billingResult: BillingResult,
        purchases: List<Purchase>?,
    ) {
        val responseCode = billingResult.responseCode

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val purchaseList = ArrayList<Purchase2>()
                for (purchase in purchases.orEmpty()) {
                    // For example, with three purchases where one has a bad signature, that one is
                    // logged and skipped, and two rows are inserted.
                    if (!verifySignature(purchase.originalJson, purchase.signature)) {
                        Log.i("BillingManager", "Got a purchase: $purchase; but signature is bad. Skipping...")
                        continue
                    }

                    handlePurchase(purchase)

                    val data = try {
                        Gson().toJson(purchase)
                    } catch (ex: Exception) {
                        null
                    }

                    // Only the first product id of each purchase is kept, a null orderId becomes
                    // an empty string, and data holds the Gson JSON or null if serialization
                    // throws.
                    purchaseList.add(
                        Purchase2(
                            orderId = purchase.orderId ?: "",
                            packageName = purchase.packageName,
                            productId = purchase.products[0],
                            purchaseTime = purchase.purchaseTime,
                            purchaseState = purchase.purchaseState,
                            purchaseToken = purchase.purchaseToken,
                            isAutoRenewing = purchase.isAutoRenewing,
                            isAcknowledged = purchase.isAcknowledged,
                            data = data
                        )
                    )
                }

                // The insert runs on IO even when every purchase was skipped, passing an empty
                // list.
                CoroutineScope(Dispatchers.IO).launch {
                    billingDao.insertPurchases(purchaseList.toList())
                }
            }

            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> Unit

            else -> Unit
        }
    }

    /**
     * Must run before any other method; it enables pending one-time purchases and automatic
     * service reconnection, then starts the first connection.
     */
    private fun initClient(context: Context) {
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchaseListener)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .enableAutoServiceReconnection()
            .build()

        billingHelper = billingClient?.let { BillingHelper(it, clientSecret) }

        startConnection()
    }

    /**
     * Returns false and shows an online or offline message when the helper finds no matching
     * details; returns false and schedules a reconnect when there is no client.
     */
    private fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails, userId: String?): Boolean {

        val productDetailsInfo = billingHelper?.findProductDetails(
            productDetails,
            subscriptionDetails,
            inAppDetails
        )

        if(productDetailsInfo == null) {
            val message = if(NetworkUtils.isNetworkAvailable(activity)) activity.getString(R.string.billing_message_online) else  activity.getString(R.string.billing_message_offline)
            ToastUtil.showToast(activity, message)
            return false
        }
        val productParams = buildProductParams(productDetailsInfo)
        val purchaseBuild =
            if(userId == null) BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productParams)
            else BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(ToastUtil.uuidFrom(userId).toString())
                .setProductDetailsParamsList(productParams)

        val build = purchaseBuild.build()

        // Copied into a local so the null check below holds for the launch call.
        val client = this.billingClient

        if(client == null) {
            CoroutineScope(Dispatchers.IO).launch {
                reconnectAfterDelay(3000L)
            }
            return false
        }

        // The response code is discarded, so true means only that the flow launch was requested.
        client.launchBillingFlow(activity, build).responseCode

        return true
    }

    /**
     * Clears both detail lists, collects in-app then subscription details on IO and stores the
     * collected items; the list passed to insertProducts holds whatever the callbacks have added
     * by then.
     */
    private suspend fun loadProductDetails() {
        if (loadingState.value == true) return
        if(serviceDisconnected) return
        _loadingState.postValue(true)
        subscriptionDetails = arrayListOf()
        inAppDetails = arrayListOf()

        val list = arrayListOf<ProductItem>()

        withContext(Dispatchers.IO) {
            billingHelper?.queryInApp { productDetails, item ->
                inAppDetails.add(productDetails)
                list.add(item)
            }
            billingHelper?.querySubscriptions { productDetails, item ->
                subscriptionDetails.add(productDetails)
                list.add(item)
            }

            billingDao.insertProducts(list)
        }

        _loadingState.postValue(false)
    }


    /**
     * Queries in-app and then subscription purchases and merges those whose query returned OK; the
     * merged list reaches processPurchases only if the subscription query succeeded.
     */
    private suspend fun queryPurchases() {
        if (queryingState.value == true) return

        if(serviceDisconnected) return

        _queryingState.postValue(true)

        val mergedPurchaseList = mutableListOf<Purchase>()


        val inAppQueryParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        val inAppPurchases = billingClient?.queryPurchasesAsync(inAppQueryParams)

        if (inAppPurchases?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
            mergedPurchaseList.addAll(inAppPurchases.purchasesList)
        }


        val subsQueryParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        val subsPurchases = billingClient?.queryPurchasesAsync(subsQueryParams)

        if (subsPurchases?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
            mergedPurchaseList.addAll(subsPurchases.purchasesList)

            // Passing the subscription result, which is known to be OK here, makes
            // processPurchases take its OK branch for the in-app purchases as well.
            purchaseListener.onPurchasesUpdated(
                subsPurchases.billingResult,
                mergedPurchaseList
            )

        }

        _queryingState.postValue(false)
    }

    /**
     * On a failed setup, onBillingSetupFinished retries through reconnectAfterDelay; a disconnect
     * only sets the flag, and nothing here reconnects after it.
     */
    private fun startConnection() {
        if(!connecting) {
            connecting = true
            billingClient?.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    connecting = false
                    serviceDisconnected = false
                    // On failure, retry the connection after a delay; otherwise refresh purchases and products.
                    CoroutineScope(Dispatchers.IO).launch {
                        if(billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                            reconnectAfterDelay(3000L)
                            return@launch
                        }
                        queryPurchases()
                        loadProductDetails()
                    }

                }

                override fun onBillingServiceDisconnected() {
                    connecting = false
                    serviceDisconnected = true
                }
            })
        }
    }

    /**
     * With the 3000 ms used by callers, startConnection runs about three seconds later and still
     * does nothing if a connection is already in progress.
     */
    private suspend fun reconnectAfterDelay(delayMillis : Long) {
        delay(delayMillis)
        startConnection()
    }

    /**
     * Any exception from the lookup, parsing or launch is caught, logged and turned into false
     * with the online message.
     */
    fun initiatePurchase(activity: Activity, payload: String, userId: String?): Boolean {
        return try {
            // The payload is a loaded product's id or ProductDetails JSON; any parse or launch
            // failure shows the online message and returns false.
            val skuDetails = (subscriptionDetails + inAppDetails).firstOrNull { it.productId == payload }
                ?: Gson().fromJson(payload, ProductDetails::class.java)
            launchPurchaseFlow(activity, skuDetails, userId)
        } catch (ex: Exception) {
            Log.e("BillingManager", "initiatePurchase: ", ex)
            val message = activity.getString(R.string.billing_message_online)

            ToastUtil.showToast(activity, message)
            false
        }
    }


    /**
     * Runs the same query-then-load sequence as a successful setup on a new IO coroutine, and
     * returns before it finishes.
     */
    fun refreshPurchases() {
        CoroutineScope(Dispatchers.IO).launch {
            queryPurchases()
            loadProductDetails()
        }
    }

    /**
     * Sends a consume request for the token through the client; nothing is sent if the client has
     * not been built, and orderId is not used.
     */
    fun consumePurchase(purchaseToken: String, orderId: String) {
        val consumeParams = ConsumeParams
            .newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        billingClient?.consumeAsync(consumeParams) { billingResult, outToken ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                }
                BillingClient.BillingResponseCode.ERROR, BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, BillingClient.BillingResponseCode.DEVELOPER_ERROR, BillingClient.BillingResponseCode.ITEM_NOT_OWNED, BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                }
            }
        }
    }


    /**
     * Always yields a single-element list; subscriptions get the first offer's token, or an empty
     * string when there is none.
     */
    private fun buildProductParams(
        productDetailsInfo: ProductDetails
    ): List<BillingFlowParams.ProductDetailsParams> {
        val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetailsInfo)

        // Compares the product type with the title of ProductType.SUBSCRIPTION; products of other
        // types get no offer token.
        if (productDetailsInfo.productType == ProductType.SUBSCRIPTION.title) {
            productDetailsInfo.subscriptionOfferDetails?.firstOrNull()?.offerToken?.apply {
                builder.setOfferToken(this)
            } ?: run { builder.setOfferToken("") }
        }

        return listOf(
            builder.build()
        )

    }

    companion object {
        private var initialized = false
        private var instance: BillingManager? = null

        /**
         * A second call does nothing, even with a different context or config, because the flag is
         * already set.
         */
        fun init(context: Context, clientSecret: BillingConfig) {
            if (initialized) return
            instance = BillingManager(
                BillingDb.getInstance(context).billingDao(),
                clientSecret
            )
            instance!!.initClient(context)
            initialized = true
        }

        /**
         * Throws until init has run, so callers must ensure init is called before first use.
         */
        fun getInstance(): BillingManager {
            if (instance != null) return instance as BillingManager
            throw IllegalStateException("Billing manager is not initialized. Initialize it from application class onCreate.")
        }
    }
}

package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails

/**
 * Queries the store for the app's products and turns each answer into a ProductItem.
 */
class BillingHelper(private val client: BillingClient, private val config: BillingConfig) {

    /**
     * The loaded details with the same product id, or null when none was loaded.
     */
    fun findProductDetails(
        productDetails: ProductDetails,
        subscriptions: List<ProductDetails>,
        inApps: List<ProductDetails>
    ): ProductDetails? = (subscriptions + inApps).firstOrNull { it.productId == productDetails.productId }

    suspend fun queryInApp(onProduct: (ProductDetails, ProductItem) -> Unit) =
        query(config.lifetimeProducts, BillingClient.ProductType.INAPP, onProduct)

    suspend fun querySubscriptions(onProduct: (ProductDetails, ProductItem) -> Unit) =
        query(config.subscriptionProducts, BillingClient.ProductType.SUBS, onProduct)

    private suspend fun query(
        productIds: List<String>,
        productType: String,
        onProduct: (ProductDetails, ProductItem) -> Unit
    ) {
        val products = productIds.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        }
        val result = client.queryProductDetails(QueryProductDetailsParams.newBuilder().setProductList(products).build())
        if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        result.productDetailsList.orEmpty().forEach { details ->
            toProductItem(details)?.let { onProduct(details, it) }
        }
    }

    /**
     * One-time products take their single price. Subscriptions take the last pricing phase as the
     * regular price and an earlier paid phase, if any, as the introductory price.
     */
    private fun toProductItem(details: ProductDetails): ProductItem? {
        val oneTime = details.oneTimePurchaseOfferDetails
        if (oneTime != null) {
            return ProductItem(
                details.productId, details.title, oneTime.priceCurrencyCode, oneTime.formattedPrice,
                oneTime.priceAmountMicros, 0, 0, true
            )
        }
        val phases = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList.orEmpty()
        val regular = phases.lastOrNull() ?: return null
        val intro = phases.dropLast(1).firstOrNull { it.priceAmountMicros > 0 }
        return ProductItem(
            details.productId, details.title, regular.priceCurrencyCode, regular.formattedPrice,
            regular.priceAmountMicros, intro?.priceAmountMicros ?: 0, intro?.billingCycleCount ?: 0, false
        )
    }
}

package billing

/**
 * A verified purchase as the billing module stores it; data is the purchase as JSON.
 */
data class Purchase2(
    val orderId: String,
    val packageName: String,
    val productId: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val purchaseToken: String,
    val isAutoRenewing: Boolean,
    val isAcknowledged: Boolean,
    val data: String?
)

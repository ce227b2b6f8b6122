/*
 * Filters, deduplicates and orders billing ProductItem lists for display, using remote config
 * flags and AppUtils checks. loadProductConfig parses the gift box JSON from remote config and
 * keeps only the section for the running app package. filterAvailable reads that section to record
 * the original and discounted products, so those stay null unless loadProductConfig ran first.
 * Most helpers reset isSelected on the items they visit, and filterAvailable and filterAdRemovers
 * end with sortProducts, which puts weekly products first and lifetime or special-price items
 * last.
 */
package billing

import android.app.Activity
import android.content.Context
import com.draranor.audio_video_manager.adController.RemoteConfigManager
import org.json.JSONException
import org.json.JSONObject
import app.billing.ui.ProductAdapter
import app.billing.BillingManager
import app.util.AppUtils

class ProductFilter {
    /**
     * Holds the app's section of the gift box config; it is null until loadProductConfig runs, and
     * that method falls back to an empty object on a JSON error.
     */
    private var productConfig: JSONObject? = null
    /**
     * Set by filterAvailable to the item whose id matches original_product_key, ignoring case; if
     * several items match, the last one wins.
     */
    var originalProduct: ProductItem? = null
        private set
    var discountedProduct: ProductItem? = null
        private set

    /**
     * Asks the BillingManager client to refresh purchases; a null context does nothing.
     */
    fun refreshPurchases(context: Context?) {
        if (context != null) {
            BillingManager.getInstance().getBillingClient(context).refreshPurchases()
        }
    }

    /**
     * Returns null for a null list. Keeps the first item for each productId value and preserves the
     * input order.
     */
    fun removeDuplicates(productsList: List<ProductItem>?): List<ProductItem>? {
        if (productsList == null) return null
        val ids: MutableSet<String> = HashSet()
        val uniqueProductsList: MutableList<ProductItem> = ArrayList()
        for (i in productsList) {
            val id = i.productId
            if (!ids.contains(id)) {
                ids.add(id)
                uniqueProductsList.add(i)
            }
        }
        return uniqueProductsList
    }

    /**
     * Walks the list once, recording the original and discounted products and dropping items by
     * the rules below; a null list gives an empty result.
     */
    fun filterAvailable(productsList: List<ProductItem>?, context: Context): MutableList<ProductItem> {
        val remoteConfigManager = RemoteConfigManager.getInstance()
        val productList: MutableList<ProductItem> = ArrayList()
        productsList?.forEach {
            // Selection is cleared on every input item, including items that are skipped below.
            it.isSelected = false
            // getString throws when a key is absent, and the catch swallows it. A missing
            // original_product_key therefore throws before the discounted key is checked, but the
            // item is still filtered.
            try {
                if (productConfig?.getString("original_product_key").equals(it.productId, ignoreCase = true)) {
                    originalProduct = it
                } else if (productConfig?.getString("discounted_product_key")
                        .equals(it.productId, ignoreCase = true)
                ) {
                    discountedProduct = it
                }
            } catch (ignore: Exception) {
            }
            // Products matching any of these rules are left out of the list
            val skipProduct = when {
                // The first true branch decides. When none of the first three apply, the else
                // expression ORs remote config rules: introductory versus yearly switching,
                // isTabletLayout-dependent lifetime variants, gift box gating and per-product
                // visibility flags.
                AppUtils.isAdRemoverProduct(it.productId) -> true
                AppUtils.isRatingEnabled(context) && isOneMonthPlan(it) -> true
                !AppUtils.isRatingEnabled(context) && isAdRemover(it) -> true
                else -> remoteConfigManager.canShowIntroductoryProduct(context) && isOneYearPlan(it)
                        || !remoteConfigManager.canShowIntroductoryProduct(context) && isIntroductoryPack(it)
                        || isTabletLayout(context) && it.productId == "com.draranor.audio_cutter_ad_remover_for_lifetime"
                        || !isTabletLayout(context) && it.productId == "com.draranor.audio_cutter_lifetime_product_for_ad_free"
                        || AppUtils.isSpecialPriceLifetime(it.productId) && (!remoteConfigManager.canShowInAppGiftBox(context) || isTabletLayout(context))
                        || it.productId == "com.draranor.audio_cutter_ad_remover_for_lifetime" && remoteConfigManager.canShowInAppGiftBox(context)
                        || it.productId == "com.draranor.audio_cutter_ad_remover" && !remoteConfigManager.canShowMonthlyTrialProduct(context)
                        || it.productId == "audio_cutter_one_year_premium_sub" && !remoteConfigManager.canShowYearlyTrialProduct(context)
                        || it.productId == "weekly_trial" && !remoteConfigManager.canShowWeeklyTrialProduct(context)
                        || it.productId == "audio_cutter_one_month_premium_sub" && !remoteConfigManager.canShowMonthlyWithoutTrialProduct(context)
                        || it.productId == "com.draranor.audio_cutter_ad_remover_for_one_year" && !remoteConfigManager.canShowYearlyWithoutTrialProduct(context)
                        || it.productId == "weekly_no_trial" && !remoteConfigManager.canShowWeeklyWithoutTrial(context)
                        || it.productId == "yearly_pack_with_introductory_price" && !remoteConfigManager.canShowYearlyIntroductoryProduct(context)
            }
            if (!skipProduct) {
                productList.add(it)
            }
        }
        // Sorting happens after filtering, so originalProduct and discountedProduct can refer to
        // items that were left out of this list.
        sortProducts(productList)
        return productList
    }

    /**
     * The output follows productIds order, not input order, and is not sorted. For example, ids
     * [b, a] over items [a, b] give [b, a]; an id listed twice adds its match twice.
     */
    fun getItemsByIds(productsList: List<ProductItem>?, productIds: ArrayList<String>): List<ProductItem> {
        val filteredProductList: MutableList<ProductItem> = ArrayList()
        // A null list yields an empty result, unlike removeDuplicates, which returns null.
        productsList?.let { list ->
            productIds.forEach { productId ->
                list.forEach {
                    it.isSelected = false
                    if (it.productId == productId) {
                        filteredProductList.add(it)
                    }
                }
            }
        }
        return filteredProductList
    }

    /**
     * Keeps only ids that isAdRemover matches, sorted so weekly_trial comes first; a null input
     * yields an empty list.
     */
    fun filterAdRemovers(productsList: List<ProductItem>?): List<ProductItem> {
        val filteredProductList: MutableList<ProductItem> = ArrayList()
        productsList?.let { list ->
            for (prod in list) {
                prod.isSelected = false
                if (isAdRemover(prod)) {
                    filteredProductList.add(prod)
                }
            }
        }
        sortProducts(filteredProductList)
        return filteredProductList
    }


    fun isIntroductoryPack(product: ProductItem): Boolean {
        return product.productId == "yearly_pack_with_introductory_price"
    }

    fun isOneYearPlan(product: ProductItem): Boolean {
        return product.productId == "audio_cutter_one_year_premium_sub" ||
                product.productId == "com.draranor.audio_cutter_ad_remover_for_one_year"
    }

    /**
     * Matches the monthly subscription and also the ..._for_one_year and weekly_no_trial ids, so
     * filterAvailable drops all three when rating is enabled.
     */
    fun isOneMonthPlan(product: ProductItem): Boolean {
        return product.productId == "audio_cutter_one_month_premium_sub" ||
                product.productId == "com.draranor.audio_cutter_ad_remover_for_one_year" ||
                product.productId == "weekly_no_trial"
    }

    fun isAdRemover(product: ProductItem): Boolean {
        return product.productId == "com.draranor.audio_cutter_ad_remover"
                || product.productId == "audio_cutter_one_year_premium_sub"
                || product.productId == "weekly_trial"
    }

    /**
     * Returns true as soon as any adapter item has an isAdRemover id; a null adapter or an empty
     * item list gives false.
     */
    fun containsAdRemover(adapter: ProductAdapter?): Boolean {
        if (adapter == null) return false

        for (prod in adapter.getItemsOrEmpty()) {
            // A null entry in the adapter makes the cast throw instead of being skipped.
            if (isAdRemover(prod as ProductItem)) return true
        }
        return false
    }

    /**
     * Delegates entirely to AppUtils.isTutorialShown; no screen size or configuration is read.
     */
    fun isTabletLayout(context: Context): Boolean {
        return AppUtils.isTutorialShown(context)
    }

    fun loadProductConfig(activity: Activity) {
        val remoteConfigManager = RemoteConfigManager.getInstance()
        try {
            remoteConfigManager.initRemoteConfigAsync(activity)
            val configStr = remoteConfigManager.getGiftBoxProduct(activity)
            // A malformed string makes JSONObject throw JSONException, which the catch turns into
            // an empty config.
            productConfig = JSONObject(configStr)
            val projectId = AppUtils.getAppPackageName(activity)
            // Only three package names select a section. Any other package gets an empty config,
            // so filterAvailable records no original or discounted product.
            if (projectId.equals("com.draranor.audio_video_manager", ignoreCase = true)) {
                // getJSONObject throws JSONException when the section is missing, which also ends
                // in an empty config.
                productConfig = productConfig?.getJSONObject("AVM_PRODUCT")
            } else if (projectId.equals("com.draranor.video_converter", ignoreCase = true)) {
                productConfig = productConfig?.getJSONObject("VIDEO_CONVERTER_PRODUCT")
            } else if (projectId.equals("com.draranor.audio_cutter", ignoreCase = true)) {
                productConfig = productConfig?.getJSONObject("AUDIO_CUTTER_PRODUCT")
            } else {
                productConfig = JSONObject()
            }
        } catch (e: JSONException) {
            productConfig = JSONObject()
        }
    }

    /**
     * Resulting order: weekly_trial first, then weekly_no_trial, then the rest by priceMicros ascending.
     * Both lifetime products and gift box items sort last. A null list is left untouched.
     */
    fun sortProducts(itemList: MutableList<ProductItem>?) {
        itemList?.let {
            // Each pair is compared by the first rule that names either id. When no rule applies,
            // prices are compared in whole units: priceMicros / 1E6 is truncated, so 1990000 and
            // 1500000 both give 1 and tie, while 2990000 against 990000 gives 2 - 0 = 2 and the
            // cheaper item comes first.
            it.sortWith(Comparator<ProductItem> { o1, o2 ->
                when {
                    o1.productId == "weekly_trial" -> {
                        -1
                    }

                    o2.productId == "weekly_trial" -> {
                        1
                    }

                    o1.productId == "weekly_no_trial" -> {
                        -1
                    }

                    o2.productId == "weekly_no_trial" -> {
                        1
                    }

                    // Earlier checks outrank later ones, so the tail runs special-price items,
                    // then ..._ad_remover_for_lifetime, then ..._lifetime_product_for_ad_free
                    // last. Comparing the two lifetime ids hits this pair first and places the
                    // ad_free one after.
                    o1.productId == "com.draranor.audio_cutter_lifetime_product_for_ad_free" -> {
                        1
                    }

                    o2.productId == "com.draranor.audio_cutter_lifetime_product_for_ad_free" -> {
                        -1
                    }

                    o1.productId == "com.draranor.audio_cutter_ad_remover_for_lifetime" -> {
                        1
                    }

                    o2.productId == "com.draranor.audio_cutter_ad_remover_for_lifetime" -> {
                        -1
                    }

                    AppUtils.isSpecialPriceLifetime(o1.productId) -> {
                        1
                    }

                    AppUtils.isSpecialPriceLifetime(o2.productId) -> {
                        -1
                    }

                    else -> (o1.priceMicros / 1E6).toInt() - (o2.priceMicros / 1E6).toInt()
                }
            })
        }
    }


}

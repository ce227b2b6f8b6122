package billing

import android.app.Activity
import android.content.Context
import com.draranor.audio_video_manager.adController.RemoteConfigManager
import org.json.JSONException
import org.json.JSONObject
import app.billing.ui.ProductAdapter
import products.ProductItem
import app.billing.BillingManager
import app.util.AppUtils

class ProductFilter {
    private var productConfig: JSONObject? = null
    var originalProduct: ProductItem? = null
        private set
    var discountedProduct: ProductItem? = null
        private set

    fun refreshPurchases(context: Context?) {
        if (context != null) {
            BillingManager.getInstance().getBillingClient(context).queryPurchases()
        }
    }

    /**
     * Returns null for a null list. Keeps the first item for each q() value and preserves the
     * input order.
     */
    fun removeDuplicates(productsList: List<ProductItem>?): List<ProductItem>? {
        if (productsList == null) return null
        val ids: MutableSet<String> = HashSet()
        val uniqueProductsList: MutableList<ProductItem> = ArrayList()
        for (i in productsList) {
            val id = i.q()
            if (!ids.contains(id)) {
                ids.add(id)
                uniqueProductsList.add(i)
            }
        }
        return uniqueProductsList
    }

    /**
     * Null input gives an empty list. Rule order matters: the first true branch of the when
     * decides, and the result is sorted with sortProducts.
     */
    fun filterAvailable(productsList: List<ProductItem>?, context: Context): MutableList<ProductItem> {
        val remoteConfigManager = RemoteConfigManager.getInstance()
        val productList: MutableList<ProductItem> = ArrayList()
        productsList?.forEach {
            it.v(false)
            // getString throws JSONException when a key is absent. That is swallowed here, so a
            // config without these keys leaves both fields unchanged.
            try {
                // This is checked before the discounted key, so if both keys hold the same value,
                // only originalProduct is set.
                if (productConfig?.getString("original_product_key").equals(it.q(), ignoreCase = true)) {
                    originalProduct = it
                } else if (productConfig?.getString("discounted_product_key")
                        .equals(it.q(), ignoreCase = true)
                ) {
                    discountedProduct = it
                }
            } catch (ignore: Exception) {
            }
            // Products matching any of these rules are left out of the list
            val skipProduct = when {
                // Items for which AppUtils.isAdRemoverProduct returns true are always left out,
                // whatever the remote config says.
                AppUtils.isAdRemoverProduct(it.q()) -> true
                AppUtils.isRatingEnabled(context) && isOneMonthPlan(it) -> true
                !AppUtils.isRatingEnabled(context) && isAdRemover(it) -> true
                else -> remoteConfigManager.canShowIntroductoryProduct(context) && isOneYearPlan(it)
                        || !remoteConfigManager.canShowIntroductoryProduct(context) && isIntroductoryPack(it)
                        || isTabletLayout(context) && it.q() == "com.draranor.audio_cutter_ad_remover_for_lifetime"
                        || !isTabletLayout(context) && it.q() == "com.draranor.audio_cutter_lifetime_product_for_ad_free"
                        || AppUtils.isGiftBoxProduct(it.q()) && (!remoteConfigManager.canShowInAppGiftBox(context) || isTabletLayout(context))
                        || it.q() == "com.draranor.audio_cutter_ad_remover_for_lifetime" && remoteConfigManager.canShowInAppGiftBox(context)
                        || it.q() == "com.draranor.audio_cutter_ad_remover" && !remoteConfigManager.canShowMonthlyTrialProduct(context)
                        || it.q() == "audio_cutter_one_year_premium_sub" && !remoteConfigManager.canShowYearlyTrialProduct(context)
                        || it.q() == "weekly_trial" && !remoteConfigManager.canShowWeeklyTrialProduct(context)
                        || it.q() == "audio_cutter_one_month_premium_sub" && !remoteConfigManager.canShowMonthlyWithoutTrialProduct(context)
                        || it.q() == "com.draranor.audio_cutter_ad_remover_for_one_year" && !remoteConfigManager.canShowYearlyWithoutTrialProduct(context)
                        || it.q() == "weekly_no_trial" && !remoteConfigManager.canShowWeeklyWithoutTrial(context)
                        || it.q() == "yearly_pack_with_introductory_price" && !remoteConfigManager.canShowYearlyIntroductoryProduct(context)
            }
            if (!skipProduct) {
                productList.add(it)
            }
        }
        sortProducts(productList)
        return productList
    }

    /**
     * Output follows the order of productIds, not of productsList. Every match is added, so
     * repeated ids or repeated items appear more than once.
     */
    fun getItemsByIds(productsList: List<ProductItem>?, productIds: ArrayList<String>): List<ProductItem> {
        val filteredProductList: MutableList<ProductItem> = ArrayList()
        productsList?.let { list ->
            productIds.forEach { productId ->
                list.forEach {
                    it.v(false)
                    if (it.q() == productId) {
                        filteredProductList.add(it)
                    }
                }
            }
        }
        return filteredProductList
    }

    fun filterAdRemovers(productsList: List<ProductItem>?): List<ProductItem> {
        val filteredProductList: MutableList<ProductItem> = ArrayList()
        productsList?.let { list ->
            for (prod in list) {
                prod.v(false)
                if (isAdRemover(prod)) {
                    filteredProductList.add(prod)
                }
            }
        }
        sortProducts(filteredProductList)
        return filteredProductList
    }


    fun isIntroductoryPack(product: ProductItem): Boolean {
        return product.q() == "yearly_pack_with_introductory_price"
    }

    fun isOneYearPlan(product: ProductItem): Boolean {
        return product.q() == "audio_cutter_one_year_premium_sub" ||
                product.q() == "com.draranor.audio_cutter_ad_remover_for_one_year"
    }

    fun isOneMonthPlan(product: ProductItem): Boolean {
        return product.q() == "audio_cutter_one_month_premium_sub" ||
                product.q() == "com.draranor.audio_cutter_ad_remover_for_one_year" ||
                product.q() == "weekly_no_trial"
    }

    /**
     * containsAdRemover and the skip rules in filterAvailable both use this, so changing the set
     * of ids affects both.
     */
    fun isAdRemover(product: ProductItem): Boolean {
        return product.q() == "com.draranor.audio_cutter_ad_remover"
                || product.q() == "audio_cutter_one_year_premium_sub"
                || product.q() == "weekly_trial"
    }

    fun containsAdRemover(adapter: ProductAdapter?): Boolean {
        if (adapter == null) return false

        for (prod in adapter.getItemsOrEmpty()) {
            // A null entry in the adapter makes !! throw instead of being skipped.
            if (isAdRemover(prod!!)) return true
        }
        return false
    }

    fun isTabletLayout(context: Context): Boolean {
        return AppUtils.isTutorialShown(context)
    }

    fun loadProductConfig(activity: Activity) {
        val remoteConfigManager = RemoteConfigManager.getInstance()
        try {
            remoteConfigManager.initRemoteConfigAsync(activity)
            val configStr = remoteConfigManager.getGiftBoxProduct(activity)
            // A malformed string, or a missing per-app key below (getJSONObject throws), ends in
            // the catch. productConfig is then an empty object, and no original or discounted
            // product is matched.
            productConfig = JSONObject(configStr)
            val projectId = AppUtils.getAppPackageName(activity)
            if (projectId.equals("com.draranor.audio_video_manager", ignoreCase = true)) {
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
     * Resulting order: weekly_trial first, then weekly_no_trial, then the rest by l() ascending.
     * Both lifetime products and gift box items sort last. A null list is left untouched.
     */
    fun sortProducts(itemList: MutableList<ProductItem>?) {
        itemList?.let {
            it.sortWith(Comparator<ProductItem> { o1, o2 ->
                when {
                    o1.q() == "weekly_trial" -> {
                        -1
                    }

                    o2.q() == "weekly_trial" -> {
                        1
                    }

                    o1.q() == "weekly_no_trial" -> {
                        -1
                    }

                    o2.q() == "weekly_no_trial" -> {
                        1
                    }

                    o1.q() == "com.draranor.audio_cutter_lifetime_product_for_ad_free" -> {
                        1
                    }

                    o2.q() == "com.draranor.audio_cutter_lifetime_product_for_ad_free" -> {
                        -1
                    }

                    o1.q() == "com.draranor.audio_cutter_ad_remover_for_lifetime" -> {
                        1
                    }

                    o2.q() == "com.draranor.audio_cutter_ad_remover_for_lifetime" -> {
                        -1
                    }

                    AppUtils.isGiftBoxProduct(o1.q()) -> {
                        1
                    }

                    AppUtils.isGiftBoxProduct(o2.q()) -> {
                        -1
                    }

                    else -> (o1.l() / 1E6).toInt() - (o2.l() / 1E6).toInt()
                }
            })
        }
    }


}

package com.draranor.audio_video_manager.inAppPurchase;

/**
 * Play product ids the older screens check purchases against (the same ids app.billing and
 * billing.ProductFilter use).
 */
public class BillingUtils {
    /**
     * The monthly subscription that starts with a free trial.
     */
    public static final String monthly_skuId_with_trial = "com.draranor.audio_cutter_ad_remover";

    public static final String monthly_skuId_ad_remover = "com.draranor.audio_cutter_ad_remover_for_one_month";
    public static final String yearly_skuId_ad_remover = "com.draranor.audio_cutter_ad_remover_only_for_one_year";
    public static final String lifetime_skuId_ad_remover = "com.draranor.audio_cutter_ad_remover_only_for_lifetime";
    public static final String six_months_skuId = "com.draranor.audio_cutter_ad_remover_for_six_months";

    public static final String lifetime_skuId = "com.draranor.audio_cutter_ad_remover_for_lifetime";
    public static final String lifetime_skuId_for_adFree = "com.draranor.audio_cutter_lifetime_product_for_ad_free";
    public static final String lifetime_skuId_special_price = "com.draranor.audio_cutter_special_price_for_lifetime";

    /**
     * Lifetime products of the sales (gift box offers).
     */
    public static final String lifetime_sale_product_1 = "com.draranor.audio_cutter_lifetime_sale_product_1";
    public static final String lifetime_sale_product_2 = "com.draranor.audio_cutter_lifetime_sale_product_2";
    public static final String lifetime_sale_product_3 = "com.draranor.audio_cutter_lifetime_sale_product_3";
}

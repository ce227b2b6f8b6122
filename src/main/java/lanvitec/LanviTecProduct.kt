package lanvitec

import com.google.gson.annotations.SerializedName as c_2

import java.io.Serializable

/**
 * Cross promo product data model
 * Example
 * ```
 * "pkg_name": "com.example.module",
 * "name": "Name application #1",
 * "short_des": "shortDesc",
 * "long_des": "longDesc",
 * "rating": 4.4,
 * "total_downloads": "20M+",
 * "icon": "ic_logo",
 * "banner4x5": "scrp_promo_4x5",
 * "banner1x1": "scrp_promo_1x1",
 * "banner16x9": "scrp_promo_16x9",
 * "banner9x16": "scrp_promo_9x16",
 * "priority": 0,
 * "reviews": "10M",
 *```
 */
data class LanviTecProduct(
    @c_2(value = "pkg_name") val pkg_name: String,
    @c_2(value = "name") val name: String,
    @c_2(value = "short_des") val short_des: String,
    @c_2(value = "long_des") val long_des: String,
    @c_2(value = "rating") val rating: Double,
    @c_2(value = "total_downloads") val total_downloads: String,
    @c_2(value = "icon") val icon: String?,
    @c_2(value = "banner4x5") val banner4x5: String?,
    @c_2(value = "banner1x1") val banner1x1: String?,
    @c_2(value = "banner16x9") val banner16x9: String?,
    @c_2(value = "banner9x16") val banner9x16: String?,
    @c_2(value = "priority") val priority: Int,
    @c_2(value = "reviews") val reviews: String,
) : Serializable

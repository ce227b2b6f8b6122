package lanvitec

import com.google.gson.annotations.SerializedName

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
    @SerializedName(value = "pkg_name") val pkg_name: String,
    @SerializedName(value = "name") val name: String,
    @SerializedName(value = "short_des") val short_des: String,
    @SerializedName(value = "long_des") val long_des: String,
    @SerializedName(value = "rating") val rating: Double,
    @SerializedName(value = "total_downloads") val total_downloads: String,
    @SerializedName(value = "icon") val icon: String?,
    @SerializedName(value = "banner4x5") val banner4x5: String?,
    @SerializedName(value = "banner1x1") val banner1x1: String?,
    @SerializedName(value = "banner16x9") val banner16x9: String?,
    @SerializedName(value = "banner9x16") val banner9x16: String?,
    @SerializedName(value = "priority") val priority: Int,
    @SerializedName(value = "reviews") val reviews: String,
) : Serializable

package lanvitec

import com.google.gson.annotations.SerializedName as c_2

import java.io.Serializable

/**
 * Cross promo rewarded ad data model
 * Example
 * ```
 * "LanviTecProduct": {...}
 * ```
 *
 * @param LanviTecProduct [LanviTecProduct]
 * @param layoutId Layout id
 */
data class LanviTecRewardedAd(
    @c_2(value = "LanviTecProduct") val LanviTecProduct: LanviTecProduct,
    @c_2(value = "layoutId") val layoutId: Int,
) : Serializable

package lanvitec

import com.google.gson.annotations.SerializedName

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
    @SerializedName(value = "LanviTecProduct") val LanviTecProduct: LanviTecProduct,
    @SerializedName(value = "layoutId") val layoutId: Int,
) : Serializable

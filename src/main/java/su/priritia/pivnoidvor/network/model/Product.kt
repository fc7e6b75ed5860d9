package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 *  All fields could be nullable
 */
data class Product(
        @SerializedName("ProductId")
        var productId: Int?,
        @SerializedName("ProductCode")
        var productCode: String?,
        @SerializedName("ProductName")
        var productName: String?,
        @SerializedName("DefaultBonusPercent")
        var defaultBonusPercent: Int?,
        @SerializedName("SegmentName")
        var segmentName: String?,
        @SerializedName("SelectedSegmentId")
        var selectedSegmentId: Int?,
        @SerializedName("IsBelongToSegment")
        var isBelongToSegment: Boolean?
) : Serializable

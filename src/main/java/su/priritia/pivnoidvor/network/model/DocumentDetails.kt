/*
 * Gson-mapped line of a document. It holds the product, quantity and returned quantity, the prices
 * before and after discount, the bonus added and removed, and a list of strings under
 * MarketProgramToPos. Every field defaults to null, so a missing key stays null.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

data class DocumentDetails(
        @SerializedName("ProductCode")
        val ProductCode: String? = null,
        @SerializedName("ProductName")
        val productName: String? = null,
        @SerializedName("Quantity")
        val quantity: Double? = null,
        @SerializedName("ReturnQuantity")
        val returnQuantity: Double? = null,
        @SerializedName("TotalPrice")
        val totalPrice: Double? = null,
        @SerializedName("TotalPriceDiscounted")
        val totalPriceDiscounted: Double? = null,
        @SerializedName("AddBonus")
        val addBonus: Double? = null,
        @SerializedName("RemoveBonus")
        val removeBonus: Double? = null,
        @SerializedName("MarketProgramToPos")
        val marketProgramToPos: List<String>? = null
)

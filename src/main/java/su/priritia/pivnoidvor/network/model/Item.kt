/*
 * Describes one catalog line with its quantity, total price and optional remains as Gson reads it,
 * and is Serializable so it can be passed whole.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Item(
    @SerializedName("Id")
    var id: Int,
    @SerializedName("CatalogItemId")
    var catalogItemId: Int,
    @SerializedName("CatalogItem")
    var catalogItem: CatalogItem?,
    @SerializedName("Quantity")
    var quantity: Double,
    @SerializedName("TotalPrice")
    var totalPrice: Double,
    @SerializedName("Remains")
    var remains: Double?
) : Serializable

/*
 * Pairs a catalog item id with a whole-number quantity under the server's JSON keys.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

data class OrderModel(

        @SerializedName("CatalogItemId")
        var catalogItemId : Int,
        @SerializedName("Quantity")
        var quantity : Int
)

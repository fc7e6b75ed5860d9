/*
 * Request body for order calls, serialized by Gson. Three companion factories fill different
 * subsets of fields. One makes a pre-order with only items. One makes a full order with client,
 * subject, items, date and description. One makes a shop order with items, shop and date. Any
 * field a factory leaves alone keeps its default, which is null, or 0 for statusId.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmStatic

class CreateOrderBody {

    @SerializedName("ClientId")
    var clientId: Int? = null

    @SerializedName("SubjectId")
    var subjectId: Int? = null

    /**
     * The caller's list is assigned, not copied, so later changes to it show in the body.
     */
    @SerializedName("Items")
    var items: List<OrderModel> = ArrayList()

    @SerializedName("OrderDate")
    var orderDate: String? = null

    /**
     * No factory sets this, so it stays 0 unless assigned directly.
     */
    @SerializedName("StatusId")
    var statusId: Int = 0

    @SerializedName("Description")
    var description: String? = null

    companion object {
        @JvmStatic
        fun makePreOrderBody(items: List<OrderModel>): CreateOrderBody {
            val result = CreateOrderBody()
            result.items = items
            return result
        }

        @JvmStatic
        fun create(userId: Int,
                   subjectId: Int,
                   items: List<OrderModel>,
                   orderDate: String?,
                   description: String?): CreateOrderBody {
            val result = CreateOrderBody()
            result.clientId = userId
            result.items = items
            result.subjectId = subjectId
            result.orderDate = orderDate
            result.description = description
            return result
        }
        /**
         * Like create, but without clientId and description. The shopId goes into subjectId.
         */
        @JvmStatic
        fun makeOrderBody(shopId: Int, dateTime: String, items: List<OrderModel>): CreateOrderBody {
            val result = CreateOrderBody()
            result.items = items
            result.subjectId = shopId
            result.orderDate = dateTime
            return result
        }

    }


}

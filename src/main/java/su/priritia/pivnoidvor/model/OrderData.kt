/*
 * Holds one order in serializable form, built from a server OrderResponse by transform, which also
 * keeps the source in raw. The date is stored as seconds and read as milliseconds through
 * dateAsLong. toOrderItem turns this into a list item only when the raw status is current.
 */
package su.priritia.pivnoidvor.model

import java.io.Serializable
import java.util.Calendar
import kotlin.jvm.JvmStatic
import su.priritia.pivnoidvor.helpers.utils.UtilsFormatter
import su.priritia.pivnoidvor.network.model.OrderResponse
import su.priritia.pivnoidvor.network.model.StatusItem

class OrderData : Serializable {
    var id: Int = 0
    var date: Int = 0
    var address: String? = null
    var price: Int = 0
    var active: Boolean = false

    var bonusesAccrued: Int = 0
    var bonusesUsed: Int = 0
    var products: List<CatalogItemModel> = listOf()
    var city:String? = null

    var prepayment:Int = 0

    //reference to original object
    var raw: OrderResponse? = null

    /**
     * For example, 1,700,000,000 seconds becomes 1,700,000,000,000 ms. The 1000L makes the
     * multiplication run in Long, so it does not overflow Int.
     */
    val dateAsLong: Long
        get() = date * 1000L

    fun isDateInCurrentYear(): Boolean {
        // Both years are read in the default time zone and locale calendar.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val instance = Calendar.getInstance()
        instance.timeInMillis = dateAsLong
        return currentYear == instance.get(Calendar.YEAR)
    }

    companion object {
        @JvmStatic
        fun toOrderItem(data: OrderData?): IOrderItem? {
            // Returns null for null data, a missing raw or status, or a non-current status. The ==
            // true check treats null as false.
            return if (data != null && data.raw?.status?.isCurrent == true) {
                OrderItem(data)
            } else {
                null
            }
        }

        @JvmStatic
        @Suppress("unused")
        fun transform(from: OrderResponse) = OrderData().also { data ->
            data.id = from.id
            // Parses the server time to a Date, divides its milliseconds by 1000 to get seconds,
            // then narrows the result to Int.
            data.date = (UtilsFormatter.getDateFromServerTime2(from.creationDate).time / 1000).toInt()
            data.address = from.shop?.address
            data.price = from.totalPrice.toInt()
            data.active = StatusItem.getStatusAsCurrentStatus(from.status)
            // Drops entries without a catalogItem and any null transform results. A null items
            // list gives an empty list.
            data.products = from.items?.asSequence()
                    ?.filter { it.catalogItem != null }
                    ?.toList()
                    ?.map { item ->
                        item.catalogItem?.let {
                            CatalogItemModel.transform(item, item.quantity.toInt())
                        }
                    }
                    ?.filterNotNull() ?: listOf()
            data.city = from.shop?.cityName
            data.raw = from
        }
    }

}

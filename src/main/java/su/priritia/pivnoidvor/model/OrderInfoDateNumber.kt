/*
 * List item for an order's header, holding a date string and the order number.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class OrderInfoDateNumber(
        val date:String?,
        val orderNumber:Int
) : ListItem {
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.ORDER_INFO_DATE_NUMBER
}

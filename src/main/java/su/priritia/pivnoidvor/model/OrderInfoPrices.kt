/*
 * List item showing the prices of the order held in orderData.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class OrderInfoPrices(
        val orderData: OrderData
) : ListItem {
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.ORDER_INFO_PRICES
}

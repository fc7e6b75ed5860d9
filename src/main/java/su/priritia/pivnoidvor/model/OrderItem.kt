/*
 * List item for an order, built from OrderData or directly from a server response through
 * OrderData.transform.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.network.model.OrderResponse

class OrderItem : BaseOrderItem {
    constructor(orderData: OrderData) : super(orderData)
    constructor(orderResponse: OrderResponse) : this(OrderData.transform(orderResponse))

    override val itemType: Consts.ViewType
        get() = Consts.ViewType.ORDER_ITEM
}

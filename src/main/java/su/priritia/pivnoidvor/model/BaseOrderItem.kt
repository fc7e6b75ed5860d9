/*
 * An IOrderItem base whose orderData is just the OrderData it was built with.
 */
package su.priritia.pivnoidvor.model

abstract class BaseOrderItem(val data: OrderData) : IOrderItem {
    override val orderData: OrderData
        get() = data
}

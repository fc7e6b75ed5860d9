/*
 * List row contract exposing OrderData; implementers still supply their own itemType.
 */
package su.priritia.pivnoidvor.model

interface IOrderItem: ListItem {
    val orderData: OrderData
}

/*
 * List item for one product in an order, taking its title from the catalog item.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.network.model.Item

class OrderInfoProduct(
        val item: Item
) : ListItem,ITitle{
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.ORDER_INFO_PRODUCT

    override val modelTitle get() = item.catalogItem?.modelTitle
}

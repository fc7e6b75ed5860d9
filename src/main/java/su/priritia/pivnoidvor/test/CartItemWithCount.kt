/*
 * Pairs a cart entry with its count data as a list row of type ITEM_WITH_COUNT.
 */
package su.priritia.pivnoidvor.test

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.model.CartItem
import su.priritia.pivnoidvor.model.CountData
import su.priritia.pivnoidvor.model.ListItem

class CartItemWithCount(val item: CartItem, val countData: CountData) : ListItem {
    override val itemType: Consts.ViewType = Consts.ViewType.ITEM_WITH_COUNT
}

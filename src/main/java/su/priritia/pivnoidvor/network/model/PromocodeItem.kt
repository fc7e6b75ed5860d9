/*
 * List entry with no data of its own, shown as a promocode row.
 */
package su.priritia.pivnoidvor.network.model

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.model.ListItem

class PromocodeItem : ListItem {
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.PROMOCODE_ITEM
}

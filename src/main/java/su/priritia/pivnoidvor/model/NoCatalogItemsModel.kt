/*
 * Stateless list row that only reports the NO_ITEMS view type.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class NoCatalogItemsModel : ListItem {
    override val itemType get() = Consts.ViewType.NO_ITEMS
}

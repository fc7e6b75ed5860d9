/*
 * List item for having no gifts, shown with the NO_ITEMS view type.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class NoGiftsMainModel : ListItem {
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.NO_ITEMS
}

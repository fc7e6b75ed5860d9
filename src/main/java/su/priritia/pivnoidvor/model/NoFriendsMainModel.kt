/*
 * List item for having no friends, shown with the NO_ITEMS view type.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class NoFriendsMainModel : ListItem{
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.NO_ITEMS
}

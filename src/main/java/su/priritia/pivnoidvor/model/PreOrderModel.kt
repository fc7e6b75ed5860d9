/*
 * List item for a pre-order, holding a mutable list of contact key–value pairs.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class PreOrderModel : ListItem {
    val contacts: MutableList<Pair<String, String?>> = mutableListOf()

    override val itemType: Consts.ViewType
        get() = Consts.ViewType.PRE_ORDER
}

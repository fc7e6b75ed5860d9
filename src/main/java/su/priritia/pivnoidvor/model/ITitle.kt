package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

/**
 * Title rows use TITLE_ITEM unless an implementer overrides getItemType.
 */
interface ITitle: ListItem {
    override fun getItemType() = Consts.ViewType.TITLE_ITEM
    val modelTitle: String
}

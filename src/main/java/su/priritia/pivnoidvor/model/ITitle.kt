package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

/**
 * Title rows use TITLE_ITEM unless an implementer overrides itemType.
 */
interface ITitle: ListItem {
    override val itemType get() = Consts.ViewType.TITLE_ITEM
    val modelTitle: String?
}

package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

/**
 * Item that displayed instead of usual adapter item, when there is no items.
 */
class NoItemsModel @JvmOverloads constructor(
        var data: TitleAndDesc,
        var button: WorkingButtonModel?=null) : ListItem {

    /**
     * Button defaults to null, so a caller can show only the title and description with no action.
     */
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.NO_ITEMS
}

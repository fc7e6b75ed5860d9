/*
 * Wraps a catalog item and its count data as an ITEM_WITH_COUNT list row. It carries three
 * optional callbacks for the item, its count and its removal. Each callback receives the row
 * itself, and removal also receives a Boolean.
 */
package su.priritia.pivnoidvor.test

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.icommand.ICommand2
import su.priritia.pivnoidvor.model.CatalogItemModel
import su.priritia.pivnoidvor.model.CountData
import su.priritia.pivnoidvor.model.ListItem

class CatalogItemWithCount(val item: CatalogItemModel, val countData: CountData) : ListItem {
    override val itemType: Consts.ViewType = Consts.ViewType.ITEM_WITH_COUNT

    var itemListener: ICommand<CatalogItemWithCount>? = null
    var countListener: ICommand<CatalogItemWithCount>? = null
    var delListener: ICommand2<Boolean, CatalogItemWithCount>? = null

    /**
     * Replaces all three listeners at once, and a null argument clears that listener.
     */
    fun setListeners(
            item: ICommand<CatalogItemWithCount>?,
            count: ICommand<CatalogItemWithCount>?,
            remove: ICommand2<Boolean, CatalogItemWithCount>?
    ) {
        this.itemListener = item
        this.countListener = count
        this.delListener = remove
    }
}

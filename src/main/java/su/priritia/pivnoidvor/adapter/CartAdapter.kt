/*
 * Shows cart rows on top of ItemAdapter. ITEM_WITH_COUNT rows become CartItemView wired to the
 * adapter's listeners, NO_ITEMS becomes a placeholder, and the last row hides its bottom
 * separator. getTotalPrice sums only the item rows of the current list.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context

import kotlin.Unit

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.model.CatalogItemModel
import su.priritia.pivnoidvor.model.NoItemsModel
import su.priritia.pivnoidvor.test.CartItemWithCount
import su.priritia.pivnoidvor.view.CartItemView
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.no_items.NoItemsView

class CartAdapter : ItemAdapter() {

    var itemListener: ((CartItemWithCount) -> Unit)? = null
    var countListener: ((CartItemWithCount) -> Unit)? = null
    var catalogItemListener: ((CatalogItemModel) -> Unit)? = null
    var removeListener: ((Boolean, CartItemWithCount) -> Unit)? = null

    override fun onBindViewHolder(holder: ItemHolder<*, CustomListItemView<*>>, position: Int) {
        super.onBindViewHolder(holder, position)
        // Only the last row gets true, so only that row hides its separator.
        if (holder.customListItemView is CartItemView) {
            (holder.customListItemView as CartItemView).hideBottomSeparator(position == items.size - 1)
        }
    }

    override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
        var view: CustomListItemView<*>? = null
        when (viewType) {
            // Listeners are copied into each view when it is created. They must be assigned before
            // views are built, because reassigning them later does not reach existing views.
            Consts.ViewType.ITEM_WITH_COUNT -> view = CartItemView(context).also {
                it.catalogItemListener = catalogItemListener
                it.countListener = countListener
                it.delListener = removeListener
            }
            Consts.ViewType.NO_ITEMS -> view = NoItemsView(context)
            else -> {}
        }
        // Any other view type yields null.
        return view
    }

    fun addCatalogItems(list: List<CartItemWithCount>) {
        setItems(list)
    }

    fun noItems(noItems: NoItemsModel) {
        addItem(noItems)
    }

    /**
     * A NoItemsModel placeholder counts as an item, so this returns false after noItems.
     */
    fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    /**
     * Only ITEM_WITH_COUNT rows count. For example, 2 × 150 plus 1 × 80 gives 380.0, and a list
     * with no such rows gives 0.0.
     */
    fun getTotalPrice(): Double {
        return items.filter { it.itemType == Consts.ViewType.ITEM_WITH_COUNT }
                .map { it as CartItemWithCount }
                .sumByDouble { it.countData.count * it.item.cartPrice.toDouble() }
    }
}

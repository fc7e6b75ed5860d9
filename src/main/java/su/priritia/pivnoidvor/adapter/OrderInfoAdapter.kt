/*
 * Lays out an order's details, using OrderItemView for order and order-history rows and
 * OrderCatalogItemView for catalog rows, then adjusts separators after each bind.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.OrderCatalogItemView
import su.priritia.pivnoidvor.view.order.OrderItemView

class OrderInfoAdapter: ItemAdapter() {

    override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
        return when(viewType) {
            Consts.ViewType.ORDER_ITEM, Consts.ViewType.ORDER_HISTORY_ITEM -> OrderItemView(context)
            Consts.ViewType.CATALOG_ITEM -> OrderCatalogItemView(context)
            else -> null
        }
    }

    override fun onBindViewHolder(
        holder: ItemHolder<*, out CustomListItemView<*>>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        if (findViewType(position) == Consts.ViewType.CATALOG_ITEM) {
            // With one item nothing is changed. With 4 items, a catalog row at position 3 gets an
            // invisible separator and the others a visible one.
            if (items.size > 1)  {
                (holder.customListItemView as? OrderCatalogItemView)?.invisibleBottomSeparator(items.size - 1 == position)
            }
        }
        // Only ORDER_ITEM rows hide the separator, at any position; ORDER_HISTORY_ITEM rows also
        // use OrderItemView but are left alone.
        if (findViewType(position) == Consts.ViewType.ORDER_ITEM) {
            (holder.customListItemView as? OrderItemView)?.hideBottomSeparator(true)
        }
    }

    fun isEmpty() = items.isEmpty()

}

/*
 * Shows order lists made of current, history and points order rows, plus no-items and loading
 * states. After the base bind, the bottom separator of an order row is hidden at the last position
 * and shown everywhere else.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.no_items.NoItemsView
import su.priritia.pivnoidvor.view.order.OrderHistoryItemView
import su.priritia.pivnoidvor.view.order.OrderItemView
import su.priritia.pivnoidvor.view.order.OrderPointsItemView

class OrdersAdapter: ItemAdapter() {

    override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
        return when(viewType) {
            Consts.ViewType.ORDER_ITEM -> OrderItemView(context)
            Consts.ViewType.ORDER_HISTORY_ITEM -> OrderHistoryItemView(context)
            Consts.ViewType.ORDER_POINTS_ITEM -> OrderPointsItemView(context)
            Consts.ViewType.NO_ITEMS -> NoItemsView(context)
            Consts.ViewType.LOADING -> LoadingView(context)
            else -> null
        }
    }

    override fun onBindViewHolder(holder: ItemHolder<*, out CustomListItemView<*>>, position: Int) {
        super.onBindViewHolder(holder, position)

        // Each as? cast calls hideBottomSeparator only when the row is that view class. No-items
        // and loading rows fail all three casts and are left alone. Example: with itemCount 6,
        // only position 5 hides its separator.
        if (itemCount > 0) {
            (holder.itemView as? OrderItemView)?.hideBottomSeparator(position == itemCount - 1)
            (holder.itemView as? OrderHistoryItemView)?.hideBottomSeparator(position == itemCount - 1)
            (holder.itemView as? OrderPointsItemView)?.hideBottomSeparator(position == itemCount - 1)
        }
    }

}

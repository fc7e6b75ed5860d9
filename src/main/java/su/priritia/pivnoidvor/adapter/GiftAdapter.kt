/*
 * Maps gift, work-in-progress and loading view types to row views, handing each new gift view the
 * add and more callbacks held here. After the base bind, a gift row shows its bottom separator
 * unless it is at the last position.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.network.model.Gift
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.GiftItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.no_items.WorkInProgressView

class GiftAdapter: ItemAdapter() {

    /**
     * Both callbacks are copied into a gift view only when it is created, so set them before the
     * list builds its rows; views already built keep the old values.
     */
    var addListener: ((Gift)->Unit)? = null
    var moreListener: ((Gift)->Unit)? = null

    override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
        return when(viewType) {
            Consts.ViewType.GIFT -> GiftItemView(context).also {
                it.addListener = addListener
                it.moreListener = moreListener
            }
            Consts.ViewType.WORK_IN_PROGRESS -> WorkInProgressView(context)
            Consts.ViewType.LOADING -> LoadingView(context)
            else -> null
        }
    }

    override fun onBindViewHolder(holder: ItemHolder<*, out CustomListItemView<*>>, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)

        if (items[position].itemType == Consts.ViewType.GIFT) {
            if (items.isNotEmpty()) {
                val lastIndex = items.size - 1
                // Both branches set the flag, so a reused view never keeps the previous row's
                // setting. Example: with 5 items, position 4 hides the separator and positions 0–3
                // show it.
                if (position == lastIndex) {
                    (holder.customListItemView as? GiftItemView)?.showBottomSeparator(false)
                }
                else {
                    (holder.customListItemView as? GiftItemView)?.showBottomSeparator(true)
                }
            }
        }
    }

    fun setGifts(list: List<Gift>) {
        setItems(list)
    }

}

/*
 * Drives the main gift list through loading, gifts, no-gifts and network-error states, each shown
 * by its own view type. It starts with one loading item, and every setter clears the list before
 * adding content, so each call replaces what was shown.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.model.LoadingModel
import su.priritia.pivnoidvor.model.NetworkErrorModel
import su.priritia.pivnoidvor.model.NoGiftsMainModel
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.GiftMainView
import su.priritia.pivnoidvor.view.LoadingMainView
import su.priritia.pivnoidvor.view.NetworkErrorMainView
import su.priritia.pivnoidvor.view.no_items.NoGiftMainView

class GiftsMainAdapter : ItemsAdapter<ListItem, CustomListItemView<*>>() {

    /**
     * Seeds the list so the loading view shows before any data arrives.
     */
    init {
        items.add(LoadingModel())
    }

    override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
        return when(viewType) {
            Consts.ViewType.LOADING -> LoadingMainView(context)
            Consts.ViewType.GIFT -> GiftMainView(context)
            Consts.ViewType.NO_ITEMS -> NoGiftMainView(context)
            Consts.ViewType.NETWORK_ERROR -> NetworkErrorMainView(context)
            else -> null
        }
    }

    fun setGifts(l: List<ListItem>) {
        removeAll()
        setItems(l)
    }

    fun setNoGifts() {
        removeAll()
        addItem(NoGiftsMainModel())
    }

    fun setNetworkError() {
        removeAll()
        addItem(NetworkErrorModel())
    }

}

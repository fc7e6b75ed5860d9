/*
 * Drives the main-screen friends block through four states: loading, a friend list, an empty
 * placeholder and a network error. It starts in loading. Each setter clears the current items
 * before adding its own, so the states replace one another instead of stacking.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context
import su.priritia.pivnoidvor.Consts.ViewType
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.model.LoadingModel
import su.priritia.pivnoidvor.model.NetworkErrorModel
import su.priritia.pivnoidvor.model.NoFriendsMainModel
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.FriendMainView
import su.priritia.pivnoidvor.view.LoadingMainView
import su.priritia.pivnoidvor.view.NetworkErrorMainView
import su.priritia.pivnoidvor.view.no_items.NoFriendMainView

class FriendsMainAdapter : ItemsAdapter<ListItem, CustomListItemView<*>>() {

    init {
        // Added straight into items, so the list starts with a loading row until one of the
        // setters clears it.
        items.add(LoadingModel())
    }

    override fun getCustomView(context: Context, viewType: ViewType): CustomListItemView<*>? {
        return when(viewType) {
            ViewType.LOADING -> LoadingMainView(context)
            ViewType.FRIEND -> FriendMainView(context)
            ViewType.NO_ITEMS -> NoFriendMainView(context)
            ViewType.NETWORK_ERROR -> NetworkErrorMainView(context)
            else -> null
        }
    }

    fun setFriends(l: List<ListItem>) {
        removeAll()
        setItems(l)
    }

    fun setNoFriends() {
        removeAll()
        addItem(NoFriendsMainModel())
    }

    fun setNetworkError() {
        removeAll()
        addItem(NetworkErrorModel())
    }

}

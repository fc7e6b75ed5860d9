/*
 * Builds friend rows and a loading row, and passes each friend row the adapter's showMoreListener.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context
import su.priritia.pivnoidvor.Consts.ViewType
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.friends.FriendLevel1View

class FriendsAdapter : ItemAdapter() {

    override fun getCustomView(context: Context, viewType: ViewType): CustomListItemView<*>? {
        return when (viewType) {
            ViewType.FRIEND -> {
                FriendLevel1View(context).apply {
                    // The listener is copied when the row is created, so it must be set before
                    // rows are built; a later assignment reaches only rows created after it.
                    showMoreListener = this@FriendsAdapter.showMoreListener
                }
            }
            ViewType.LOADING -> LoadingView(context)
            else -> null
        }
    }

    var showMoreListener: ((Friend) -> Unit)? = null

}

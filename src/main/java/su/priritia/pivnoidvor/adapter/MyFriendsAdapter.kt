/*
 * Picks a view for each friends-list view type, from friend and invite rows to loading and two
 * no-friends states. Only the no-friends-no-invites view and the invite view get callbacks, copied
 * from this adapter when they are created. Unknown types give null.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.network.model.Invite
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.HaveMoreInvitesView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.friends.InviteItemView
import su.priritia.pivnoidvor.view.friends.MyFriendsActiveView
import su.priritia.pivnoidvor.view.no_items.NoFriendsInvitesSentView
import su.priritia.pivnoidvor.view.no_items.NoFriendsNoInvitesView

class MyFriendsAdapter: ItemsAdapter<ListItem, CustomListItemView<*>>() {

    /**
     * Handed to each NoFriendsNoInvitesView as it is created, so assign it before the list first
     * builds that row.
     */
    var toLoyaltyListener: (()->Unit)? = null
    /**
     * Handed to each new InviteItemView; reassigning it later does not reach views already built.
     */
    var removeInviteListener: ((Invite)->Unit)? = null

    override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
        return when(viewType) {
            Consts.ViewType.FRIEND -> MyFriendsActiveView(context)
            Consts.ViewType.HAVE_MORE_INVITES -> HaveMoreInvitesView(context)
            Consts.ViewType.NO_FRIENDS_NO_INVITES ->
                NoFriendsNoInvitesView(context).also {
                    it.loyaltyListener = toLoyaltyListener
                }
            Consts.ViewType.INVITE -> InviteItemView(context).also {
                it.removeListener = removeInviteListener
            }
            Consts.ViewType.LOADING -> LoadingView(context)
            Consts.ViewType.NO_FRIENDS_INVITES_SENT -> NoFriendsInvitesSentView(context)
            else -> null
        }
    }


}

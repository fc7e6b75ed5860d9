/*
 * Contract for friend list rows: FRIEND view type by default, a Friend and an optional friends
 * count.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.network.model.Friend

interface IFriendData : ListItem {
    override val itemType get() = Consts.ViewType.FRIEND
    val friend: Friend
    val friendsCount: Int?
}

/*
 * Friend list row pairing a Friend with a non-null friends count.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.network.model.Friend

class FriendWithFriends(
    friend: Friend,
    override val friendsCount: Int,
) : IFriendData{
    override val friend: Friend = friend
}

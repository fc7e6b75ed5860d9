/*
 * List item for having no friends while invites are already sent, shown with title and
 * description.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

/**
 * Нет друзей, но приглашения отправлены.
 */
data class NoFriendsInvitesSent(
        var data: TitleAndDesc) : ListItem {
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.NO_FRIENDS_INVITES_SENT
}

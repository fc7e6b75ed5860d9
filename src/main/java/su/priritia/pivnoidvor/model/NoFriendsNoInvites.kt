/*
 * List item for having no friends and no invites, with text and an action button.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class NoFriendsNoInvites(
        var data: TitleAndDesc,
        var button: WorkingButtonModel
        ) : ListItem {
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.NO_FRIENDS_NO_INVITES
}

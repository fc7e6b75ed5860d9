package su.priritia.pivnoidvor.events

import su.priritia.pivnoidvor.model.InviteData

/**
 * After receiving event - should be shown dialog with create friendship
 */
class ShowAddFriendDialogEvent(val inviteData: InviteData?)

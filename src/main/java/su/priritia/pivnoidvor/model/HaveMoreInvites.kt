/*
 * Data-class list row of HAVE_MORE_INVITES type that combines a title-and-description with a
 * button model.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

data class HaveMoreInvites(var data: TitleAndDesc, var button: WorkingButtonModel) : ListItem {
    override val itemType get() = Consts.ViewType.HAVE_MORE_INVITES
}

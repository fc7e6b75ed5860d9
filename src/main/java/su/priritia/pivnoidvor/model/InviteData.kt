/*
 * Data-class list row of INVITE_DATA type holding a contact's name and phone.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

data class InviteData(var name: String, var phone: String) : ListItem {
    override val itemType get() = Consts.ViewType.INVITE_DATA
}

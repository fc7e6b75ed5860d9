/*
 * A CONTACT list entry that pairs a ContactModel with a shop type and a favorite flag.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.network.model.ContactModel

class ContactItem(var contactModel: ContactModel,
                   val shopType: ShopType = ShopType.UNDEFINED,
                   var favorite: Boolean) : ListItem {

    override val itemType: Consts.ViewType
        get() = Consts.ViewType.CONTACT

    val shopTypeOrFavorite: ShopType
        get() {
            // Favorite takes priority: a favorite contact reports FAVORITE whatever shopType
            // holds.
            return if (favorite) ShopType.FAVORITE else shopType
        }
}

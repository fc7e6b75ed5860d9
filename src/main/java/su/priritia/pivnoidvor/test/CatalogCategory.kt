/*
 * A serializable category record, built either as the "all" entry or by copying id, name and
 * picture from a GroupItem.
 */
package su.priritia.pivnoidvor.test

import java.io.Serializable

import su.priritia.pivnoidvor.network.model.GroupItem

class CatalogCategory : Serializable {

    constructor()

    /**
     * Builds the "all" entry: main is set, id is -1 and the name is fixed.
     */
    constructor(main: Boolean) : this() {
        this.main = main
        id = -1
        name = "Все"
    }

    var id = 0
    var name: String? = null
    var image: String? = null
    var main = false

    companion object {
        fun transform(from: GroupItem) = CatalogCategory().also {
            it.id = from.id
            it.name = from.groupName
            it.image = from.picture
        }
    }
}

/*
 * Wraps any item with a changeable checked flag for the CHECKABLE_ITEM view.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class CheckableItem<T> @JvmOverloads constructor(
        var item: T,
        var checked: Boolean = false
) : ListItem {
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.CHECKABLE_ITEM

    /**
     * Flips the flag and returns the new value, so false becomes true.
     */
    fun reverse(): Boolean {
        checked = !checked
        return checked
    }
}

/*
 * List item for the subject header of an order, holding an optional contact.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

/**
 * Subj header
 */
class OrderInfoSubject(
        val subject:ContactItem?
) : ListItem {
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.ORDER_INFO_SUBJECT
}

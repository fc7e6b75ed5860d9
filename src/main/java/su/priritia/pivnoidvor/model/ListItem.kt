/*
 * Base contract for list rows, where itemType tells which view type a row uses.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

interface ListItem {
    val itemType: Consts.ViewType
}

/*
 * Stateless list row that only reports the LOADING view type.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class LoadingModel : ListItem {
    override val itemType get() = Consts.ViewType.LOADING
}

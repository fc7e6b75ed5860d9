/*
 * Stateless list row that only reports the NETWORK_ERROR view type.
 */
package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

class NetworkErrorModel : ListItem {
    override val itemType get() = Consts.ViewType.NETWORK_ERROR
}

/*
 * Process-wide singleton that holds mutable session state (city, token, last network state, geo
 * dialog flag) and shared controllers for fragment results and gifts.
 */
package su.priritia.pivnoidvor

import su.priritia.pivnoidvor.model.controllers.FragmentResultController
import su.priritia.pivnoidvor.model.controllers.GiftController
import su.priritia.pivnoidvor.network.model.City
import su.priritia.pivnoidvor.network.model.Gift

object Controller {
    var city : City? = null
    var token : String? = null
    var lastNetworkState : Boolean? = null
    private val fragmentResulting = FragmentResultController()
    fun fragmentResults() = fragmentResulting

    private var giftController = GiftController()
    fun gifts() = giftController
    fun setGifts(list : List<Gift>?) {
        // A null list is stored as an empty one.
        val gifts = list ?: arrayListOf()
        giftController.setGifts(gifts)
    }

    fun clearControllers() {
        // Only the gift controller is replaced. References returned earlier by gifts() still point
        // to the old instance.
        giftController = GiftController()
    }

    var showGeoDialog = true
}

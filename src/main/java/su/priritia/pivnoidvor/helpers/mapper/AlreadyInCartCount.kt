/*
 * Reports how many units of a catalog item are already in the cart by asking the cart controller
 * with the item's cartId.
 */
package su.priritia.pivnoidvor.helpers.mapper

import su.priritia.pivnoidvor.model.controllers.CartController
import su.priritia.pivnoidvor.network.model.CatalogItem

class AlreadyInCartCount(private val cartController: CartController): (CatalogItem) -> Int {
    override fun invoke(catalogItem: CatalogItem): Int {
        return cartController.getProductCount(catalogItem.cartId)
    }
}

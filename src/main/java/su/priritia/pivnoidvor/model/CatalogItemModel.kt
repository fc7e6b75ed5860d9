/*
 * Wraps a network CatalogItem and its CountData so that one object serves as a CATALOG_ITEM list
 * entry and as a CartItem. The title and cart values are read live from item, so any change to the
 * wrapped item shows through.
 */
package su.priritia.pivnoidvor.model

import java.io.Serializable
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.network.model.CatalogItem
import su.priritia.pivnoidvor.network.model.Item

class CatalogItemModel(
        val item: CatalogItem,
        val countData: CountData
) : ListItem, Serializable, CartItem, ITitle {
    override val itemType: Consts.ViewType
        get() = Consts.ViewType.CATALOG_ITEM

    /**
     * Each override passes through to the matching property of item; this class has no cart logic
     * of its own.
     */
    override val modelTitle: String? get() = item.modelTitle
    override fun getCartAddDesc(): String? = item.cartAddDesc
    override fun getCartDesc(): String = item.cartDesc
    override fun getCartId(): Int = item.cartId
    override fun getCartImage(): String? = item.cartImage
    override fun getCartImageRes(): Int = item.cartImageRes
    override fun getCartItemType(): Consts.CartItemType = item.cartItemType
    override fun getCartMaxCount(): Int = item.cartMaxCount
    override fun getCartOldPrice(): Int = item.cartOldPrice
    override fun getCartPrice(): Number = item.cartPrice
    override fun getCartTitle(): String? = item.cartTitle
    override fun getCartUnit(): String? = item.cartUnit

    companion object {
        @JvmStatic
        fun transform(from: CatalogItem, count: Int): CatalogItemModel {
            // Both CountData arguments get the same number; for example, count 3 gives
            // CountData(3, 3).
            return CatalogItemModel(from, CountData(count, count))
        }

        @JvmStatic
        fun transform(from: Item, count: Int): CatalogItemModel? {
            val catalogItem = from.catalogItem
            // Returns null when the Item has no catalogItem, so callers must check the result.
            return if (catalogItem != null) transform(catalogItem, count) else null
        }
    }
}

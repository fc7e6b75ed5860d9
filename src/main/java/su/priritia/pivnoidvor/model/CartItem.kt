package su.priritia.pivnoidvor.model

import su.priritia.pivnoidvor.Consts

interface CartItem {
    fun getCartAddDesc(): String
    fun getCartDesc(): String
    fun getCartId(): Int
    fun getCartImage(): String
    fun getCartImageRes(): Int
    fun getCartItemType(): Consts.CartItemType
    fun getCartMaxCount(): Int
    fun getCartOldPrice(): Int
    /**
     * Price is a Number, unlike getCartOldPrice, which returns an Int.
     */
    fun getCartPrice(): Number
    fun getCartTitle(): String
    fun getCartUnit(): String?
}

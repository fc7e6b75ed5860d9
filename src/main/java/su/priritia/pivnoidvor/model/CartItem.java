/*
 * Declares the values every cart item exposes: id, type, texts, an image as a string or resource
 * id, prices and a maximum count.
 */
package su.priritia.pivnoidvor.model;

import su.priritia.pivnoidvor.Consts;

public interface CartItem {
    String getCartAddDesc();
    String getCartDesc();
    int getCartId();
    String getCartImage();
    int getCartImageRes();
    Consts.CartItemType getCartItemType();
    int getCartMaxCount();
    int getCartOldPrice();
    /**
     * A Number rather than an int like the old price, so this price can be fractional.
     */
    Number getCartPrice();
    String getCartTitle();
    String getCartUnit();
}

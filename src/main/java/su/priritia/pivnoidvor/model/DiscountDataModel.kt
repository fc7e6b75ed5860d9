/*
 * Plain holder of a discount and new and old prices, all defaulting to zero.
 */
package su.priritia.pivnoidvor.model

class DiscountDataModel {
    var discount : Int = 0
    var newPrice : Int = 0
    var oldPrice : Int = 0
}

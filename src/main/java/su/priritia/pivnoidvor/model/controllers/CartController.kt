/*
 * Keeps cart entries keyed by cartId in insertion order and publishes a snapshot list after each
 * change. Every add, successful remove and clear calls update, which pushes getProducts() into a
 * BehaviorSubject. Subscribing to the controller itself is forwarded to that subject, so a new
 * subscriber gets the latest snapshot and then each later one. Nothing is emitted before the first
 * change.
 */
package su.priritia.pivnoidvor.model.controllers

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.LinkedHashMap
import su.priritia.pivnoidvor.helpers.ResetOnGetNonNullValue
import su.priritia.pivnoidvor.helpers.utils.UtilsTransform
import su.priritia.pivnoidvor.model.CartItem
import su.priritia.pivnoidvor.model.CountData
import su.priritia.pivnoidvor.test.CartItemWithCount

class CartController : Observable<List<CartItemWithCount>>() {

    var needToUpdate by ResetOnGetNonNullValue(false)

    /**
     * LinkedHashMap keeps first-insertion order, so getProducts lists items in the order they were
     * first added, and overwriting a key keeps its place.
     */
    private val idProductMap = LinkedHashMap<Int, CartItemWithCount>()
    private val subject : BehaviorSubject<List<CartItemWithCount>> = BehaviorSubject.create()

    @Deprecated(message = "use #addToCart(CartItem, Int) or #addToCart(CartItem, CountData)")
    fun addToCart(i: CartItem) {
        if (idProductMap.containsKey(i.cartId)) {
            // An existing entry keeps its object, and its count changes only through tryIncCount.
            idProductMap[i.cartId]?.countData?.tryIncCount()
        } else {
            idProductMap[i.cartId] = CartItemWithCount(i, CountData(1, i.cartMaxCount))
        }
        update()
    }


    fun addToCart(item : CartItem, count: Int) : Unit  = addToCart(item, CountData(count, item.cartMaxCount))

    fun addToCart(item: CartItem, countData: CountData) {
        // Replaces any entry with the same cartId rather than adding to its count: adding with
        // count 2 and then count 3 leaves 3.
        idProductMap[item.cartId] = CartItemWithCount(item, countData)
        update()
    }

    fun contains(productId: Int): Boolean {
        return idProductMap[productId] != null
    }

    fun getProductCount(productId: Int): Int {
        return idProductMap[productId]?.countData?.count ?: 0
    }

    fun getProducts() : List<CartItemWithCount> = UtilsTransform.mapAsList(idProductMap) { it.second }

    fun remove(item: CartItem) : CartItemWithCount? {
        // Emits only if an entry was actually removed, so removing an absent item notifies no one.
        return idProductMap.remove(item.cartId).also {
            if (it != null) {
                update()
            }
        }
    }

    private fun update() {
        subject.onNext(getProducts())
    }

    fun clearCart() {
        idProductMap.clear()
        update()
    }

    override fun subscribeActual(observer: Observer<in List<CartItemWithCount>>) {
        subject.subscribe(observer)
    }

    companion object {
        /**
         * Sums price times count, converting price to Double: price 100 with count 2 plus price 50
         * with count 1 gives 250.0.
         */
        fun cartTotalPrice(list: List<CartItemWithCount>): Double = list.foldRightIndexed(0.0) { _, it, acc -> acc + it.item.cartPrice.toDouble() * it.countData.count}
    }
}

/*
 * A subscriber callback that receives cart data of type T through onUpdate.
 */
package su.priritia.pivnoidvor.model

interface CartObservable<T> {
    fun onUpdate(data: T)
}

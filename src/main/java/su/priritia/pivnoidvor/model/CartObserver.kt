/*
 * A contract for adding and removing CartObservable subscribers of type T, with an update trigger.
 */
package su.priritia.pivnoidvor.model

interface CartObserver<T> {
    fun subscribe(subscriber: CartObservable<T>)
    fun unsubscribe(subscriber: CartObservable<T>)
    fun update()
}

/*
 * Contract to save an Originator's state and later restore it onto it.
 */
package su.priritia.pivnoidvor.model

interface Memento<T : Originator> {
    fun saveState(obj: T)
    fun restoreState(obj: T)
}

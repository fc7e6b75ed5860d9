/*
 * Pairs any object with a mutable count, and can be subclassed.
 */
package su.priritia.pivnoidvor.model

@Suppress("unused")
open class ObjectWithCount<T>(
        val obj: T,
        var count: Int
)

/*
 * Wraps a nullable value so it can be passed as a non-null object; get returns it, possibly null.
 */
package su.priritia.pivnoidvor.model

import kotlin.jvm.JvmStatic

/**
 * Simple java-like optional object.
 */
class Optional<T>(private val item: T?) {
    companion object {
        @JvmStatic
        fun <T> of(value: T?) = Optional(value)
    }

    fun get() = item
}

/*
 * Delegated property that hands a value out once: each read returns the stored value and replaces
 * it with resetValue, e.g. set 5 with reset null, reads give 5, then null.
 */
package su.priritia.pivnoidvor.helpers

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ResetOnGetNonNullValue<T>(private var initValue: T, private val resetValue: T = initValue,
                                private val doOnSet: ((value: T) -> Unit)? = null,
                                private val doBeforeGet: ((value: T) -> Unit)? = null
) : ReadWriteProperty<Any, T> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        val r = initValue
        initValue = resetValue
        // Called with the reset value, not the returned one.
        doBeforeGet?.invoke(resetValue)
        return r
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        initValue = value
        doOnSet?.invoke(initValue)
    }

}

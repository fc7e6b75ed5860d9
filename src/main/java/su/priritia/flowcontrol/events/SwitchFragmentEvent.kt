/*
 * Describes one screen change: which Operations step to take, which target state to show and an
 * optional Bundle.
 */
package su.priritia.flowcontrol.events

import android.os.Bundle

import su.priritia.flowcontrol.navigation.Operations

open class SwitchFragmentEvent<FS : Enum<FS>> {
    lateinit var operation: Operations
    lateinit var state: FS
    /**
     * A random value from 0 to 1000000, so two events can hold the same value.
     */
    val tag: Int = (Math.round(Math.random() * 1000000)).toInt()
    var data: Bundle? = null

    constructor()

    constructor(operation: Operations, state: FS, data: Bundle?) : this() {
        this.operation = operation
        this.state = state
        this.data = data
    }

    constructor(state: FS, operation: Operations) : this(operation, state, null)
    /**
     * Without an explicit operation the event defaults to FORWARD_TO; the single-state form also
     * passes null data.
     */
    constructor(state: FS, data: Bundle?) : this(Operations.FORWARD_TO, state, data)
    constructor(state: FS) : this(state, null as Bundle?)

    override fun toString(): String {
        return "o:$operation|s:$state|bs:${data?.size()}"
    }
}

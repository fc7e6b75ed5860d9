/*
 * Carries a result from screen from; the no-argument constructor leaves both lateinit fields unset
 * until they are assigned.
 */
package su.priritia.flowcontrol.events

class SetFragmentResultEvent<FS : Enum<FS>> {
    lateinit var from: FS
    lateinit var result: Any
    val tag: Int = (Math.round(Math.random() * 1000000)).toInt()

    constructor()

    constructor(from: FS, result: Any) : this() {
        this.from = from
        this.result = result
    }
}

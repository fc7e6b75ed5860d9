/*
 * Names a source screen and a target screen; NavigatorActivity.switchForResult uses only to, for a
 * forward move.
 */
package su.priritia.flowcontrol.events

class SwitchFragmentForResultEvent<FS : Enum<FS>> {
    lateinit var from: FS
    lateinit var to: FS
    val tag: Int = (Math.round(Math.random() * 1000000)).toInt()

    constructor()

    constructor(from: FS, to: FS) : this() {
        this.from = from
        this.to = to
    }
}

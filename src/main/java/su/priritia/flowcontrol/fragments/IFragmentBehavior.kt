/*
 * Per-screen display data: icon, title, subtitle, menu and child flag.
 */
package su.priritia.flowcontrol.fragments

interface IFragmentBehavior {

    fun getIcon(): Int

    fun getTitle(): String

    fun getSubtitle(): String

    fun isChild(): Boolean

    fun getMenu(): Int

}

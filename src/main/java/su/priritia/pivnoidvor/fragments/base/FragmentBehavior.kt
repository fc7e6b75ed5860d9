/*
 * Display settings each screen type carries, which FragmentFabric copies onto every fragment it
 * builds.
 */
package su.priritia.pivnoidvor.fragments.base

interface FragmentBehavior {
    val section: Section
    val softInput: Int
    val statusBarColor: Int
    val isFullScreen: Boolean
    val isIncluded: Boolean
    fun withMenu(): Boolean
}

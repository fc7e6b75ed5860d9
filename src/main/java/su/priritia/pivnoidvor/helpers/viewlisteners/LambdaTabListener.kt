package su.priritia.pivnoidvor.helpers.viewlisteners

import com.google.android.material.tabs.TabLayout

/**
 * Forwards each tab event to its callback; a null callback ignores the event. With
 * reselectAsSelect a reselected tab also gets the selection callback.
 */
open class LambdaTabListener(
    private val selected: ((TabLayout.Tab) -> Unit)? = null,
    private val unselected: ((TabLayout.Tab) -> Unit)? = null,
    private val reselected: ((TabLayout.Tab) -> Unit)? = null,
    private val reselectAsSelect: Boolean = false
) : TabLayout.OnTabSelectedListener {

    constructor(onTabSelected: (TabLayout.Tab) -> Unit) : this(selected = onTabSelected)

    override fun onTabSelected(tab: TabLayout.Tab) {
        selected?.invoke(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        unselected?.invoke(tab)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        reselected?.invoke(tab)
        if (reselectAsSelect) selected?.invoke(tab)
    }
}

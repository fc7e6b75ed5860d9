/*
 * Hooks itself onto the TabLayout as soon as it is built: a selected tab's label turns bold and an
 * unselected one goes back to the default typeface, then each event is passed to the caller's
 * callback. The label is found through Utils.getTextViewFromTabItem, and the typeface changes
 * before the callback runs.
 */
package su.priritia.pivnoidvor.helpers.viewlisteners

import android.graphics.Typeface
import com.google.android.material.tabs.TabLayout
import su.priritia.pivnoidvor.helpers.utils.Utils

class UnselectedToDefaultTabListener(
        private val tabLayout: TabLayout,
        private val selected: (TabLayout.Tab) -> Unit,
        private val unselected: (TabLayout.Tab) -> Unit,
        private val reselected: (TabLayout.Tab) -> Unit
) {
    /**
     * The shorter constructors fill the missing callbacks with empty lambdas, so only the typeface
     * changes happen.
     */
    constructor(tabLayout: TabLayout) : this(tabLayout, {}, {}, {})

    constructor(tabLayout: TabLayout, selected: (TabLayout.Tab) -> Unit) : this(tabLayout, selected, {}, {})

    init {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                toBold(tab)
                selected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                toDefault(tab)
                unselected(tab)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // Reselecting a tab leaves the typeface alone and only runs the callback.
                reselected(tab)
            }
        })
    }

    private fun toDefault(tab: TabLayout.Tab) {
        Utils.getTextViewFromTabItem(tabLayout, tab).typeface = Typeface.DEFAULT
    }

    private fun toBold(tab: TabLayout.Tab) {
        Utils.getTextViewFromTabItem(tabLayout, tab).typeface = Typeface.DEFAULT_BOLD
    }
}

/*
 * Tracks whether the pager is on its first or final page, and calls last or first when a drag ends
 * at idle there. onPageSelected sets the two flags and forwards the position to selected, and
 * onPageScrollStateChanged compares the previous scroll state with the new one.
 */
package su.priritia.pivnoidvor.helpers.viewlisteners

import androidx.viewpager.widget.ViewPager

class PagerUnavailableListener(
    private val finalPageIndex: Int,
    var selected: (Int) -> Unit,
    var last: () -> Unit = {},
    var first: () -> Unit = {}
) : ViewPager.OnPageChangeListener {

    private var lastScrollState = 0
    private var finalPageVisible = false
    private var firstPageVisible = true

    override fun onPageScrollStateChanged(state: Int) {
        // Only a change straight from dragging to idle, with no settling in between, triggers a
        // callback; if finalPageIndex is 0 both flags hold and last wins.
        if (lastScrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) {
            if (finalPageVisible) {
                last()
            } else if (firstPageVisible) {
                first()
            }
        }
        lastScrollState = state
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

    override fun onPageSelected(position: Int) {
        firstPageVisible = position == 0
        finalPageVisible = position == finalPageIndex
        selected(position)
    }
}

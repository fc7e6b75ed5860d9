/*
 * Keeps one indicator for each data element and marks exactly one as selected, setting all others
 * to the unselected state. After each selection, it tells the registered listener whether the
 * selected indicator is the last one.
 */
package su.priritia.pivnoidvor.model

/**
 * Contains list of indicators.
 */

class OneIndicatorController<T>(
        val data: List<T>,
        var selected: IndicatorState,
        var unselected: IndicatorState = IndicatorState.DEFAULT
) {
    val indicators = makeIndicators(data)

    private var lastIndicator: (Boolean) -> Unit = { }

    private fun makeIndicators(data: List<T>) = data.map { IndicatorModel.makeDefault() }

    fun setSelected(pos: Int) {
        deselectAll()
        indicators[pos].state = selected
        // This runs after the states change, so the listener sees the new position. Until a
        // listener is set, the call is a no-op.
        lastIndicator(isLast())
    }

    fun isLast() = indicators.indexOf(findSelectedIndicator()) == indicators.size - 1

    fun setLastIndicatorListener(l: (Boolean) -> Unit) {
        lastIndicator = l
    }

    private fun deselectAll() = indicators.forEach { it.state = unselected }

    fun findSelectedIndicator() = indicators.find { it.state == selected }

    /**
     * Returns -1 when no indicator holds the selected state.
     */
    fun getSelectedPosition() = indicators.indexOf(findSelectedIndicator())
}

/*
 * Counter with a maximum and a minimum; the try methods step by one, then clamp only when the
 * matching bound flag is set.
 */
package su.priritia.pivnoidvor.model

class CountData(
    var count: Int,
    var maxCount: Int,
    val minCount: Int = DEFAULT_MIN_COUNT,
    val withLowerBound: Boolean = true,
    val withUpperBound: Boolean = true
) {
    fun incCount() {
        count++
    }

    fun decCount() {
        count--
    }

    /**
     * Adds i, which may be negative, with no clamping.
     */
    fun updateCount(i: Int) {
        count += i
    }

    /**
     * With count 5 and maxCount 5, count becomes 6 and is then clamped back to 5.
     */
    fun tryIncCount() {
        incCount()
        if (withUpperBound) {
            if (count > maxCount) {
                count = maxCount
            }
        }
    }

    fun tryDecCount() {
        decCount()
        if (withLowerBound) {
            if (count < minCount) {
                count = minCount
            }
        }
    }

    companion object {
        const val DEFAULT_MIN_COUNT = 1
    }
}

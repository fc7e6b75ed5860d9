/*
 * Draws a progress counter: a text "active/total" plus one chip per unit of total, with the first
 * `active` chips marked active. setData reads both numbers from a list of AdditionalInfo, writes
 * the counter, then calls drawChips. drawChips splits the total over at most two LinearLayout rows
 * (splitInLines), spreads the active count over those rows (getActiveInLines), and reads the
 * result through the four getters into drawLineChips for each row.
 */
package su.priritia.pivnoidvor.view.content_field

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.view.ChipView
import su.priritia.pivnoidvor.view.CustomListItemView

class ChipsView : CustomListItemView<Any> {
    private lateinit var secondLine: LinearLayout
    private lateinit var tvCount: TextView
    private lateinit var firstLine: LinearLayout

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setMatchWrap()
        setWrapWrap()
    }

    override fun getLayoutRes(): Int = R.layout.view_chips

    /**
     * Needs at least three entries. Index 1 holds the active count and index 2 the total, and
     * index 0 is not read. A null value counts as 0, and non-numeric text makes Integer.parseInt
     * throw NumberFormatException. For example, "3" and "8" give the counter 3/8.
     */
    fun setData(model: List<NewsItem.AdditionalInfo>) {
        val activeCount = Integer.parseInt(model[1].value ?: "0")
        val totalCount = Integer.parseInt(model[2].value ?: "0")
        setCountDataToTV(activeCount, totalCount)
        drawChips(Integer.parseInt(model[1].value ?: "0"), Integer.parseInt(model[2].value ?: "0"))
    }

    override fun setData(model: Any) {
        // The cast only checks that model is a List; element types are checked when the entries
        // are read.
        return setData(model as List<NewsItem.AdditionalInfo>)
    }

    override fun build(v: FrameLayout) {
        secondLine = v.findViewById(R.id.secondLine)
        firstLine = v.findViewById(R.id.firstLine)
        tvCount = v.findViewById(R.id.tvCount)
    }

    /**
     * Example with 4 active of 8: the rows get (4, 4) chips and the active split is (4, 0), so the
     * first row is 4 active and 0 inactive, and the second row is 0 active and 4 inactive.
     */
    private fun drawChips(currentActive: Int, currentMax: Int) {
        val activeInLines = getActiveInLines(currentActive, currentMax)
        drawLineChips(getLineLayout(1), Pair(getActiveOnFirstLine(activeInLines), getNoActiveOnFirstLine(activeInLines)))
        drawLineChips(getLineLayout(2), Pair(getActiveOnSecondLine(activeInLines), getNoActiveOnSecondLine(activeInLines)))
    }

    /**
     * Active chips are added first, then inactive ones, and each row only gains views here. The
     * first element of the pair is the active count and the second is the inactive count.
     */
    private fun drawLineChips(layout: LinearLayout, chipsCount: Pair<Int, Int>) {
        for (i in 0 until chipsCount.first) {
            layout.addView(ChipView(context).apply {
                setActive(true)
            })
        }
        // Runs chipsCount.second times. A negative count gives an empty range, so no inactive
        // chips are drawn.
        for (i in chipsCount.first until chipsCount.first + chipsCount.second) {
            layout.addView(ChipView(context).apply {
                setActive(false)
            })
        }
    }

    /**
     * With more than five chips the smaller half goes to the second row. For example, 7 gives 7/2
     * = 3 on the second row and 4 on the first, and 5 gives (5, 0).
     */
    private fun splitInLines(max: Int): Pair<Int, Int> =
        if (max <= 5) Pair(max, 0) //до пяти чипов все помещаются на одну линию
        else {
            val onSecondLine = max / 2
            Pair(max - onSecondLine, onSecondLine)
        }

    private fun getActiveInLines(
        currentActive: Int,
        currentMax: Int
    ): Pair<Pair<Int, Int>, Pair<Int, Int>> {
        val maxInLines = splitInLines(currentMax)
        // Fills the first row before the second. For example, 6 active of 8 gives rows (4, 4) and
        // active (4, 2). If active exceeds the total, say 10 of 8, the second row gets 6 active
        // chips and its inactive count is -2.
        return if (currentActive <= maxInLines.first) Pair(
            maxInLines,
            Pair(currentActive, 0)
        ) else Pair(maxInLines, Pair(maxInLines.first, currentActive - maxInLines.first))
    }

    private fun getActiveOnFirstLine(maxAndActiveInLines: Pair<Pair<Int, Int>, Pair<Int, Int>>): Int {
        return maxAndActiveInLines.second.first
    }

    private fun getActiveOnSecondLine(maxAndActiveInLines: Pair<Pair<Int, Int>, Pair<Int, Int>>): Int {
        return maxAndActiveInLines.second.second
    }

    private fun getNoActiveOnFirstLine(maxAndActiveInLines: Pair<Pair<Int, Int>, Pair<Int, Int>>): Int {
        return maxAndActiveInLines.first.first - maxAndActiveInLines.second.first
    }

    private fun getNoActiveOnSecondLine(maxAndActiveInLines: Pair<Pair<Int, Int>, Pair<Int, Int>>): Int {
        return maxAndActiveInLines.first.second - maxAndActiveInLines.second.second
    }

    private fun getLineLayout(lineNumber: Int): LinearLayout {
        // Any number other than 2 selects the first row.
        return if (lineNumber == 2) secondLine else firstLine
    }

    private fun setCountDataToTV(activeCount: Int, maxCount: Int) {
        // The active count is wrapped in a coloured span, followed by a slash and the total.
        tvCount.text = Html.fromHtml(
            "<span style= " + "\"color: #EED89A;\">$activeCount</span>/$maxCount"
        )
    }

}

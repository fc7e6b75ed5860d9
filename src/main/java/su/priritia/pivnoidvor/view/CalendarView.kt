/*
 * Shows one month as a grid of days supplied by a CalendarAdapter, keeps the displayed month in
 * the month field, and reports changes to two optional listeners. Every month change goes through
 * setMonth: the arrows via changeMonth, taps on neighbouring-month cells, and the month-picker
 * dialog. setMonth pushes the month to the adapter and sends its millis to the month listener.
 * Taps on clickable days of the shown month send the adapter's string and millis pair to the date
 * listener and mark that day as selected.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.CalendarAdapter
import su.priritia.pivnoidvor.dialog.SimpleListDialog
import su.priritia.pivnoidvor.helpers.icommand.ICommand

class CalendarView : CustomView {
    private val TAG: String = CalendarView::class.java.toString()

    enum class Direction {
        NEXT_MONTH,
        PREV_MONTH,
    }

    private lateinit var gridView: GridView
    private lateinit var llDays: LinearLayout
    private lateinit var month: Calendar

    private var changeMonthListener: ICommand<Long>? = null
    private var selectDateListener: ICommand<Pair<String, Long>>? = null
    private var df: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale("ru"))
    private var withAnotherMonthsDays = true
    /**
     * Millis of the last tapped cell, and 0 until the first tap; it is set on every tap, even for
     * other-month or non-clickable cells, and is returned by update.
     */
    private var lastSelectedDate = 0L

    private lateinit var adapter: CalendarAdapter

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The constructor reaches setCalendar through initAdapter, which reads the lateinit gridView;
     * build must have assigned it by then, or the access throws
     * UninitializedPropertyAccessException.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initAdapter()
    }

    override fun build(v: FrameLayout) {
        gridView = v.findViewById(R.id.gridView)
        llDays = v.findViewById(R.id.llDays)
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_calendar
    }

    private fun initAdapter() {
        month = Calendar.getInstance()
        month.firstDayOfWeek = Calendar.MONDAY
        adapter = CalendarAdapter(context)
        adapter.setMonth(month)

        setCalendar()
        updateMonth()
    }

    private fun setCalendar() {
        gridView.adapter = adapter
        gridView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val selectedGridDate = adapter.getDatePair(position).first
            lastSelectedDate = adapter.getDatePair(position).second
            val gridvalue = selectedGridDate.split("-".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()[2].replaceFirst("^0*".toRegex(), "")
            val pos = gridvalue.toInt()

            // This guesses a cell's month from its day number and grid position: day 30 at
            // position 2 counts as previous month, day 3 at position 33 as next month.
            if (isDayFromAnotherMonth(pos, position)) {
                if (withAnotherMonthsDays) onAnotherMonthDays(pos, position)
            } else {
                // Other-month taps never reach the date listener; at most they switch the
                // displayed month.
                if (adapter.isClickable(position)) {
                    selectDateListener?.exec(adapter.getDatePair(position))
                    adapter.setSelectedDate(selectedGridDate)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun onAnotherMonthDays(gv: Int, pos: Int) {
        // The thresholds here must match isDayFromAnotherMonth, or a cell judged foreign would
        // trigger no month change.
        if (gv > 10 && pos < 8) { // for days on previous month
            setPreviousMonth()
        } else if (gv < 7 && pos > 28) {
            setNextMonth()
        }
    }

    private fun setNextMonth() {
        month = getNextMonth(month)
        setMonth(month)
    }

    private fun setPreviousMonth() {
        month = getPreviousMonth(month)
        setMonth(month)
    }

    /**
     * Works on a clone, so the passed Calendar is left unchanged, and the clone keeps
     * firstDayOfWeek and time of day; setting day 1 stops a day such as 31 from overflowing into a
     * later month.
     */
    private fun getNextMonth(month: Calendar): Calendar {
        // Create a copy of calendar date
        val c = month.clone() as Calendar

        // If no need to go to the next year
        if (month[Calendar.MONTH] != month.getActualMaximum(Calendar.MONTH)) {
            // For example, MONTH 4 becomes MONTH 5, day 1, in the same year; at the maximum month
            // the year is incremented and the month wraps to the minimum.
            c[month[Calendar.YEAR], month[Calendar.MONTH] + 1] = 1
        } else {
            c[month[Calendar.YEAR] + 1, month.getActualMinimum(Calendar.MONTH)] = 1
        }

        return c
    }

    /**
     * Mirror of getNextMonth: the month before the minimum wraps to the maximum month of the
     * previous year, always on day 1.
     */
    private fun getPreviousMonth(month: Calendar): Calendar {
        // Create a copy of calendar date
        val c = month.clone() as Calendar

        // If no need to go to the previous year
        if (month[Calendar.MONTH] != month.getActualMinimum(Calendar.MONTH)) {
            c[month[Calendar.YEAR], month[Calendar.MONTH] - 1] = 1
        } else {
            c[month[Calendar.YEAR] - 1, month.getActualMaximum(Calendar.MONTH)] = 1
        }

        return c
    }

    private fun setMonth(month: Calendar) {
        this.month = month

        refreshCalendar()
    }

    fun refreshCalendar() {
        adapter.setMonth(month)
        updateMonth()
    }

    /**
     * Sends whatever instant month holds; after setCurrentMonth this is the current moment, not
     * the first of the month.
     */
    private fun updateMonth() {
        changeMonthListener?.exec(month.timeInMillis)
    }

    private fun updateSelectedDay() {
        selectDateListener?.exec(Pair(adapter.getSelectedDate(), adapter.getSelectedDateLong()))
    }

    fun getSelectedString(): String = adapter.getSelectedDate()

    fun getSelectedLong(): Long = adapter.getSelectedDateLong()

    fun setCurrentMonth() {
        month = Calendar.getInstance()
        month.firstDayOfWeek = Calendar.MONDAY

        setMonth(month)
    }

    /**
     * Returns the live field, so changes a caller makes alter the view's month without updating
     * the adapter until refreshCalendar.
     */
    fun getCurrentMonth(): Calendar = month

    fun selectMonthDialog() {
        val calendarList = genMonthCalendarList()
        val monthList = genMonthStringArray(calendarList)

        SimpleListDialog.build(context, null, monthList) { pos ->
            setMonth(calendarList[pos])
        }
    }

    /**
     * The first entry is the current moment; each later entry is day 1 of the following month. For
     * October (index 9) the count is 3, which gives October, November, December; in December the
     * list holds December plus January of the next year.
     */
    private fun genMonthCalendarList(): MutableList<Calendar> {
        val maxMonth = Calendar.getInstance()
        val currentMonth = maxMonth[Calendar.MONTH]

        val maxMonthList = getMonthCountUntilYear(currentMonth)
        val arr = mutableListOf<Calendar>()
        arr.add(getNextMonth(maxMonth))
        var point = 0
        while (arr.size < maxMonthList - 1) {
            arr.add(getNextMonth(arr[point]))
            point++
        }

        val ret = mutableListOf<Calendar>()
        ret.add(maxMonth)
        ret.addAll(arr)

        return ret
    }

    /**
     * Calendar.MONTH is zero-based, so 12 minus the index counts the months from now through
     * December inclusive.
     */
    private fun getMonthCountUntilYear(currentMonth: Int) = 12 - currentMonth

    private fun genMonthStringArray(calendarList: MutableList<Calendar>): Array<String> {
        val monthArr = Array(calendarList.size) { "" }

        for (x in 0 until calendarList.size) {
            monthArr[x] = getMonth(calendarList[x])
        }

        return monthArr
    }

    private fun getMonth(month: Calendar): String {
        // Android's DateFormat pads "MM" to two digits, which is why the when matches "01" to
        // "12".
        val yearText = android.text.format.DateFormat.format("yyyy", month).toString()
        val monthText = android.text.format.DateFormat.format("MM", month).toString()
        val monthname = when (monthText) {
            "01" -> "Январь"
            "02" -> "Февраль"
            "03" -> "Март"
            "04" -> "Апрель"
            "05" -> "Май"
            "06" -> "Июнь"
            "07" -> "Июль"
            "08" -> "Август"
            "09" -> "Сентябрь"
            "10" -> "Октябрь"
            "11" -> "Ноябрь"
            "12" -> "Декабрь"
            else -> ""
        }

        return "$monthname $yearText"
    }

    fun setItems(items: List<Pair<Int, Long>>) {
        adapter.setItems(items)
    }

    /**
     * Reads llDays, which build assigns, so it must not run before build.
     */
    fun setParams(params: Params) {
        llDays.visibility = if (params.withDays) View.VISIBLE else View.GONE
        withAnotherMonthsDays = params.withAnotherMonthsDays
        adapter.setWithAnotherMonth(withAnotherMonthsDays)
    }

    fun changeMonth(direction: Direction) {
        when (direction) {
            Direction.NEXT_MONTH -> setNextMonth()
            Direction.PREV_MONTH -> setPreviousMonth()
        }
    }

    fun setSelectMonthListener(selectMonthListener: ICommand<Long>) {
        this.changeMonthListener = selectMonthListener
    }

    fun setSelectDateListener(selectDateListener: ICommand<Pair<String, Long>>) {
        this.selectDateListener = selectDateListener
    }

    /**
     * Returns the displayed month's millis and the last tapped cell's millis, the latter 0 if no
     * cell was tapped.
     */
    fun update(): Pair<Long, Long> = Pair(month.timeInMillis, lastSelectedDate)

    private fun isDayFromAnotherMonth(gv: Int, pos: Int) = (gv > 10 && pos < 8) || (gv < 7 && pos > 28) // for days on another month
}

/*
 * Builds a month grid for a calendar grid view. setMonth or setItems calls refreshDays, which
 * fills daysString with whole Monday-first weeks of (yyyy-MM-dd text, epoch millis) pairs: first
 * the trailing days of the previous month, then the shown month, then days of the next month.
 * getView draws one CalendarDayItemView per cell, marking today, the selected date and whether the
 * cell belongs to the shown month. While drawing, it also records the millis of today and of the
 * selected cell for getSelectedDateLong. setMonth must run before setItems or refreshDays, because
 * month is lateinit.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.model.CalendarDayModel
import su.priritia.pivnoidvor.view.CalendarDayItemView

class CalendarAdapter(var context: Context) : BaseAdapter() {

    private val TAG = "CalendarAdapter"
    /**
     * Grid cells in display order. The text side is compared with today and with selectedDate, so
     * both must use the df pattern.
     */
    private val daysString: MutableList<Pair<String, Long>> = ArrayList()
    private lateinit var month: Calendar
    private lateinit var pMonth: GregorianCalendar
    private lateinit var pMonthMaxSet: GregorianCalendar
    private var maxP: Int = 0
    private var calMaxP: Int = 0
    /**
     * Weekday of the month's 1st, with Monday = 1 and Sunday = 7. The 1st sits at index firstDay -
     * 1 in the grid.
     */
    private var firstDay: Int = 0
    private var maxWeekNumber: Int = 0
    private var monthLength: Int = 0
    private var withAnotherMonth = true

    private var currentDayLong = 0L
    private var selectedDateLong = 0L

    private var items : List<Pair<Int, Long>> = ArrayList()

    private val df: DateFormat = makeFormatter()

    private var selectMonthListener: ICommand<Long?>? = null
    private var selectedDate: String? = null

    /**
     * Moves the passed calendar itself to day 1, so the caller's object is changed, then rebuilds
     * the grid.
     */
    fun setMonth(month: Calendar) {
        this.month = month
        month.set(Calendar.DATE, 1)
        refreshDays()
    }

    fun setItems(items : List<Pair<Int, Long>>) {
        this.items = items
        refreshDays()
    }

    override fun getCount(): Int {
        return daysString.size
    }

    override fun getItem(position: Int): Any {
        return daysString[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * A new view is made on every call and convertView is not reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = CalendarDayItemView(context)
        val today = df.format(System.currentTimeMillis())
        // Day of month without leading zeros, e.g. a cell ending in -05 shows 5.
        val day = daysString[position].first.split("-")[2].replaceFirst("^0*".toRegex(), "")

        val currentDay = today == daysString[position].first
        // A day above 1 placed before firstDay belongs to the previous month, and a day below 7
        // placed after index 28 belongs to the next month.
        val currentMonth = !((day.toInt() > 1 && position < firstDay) || (day.toInt() < 7 && position > 28))

        val selected = selectedDate != null && selectedDate == daysString[position].first
        // These values are stored only when a cell is drawn, so getSelectedDateLong reflects only
        // cells already rendered.
        if (currentDay) {
            this.currentDayLong = daysString[position].second
        }
        if (selected) {
            this.selectedDateLong = daysString[position].second
        }

        val data = CalendarDayModel.builder()
                .currentDay(currentDay)
                .currentMonth(currentMonth)
                .selected(selected)
                .text(day)
                .build()
        // Same as withAnotherMonth || currentMonth. When this is false the cell is left blank.
        if (withAnotherMonth || !withAnotherMonth && currentMonth) {
            view.setData(data)
        }
        return view
    }

    fun isClickable(position: Int) = availableTodayAndLater(position)

    /**
     * Clearing the time fields makes timeInMillis today's midnight in the default zone, so cells
     * from today onward pass.
     */
    private fun availableTodayAndLater(position: Int): Boolean {
        val calendar = Calendar.getInstance()
        calendar.clear(Calendar.AM_PM)
        calendar.clear(Calendar.MILLISECOND)
        calendar.clear(Calendar.SECOND)
        calendar.clear(Calendar.MINUTE)
        calendar.clear(Calendar.HOUR_OF_DAY)
        calendar.clear(Calendar.HOUR)
        return daysString[position].second >= calendar.timeInMillis
    }

    private fun availableDaysCount(position: Int, days: Int): Boolean {
        val calendar = Calendar.getInstance()
        calendar.clear(Calendar.AM_PM)
        calendar.clear(Calendar.MILLISECOND)
        calendar.clear(Calendar.SECOND)
        calendar.clear(Calendar.MINUTE)
        calendar.clear(Calendar.HOUR_OF_DAY)
        calendar.clear(Calendar.HOUR)
        // The 24L keeps the product a Long. With days = 3 the window covers today plus the next
        // two days.
        val endDate = calendar.timeInMillis + days * 24L * 60 * 60 * 1000
        return daysString[position].second >= calendar.timeInMillis &&
                daysString[position].second < endDate
    }

    fun getDatePair(position: Int): Pair<String, Long> {
        return daysString[position]
    }

    fun refreshDays() {
        daysString.clear()
        pMonth = month.clone() as GregorianCalendar
        month.firstDayOfWeek = Calendar.MONDAY
        firstDay = month.get(Calendar.DAY_OF_WEEK) - 1
        if (firstDay == 0) firstDay = 7
        // Weeks are counted with Monday first, and monthLength is that many full rows of 7.
        maxWeekNumber = month.getActualMaximum(Calendar.WEEK_OF_MONTH)
        monthLength = maxWeekNumber * 7
        maxP = getMaxP()
        // Example: a month starting on Wednesday after a 30-day month gives firstDay 3 and calMaxP
        // 28, so the grid opens on the 29th and 30th, then the 1st. A month starting on Monday
        // gives calMaxP + 1 past the previous month's end, the lenient calendar rolls to the 1st,
        // and no leading days appear.
        calMaxP = maxP - (firstDay - 1)

        pMonthMaxSet = pMonth.clone() as GregorianCalendar
        pMonthMaxSet.set(Calendar.DAY_OF_MONTH, calMaxP + 1)

        for (n in 0 until monthLength) {

            val date = Pair(df.format(pMonthMaxSet.time), pMonthMaxSet.timeInMillis)
            pMonthMaxSet.add(Calendar.DATE, 1)
            daysString.add(date)
        }

        // The listener receives the 1st of the shown month after the grid is rebuilt.
        selectMonthListener?.exec(month.timeInMillis)
        notifyDataSetChanged()
    }

    /**
     * Returns the previous month's length and leaves pMonth set to that month. For January it uses
     * December of the prior year.
     */
    private fun getMaxP() = when (month.get(Calendar.MONTH)) {
        month.getActualMinimum(Calendar.MONTH) -> {
            pMonth.set(month.get(Calendar.YEAR) - 1, month.getActualMaximum(Calendar.MONTH), 1)
            pMonth.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        else -> {
            pMonth.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1)
            pMonth.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
    }

    fun setSelectedDate(selectedDate: String) {
        this.selectedDate = selectedDate
    }

    fun setSelectMonthListener(l: ICommand<Long?>) {
        this.selectMonthListener = l
    }

    fun getSelectedDate(): String {
        return selectedDate ?: ""
    }

    /**
     * Falls back to today's millis when no selected cell has been drawn, and gives 0 if neither
     * has been drawn.
     */
    fun getSelectedDateLong(): Long {
        return if (selectedDateLong == 0L) currentDayLong else selectedDateLong
    }

    fun setWithAnotherMonth(withAnotherMonth: Boolean) {
        this.withAnotherMonth = withAnotherMonth
    }

    /**
     * df uses this pattern both for cell keys and for today, so selectedDate must also be
     * yyyy-MM-dd.
     */
    fun makeFormatter(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd", Locale("ru"))
    }
}

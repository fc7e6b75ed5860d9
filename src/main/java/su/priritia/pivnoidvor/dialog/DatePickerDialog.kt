/*
 * Full-screen date-picking dialog built around a CalendarView with month arrows, a selected-date
 * title and a month label; it reports the outcome through an optional OK/Cancel callback. Views
 * are bound in initViews and wired in onCreateView, so both must have run before setCalendarParams
 * or make touch calendarView. A caller chains setCalendarParams and setButtonsListener, then calls
 * make, which refreshes the calendar, puts today's date in the title and shows the dialog. Each
 * button dismisses the dialog first and then reports.
 */
package su.priritia.pivnoidvor.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.utils.UtilsFormatter
import su.priritia.pivnoidvor.helpers.utils.firstCharToUpper
import su.priritia.pivnoidvor.view.CalendarView
import su.priritia.pivnoidvor.view.Params

class DatePickerDialog : BaseAlertDialog {

    private lateinit var tvCalendarTitle: TextView
    private lateinit var ivArrowPrev: ImageView
    private lateinit var tvCalendarMonth: TextView
    private lateinit var ivArrowNext: ImageView
    private lateinit var calendarView: CalendarView
    private lateinit var tvCancel: TextView
    private lateinit var tvOK: TextView

    /**
     * Null until setButtonsListener is called; without it the buttons only dismiss.
     */
    private var buttonsListener: ICommand<Pair<Boolean, Long>>? = null

    private var dateListener: ICommand<Long>? = null

    constructor(context: Context) : super(context) {
        fullScreen()
    }

    constructor(context: Context, cancelable: Boolean) : super(context, cancelable) {
        fullScreen()
    }

    override fun getLayoutRes() = R.layout.dialog_date_picker

    override fun initViews() {
        tvCalendarTitle = findViewById(R.id.tvCalendarTitle)
        ivArrowPrev = findViewById(R.id.ivArrowPrev)
        tvCalendarMonth = findViewById(R.id.tvCalendarMonth)
        ivArrowNext = findViewById(R.id.ivArrowNext)
        calendarView = findViewById(R.id.calendarView)
        tvCancel = findViewById(R.id.tvCancel)
        tvOK = findViewById(R.id.tvOK)
    }

    override fun onCreateView() {
        tvCancel.setOnClickListener {
            dismiss()
            buttonsListener?.exec(Pair(false, 0L))
        }
        tvOK.setOnClickListener {
            dismiss()
            // The value is read from the calendar's current selection at the moment of the tap,
            // after dismissing.
            buttonsListener?.exec(Pair(true, calendarView.getSelectedLong()))
        }
        calendarView.setSelectDateListener {
            // The title follows the selection, formatting the event's second component as a
            // day-of-week, day and month string.
            tvCalendarTitle.text = UtilsFormatter.get_EE_dd_MMMM(it.second)
        }
        calendarView.setSelectMonthListener {
            // The formatted month-year label has its first character upper-cased.
            tvCalendarMonth.text = UtilsFormatter.get_LLLL_YYYY(it).firstCharToUpper()
        }
        ivArrowNext.setOnClickListener {
            calendarView.changeMonth(CalendarView.Direction.NEXT_MONTH)
        }
        ivArrowPrev.setOnClickListener {
            calendarView.changeMonth(CalendarView.Direction.PREV_MONTH)
        }
    }

    fun setCalendarParams(params: Params): DatePickerDialog {
        // Throws UninitializedPropertyAccessException if called before initViews has bound
        // calendarView.
        calendarView.setParams(params)
        return this
    }

    /**
     * Sets the OK/Cancel callback: (true, selected millis) on OK, (false, 0) on Cancel.
     */
    fun setButtonsListener(listener: ICommand<Pair<Boolean,Long>>): DatePickerDialog {
        buttonsListener = listener
        return this
    }

    fun make() {
        calendarView.refreshCalendar()
        // The title starts at the current time, not at the date the params select, until the user
        // picks a date.
        tvCalendarTitle.text = UtilsFormatter.get_EE_dd_MMMM(System.currentTimeMillis())
        show()
    }

}

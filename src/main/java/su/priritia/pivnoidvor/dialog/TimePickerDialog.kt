/*
 * Shows hour and minute wheels and hands the chosen time to a listener when OK or Cancel is
 * tapped. initViews binds the views and onCreateView wires both buttons. setData then fills the
 * wheels and sets the starting selection, and because it touches the lateinit pickers it needs
 * initViews to have run first. pickerData is the shared state: setData or setDefaultTime seed it,
 * each wheel listener changes one half of it on a scroll, and the buttons read it.
 */
package su.priritia.pivnoidvor.dialog

import android.content.Context
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import kotlin.Pair
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand

class TimePickerDialog : BaseAlertDialog {

    constructor(context: Context) : super(context)
    constructor(context: Context, cancelable: Boolean) : super(context, cancelable)

    private lateinit var tvOK: TextView
    private lateinit var tvCancel: TextView

    // Hours picker
    private lateinit var pickerHours: WheelPicker
    private lateinit var hours: ArrayList<Int>

    // Minutes picker
    private lateinit var pickerMinutes: WheelPicker
    private lateinit var minutes: ArrayList<String>
    private var pickerData: Pair<Int, Int> = Pair(0, 0)

    /**
     * Receives (true, time) from OK and (false, time) from Cancel after the dialog is dismissed,
     * where time is the (hour, minute) pair.
     */
    private var buttonsListener: ICommand<Pair<Boolean, Pair<Int, Int>>>? = null

    override fun getLayoutRes(): Int = R.layout.dialog_time_picker

    override fun initViews() {
        pickerHours = findViewById(R.id.pickerHours)
        pickerMinutes = findViewById(R.id.pickerMinutes)
        tvCancel = findViewById(R.id.tvCancel)
        tvOK = findViewById(R.id.tvOK)
    }

    override fun onCreateView() {
        tvCancel.setOnClickListener {
            dismiss()
            buttonsListener?.exec(Pair(false, pickerData))
        }
        tvOK.setOnClickListener {
            dismiss()
            buttonsListener?.exec(Pair(true, pickerData))
        }
    }

    fun setData(date: Pair<Int, Int>, currentTimeAsDefault: Boolean): TimePickerDialog {
        pickerData = date

        // Hours run 11 through 23 and then 0, so index 0 is 11 and midnight is the last of 14
        // entries.
        hours = ArrayList((11..23).toList())
        hours.add(0)

        // Normalize values to String "00" view
        val tmp: List<Int> = listOf(0, 15, 30, 45)
        // Minutes are only quarter-hours, stored as "00", "15", "30" and "45", and the selection
        // listener turns them back into Int.
        minutes = ArrayList(tmp.map { DecimalFormat("00").format(it) })

        pickerHours.data = hours
        pickerMinutes.data = minutes

        if (currentTimeAsDefault) {
            setDefaultTime()
        } else {
            pickerHours.selectedItemPosition = hours.indexOf(pickerData.first)
            pickerMinutes.selectedItemPosition = minutes.indexOf(DecimalFormat("00").format(pickerData.second))
        }

        // These listeners are attached after the initial selection is set, and each one replaces
        // only its own half of pickerData.
        pickerHours.setOnItemSelectedListener { _, _, position -> pickerData = pickerData.copy(first = hours[position]) }
        pickerMinutes.setOnItemSelectedListener { _, _, position -> pickerData = pickerData.copy(second = minutes[position].toInt()) }

        return this
    }

    /**
     * Set current time as default at picker time
     */
    private fun setDefaultTime() {
        val calendar = Calendar.getInstance()
        val hours = calendar.get(Calendar.HOUR_OF_DAY)
        val minutes = calendar.get(Calendar.MINUTE)

        // Set default hour
        if (this.hours.contains(hours)) {
            pickerHours.selectedItemPosition = this.hours.indexOf(hours)

            // Set default minutes, normalized to 15 minutes earlier
            val mins = (minutes / 15 * 15)
            // For 14:37, 37 / 15 * 15 gives 30, so the wheel lands on "30" and pickerData becomes
            // (14, 30).
            pickerMinutes.selectedItemPosition = this.minutes.indexOf(DecimalFormat("00").format(mins))

            pickerData = Pair(hours, mins)
        } else {
            // Get default first time if current hour not contains in set of available hours
            pickerData = Pair(this.hours[0], this.minutes[0].toInt())
        }
    }

    fun setButtonsListeners(bListener: ICommand<Pair<Boolean, Pair<Int, Int>>>): TimePickerDialog {
        buttonsListener = bListener
        return this
    }
}

/*
 * Draws one day cell of a calendar grid. setData shows the day text, registers a listener on the
 * model that reruns setData whenever the model reports a change, and then colours the cell by
 * month, today and selection. build must run first so tvDate is assigned.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.CalendarDayModel

class CalendarDayItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<CalendarDayModel>(context, attrs, defStyleAttr) {

    private lateinit var tvDate: TextView

    init {
        setMatchMatch()
    }

    override fun setData(model: CalendarDayModel) {
        tvDate.text = model.text
        // Each bind registers the listener again, so later updates to this model redraw this view.
        model.setUpdateListener { setData(model) }
        setState(model.isCurrentDay, model.isCurrentMonth, model.isSelected)
    }

    override fun build(v: FrameLayout) {
        tvDate = v.findViewById(R.id.tvDate)
    }

    /**
     * Days outside the current month get only the faded text colour, even if selected. Within the
     * month, today gets red text, and any selected day gets white text on a red oval.
     */
    private fun setState(isCurrentDay: Boolean, isCurrentMonth: Boolean, isSelected: Boolean) {
        if (!isCurrentMonth) {
            tvDate.setTextColor(resources.getColor(R.color.transparent30))
        } else {
            if (isCurrentDay) {
                tvDate.setTextColor(resources.getColor(R.color.red_eb))
                if (isSelected) {
                    tvDate.setTextColor(resources.getColor(R.color.white))
                    tvDate.background = resources.getDrawable(R.drawable.shape_oval_red)
                }
            } else {
                tvDate.setBackgroundColor(resources.getColor(R.color.app_transparent))
                if (isSelected) {
                    tvDate.setTextColor(resources.getColor(R.color.white))
                    tvDate.background = resources.getDrawable(R.drawable.shape_oval_red)
                }
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.view_calendar_day_item


}

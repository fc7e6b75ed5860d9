/*
 * Binds an OrderInfoDateNumber list item: build looks up the two text views in the inflated
 * layout, and setData then fills in the date as given and the order number through a format
 * string.
 */
package su.priritia.pivnoidvor.view.order.info

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.OrderInfoDateNumber
import su.priritia.pivnoidvor.view.CustomListItemView

class OrderInfoDateNumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomListItemView<OrderInfoDateNumber>(context, attrs) {

    private lateinit var tvDate: AppCompatTextView
    private lateinit var tvOrderNumber: AppCompatTextView

    override fun getLayoutRes() = R.layout.view_order_info_date_number

    init {
        setMatchWrap()
    }

    override fun setData(model: OrderInfoDateNumber) {
        tvDate.text = model.date
        // The order number is turned into text first because the number_s resource is formatted
        // with a string argument.
        tvOrderNumber.text = resources.getString(R.string.number_s, model.orderNumber.toString())
    }

    override fun build(v: FrameLayout) {
        tvDate = v.findViewById(R.id.tvDate)
        tvOrderNumber = v.findViewById(R.id.tvOrderNumber)
    }
}

/*
 * Shows one order in a list. build looks up the child views in the inflated layout and stores them
 * in lateinit fields, and setData then copies date, number, status, address, city and price from
 * the item's orderData into them. setData depends on build having run first, because reading an
 * unassigned lateinit field throws UninitializedPropertyAccessException. hideBottomSeparator lets
 * the caller switch the divider under the row on or off.
 */
package su.priritia.pivnoidvor.view.order

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.formatWithSpaceAndRouble
import su.priritia.pivnoidvor.helpers.utils.to_dd_dot_MM
import su.priritia.pivnoidvor.model.IOrderItem
import su.priritia.pivnoidvor.view.CustomListItemView

class OrderItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomListItemView<IOrderItem>(context, attrs, defStyleAttr) {

    private lateinit var clRoot: ConstraintLayout
    private lateinit var tvDate: AppCompatTextView
    private lateinit var tvOrderNumber: AppCompatTextView
    private lateinit var tvStatus: AppCompatTextView
    private lateinit var tvAddress: AppCompatTextView
    private lateinit var tvPrice: AppCompatTextView
    private lateinit var bottomSeparator: View
    private lateinit var tvCity: AppCompatTextView

    init {
        setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        clRoot = v.findViewById(R.id.clRoot)
        tvDate = v.findViewById(R.id.tvDate)
        tvOrderNumber = v.findViewById(R.id.tvOrderNumber)
        tvStatus = v.findViewById(R.id.tvStatus)
        tvAddress = v.findViewById(R.id.tvAddress)
        tvPrice = v.findViewById(R.id.tvPrice)
        tvCity = v.findViewById(R.id.tvCity)
        bottomSeparator = v.findViewById(R.id.bottomSeparator)
    }

    override fun getLayoutRes(): Int = R.layout.view_order_item

    override fun setData(model: IOrderItem) {

        tvDate.text = model.orderData.dateAsLong.to_dd_dot_MM()
        // The numeric id is converted to text and substituted into the number_s string resource.
        tvOrderNumber.text = resources.getString(R.string.number_s, model.orderData.id.toString())
        tvAddress.text = model.orderData.address
        tvPrice.text = model.orderData.price.formatWithSpaceAndRouble(context)
        tvCity.text = model.orderData.city
        // If raw, its status or the description is null, the view receives null, which a TextView
        // displays as empty text.
        tvStatus.text = model.orderData.raw?.status?.description
    }

    /**
     * INVISIBLE rather than GONE keeps the separator's space, so the row height is the same
     * whether the divider is shown or hidden.
     */
    fun hideBottomSeparator(invisible: Boolean) {
        if (invisible) {
            bottomSeparator.visibility = View.INVISIBLE
        } else {
            bottomSeparator.visibility = View.VISIBLE
        }
    }
}

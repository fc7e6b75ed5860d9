/*
 * Shows a pickup order summary: a product count worded by plural rules, a price formatted in
 * roubles and a yellow action button, all filled from one Triple passed to setData. build looks up
 * the child views in the inflated layout and setData writes into them, so build has to run before
 * setData or the lateinit fields throw.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.formatWithSpaceAndRouble
import su.priritia.pivnoidvor.model.WorkingButtonModel

class MakeOrderPickupView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CustomListItemView<Triple<Int, Double, WorkingButtonModel>>(context, attrs) {

    // region Views
    private lateinit var clRoot: ConstraintLayout
    private lateinit var tvTotalLabel: AppCompatTextView
    private lateinit var tvTotal: AppCompatTextView
    private lateinit var tvPrice: AppCompatTextView
    private lateinit var yellowButton: YellowButton
    // endregion

    override fun getLayoutRes() = R.layout.view_make_order_pickup

    init {
        setMatchWrap()
    }

    override fun setData(model: Triple<Int, Double, WorkingButtonModel>) {
        tvPrice.text = model.second.formatWithSpaceAndRouble(context)
        // model.first is both the plural selector and the format argument, e.g. 3 picks the plural
        // form for 3 and puts 3 into it.
        tvTotal.text = resources.getQuantityString(
                R.plurals.d_products_for_price,
                model.first,
                model.first)
        yellowButton.setData(model.third)
    }

    override fun build(v: FrameLayout) {
        clRoot = v.findViewById(R.id.clRoot)
        tvTotalLabel = v.findViewById(R.id.tvTotalLabel)
        tvTotal = v.findViewById(R.id.tvTotal)
        tvPrice = v.findViewById(R.id.tvPrice)
        yellowButton = v.findViewById(R.id.yellowButton)
    }

}

/*
 * Shows an order's price summary: the product count with its total, the prepayment, and the unpaid
 * remainder. setData reads everything from model.orderData and passes it to three setters. Each
 * setter switches the visibility of a Group of views and fills in an amount formatted in roubles.
 * build must assign the lateinit views before setData runs, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package su.priritia.pivnoidvor.view.order.info

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.helpers.utils.formatWithSpaceAndRouble
import su.priritia.pivnoidvor.model.OrderInfoPrices
import su.priritia.pivnoidvor.view.CustomListItemView

class OrderInfoPricesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomListItemView<OrderInfoPrices>(context, attrs) {

    private lateinit var clRoot: ConstraintLayout
    private lateinit var tvTotal: AppCompatTextView
    private lateinit var tvTotalPrice: AppCompatTextView
    private lateinit var tvPrepayment: AppCompatTextView
    private lateinit var tvPrepaymentPrice: AppCompatTextView
    private lateinit var tvRemain: AppCompatTextView
    private lateinit var tvRemainPrice: AppCompatTextView
    private lateinit var groupRemain: Group
    private lateinit var groupPrepayment: Group

    override fun getLayoutRes() = R.layout.view_order_info_prices

    init {
        setMatchWrap()
    }

    override fun setData(model: OrderInfoPrices) {
        // The count is the number of product entries, not the sum of their quantities.
        setTotalPrice(model.orderData.products.size, model.orderData.price)
        setPrepayment(model.orderData.prepayment)
        setRemain(model.orderData.price, model.orderData.prepayment)
    }

    private fun setRemain(price: Int, prepayment: Int) {
        // Negative when the prepayment does not cover the whole price
        val remain = prepayment - price
        // Example: a price of 1500 and a prepayment of 500 give a remain of -1000, so the
        // condition is true and -1000 is formatted; once the prepayment equals or exceeds the
        // price, the condition is false.
        groupRemain.visibility = (remain < 0).asVisibility(true)
        tvRemainPrice.text = remain.formatWithSpaceAndRouble(context)
    }

    private fun setPrepayment(prepayment: Int) {
        // A prepayment of zero or less makes the condition false, but the amount text is still
        // written.
        groupPrepayment.visibility = (prepayment > 0).asVisibility()
        tvPrepaymentPrice.text = prepayment.formatWithSpaceAndRouble(context)
    }

    private fun setTotalPrice(size: Int, price: Int) {
        // size is passed twice: once to pick the plural form and once as the format argument.
        tvTotal.text = resources.getQuantityString(R.plurals.d_products_for_price, size, size)
        tvTotalPrice.text = price.formatWithSpaceAndRouble(context)
    }


    override fun build(v: FrameLayout) {
        clRoot = v.findViewById(R.id.clRoot)
        tvTotal = v.findViewById<AppCompatTextView>(R.id.tvTotal)
        tvTotalPrice = v.findViewById<AppCompatTextView>(R.id.tvTotalPrice)
        tvPrepayment = v.findViewById<AppCompatTextView>(R.id.tvPrepayment)
        tvPrepaymentPrice = v.findViewById<AppCompatTextView>(R.id.tvPrepaymentPrice)
        tvRemain = v.findViewById<AppCompatTextView>(R.id.tvRemain)
        tvRemainPrice = v.findViewById<AppCompatTextView>(R.id.tvRemainPrice)
        groupRemain = v.findViewById<Group>(R.id.groupRemain)
        groupPrepayment = v.findViewById<Group>(R.id.groupPrepayment)
    }
}

/*
 * Binds a catalog entry to a product row with a title, description, price, unit text and a
 * CounterView for the quantity. setData fills the text views and wires the counter. The counter's
 * callbacks forward the model through countListener, and they also fire delListener when the count
 * falls to zero. invisibleBottomSeparator lets the list owner hide the row's divider while keeping
 * its space.
 */
package su.priritia.pivnoidvor.view.catalog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.formatWithSpaceAndRouble
import su.priritia.pivnoidvor.model.CatalogItemModel
import su.priritia.pivnoidvor.view.CounterView
import su.priritia.pivnoidvor.view.CustomListItemView

class CatalogItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CustomListItemView<CatalogItemModel>(context, attrs) {

    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvDescription: AppCompatTextView
    private lateinit var tvPrice: AppCompatTextView
    private lateinit var tvUnit: AppCompatTextView
    private lateinit var counterView: CounterView
    private lateinit var bottomSeparator: View

    var countListener: ((CatalogItemModel) -> Unit)? = null
    /**
     * The Boolean is true in the only call shown, which is made when the counter reports a lower
     * bound of zero.
     */
    var delListener: ((Boolean, CatalogItemModel) -> Unit)? = null

    init {
        setMatchWrap()
    }

    override fun setData(model: CatalogItemModel) {
        tvTitle.text = model.modelTitle
        tvDescription.text = model.item.description
        tvPrice.text = model.cartPrice.toDouble().formatWithSpaceAndRouble(context)
        tvUnit.text = makeUnit(model.item.multiplicityFormatted(), model.cartUnit)

        setupCounterView(model)
    }

    private fun setupCounterView(model: CatalogItemModel) {
        counterView.setCountListener {
            // Stores the new count in the model first, so that countListener sees the updated
            // value.
            model.countData.count = it
            countListener?.invoke(model)
        }
        counterView.setLowerBoundListener {
            // Only a lower bound of zero signals removal. Other lower bounds just report the
            // model, and this callback does not rewrite the model's count.
            if (it == 0) {
                delListener?.invoke(true, model)
            }
            countListener?.invoke(model)
        }
        counterView.setUpperBoundListener {
            countListener?.invoke(model)
        }

        counterView.setData(model.countData)
    }

    private fun makeUnit(multiplicityToBuy: String?, unit: String?): String {
        // Nulls are dropped before joining. For example, ("6", "pcs") gives "6 pcs", (null, "pcs")
        // gives "pcs", and two nulls give an empty string.
        return listOfNotNull(multiplicityToBuy, unit).joinToString(" ")
    }

    override fun build(v: FrameLayout) {
        tvTitle =
            v.findViewById(R.id.tvTitle)
        tvDescription =
            v.findViewById(R.id.tvDescription)
        tvPrice =
            v.findViewById(R.id.tvPrice)
        tvUnit =
            v.findViewById(R.id.tvUnit)
        counterView =
            v.findViewById(R.id.counterView)
        bottomSeparator = v.findViewById(R.id.bottomSeparator)
    }

    override fun getLayoutRes(): Int = R.layout.view_product_categories_item

    fun invisibleBottomSeparator(invisible: Boolean) {
        if (invisible) {
            // INVISIBLE rather than GONE keeps the separator's height, so the row stays the same
            // size.
            bottomSeparator.visibility = View.INVISIBLE
        } else {
            bottomSeparator.visibility = View.VISIBLE
        }
    }
}

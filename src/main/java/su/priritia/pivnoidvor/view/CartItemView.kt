/*
 * Renders one cart row from a CartItemWithCount. Title, description and formatted price come from
 * model.item, and an embedded CounterView edits model.countData. Counter and delete-button events
 * go out through three nullable listener properties, which a host sets to react to quantity
 * changes and removal requests.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.formatWithSpaceAndRouble
import su.priritia.pivnoidvor.model.CatalogItemModel
import su.priritia.pivnoidvor.test.CartItemWithCount

class CartItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomListItemView<CartItemWithCount>(context, attrs) {
    init {
        setMatchWrap()
    }

    /**
     * Receives the whole row model after count changes, including lower- and upper-bound hits.
     */
    var countListener: ((CartItemWithCount) -> Unit)? = null
    var catalogItemListener: ((CatalogItemModel) -> Unit)? = null
    /**
     * The Boolean is false when the delete button is pressed and true when a decrement reaches
     * zero.
     */
    var delListener: ((Boolean, CartItemWithCount) -> Unit)? = null
    override fun setData(model: CartItemWithCount) {
        tvTitle.text = model.item.cartTitle
        tvDescription.text = model.item.cartDesc
        val price = model.item.cartPrice.toDouble()
        tvPrice.text = price.formatWithSpaceAndRouble(context)

        setupCounterView(model)

    }


    /**
     * Listeners are reinstalled on every setData and capture the current model, so a reused row
     * reports its latest item.
     */
    private fun setupCounterView(model: CartItemWithCount) {
        bDelete.setOnClickListener {
            delListener?.invoke(false, model)
        }
        // CounterView changes this same CountData object in place on each click, so the row model
        // is already current when the listeners below run.
        counterView.setData(model.countData)
        counterView.setCountListener {
            model.countData.count = it
            countListener?.invoke(model)
        }
        counterView.setLowerBoundListener {
            // The counter reports the raw count before clamping it to minCount. A 0 here means a
            // decrement went to zero (for example minCount 1, count 1, minus pressed), and the row
            // treats that as a removal request.
            if (it == 0) {
                delListener?.invoke(true, model)
            }
            countListener?.invoke(model)
        }
        counterView.setUpperBoundListener {
            countListener?.invoke(model)
        }
    }

    private lateinit var tvTitle: AppCompatTextView
    private lateinit var bDelete: Button
    private lateinit var tvDescription: AppCompatTextView
    private lateinit var tvPrice: AppCompatTextView
    private lateinit var counterView: CounterView
    private lateinit var bottomSeparator: View
    override fun getLayoutRes(): Int {
        return R.layout.view_cart_item
    }

    override fun build(v: FrameLayout) {
        tvTitle =
            v.findViewById(R.id.tvTitle)
        bDelete = v.findViewById(R.id.bDelete)
        tvDescription = v.findViewById(R.id.tvDescription)
        tvPrice =
            v.findViewById(R.id.tvPrice)
        counterView =
            v.findViewById(R.id.counterView)
        bottomSeparator =
            v.findViewById(R.id.bottomSeparator)
    }

    /**
     * INVISIBLE rather than GONE keeps the separator's space, so the row height does not change.
     */
    fun hideBottomSeparator(hide: Boolean) {
        bottomSeparator.visibility = if (hide) View.INVISIBLE else View.VISIBLE
    }
}

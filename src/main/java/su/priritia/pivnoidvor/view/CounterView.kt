/*
 * A plus/minus counter bound to a mutable CountData. setData renders the model and installs click
 * handlers. Each handler changes the model in place, clamps it to minCount and, when maxCount is
 * nonzero, to maxCount, re-renders, and then notifies listeners. Bound listeners fire before
 * clamping and get the out-of-range value.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.model.CountData

class CounterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomListItemView<CountData>(context, attrs) {

    /**
     * Step operands handed to CountData.updateCount.
     */
    companion object {
        private const val MINUS = -1
        private const val PLUS = 1
    }

    init {
        setWrapWrap()
    }


    override fun setData(model: CountData) {
        updateCount(model)
        setListeners(model)
    }

    /**
     * Calling setData again replaces both handlers, so clicks act on the latest model.
     */
    private fun setListeners(model: CountData) {
        bCounterPlus.setOnClickListener {
            updateCount(model, PLUS)
            countListener?.exec(model.count)
            countLambda?.invoke(model.count)
        }
        bCounterMinus.setOnClickListener {
            updateCount(model, MINUS)
            countListener?.exec(model.count)
            countLambda?.invoke(model.count)
        }
    }

    private fun updateCount(model: CountData) {
        tvCounterCount.text = model.count.toString()
        // Visibility of the minus button and the count text depends only on whether count is above
        // zero. INVISIBLE is the hidden state, so both keep their layout space.
        bCounterMinus.visibility = (model.count > 0).asVisibility(false, View.INVISIBLE)
        tvCounterCount.visibility = (model.count > 0).asVisibility(false, View.INVISIBLE)
        checkEnabled(model)
    }

    private fun updateCount(model: CountData, operand: Int) {
        model.updateCount(operand)
        // For example, if the step leaves count at 0 with minCount 1, lowerBound receives 0 and
        // count is reset to 1.
        if (model.count < model.minCount) {
            lowerBound?.invoke(model.count)
            model.count = model.minCount
        }

        // maxCount 0 means no upper limit. Above the limit, upperBound sees the excess count
        // before decCount steps it back.
        if (model.maxCount != 0 && model.count > model.maxCount) {
            upperBound?.invoke(model.count)
            model.decCount()
        }
        updateCount(model)
    }

    /**
     * Minus stays enabled unless count is below minCount and withLowerBound is set. Plus is
     * disabled only when maxCount is nonzero, count has reached it (for example maxCount 5, count
     * 5) and withUpperBound is set.
     */
    private fun checkEnabled(model: CountData) {
        if (model.count < model.minCount) {
            bCounterMinus.enabled(!model.withLowerBound)
        } else {
            bCounterMinus.enabled(true)
        }
        if (model.maxCount != 0 && model.count >= model.maxCount) {
            bCounterPlus.enabled(!model.withUpperBound)
        } else {
            bCounterPlus.enabled(true)
        }
    }

    private lateinit var bCounterMinus: Button
    private lateinit var tvCounterCount: AppCompatTextView
    private lateinit var bCounterPlus: Button
    override fun getLayoutRes(): Int {
        return R.layout.view_counter
    }

    override fun build(v: FrameLayout) {
        bCounterMinus =
            v.findViewById(R.id.bCounterMinus)
        tvCounterCount =
            v.findViewById(R.id.tvCounterCount)
        bCounterPlus =
            v.findViewById(R.id.bCounterPlus)
    }

    /**
     * The ICommand and lambda listeners are separate slots. Each click notifies both, and setting
     * one leaves the other in place.
     */
    private var countListener: ICommand<Int>? = null
    fun setCountListener(l: ICommand<Int>) {
        countListener = l
    }

    private var countLambda: ((Int) -> Unit)? = null
    fun setCountListener(l: (Int) -> Unit) {
        countLambda = l
    }

    private var lowerBound: ((Int) -> Unit)? = null
    fun setLowerBoundListener(l: (Int) -> Unit) {
        lowerBound = l
    }

    private var upperBound: ((Int) -> Unit)? = null
    fun setUpperBoundListener(l: (Int) -> Unit) {
        upperBound = l
    }
}

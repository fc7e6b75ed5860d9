/*
 * Draws one indicator dot whose background and size follow its IndicatorModel state. setData asks
 * the model's shapeListener for a drawable resource and resizes the frame for the state. It then
 * stores a closure in model.updater that reruns setData, so invoking updater restyles this view
 * from the model's current state.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.IndicatorModel
import su.priritia.pivnoidvor.model.IndicatorState

class SplashIndicatorView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : CustomListItemView<IndicatorModel>(context, attributeSet, defStyleAttr) {

    private lateinit var backg: FrameLayout

    override fun getLayoutRes(): Int = R.layout.view_onboarding_indicator

    override fun build(v: FrameLayout) {
        backg = v.findViewById(R.id.frameBackg)
    }

    override fun setData(model: IndicatorModel) {
        val resId = model.shapeListener(model.state)
        backg.setBackgroundResource(resId)
        updateWH(model.state)
        // Each call replaces the updater, so the model points at the last view bound to it.
        model.updater = { setData(model) }
    }

    private fun updateWH(state: IndicatorState) {
        // Both sides use the same dimension, so the dot stays square: size_16 when ACTIVE, size_8
        // when DEFAULT.
        val (w, h) = when (state) {
            IndicatorState.ACTIVE -> Pair(resources.getDimension(R.dimen.size_16).toInt(), resources.getDimension(R.dimen.size_16).toInt())
            IndicatorState.DEFAULT -> Pair(resources.getDimension(R.dimen.size_8).toInt(), resources.getDimension(R.dimen.size_8).toInt())
        }
        // Fresh params on each call, with size_4 margins on the left and right.
        val lp = FrameLayout.LayoutParams(w, h).apply {
            rightMargin = resources.getDimension(R.dimen.size_4).toInt()
            leftMargin = resources.getDimension(R.dimen.size_4).toInt()
        }
        backg.layoutParams = lp
    }
}

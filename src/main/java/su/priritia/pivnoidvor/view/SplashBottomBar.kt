/*
 * Splash footer that passes indicator data to a HorizontalIndicatorsView and forwards taps on its
 * root layout to a skip callback. The indicator calls need build to have found the views first.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.IndicatorModel
import android.view.View

class SplashBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomView(context, attrs, defStyleAttr) {

    /**
     * Defaults to a no-op, so a tap before setSkipListener does nothing. The click lambda reads
     * this field at tap time, so a later setSkipListener still applies.
     */
    private var skipListener: () -> Unit = {}

    private lateinit var llRoot: LinearLayout
    private lateinit var indicatorsView: HorizontalIndicatorsView

    override fun getLayoutRes(): Int = R.layout.view_splash_bottom_bar

    override fun build(v: FrameLayout) {
        llRoot = v.findViewById(R.id.llRoot)
        indicatorsView = v.findViewById(R.id.horizontalIndicators)
        setListeners()
    }

    private fun setListeners() {
        llRoot.setOnClickListener { skipListener() }
    }

    fun setSkipListener(l: () -> Unit) {
        skipListener = l
    }

    /**
     * viewListener turns each IndicatorModel into a View; both go straight to the indicators view.
     */
    fun setIndicators(model: List<IndicatorModel>, viewListener: (m: IndicatorModel) -> View) {
        indicatorsView.setData(model, viewListener)
    }

    fun updateIndicators() {
        indicatorsView.updateData()
    }

}

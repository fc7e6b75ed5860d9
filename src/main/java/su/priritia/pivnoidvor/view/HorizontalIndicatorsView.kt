/*
 * Lays out one child view per IndicatorModel in a LinearLayout, using a view factory supplied by
 * the caller. setData keeps the model list so that updateData can later call update on each model.
 * Before setData, updateData does nothing and returns null.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.IndicatorModel

class HorizontalIndicatorsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomView(context, attrs, defStyleAttr) {

    init {
        setMatchMatch()
    }

    override fun getLayoutRes(): Int = R.layout.view_vertical_indicators
    private lateinit var llContent: LinearLayout

    override fun build(v: FrameLayout) {
        llContent = v.findViewById(R.id.llContent)
    }

    private var models: List<IndicatorModel>? = null

    fun setData(
        model: List<IndicatorModel>,
        viewListener: (IndicatorModel) -> View
    ) {
        // Views are appended, not replaced. A second setData call adds its views after the earlier
        // ones, while models refers only to the newest list.
        this.models = model
        model.forEach { indicator ->
            llContent.addView(setParams(viewListener(indicator)))
        }
    }

    fun updateData(): Unit? = models?.forEach {
        it.update()
    }

    private fun setParams(v: View): View {
        // Every child gets wrap_content in both directions, which overrides any params the factory
        // set.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        v.layoutParams = params
        return v
    }
}

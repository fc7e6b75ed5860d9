/*
 * Inflates the same view_promocode layout as a list item typed on Any and built without a
 * defStyleAttr. Its build and setData are empty, so the row shows only what the layout itself
 * contains.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.annotation.LayoutRes

import su.priritia.pivnoidvor.R

class PromocodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CustomListItemView<Any>(context, attrs) {

    init {
        this.setMatchWrap()
    }

    override fun build(v: FrameLayout) {

    }

    override fun setData(model: Any) {

    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.view_promocode
    }

}

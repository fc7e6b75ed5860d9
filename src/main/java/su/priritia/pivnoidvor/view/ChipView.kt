/*
 * Shows a chip image whose background switches between an active and an inactive drawable through
 * setActive. setData ignores its CountData, so the chip's look comes only from setActive calls.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.CountData

class ChipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomListItemView<CountData>(context, attrs) {
    init {
        setWrapWrap()
    }

    override fun setData(model: CountData) {
    }

    private lateinit var ivChip: ImageView
    override fun getLayoutRes(): Int {
        return R.layout.view_chip
    }

    override fun build(v: FrameLayout) {
        ivChip =
            v.findViewById(R.id.chip)
    }

    /**
     * build must have run first, since ivChip is lateinit.
     */
    fun setActive(active: Boolean) {
        val res = if (active) R.drawable.chip_active else R.drawable.chip_no_active
        ivChip.setBackgroundResource(res)
    }
}

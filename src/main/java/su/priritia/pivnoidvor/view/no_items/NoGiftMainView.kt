/*
 * A placeholder row for the no-gifts state, built like the no-friends one. build finds the image
 * and the description in view_no_gift_main. setData ignores the model's contents and only
 * reapplies a fixed highlight to the description through the recolor helper and yellow_ea.
 */
package su.priritia.pivnoidvor.view.no_items

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.recolor
import su.priritia.pivnoidvor.model.NoGiftsMainModel
import su.priritia.pivnoidvor.view.CustomListItemView

class NoGiftMainView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    CustomListItemView<NoGiftsMainModel>(context, attr, defStyleAttr) {

    private lateinit var ivNoGiftImage: ImageView
    private lateinit var tvNoGiftMainDesc: TextView

    init {
        setMatchWrap()
    }

    override fun setData(model: NoGiftsMainModel) = with(model) {
        recolor()
    }

    private fun recolor() {
        // The constants 3 and 8 do not depend on the model, so every bind applies the same
        // highlight to whatever text the layout supplies.
        tvNoGiftMainDesc.recolor(3, 8, R.color.yellow_ea)
    }

    override fun build(v: FrameLayout) = with(v) {
        ivNoGiftImage = findViewById(R.id.ivNoGiftImage)
        tvNoGiftMainDesc = findViewById(R.id.tvNoGiftMainDesc)
    }


    override fun getLayoutRes(): Int = R.layout.view_no_gift_main
}

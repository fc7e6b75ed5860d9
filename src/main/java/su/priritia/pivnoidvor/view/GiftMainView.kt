/*
 * Shows one Gift as a list item with its image, name and an optional date period. build stores the
 * three child views from the FrameLayout it receives, and setData then fills them, so setData must
 * run after build or the lateinit fields throw.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.helpers.utils.to_dd_dot_MM
import su.priritia.pivnoidvor.helpers.utils.tryFixImageUrl
import su.priritia.pivnoidvor.network.model.Gift

class GiftMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CustomListItemView<Gift>(context, attrs, defStyle) {

    init {
        setWrapWrap()
    }

    override fun setData(model: Gift) {
        // The image URL goes through tryFixImageUrl; a null image skips that call and null is
        // passed on.
        setImage(model.getImage()?.tryFixImageUrl())
        setName(model.name)
        setPeriod(model.firstDateAsLong, model.lastDateAsLong)
    }

    private fun setPeriod(firstDate: Long, lastDate: Long) {
        // A zero first date hides the period. Otherwise the first date is shown, and the last date
        // is added after an em dash only when it is nonzero. For example, firstDate set and
        // lastDate 0 shows just the first date, formatted by to_dd_dot_MM.
        if (firstDate == 0L) {
            tvGiftPeriod.visibility = View.GONE
        }
        else {
            tvGiftPeriod.visibility = View.VISIBLE
            val sb = StringBuilder()
            sb.append(firstDate.to_dd_dot_MM())
            if (lastDate != 0L) {
                sb.append("—")
                sb.append(lastDate.to_dd_dot_MM())
            }
            tvGiftPeriod.text = sb.toString()
        }
    }

    private fun setName(name: String?) {
        tvGiftName.text = name
    }

    private fun setImage(image: String?) {
        // ic_gift_clap is handed to loadByPicasso with the URL, which may be null.
        ivGiftImage.loadByPicasso(image, R.drawable.ic_gift_clap)
    }

    private lateinit var ivGiftImage: ImageView
    private lateinit var tvGiftName: TextView
    private lateinit var tvGiftPeriod: TextView
    override fun getLayoutRes(): Int {
        return R.layout.view_gift_main
    }

    override fun build(v: FrameLayout) {
        ivGiftImage = v.findViewById(R.id.ivGiftImage)
        tvGiftName = v.findViewById(R.id.tvGiftName)
        tvGiftPeriod = v.findViewById(R.id.tvGiftPeriod)
    }
}

/*
 * Reuses the purchase-history row layout for points-only entries. setData hides both price views,
 * puts the document type name in the address slot and the description in the city slot, and shows
 * bonus points as the parent does.
 */
package su.priritia.pivnoidvor.view.order

import android.content.Context
import android.util.AttributeSet

import su.priritia.pivnoidvor.helpers.utils.DateUtils
import su.priritia.pivnoidvor.helpers.utils.format
import su.priritia.pivnoidvor.helpers.utils.invisible
import su.priritia.pivnoidvor.helpers.utils.isNotZero
import su.priritia.pivnoidvor.helpers.utils.visibleIf
import su.priritia.pivnoidvor.network.model.DocHistory

class OrderPointsItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : OrderHistoryItemView(context, attrs, defStyleAttr) {

    /**
     * Replaces the parent's binding entirely without calling super, so the market address and the
     * price sums are never read here.
     */
    override fun setData(model: DocHistory) {
        tvDate.text = model.date?.let { DateUtils.prettyFormat(it) } ?: ""

        tvPrice.invisible()

        tvTotalPrice.invisible()

        tvAddress.text = model.documentTypeName
        tvCity.text = model.description
        // A blank description, whether empty or only whitespace, hides the city view.
        tvCity.visibleIf(model.description.isNotBlank())

        tvPointsGray.visibleIf(model.removeBonus.isNotZero())
        tvPointsYellow.visibleIf(model.addBonus.isNotZero())

        tvPointsGray.text = "-${model.removeBonus.format()}"
        tvPointsYellow.text = "+${model.addBonus.format()}"
    }
}

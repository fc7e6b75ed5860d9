/*
 * Binds one purchase-history record (DocHistory) to a list row. The child views are resolved by id
 * through the layout delegate, and setData fills them from the model each time a row is bound. The
 * row shows the discounted price, a struck-through full total, the market address split into city
 * and street, and bonus points added or removed. Each optional part is hidden when its value is
 * zero or absent. The fields are protected so a subclass can fill the same layout differently.
 */
package su.priritia.pivnoidvor.view.order

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.DateUtils
import su.priritia.pivnoidvor.helpers.utils.format
import su.priritia.pivnoidvor.helpers.utils.invisibleIf
import su.priritia.pivnoidvor.helpers.utils.isNotZero
import su.priritia.pivnoidvor.helpers.utils.layout
import su.priritia.pivnoidvor.helpers.utils.splitAddress
import su.priritia.pivnoidvor.helpers.utils.toPrice
import su.priritia.pivnoidvor.helpers.utils.visibleIf
import su.priritia.pivnoidvor.network.model.DocHistory
import su.priritia.pivnoidvor.view.CustomListItemView

open class OrderHistoryItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomListItemView<DocHistory>(context, attrs, defStyleAttr) {

    protected val tvDate: AppCompatTextView by layout(R.id.tvDate)
    protected val tvAddress: AppCompatTextView by layout(R.id.tvAddress)
    protected val tvPrice: AppCompatTextView by layout(R.id.tvPrice)
    protected val tvTotalPrice: AppCompatTextView by layout(R.id.tvTotalPrice)
    protected val tvCity: AppCompatTextView by layout(R.id.tvCity)
    private val bottomSeparator: View by layout(R.id.bottomSeparator)
    protected val tvPointsYellow: AppCompatTextView by layout(R.id.tvPointsYellow)
    protected val tvPointsGray: AppCompatTextView by layout(R.id.tvPointsGray)

    override fun build(v: FrameLayout) {
        setMatchWrap()
    }

    override fun getLayoutRes(): Int = R.layout.view_order_history_item

    /**
     * A null date gives empty text, and a null discounted sum is printed as 0.0 with the rouble
     * symbol from resources.
     */
    override fun setData(model: DocHistory) {
        tvDate.text = model.date?.let { DateUtils.prettyFormat(it) } ?: ""
        tvPrice.text = (model.totalSumDiscounted ?: 0.0).toPrice(resources.getString(R.string.rouble_symbol))
        // The struck-through full total is shown only when a discount exists, so with a discount
        // of 0 the row shows just the discounted price.
        tvTotalPrice.visibleIf(model.discount.isNotZero())
        tvTotalPrice.text = Html.fromHtml("<s>${model.totalSum}</s>")

        // splitAddress yields a pair whose first part is the city and second the street. A null
        // marketAddress skips the block and leaves both views with whatever text they already
        // held.
        model.marketAddress?.splitAddress()?.let {
            tvAddress.text = it.second
            tvCity.text = it.first
            tvCity.invisibleIf(it.first == null)
        }

        // Each bonus label appears only for a nonzero amount, but its signed text is set either
        // way.
        tvPointsGray.visibleIf(model.removeBonus.isNotZero())
        tvPointsYellow.visibleIf(model.addBonus.isNotZero())

        tvPointsGray.text = "-${model.removeBonus.format()}"
        tvPointsYellow.text = "+${model.addBonus.format()}"
    }

    fun hideBottomSeparator(invisible: Boolean) {
        bottomSeparator.invisibleIf(invisible)
    }
}

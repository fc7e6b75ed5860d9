/*
 * Renders one product line of an order: the title, an optional type description, the quantity with
 * its unit and the total price. setData takes all values from model.item and its optional
 * catalogItem. build fills in the lateinit views and must run before setData.
 */
package su.priritia.pivnoidvor.view.order.info

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.helpers.utils.formatWithSpaceAndRouble
import su.priritia.pivnoidvor.helpers.utils.isNotNullNotEmptyNotBlank
import su.priritia.pivnoidvor.model.OrderInfoProduct
import su.priritia.pivnoidvor.network.model.CatalogItem
import su.priritia.pivnoidvor.view.CustomListItemView

class OrderInfoProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomListItemView<OrderInfoProduct>(context, attrs) {

    private lateinit var clRoot: ConstraintLayout
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvDescription: AppCompatTextView
    private lateinit var tvCount: AppCompatTextView
    private lateinit var tvPrice: AppCompatTextView
    private lateinit var bottomSeparator: View

    override fun getLayoutRes() = R.layout.view_order_info_product

    init {
        setMatchWrap()
    }

    override fun setData(model: OrderInfoProduct) {
        tvTitle.text = model.modelTitle
        // The description is the value of the catalog item's TYPE property; a missing catalog
        // item, a missing property or a blank value all end up as null.
        val description = model.item.catalogItem
            ?.findByType(CatalogItem.PropertyType.TYPE)
            ?.value?.takeIf { it.isNotNullNotEmptyNotBlank() }
        tvDescription.text = description
        // A null description, which includes a blank one, makes the visibility condition false.
        tvDescription.visibility = (description != null).asVisibility()
        tvCount.text = "${CatalogItem.doubleFormatted(model.item.quantity)} ${model.item.catalogItem?.unitCode}"
        // The total goes through doubleFormatted and toInt before rouble formatting; if
        // doubleFormatted yields null, the price text is set to null.
        tvPrice.text = CatalogItem.doubleFormatted(model.item.totalPrice)?.toInt()?.formatWithSpaceAndRouble(context)
    }

    override fun build(v: FrameLayout) {
        clRoot = v.findViewById(R.id.clRoot)
        tvTitle = v.findViewById(R.id.tvTitle)
        tvDescription = v.findViewById(R.id.tvDescription)
        tvCount = v.findViewById(R.id.tvCount)
        tvPrice = v.findViewById(R.id.tvPrice)
        bottomSeparator = v.findViewById(R.id.bottomSeparator)
    }
}

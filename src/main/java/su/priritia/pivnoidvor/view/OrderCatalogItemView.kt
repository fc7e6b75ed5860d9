/*
 * Shows a CatalogItemModel as an order row; setData sets only the title from modelTitle. build
 * fills eight lateinit view fields from the inflated view_order_catalog_item layout, and every
 * setter and invisibleBottomSeparator reads those fields, so build must run first. The private
 * helpers format prices with formatWithSpaceAndRouble and toggle the two description lines
 * independently.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.LayoutRes

import de.hdodenhof.circleimageview.CircleImageView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.formatWithSpaceAndRouble
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.model.CatalogItemModel

class OrderCatalogItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<CatalogItemModel>(context, attrs, defStyleAttr) {

    private lateinit var ivCatalogImage: CircleImageView
    private lateinit var tvCatalogItemTitle: TextView
    private lateinit var tvProductItemDesc1: TextView
    private lateinit var tvProductItemDesc2: TextView
    private lateinit var tvNewPrice: TextView
    private lateinit var tvProductUnit: TextView
    private lateinit var bottomSeparator: View
    private lateinit var tvProductCount: TextView

    init {
        this.setMatchWrap()
    }

    override fun setData(model: CatalogItemModel) {
        setTitle(model.modelTitle)
    }

    /**
     * count is a Double, so the template keeps its decimal part: a count of 1.5 with unit "kg"
     * shows "1.5 kg", and a count of 2.0 shows "2.0 kg", not "2 kg".
     */
    private fun setPriceAndCount(price: Int, count: Double, unit: String) {
        tvNewPrice.text = price.formatWithSpaceAndRouble(context)
        tvProductCount.text = "$count $unit"
    }

    /**
     * Writes the unit to its own tvProductUnit view, unlike setPriceAndCount, which puts the unit
     * into tvProductCount after the count.
     */
    private fun setPriceAndUnit(price: Int, unit: String) {
        tvNewPrice.text = price.formatWithSpaceAndRouble(context)
        tvProductUnit.text = unit
    }

    /**
     * Each line is shown or hidden on its own. Only null hides a line, so an empty string keeps an
     * empty line visible, and a null desc with a non-null additionalDesc shows just the second
     * line.
     */
    private fun setDesc(desc: String?, additionalDesc: String?) {
        if (desc != null) {
            tvProductItemDesc1.visibility = View.VISIBLE
            tvProductItemDesc1.text = desc
        } else {
            tvProductItemDesc1.visibility = View.GONE
        }

        if (additionalDesc == null) {
            tvProductItemDesc2.visibility = View.GONE
        } else {
            tvProductItemDesc2.visibility = View.VISIBLE
            tvProductItemDesc2.text = additionalDesc
        }
    }

    private fun setTitle(name: String?) {
        // A null name leaves the title empty, because TextView.setText treats null as empty text.
        tvCatalogItemTitle.text = name
    }

    private fun setImage(image: String?) {
        // The URL is passed to loadByPicasso as given, with no tryFixImageUrl step, unlike
        // NewsItemView.
        ivCatalogImage.loadByPicasso(image)
    }

    override fun build(v: FrameLayout) {
        ivCatalogImage = v.findViewById(R.id.ivCatalogImage)
        tvCatalogItemTitle = v.findViewById(R.id.tvCatalogItemTitle)
        tvProductItemDesc1 = v.findViewById(R.id.tvProductItemDesc1)
        tvProductItemDesc2 = v.findViewById(R.id.tvProductItemDesc2)
        tvNewPrice = v.findViewById(R.id.tvNewPrice)
        tvProductUnit = v.findViewById(R.id.tvProductUnit)
        bottomSeparator = v.findViewById(R.id.bottomSeparator1)
        tvProductCount = v.findViewById(R.id.tvProductCount)
    }

    fun invisibleBottomSeparator(invisible: Boolean) {
        // INVISIBLE keeps the separator's space, so the row height stays the same either way.
        if (invisible) {
            bottomSeparator.visibility = View.INVISIBLE
        } else bottomSeparator.visibility = View.VISIBLE
    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.view_order_catalog_item
    }
}

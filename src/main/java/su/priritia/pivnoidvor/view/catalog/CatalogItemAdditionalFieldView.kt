/*
 * Binds one additional field to a pair of text views, its title and its description, which build
 * finds in the inflated layout.
 */
package su.priritia.pivnoidvor.view.catalog

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.AdditionalField
import su.priritia.pivnoidvor.view.CustomListItemView

class CatalogItemAdditionalFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomListItemView<AdditionalField>(context, attrs) {

    private lateinit var tvFieldName: TextView
    private lateinit var tvFieldDesc: TextView

    init {
        setMatchWrap()
    }

    /**
     * Both views must already be assigned by build; as lateinit properties they throw if read
     * earlier.
     */
    override fun setData(model: AdditionalField) {
        tvFieldName.setText(model.title)
        tvFieldDesc.setText(model.desc)
    }

    override fun build(v: FrameLayout) {
        tvFieldName =
            v.findViewById(R.id.tvFieldName)
        tvFieldDesc =
            v.findViewById(R.id.tvFieldDesc)
    }

    override fun getLayoutRes(): Int = R.layout.view_additional_field
}

/*
 * Lists a catalog item's additional fields. setData creates one CatalogItemAdditionalFieldView per
 * field and appends it to llContent, which sits between two separator views looked up by build. A
 * non-empty list shows the bottom separator; an empty list hides that separator and the whole
 * view.
 */
package su.priritia.pivnoidvor.view.catalog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.LinearLayoutCompat

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.AdditionalField
import su.priritia.pivnoidvor.view.CustomListItemView

class CatalogItemAdditionalFieldsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomListItemView<List<AdditionalField>>(context, attrs) {

    private lateinit var llRoot: LinearLayoutCompat
    private lateinit var topSeparator: View
    private lateinit var llContent: LinearLayoutCompat
    private lateinit var bottomSeparator: View

    init {
        setMatchWrap()
    }

    override fun setData(model: List<AdditionalField>) {
        // For example, two fields produce two rows and a visible bottom separator.
        if (model.isNotEmpty()) {
            bottomSeparator.visibility = View.VISIBLE

            // Rows are appended to whatever llContent already holds, in list order.
            model.forEach {
                val v = CatalogItemAdditionalFieldView(context)
                v.setData(it)
                addViewToContent(v)
            }
        } else {
            bottomSeparator.visibility = View.GONE
            // GONE is set on this view itself, so an empty field list takes up no layout space.
            visibility = View.GONE
        }
    }

    private fun addViewToContent(v: View) {
        llContent.addView(v)
    }

    override fun build(v: FrameLayout) {
        llRoot =
            v.findViewById(R.id.llRoot)
        topSeparator =
            v.findViewById(R.id.topSeparator)
        llContent =
            v.findViewById(R.id.llContent)
        bottomSeparator =
            v.findViewById(R.id.bottomSeparator)
    }

    override fun getLayoutRes(): Int = R.layout.view_additional_fields
}

/*
 * A static placeholder row for when there are no catalog items: all content comes from the
 * view_no_catalog_items layout, so build and setData have nothing to look up or bind, and the
 * model is ignored.
 */
package su.priritia.pivnoidvor.view.no_items

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.NoCatalogItemsModel
import su.priritia.pivnoidvor.view.CustomListItemView

class NoCatalogsItemView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    CustomListItemView<NoCatalogItemsModel>(context, attr, defStyleAttr) {

    init {
        setMatchWrap()
    }

    override fun setData(model: NoCatalogItemsModel) {}

    override fun build(v: FrameLayout) {}


    override fun getLayoutRes(): Int = R.layout.view_no_catalog_items
}

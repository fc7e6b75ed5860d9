/*
 * List item view for one product group. build binds the image, caption and root container from the
 * inflated layout, and setData writes the group name and loads the picture with Picasso, showing a
 * gray oval placeholder until it arrives. Click listeners are not kept by the outer view but
 * passed to the root container.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.makeramen.roundedimageview.RoundedImageView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.addClickable
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.network.model.GroupItem

class AssortmentCategoryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CustomListItemView<GroupItem>(context, attrs) {

    companion object{
        private val CLICKABLE_COLOR = R.color.yellow_e9
    }

    private lateinit var ivProductCategories: RoundedImageView
    private lateinit var tvTextProductCategories: AppCompatTextView
    private lateinit var clRoot : ConstraintLayout

    init {
        setMatchWrap()
    }

    override fun setData(model: GroupItem) {
        tvTextProductCategories.text = model.groupName
        ivProductCategories.loadByPicasso(model.picture, R.drawable.shape_oval_gray_c4)

    }

    override fun build(v: FrameLayout) {
        ivProductCategories = v.findViewById(R.id.ivProductCategories)
        tvTextProductCategories = v.findViewById(R.id.tvTextProductCategories)
        clRoot = v.findViewById(R.id.clRoot)
    }

    /**
     * clRoot must already be assigned by build when this runs, or reading the lateinit throws; the
     * listener goes on the root after addClickable with the yellow colour.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        clRoot.addClickable(CLICKABLE_COLOR).setOnClickListener(l)
    }


    override fun getLayoutRes(): Int = R.layout.view_product_categories
}

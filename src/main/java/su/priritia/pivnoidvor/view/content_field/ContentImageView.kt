/*
 * Shows one image taken from a ContentField. build binds the RoundedImageView, and setData passes
 * the field's value through tryFixImageUrl and hands the result to the loadByPicasso extension.
 * The image view is a lateinit field, so build has to run before setData.
 */
package su.priritia.pivnoidvor.view.content_field

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.makeramen.roundedimageview.RoundedImageView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.helpers.utils.tryFixImageUrl
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.view.CustomListItemView

class ContentImageView : CustomListItemView<ContentField> {

    private lateinit var ivContentImage: RoundedImageView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setMatchWrap()
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_image_content
    }

    override fun setData(model: ContentField) {
        // Goes through tryFixImageUrl first, so the raw value is never passed straight to the
        // loader.
        ivContentImage.loadByPicasso(model.value.tryFixImageUrl())
    }

    override fun build(v: FrameLayout) {
        ivContentImage = v.findViewById(R.id.ivContentImage)
    }
}

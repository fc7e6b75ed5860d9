/*
 * Shows a content field's value as an image in a list item: build looks up the rounded image view
 * in the inflated layout, and setData runs the field value through tryFixImageUrl and loads the
 * result with Picasso.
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

class NewsImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<ContentField>(context, attrs, defStyleAttr) {
    private lateinit var ivNewsItem: RoundedImageView


    /**
     * Must run after build, because ivNewsItem is lateinit and reading it earlier throws.
     */
    override fun setData(model: ContentField) {
        ivNewsItem.loadByPicasso(model.value.tryFixImageUrl())
    }

    override fun build(v: FrameLayout) {
        ivNewsItem = v.findViewById(R.id.ivNewsItem)
    }

    override fun getLayoutRes(): Int = R.layout.view_news_image

    init {
        setMatchWrap()
    }
}

/*
 * Binds a NewsItem to a list row by loading its image, showing a description line, and showing
 * either a share button or a counter icon. build stores the inflated children in lateinit fields
 * that setData and hideBottomSeparator read, so build must have run before either is called or
 * Kotlin throws UninitializedPropertyAccessException. Promo items get their header as the
 * description; other items get their preview text.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.makeramen.roundedimageview.RoundedImageView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.helpers.utils.tryFixImageUrl
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.network.model.PromosItem

class NewsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<NewsItem>(context, attrs, defStyleAttr) {

    private lateinit var ivNewsItem: RoundedImageView
    private lateinit var bShare: Button
    private lateinit var tvNewsDesc: TextView
    private lateinit var bottomSeparator: View
    private lateinit var icCounter: ImageView

    /**
     * Read only when the button is tapped, so it can be set or replaced after setData; if it is
     * null, a tap does nothing.
     */
    var shareListener: ICommand<NewsItem>? = null

    init {
        this.setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        ivNewsItem = v.findViewById(R.id.ivNewsItem)
        bShare = v.findViewById(R.id.bShare)
        tvNewsDesc = v.findViewById(R.id.tvNewsDesc)
        bottomSeparator = v.findViewById(R.id.bottomSeparator1)
        icCounter = v.findViewById(R.id.icCounter)
    }

    override fun setData(model: NewsItem) {
        // The URL goes through tryFixImageUrl only when the image is non-null; a null image
        // reaches loadByPicasso as null.
        ivNewsItem.loadByPicasso(model.image?.tryFixImageUrl())

        // A model that is also a PromosItem shows previewHeader; every other model shows
        // previewText.
        when (model) {
            is PromosItem -> setDesc(model.previewHeader)
            else -> setDesc(model.previewText)
        }

        bShare.setOnClickListener { shareListener?.exec(model) }

        // Items with additional info show the counter icon instead of the share button
        icCounter.visibility = View.GONE
        // Both views are reset before the check, so the result depends only on this model and not
        // on an earlier setData on the same view.
        bShare.visibility = View.VISIBLE
        val additionalInfo = model.additionalInfo
        // A null or empty additionalInfo keeps the share button visible.
        if (additionalInfo != null && additionalInfo.isNotEmpty()) {
            icCounter.visibility = View.VISIBLE
            bShare.visibility = View.GONE
        }

    }

    /**
     * Only null hides the text view; an empty string leaves it visible with no text.
     */
    private fun setDesc(desc: String?) {
        if (desc != null) {
            tvNewsDesc.text = desc
            tvNewsDesc.visibility = View.VISIBLE
        } else {
            tvNewsDesc.visibility = View.GONE
        }
    }

    fun hideBottomSeparator(hide: Boolean) {
        // GONE removes the separator's space, so hiding it makes the row shorter.
        bottomSeparator.visibility = if (hide) View.GONE else View.VISIBLE
    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.view_news_item
    }

}

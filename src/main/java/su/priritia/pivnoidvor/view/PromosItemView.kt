/*
 * Shows one NewsItem as a list row from view_news_item. build caches the child views into lateinit
 * fields, so it must run before setData or hideBottomSeparator touch them. setData loads the
 * image, fills or hides the description, and shows exactly one of the share button and the counter
 * icon. A click on share hands the bound item to shareListener, which the owning screen assigns.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.network.model.NewsItem

class PromosItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    :  CustomListItemView<NewsItem>(context, attrs, defStyleAttr) {
    private lateinit var tvNewsDesc: TextView
    private lateinit var ivNewsItem: RoundedImageView
    private lateinit var bShare: Button

    /**
     * While this is null, share clicks do nothing.
     */
    var shareListener: ICommand<NewsItem>? = null
    private lateinit var bottomSeparator: View
    private lateinit var icCounter: ImageView

    init {
        setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        ivNewsItem = v.findViewById(R.id.ivNewsItem)
        bShare = v.findViewById(R.id.bShare)
        tvNewsDesc = v.findViewById(R.id.tvNewsDesc)
        bottomSeparator = v.findViewById(R.id.bottomSeparator1)
        icCounter = v.findViewById(R.id.icCounter)
    }

    override fun getLayoutRes() = R.layout.view_news_item

    override fun setData(model: NewsItem) {
        ivNewsItem.loadByPicasso(model.image)
        setDesc(model.previewText)
        // Each bind installs a new listener, so a click passes the model bound most recently.
        bShare.setOnClickListener { shareListener?.exec(model)}

        // Resetting to the defaults first stops a row rebound after an item with additionalInfo
        // from keeping the counter shown.
        icCounter.visibility = View.GONE
        bShare.visibility = View.VISIBLE

        // Items with additional info show a counter instead of the share button
        if (model.additionalInfo != null && !model.additionalInfo.isNullOrEmpty()) {
            icCounter.visibility = View.VISIBLE
            bShare.visibility = View.GONE
        }
    }

    /**
     * A null description hides the text view; an empty string leaves it visible but blank.
     */
    private fun setDesc(desc: String?) {
        desc?.let {
            tvNewsDesc.text = desc
            tvNewsDesc.visibility = View.VISIBLE
        }
            ?: kotlin.run { tvNewsDesc.visibility = View.GONE }
    }

    fun hideBottomSeparator(hide: Boolean) {
        bottomSeparator.visibility = if (hide) View.GONE else View.VISIBLE

    }


}

/*
 * A NewsItem list row that inflates view_promocode and calls setMatchWrap. Its build and setData
 * do nothing, so the row looks the same for any model it is given.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.annotation.LayoutRes

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.network.model.NewsItem

class PromocodeItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomListItemView<NewsItem>(context, attrs, defStyleAttr) {

    init {
        this.setMatchWrap()
    }

    override fun build(v: FrameLayout) {

    }

    override fun setData(model: NewsItem) {

    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.view_promocode
    }

}

/*
 * Shows news, promo-code and loading rows, giving each news view the share command held here.
 * After the base bind, a news row hides its bottom separator only at the last position.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.NewsItemView
import su.priritia.pivnoidvor.view.PromocodeItemView

class NewsAdapter: ItemAdapter() {

    private var shareListener: ICommand<NewsItem>? = null

    override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
        return when(viewType) {
            Consts.ViewType.NEWS_ITEM -> NewsItemView(context).also {
                it.shareListener = shareListener
            }
            Consts.ViewType.PROMOCODE_ITEM -> PromocodeItemView(context)
            Consts.ViewType.LOADING -> LoadingView(context)
            else -> null
        }
    }

    override fun onBindViewHolder(holder: ItemHolder<*, out CustomListItemView<*>>, position: Int) {
        super.onBindViewHolder(holder, position)

        // holder.itemViewType is an Int, so it is compared with the enum's t value. Example: with
        // itemCount 3, only position 2 hides its separator.
        if (holder.itemViewType == Consts.ViewType.NEWS_ITEM.t) {
            if (itemCount > 0) {
                (holder.itemView as NewsItemView).hideBottomSeparator(position == itemCount - 1)
            }
        }
    }

    /**
     * Call this before news rows are created, since each view copies the command only once, at
     * creation.
     */
    fun setShareListener(l: ICommand<NewsItem>) {
        this.shareListener = l
    }
}

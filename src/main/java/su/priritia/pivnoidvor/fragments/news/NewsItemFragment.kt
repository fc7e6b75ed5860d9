/*
 * Shows a single news or promo item. The id and the promo flag come from the arguments built in
 * BaseNewsFragment.onItem, and the flag chooses which view-model request loads the item's fields.
 * Results come back on the main thread and errors show as a toast. The fields become header, text
 * and image views appended to llContent, after a loading view at its top is removed. Promo items
 * also fill and reveal the chips row.
 */
package su.priritia.pivnoidvor.fragments.news

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.Reposter
import su.priritia.pivnoidvor.helpers.social.VkSocialManager
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.network.model.PromosItem
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.content_field.ChipsView
import su.priritia.pivnoidvor.view.content_field.LoyaltyHeaderView
import su.priritia.pivnoidvor.view.content_field.LoyaltySimpleTextView
import su.priritia.pivnoidvor.view.content_field.NewsImageView
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class NewsItemFragment : BaseFragment() {

    private var newsId: Int = 0
    private var isPromos: Boolean = false

    private var toolbar: Toolbar? = null
    private var llContent: LinearLayout? = null
    private var chipsView: ChipsView? = null
    private val vkManager = VkSocialManager()

    private var reposter: Reposter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads ID first and then the boolean, matching the order in which the list screen wrote
        // them.
        arguments.let {
            val builder = ArgsBuilder.create(it)
            newsId = builder.ID
            isPromos = builder.bool()

        }

    }

    override fun getLayout(): Int {
        return R.layout.fragment_news_item
    }

    override fun getFragmentType(): Fragments {
        return Fragments.NEWS_ITEM
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        llContent = v.findViewById(R.id.llContent)
        // The chips row starts hidden and becomes visible only when a promo item with
        // additionalInfo arrives.
        chipsView = v.findViewById<ChipsView?>(R.id.llChips)
            .also { it?.visibility = View.GONE }
    }

    override fun onCreateView(v: View) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar()
        getData()
        initReposter()
    }

    private fun initReposter() {
        reposter = Reposter(this, vkManager)
    }

    private fun setChipsView(additionalInfo: List<NewsItem.AdditionalInfo>) {
        chipsView?.setData(additionalInfo)
        chipsView?.visibility = View.VISIBLE
    }


    private fun getData() {
        if (isPromos)
            mainViewModel.getPromoItemFieldsRequest(newsId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe({ setData(it) }, { toast(it.message) })
        else
            mainViewModel.getNewsItemFieldsRequest(newsId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe({ setData(it) }, { toast(it.message) })
    }

    private fun setData(item: NewsItem) {
        when (item) {
            is PromosItem -> {
                item.additionalInfo ?.let{ setChipsView(it) }
                item.content ?.let { setData(it.sortedBy { it.typeAsType }) }
            }
            else -> {
                item.content?.let { setData(it) }
            }
        }
    }

    private fun setData(content: List<ContentField>) {
        removeLoading()
        // The factory maps each field type to a view. The ANNOUNCEMENT_ types reuse the same
        // header, text and image views as their plain counterparts, and any other type returns
        // null.
        ContentField.addViews(content, llContent!!) { type ->
            when (type) {
                ContentField.Type.TEXT_HEADER -> LoyaltyHeaderView(requireContext())
                ContentField.Type.TEXT_SIMPLE -> LoyaltySimpleTextView(requireContext())
                ContentField.Type.IMAGE -> NewsImageView(requireContext())

                ContentField.Type.ANNOUNCEMENT_HEADER -> LoyaltyHeaderView(requireContext())
                ContentField.Type.ANNOUNCEMENT_TEXT -> LoyaltySimpleTextView(requireContext())
                ContentField.Type.ANNOUNCEMENT_IMAGE -> NewsImageView(requireContext())
                else -> null
            }
        }

    }


    private fun setToolbar() {
        toolbar?.setLeftButton(ToolbarButton.BACK) {
            back()
        }
    }

    private fun addShareButton(shareText: String) {
        // Each call adds another right-side button. Tapping it sets shareText as the reposter's
        // link and starts the repost.
        toolbar!!.addRightButton(ToolbarButton.SHARE) {
            reposter!!.setLink(shareText)
            reposter!!.tryRepost()
        }
    }

    private fun removeLoading() {
        // Only the first child is checked, so a loading view counts only at index 0. If content is
        // already there, nothing is removed.
        val v = llContent!!.getChildAt(0)
        if (v is LoadingView) {
            llContent!!.removeView(v)
        }
    }

}

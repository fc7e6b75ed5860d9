/*
 * Base for news list screens. It binds a toolbar, a list and a promo-code button, and it fills a
 * NewsAdapter. Item taps open the item screen and share taps start a repost. onCreateView runs
 * initList, initReposter, setListeners and then the subclass's getData, which is expected to pass
 * loaded items to setData. The Reposter and this fragment share one VkSocialManager, and activity
 * results are forwarded to it.
 */
package su.priritia.pivnoidvor.fragments.news

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.NewsAdapter
import su.priritia.pivnoidvor.dialog.PromocodeDialog
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.Reposter
import su.priritia.pivnoidvor.helpers.social.VkSocialManager
import su.priritia.pivnoidvor.helpers.utils.UtilsTransform
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.view.PromocodeView
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

abstract class BaseNewsFragment : BaseFragment() {

    protected var adapter = NewsAdapter()

    init {
        // A loading row goes in as soon as the fragment is built, so the list shows progress until
        // setData clears it.
        adapter.addLoading(true)
    }

    protected lateinit var toolbar: Toolbar
    protected lateinit var recyclerView: RecyclerView
    protected lateinit var btnPromocode: PromocodeView
    protected lateinit var reposter: Reposter
    protected val vkManager = VkSocialManager()

    /**
     * Sent to the item screen as its boolean argument, where it picks the promo request over the
     * news request.
     */
    protected open val isPromo = false

    override fun getLayout(): Int {
        return R.layout.fragment_news
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        recyclerView = v.findViewById(R.id.recyclerView)
        btnPromocode = v.findViewById(R.id.btnPromocode)
    }

    private fun promocode() {
        context?.let { PromocodeDialog(it).show() }
    }

    override fun onCreateView(v: View) {
        initList()
        // The reposter is assigned here, before getData runs, so it is already set when share taps
        // call onShare.
        initReposter()
        setListeners()
        getData()
    }

    protected open fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.MENU) {
            openMenu()
        }
        btnPromocode.setOnClickListener {
            promocode()
        }
    }

    protected open fun initReposter() {
        reposter = Reposter(this, vkManager)
    }


    abstract fun getData()

    protected open fun setData(l: List<NewsItem>) {
        // Every row is cleared first, the loading row included, so a repeated delivery replaces
        // the list instead of appending to it.
        adapter.removeAll()
        adapter.setItems(UtilsTransform.asListItems(l))
    }

    protected open fun initList() {
        adapter.setItemClickListener { onItem(it!!) }
        adapter.setShareListener { if (it != null) onShare(it) }
        recyclerView.adapter = adapter
    }

    protected open fun onItem(d: ListItem) {
        if (d is NewsItem) {
            // Only NewsItem entries navigate and other ListItem kinds are ignored. The id and then
            // the flag are packed in the order NewsItemFragment reads them back.
            switchFragment(
                Fragments.NEWS_ITEM,
                ArgsBuilder.create()
                    .ID(d.id)
                    .bool(isPromo)
                    .bundle()
            )
        }
    }

    protected open fun onShare(data: NewsItem) {
        // Items without their own link share the site address
        reposter.setLink(data.tryGetLink() ?: "https://shop.example")
        reposter.setText(data.previewText)
        reposter.tryRepost()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is handed on to the shared VK manager after the base handling.
        vkManager.handleOnActivityResult(requestCode, resultCode, data)
    }
}

/*
 * A deprecated catalog list on ItemAdapter. It maps CATALOG_ITEM, NO_ITEMS and LOADING types to
 * their views and makes the last row's separator invisible. setProducts drops a lone loading row
 * and keeps the given list in unsorted without placing it in the rows. Tab switching turns a tab
 * title into a category id through nameIdMap and records it in currentTab.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context

import kotlin.Unit

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.model.CatalogItemModel
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.model.LoadingModel
import su.priritia.pivnoidvor.model.NoCatalogItemsModel
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.catalog.CatalogItemView
import su.priritia.pivnoidvor.view.no_items.NoCatalogsItemView

@Deprecated("")
class CatalogAdapter : ItemAdapter() {

    /**
     * Keys are uppercased tab titles, and getCategoryId uppercases the same way before lookup.
     */
    private val nameIdMap = HashMap<String, Int>()
    var unsorted: List<CatalogItemModel> = ArrayList()
        private set
    /**
     * -1 means no tab has been chosen yet. It is also the id stored for the all-items key.
     */
    private var currentTab = -1
    var addListener: ((CatalogItemModel) -> Unit)? = null

    override fun onBindViewHolder(holder: ItemHolder<*, CustomListItemView<*>>, position: Int) {
        super.onBindViewHolder(holder, position)
        // Only the last row gets true, so earlier rows keep their separators.
        if (holder.customListItemView is CatalogItemView) {
            (holder.customListItemView as CatalogItemView).invisibleBottomSeparator(position == items.size - 1)
        }
    }

    override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
        var view: CustomListItemView<*>? = null
        when (viewType) {
            Consts.ViewType.CATALOG_ITEM -> view = CatalogItemView(context)
            Consts.ViewType.NO_ITEMS -> view = NoCatalogsItemView(context)
            Consts.ViewType.LOADING -> view = LoadingView(context)
            else -> {}
        }
        // Types not listed yield null.
        return view
    }

    override fun addLoading() {
        addItem(LoadingModel())
    }

    fun removeLoading() {
        // Clears only when the list holds exactly one row and that row is a loading row, so
        // product rows are left alone.
        if (items.size == 1 && items[0].itemType == Consts.ViewType.LOADING) {
            removeAll()
        }
    }

    fun setProducts(list: List<CatalogItemModel>) {
        makeMap(list)
        removeLoading()
        // The list is stored here but not put into the adapter's rows.
        unsorted = list
    }

    @Deprecated("")
    private fun makeMap(l: List<CatalogItemModel>) {
        // Writes one fixed key whatever l contains.
        nameIdMap["Все".toUpperCase()] = -1
    }

    /**
     * An empty input becomes a single NoCatalogItemsModel row, which getCustomView turns into the
     * NO_ITEMS view.
     */
    private fun setItemsOrNoItems(l: List<CatalogItemModel>) {
        if (l.isNotEmpty()) {
            setItems(l)
        } else {
            val items = arrayListOf<ListItem>(NoCatalogItemsModel())
            setItems(items)
        }
    }

    @JvmOverloads
    fun switchToTab(tab: Int, text: String?, forced: Boolean = false) {
        // Repeated switches to the same tab are ignored unless forced is true.
        if (!forced && currentTab == tab) {
            return
        }
        currentTab = tab
    }

    @JvmOverloads
    fun switchToTab(tabText: String, text: String?, forced: Boolean = false) {
        // Unknown titles map to -1.
        val categoryId = getCategoryId(tabText)
        switchToTab(categoryId, text, forced)
    }

    fun search(text: String? = null) {
    }

    private fun filterAndSet(category: Int, text: String? = null) {
    }

    private fun getCategoryId(tabText: String): Int {
        // Lookup is case-insensitive through uppercasing, and a missing key gives -1.
        return if (nameIdMap.containsKey(tabText.toUpperCase())) nameIdMap[tabText.toUpperCase()]!!
                else -1
    }

}

/*
 * Shows one group of a shop's catalog, with one tab per subcategory that filters the list on the
 * device. The shop and group ids come from the fragment arguments in onCreate. After the toolbar
 * and list listeners are set up, loadData starts three Rx requests: one for the toolbar title, one
 * for the tab names (with an "all" tab put first) and one for the items, which are turned into
 * models that carry their in-cart counts. FilterData is a predicate that the adapter and the tab
 * listener share by reference, so selecting a tab changes it and then re-filters the adapter.
 */
package su.priritia.pivnoidvor.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Function

import java.lang.ref.WeakReference

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.Consts.ViewType
import su.priritia.pivnoidvor.adapter.ItemAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.mapper.AlreadyInCartCount
import su.priritia.pivnoidvor.helpers.mapper.CatalogItemsToCatalogModelsFlatMapper
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.helpers.viewlisteners.LambdaTabListener
import su.priritia.pivnoidvor.model.CatalogItemModel
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.model.Optional
import su.priritia.pivnoidvor.network.model.CatalogItem
import su.priritia.pivnoidvor.network.model.GroupItem
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.LoadingView
import su.priritia.pivnoidvor.view.catalog.CatalogItemView
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class ShopCategoryFragment : BaseFragment(){

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var tabLayout: TabLayout

    /**
     * The ids stay 0 when no arguments were passed; tabPosition outlives view recreation so
     * makeTabs can select the same tab again.
     */
    private var shopId: Int = 0
    private var groupId: Int = 0
    private var tabPosition: Int = 0

    private var filterData = FilterData()
    /**
     * The adapter holds this same FilterData instance, so changes made by the tab listener show up
     * on the next filter() call.
     */
    private val adapter = Adapter(filterData)


    override fun getFragmentType(): Fragments {
        return Fragments.SHOP_CATEGORY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getInt gives 0 for a missing key, and the elvis gives 0 when there are no arguments at
        // all.
        shopId = arguments?.getInt("SUBJECT_ID") ?: 0
        groupId = arguments?.getInt("GROUP_ID") ?: 0

    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        recyclerView = v.findViewById(R.id.recyclerView)
        tabLayout = v.findViewById(R.id.tabLayout)
    }

    override fun onCreateView(v: View) {
        setListeners()
        initList()
        loadData()
    }

    private fun loadData(){
        mainViewModel.getAllGroups()
                .doOnSubscribe { disposables.add(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        SimpleSingle<List<GroupItem>>{
                            // The title is null when no loaded group has the current groupId.
                            toolbar.setTitle(it.find { it.id == groupId }?.modelTitle)
                        }
                )


        // Finds the group, takes its subcategories (or an empty list), puts the "all" label first
        // and builds tabs from the result.
        mainViewModel.getGroupItemsForSubject(shopId)
                .doOnSubscribe { disposables.add(it) }
                .map(FindGroupItem(groupId))
                .map { it.get()?.subCategories ?: emptyList() }
                .map(AddAllTab(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SimpleSingle<List<String>>{makeTabs(it)})

        // Items are fetched only when the adapter holds nothing but loading rows, or when a cart
        // change has been flagged; otherwise a recreated view reuses the list it already has.
        if(adapter.isEmpty() || mainViewModel.cart().needToUpdate) {
            mainViewModel.getGroupItems(shopId, groupId, null)
                    .doOnSubscribe { disposables.add(it) }
                    .flatMap(CatalogItemsToCatalogModelsFlatMapper(AlreadyInCartCount(mainViewModel.cart())))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SimpleSingle<List<CatalogItemModel>> { setToAdapter(it) })
        }
    }


    private fun makeTabs(groups: List<String>) {
        // An empty list hides the tab bar, since AddAllTab adds no "all" entry to an empty list.
        tabLayout.visibility = groups.isNotEmpty().asVisibility()
        // Uses the same string resource as AddAllTab, so FilterData can tell the "all" tab apart
        // and show every item.
        filterData.allTabName = tabLayout.resources.getString(R.string.all)

        tabLayout.removeAllTabs()
        groups.forEach { group ->
            tabLayout.newTab().let {
                it.text = group
                tabLayout.addTab(it)
            }
        }

        tabLayout.addOnTabSelectedListener(
                LambdaTabListener(
                        selected = {
                            recyclerView.smoothScrollToPosition(0)
                            tabPosition = it.position
                            filterData.currentTabName = it.text.toString()
                            adapter.filter()
                        }
                )
        )

        // getTabAt returns null for an index out of range, and then no tab is selected.
        tabLayout.getTabAt(tabPosition)?.select()
    }

    private fun setToAdapter(data: List<CatalogItemModel>) {
        // Posting hands the data to the RecyclerView on its message queue instead of during the
        // current call.
        recyclerView.post {
            adapter.setData(data)
        }
    }

    private fun initList() {
        // The first-add hint is shown only for items not yet in the cart, so it has to be checked
        // before addToCart. needToUpdate makes loadData reload the items next time.
        adapter.countListener = {
            if(!mainViewModel.cart().contains(it.item.id)) {
                showFirstAddToCart()
            }
            mainViewModel.cart().addToCart(it.item, it.countData)
            mainViewModel.cart().needToUpdate = true
        }
        // The Boolean argument is ignored. Setting the count to 0 on the model lets the redrawn
        // row show the removal right away.
        adapter.removeListener = { _, value ->
            this.context?.let {
                // Nothing happens unless the user answers yes.
                warningYesNoDialog(getString(R.string.remove_item_from_cart)) {
                    if(it){
                        value.countData.count = 0
                        mainViewModel.cart().remove(value.item)
                        mainViewModel.cart().needToUpdate = true
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        adapter.setItemClickListener { onItem(it!!) }

        recyclerView.adapter = adapter
    }


    private fun onItem(item: ListItem){
        // Only catalog items open a screen; other row types, such as loading rows, are ignored.
        when(item){
            is CatalogItemModel -> onCatalogItem(item.item)
        }
    }

    private fun onCatalogItem(item: CatalogItem){
        // The product card gets the shop and group ids under the same keys this fragment reads,
        // plus the item id.
        switchFragment(
                Fragments.PRODUCT_CARD,
                Bundle().apply{
                    putInt("SUBJECT_ID", shopId)
                    putInt("GROUP_ID", groupId)
                    putInt("CATALOG_ITEM_ID", item.id)
                }
        )

    }

    private fun setListeners() {
        toolbar
                .setLeftButton(ToolbarButton.BACK) { back() }
                .addRightCustomViewWithWrapper(
                        AssortmentFragment.makeCartWithCounterView(context, mainViewModel.cart())
                ) {
                    toCart()
                }

    }


    override fun getLayout(): Int {
        return R.layout.fragment_product_categories
    }


    /**
     * Keeps the full list in data and only the rows that pass the filter in items.
     */
    private class Adapter(var filterData: FilterData? = null) : ItemAdapter(){

        private var data:List<CatalogItemModel> = emptyList()
        var countListener: ((CatalogItemModel) -> Unit)? = null
        var removeListener: ((Boolean, CatalogItemModel) -> Unit)? = null



        /**
         * Listeners are copied into each view when it is created, so they must be set before the
         * first bind; initList runs before loadData for this reason.
         */
        override fun getCustomView(context: Context, viewType: ViewType): CustomListItemView<*>? {
            return when(viewType){
                ViewType.CATALOG_ITEM -> CatalogItemView(context).apply {
                    countListener = this@Adapter.countListener
                    delListener = this@Adapter.removeListener
                }
                ViewType.LOADING -> LoadingView(context)
                else -> null
            }
        }

        fun isEmpty(): Boolean {
            // Loading placeholder rows do not count as content.
            return items.filterNot { it.itemType == ViewType.LOADING}.isEmpty()
        }


        fun setData(data: List<CatalogItemModel>){
            this.data = data
            filter()
        }

        fun filter() {
            // Without filter data every item is shown
            items = data.filter { item ->
                filterData?.invoke(item) ?: true
            }
            notifyDataSetChanged()
        }


    }

    /**
     * Wraps the lookup result in Optional, because an Rx stream cannot emit null; the Optional is
     * empty when no group has the id.
     */
    private class FindGroupItem(private val id: Int) : Function<List<GroupItem>, Optional<GroupItem>> {
        override fun apply(t: List<GroupItem>): Optional<GroupItem> {
            return Optional(t.find { it.id == id })
        }
    }

    /**
     * Holds the context weakly and leaves the list unchanged once the context is gone. For
     * example, ["A","B"] becomes ["<all>","A","B"], while ["<all>","A"] and [] stay as they are.
     */
    private class AddAllTab(context: Context?) : Function<List<String>, List<String>> {

        private val ref = WeakReference<Context?>(context)

        override fun apply(t: List<String>): List<String> {
            val allTabText = ref.get()?.getString(R.string.all)

            return if (allTabText != null  && t.getOrNull(ALL_TAB_POSITION) != allTabText) {
                if(t.isNotEmpty()){
                    var newList = t.toMutableList()
                    newList.add(ALL_TAB_POSITION, allTabText)
                    newList
                } else t
            } else t
        }

        companion object {
            private const val ALL_TAB_POSITION = 0
        }
    }

    /**
     * Matches an item when no tab is selected or the "all" tab is selected. Otherwise the item's
     * subCategory must equal the tab text, ignoring case. Items without a subCategory are hidden
     * under every specific tab.
     */
    private class FilterData : (CatalogItemModel) -> Boolean{

        var currentTabPosition: Int = 0
        var currentTabName: String? = null
        var allTabName: String? = null

        override fun invoke(item: CatalogItemModel): Boolean {

            return if(currentTabName == null || currentTabName.equals(allTabName, true)){
                true
            } else {
                item.item.subCategory?.equals(currentTabName, true) ?: false
            }
        }
    }


    companion object {
        private val ALL_NAME_RES: Int = R.string.all
        private const val ALL_ID = -1

    }
}

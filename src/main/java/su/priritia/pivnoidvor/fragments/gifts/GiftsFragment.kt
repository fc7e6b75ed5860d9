/*
 * Lists gifts under two tabs, shop and personal, each backed by its own GiftAdapter, and a single
 * RecyclerView that switches between the two adapters. currentTab comes from the arguments and
 * picks the first adapter and the selected tab. Both lists are fed from mainViewModel LiveData: a
 * null value triggers a load request, and a list is put into its adapter. Tapping an item or its
 * more action opens GIFT_ITEM with that gift's id.
 */
package su.priritia.pivnoidvor.fragments.gifts

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.GiftAdapter
import su.priritia.pivnoidvor.adapter.ItemAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.viewlisteners.LambdaTabListener
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.network.model.Gift
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class GiftsFragment : BaseFragment() {

    companion object {
        const val TAB_SHOP = 0
        const val TAB_PERSONAL = 1
    }

    private var currentTab = 0

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var tabLayout: TabLayout

    /**
     * The adapters are fields created with a loading row, so switching tabs keeps each list's
     * items instead of rebuilding them.
     */
    private val shopAdapter: GiftAdapter = GiftAdapter().apply { addLoading() }
    private val personalAdapter: GiftAdapter = GiftAdapter().apply { addLoading() }

    override fun getFragmentType() = Fragments.GIFTS

    override fun getLayout() = R.layout.fragment_gifts_new

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key defaults to 0, which is TAB_SHOP.
        arguments?.let {
            currentTab = it.getInt("TAB_POSITION_ID", 0)
        }
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        recyclerView = v.findViewById(R.id.recyclerView)
        tabLayout = v.findViewById(R.id.tabLayout)
    }

    override fun onCreateView(v: View) {
        setListeners()
        initList()
        observeData()
    }

    private fun observeData() {
        mainViewModel.personalGiftsLiveData().observe(viewLifecycleOwner) {
            // Null means the gifts are not loaded yet; the request's result is not used here, and
            // the list is only filled when the LiveData emits a non-null list.
            if (it == null)
                mainViewModel.getPersonalGiftsRequest().subscribe(SimpleSingle())
            else
                setToAdapter(personalAdapter, it)
        }

        mainViewModel.shopGiftsLiveData().observe(viewLifecycleOwner) {
            if (it == null)
                mainViewModel.getShopGiftsRequest().subscribe(SimpleSingle())
            else
                setToAdapter(shopAdapter, it)
        }
    }

    private fun setToAdapter(adapter: ItemAdapter, data: List<ListItem>) {
        adapter.setItems(data)
    }

    private fun updateAdapter() {
        recyclerView.adapter = adapterByTabPosition()
    }

    private fun initList() {
        personalAdapter.moreListener = { onGift(it.id) }
        shopAdapter.moreListener = { onGift(it.id) }
        shopAdapter.setItemClickListener { onItem(it!!) }
        personalAdapter.setItemClickListener { onItem(it!!) }
        updateAdapter()
    }

    /**
     * Any position other than TAB_PERSONAL falls back to the shop list; for example, position 5
     * gives shopAdapter.
     */
    private fun adapterByTabPosition(position: Int = currentTab): ItemAdapter {
        return if (position == TAB_PERSONAL)
            personalAdapter
        else
            shopAdapter
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.MENU) { openMenu() }

        // Each selected tab stores its position and swaps the RecyclerView's adapter.
        tabLayout.addOnTabSelectedListener(LambdaTabListener({
            currentTab = it.position
            updateAdapter()
        }))
        // Selects the tab given in the arguments so that the tab strip matches the adapter that
        // initList picks from currentTab.
        tabLayout.getTabAt(currentTab)?.select()
    }

    private fun onItem(listItem: ListItem) {
        // Only Gift items open a screen, and any other ListItem type does nothing on a tap.
        when (listItem) {
            is Gift -> onGift(listItem.id)
        }
    }

    private fun onGift(giftId: Int) {
        // The id goes under ArgsBuilder's ID, which GiftItemFragment reads back in its onCreate.
        switchFragment(Fragments.GIFT_ITEM, ArgsBuilder.create().ID(giftId).bundle())
    }
}

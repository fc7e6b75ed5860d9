/*
 * Lists orders under three tabs: current orders, sale history and other history entries. Each tab
 * has its own adapter, swapped into one RecyclerView. The starting tab comes from the arguments,
 * and picking a tab only changes which adapter is shown. Data arrives through the view model's
 * live data: a null order list shows loading rows and starts a zipped fetch of orders and document
 * history. Pull-to-refresh calls the view model's clear methods.
 */
package su.priritia.pivnoidvor.fragments.orders

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import io.reactivex.rxjava3.core.Single
import su.priritia.pivnoidvor.R
import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.adapter.ItemAdapter
import su.priritia.pivnoidvor.adapter.OrdersAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.viewlisteners.LambdaTabListener
import su.priritia.pivnoidvor.model.IOrderItem
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.model.OrderItem
import su.priritia.pivnoidvor.network.model.DocHistory
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class MyOrdersFragment : BaseFragment() {
    override fun getFragmentType() = Fragments.MY_ORDERS
    override fun getLayout() = R.layout.fragment_my_orders

    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * There is one adapter per tab; they are fields of the fragment, so the same adapter objects
     * outlast any recreation of the view.
     */
    private val currentAdapter = OrdersAdapter()
    private val historyAdapter = OrdersAdapter()
    private val pointsAdapter = OrdersAdapter()

    /**
     * A tab index from 0 to 2 matching CURRENT, HISTORY and POINTS; any other value falls back to
     * the current-orders adapter.
     */
    private var currentTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // CURRENT is only the fallback when there are no arguments; a bundle without the key makes
        // getInt return 0, which is also CURRENT.
        currentTab = arguments?.getInt("TAB_POSITION_ID") ?: CURRENT
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        tabLayout = v.findViewById(R.id.tabLayout)
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout)
        recyclerView = v.findViewById(R.id.recyclerView)
    }

    override fun onCreateView(v: View) {
        setListeners()
        initList()
        observeToData()
    }

    // Fires both requests; their results reach the adapters through the view model's live data
    private fun loadData() {
        Single.zip(
            mainViewModel.ordersRequest,
            mainViewModel.docHistoryRequest,
            { _, _ -> }
        ).subscribe(SimpleSingle())
    }

    private fun observeToData() {
        mainViewModel.getHistory().observe(viewLifecycleOwner) { data ->
            data.filter {
                // Entries of unknown type are dropped before the split, so they appear in neither
                // tab.
                it.type != DocHistory.Type.HIDDEN_OR_UNKNOWN
            }.let {
                // Sales go to the history tab and every other remaining type goes to the points
                // tab, each sorted newest first.
                historyAdapter.setItems(it.filter { it.type == DocHistory.Type.SALE }.sortedByDescending { it.date })
                pointsAdapter.setItems(it.filter { it.type != DocHistory.Type.SALE }.sortedByDescending { it.date })
            }
        }

        mainViewModel.orderLiveData().observe(viewLifecycleOwner) { orders ->
            orders?.let {
                // Only a non-null order list stops the refresh spinner; the history observer never
                // touches it.
                swipeRefreshLayout.isRefreshing = false
                currentAdapter.setItems(it.map { order -> OrderItem(order) })
            } ?: run {
                // A null order list means there is no data yet, so every tab gets a loading row
                // and both requests start.
                listOf(currentAdapter, historyAdapter, pointsAdapter).forEach {
                    it.addLoading(true)
                }
                loadData()
            }
        }
    }

    private fun updateAdapter() {
        recyclerView.adapter = adapterByTabPosition()
    }

    private fun initList() {
        listOf(currentAdapter, historyAdapter, pointsAdapter).forEach {
            it.setItemClickListener { item ->
                onItem(item)
            }
        }

        updateAdapter()
    }

    private fun onItem(item: ListItem) {
        // Only IOrderItem rows react to clicks; any other list item is ignored.
        when (item) {
            is IOrderItem -> {
                onOrder(item)
            }
        }
    }

    private fun onOrder(order: IOrderItem) {
        // Opens the order info screen, passing the order's id in the argument bundle.
        switchFragment(Fragments.ORDER_INFO, ArgsBuilder.create().ID(order.orderData.id).bundle())
    }

    /**
     * Position 1 gives historyAdapter, 2 gives pointsAdapter, and 0 or any other value gives
     * currentAdapter.
     */
    private fun adapterByTabPosition(position: Int = currentTab): ItemAdapter {
        return when (position) {
            1 -> historyAdapter
            2 -> pointsAdapter
            else -> currentAdapter
        }
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.MENU) {
            openMenu()
        }

        tabLayout.addOnTabSelectedListener(LambdaTabListener(
            onTabSelected = { tab ->
                currentTab = tab.position
                updateAdapter()
            }
        ))
        // The listener fires only if this tab is not already selected, and an out-of-range index
        // selects nothing; initList runs afterwards and attaches the adapter for currentTab either
        // way.
        tabLayout.getTabAt(currentTab)?.select()

        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(swipeRefreshLayout.context, R.color.yellow_ea),
            ContextCompat.getColor(swipeRefreshLayout.context, R.color.white)
        )
        // Refresh does not fetch directly; it clears orders and history in the view model, and the
        // spinner stops once the order observer receives a non-null list.
        swipeRefreshLayout.setOnRefreshListener {
            mainViewModel.clearOrders()
            mainViewModel.clearHistory()
        }
    }

    companion object {
        const val CURRENT = 0
        const val HISTORY = 1
        const val POINTS = 2
    }
}

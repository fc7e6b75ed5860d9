/*
 * Shows one order's details as a list of typed rows. The order id comes from the arguments. The
 * order is loaded through mainViewModel, and the shop is resolved into a contact item when the
 * order has one. The data then runs getOrder, then OrderResponseToShopAndResponseFlatMapper (which
 * pairs the optional contact with the response), then OrderResponseToInfoItemsMapper (which builds
 * the rows), and finally setToAdapter. The adapter belongs to the fragment rather than the view,
 * so a recreated view reattaches the rows it already has instead of loading again. setListeners
 * and initList use toolbar and recyclerView, which initViews assigns.
 */
package su.priritia.pivnoidvor.fragments.orders

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Function

import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.ItemAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.utils.DateUtils
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.model.Optional
import su.priritia.pivnoidvor.model.OrderData
import su.priritia.pivnoidvor.model.OrderInfoDateNumber
import su.priritia.pivnoidvor.model.OrderInfoPrices
import su.priritia.pivnoidvor.model.OrderInfoProduct
import su.priritia.pivnoidvor.model.OrderInfoSubject
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.model.OrderResponse
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.order.info.OrderInfoDateNumberView
import su.priritia.pivnoidvor.view.order.info.OrderInfoPricesView
import su.priritia.pivnoidvor.view.order.info.OrderInfoProductView
import su.priritia.pivnoidvor.view.order.info.OrderInfoSubjectView
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class OrderInfoFragment : BaseFragment(){

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    /**
     * Created once per fragment instance, so its items outlive view recreation; initList checks
     * isEmpty to decide whether to load.
     */
    private val adapter = OrderInfoAdapter()

    /**
     * Stays 0 until onCreate reads ID from the arguments.
     */
    private var orderId = 0
    override fun getFragmentType() = Fragments.ORDER_INFO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, before onCreateView can call getData, so the request always uses this
        // fragment's id.
        orderId = ArgsBuilder.create(arguments).ID
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        recyclerView = v.findViewById(R.id.recyclerView)
    }

    override fun onCreateView(v: View) {
        setListeners()
        initList()
    }

    private fun initList() {
        // Empty means nothing has been set yet; if an earlier load never reached setToAdapter, the
        // adapter is still empty and the next view creation requests the order again.
        if (adapter.isEmpty){
            getData()
        }
        recyclerView.adapter = adapter
    }

    private fun getData() {
        // The subscription is added to disposables as soon as it starts. observeOn sits before
        // flatMap, so the shop lookup is started on the main thread.
        mainViewModel
            .getOrder(orderId)
            .doOnSubscribe { disposables.add(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(
                OrderResponseToShopAndResponseFlatMapper(
                    mainViewModel.subjectWithTypeFlatMapper()
                )
            )
            .map (OrderResponseToInfoItemsMapper())
            .subscribe(SimpleSingle { setToAdapter(it) })
    }

    private fun setToAdapter(data: List<ListItem> ) {
        // Posting defers setItems to the view's message queue, so the rows are set on the UI
        // thread after the current call returns.
        recyclerView.post {
            adapter.setItems(data)
        }
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) { back() }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_order_info
    }

    /**
     * With a shop, the shop model is passed through the given flat-mapper and zipped with the
     * unchanged response. Without a shop, it emits a pair with an empty Optional at once and makes
     * no lookup. An error from the lookup fails the whole Single, so no rows are set.
     */
    private class OrderResponseToShopAndResponseFlatMapper(
        private val subjectWithTypeFlatMapper: Function<ContactModel, Single<ContactItem>>
    ) : Function<OrderResponse, Single<Pair<Optional<ContactItem>, OrderResponse>>> {

        @Throws(Exception::class)
        override fun apply(orderResponse: OrderResponse): Single<Pair<Optional<ContactItem>, OrderResponse>> {
            val shop = orderResponse.shop
            return if (shop != null) {
                val shopSingle = Single.just<ContactModel>(shop)
                    .flatMap(subjectWithTypeFlatMapper)

                // zip emits once, when the contact arrives; the response side is ready
                // immediately.
                Single.zip(
                    shopSingle,
                    Single.just(orderResponse),
                    BiFunction { contact, response -> Pair(Optional(contact), response) }
                )

            } else {
                Single.just(
                    Pair(
                        Optional<ContactItem>(null),
                        orderResponse
                    )
                )
            }
        }
    }

    /**
     * Rows come in a fixed order: date and number, subject, prices, and then one row per product
     * only when the order data is active. For example, an active order with 2 items gives 5 rows,
     * while an inactive one gives 3 rows whatever its items.
     */
    private class OrderResponseToInfoItemsMapper :
        Function<Pair<Optional<ContactItem>, OrderResponse>, List<ListItem>> {

        @Throws(Exception::class)
        override fun apply(pair: Pair<Optional<ContactItem>, OrderResponse>): List<ListItem> {
            val list = ArrayList<ListItem>()
            val (subject, order) = pair

            //date
            val orderDate = DateUtils.reformatDate(
                order.orderDate,
                "yyyy-MM-dd'T'HH:mm:ss",
                "dd.MM.yyyy"
            )
            // orderDate was reformatted from the yyyy-MM-dd'T'HH:mm:ss pattern to dd.MM.yyyy,
            // dropping the time part.
            val dateNumber = OrderInfoDateNumber(orderDate, order.id)
            list.add(dateNumber)

            //subject
            val orderInfoSubject = OrderInfoSubject(subject.get())
            // The subject row is added even when the order had no shop; it then holds whatever the
            // empty Optional returns.
            list.add(orderInfoSubject)

            //total price
            val orderInfoData = OrderData.transform(order)
            list.add(OrderInfoPrices(orderInfoData))

            // Null items add no product rows, just like an empty list.
            if (orderInfoData.active) {
                //purchased products
                order.items?.forEach { item -> list.add(OrderInfoProduct(item)) }
            }

            return list
        }
    }

    /**
     * Maps each row's view type to its view class; any other type yields null.
     */
    private class OrderInfoAdapter : ItemAdapter() {

        override fun getCustomView(context: Context, viewType: Consts.ViewType): CustomListItemView<*>? {
            return when (viewType) {
                Consts.ViewType.ORDER_INFO_DATE_NUMBER -> OrderInfoDateNumberView(context)
                Consts.ViewType.ORDER_INFO_SUBJECT -> OrderInfoSubjectView(context)
                Consts.ViewType.ORDER_INFO_PRICES -> OrderInfoPricesView(context)
                Consts.ViewType.ORDER_INFO_PRODUCT -> OrderInfoProductView(context)
                else -> null
            }
        }

        /**
         * Reads ItemAdapter's items; initList uses it to skip a repeat load.
         */
        val isEmpty : Boolean
            get() = items.isEmpty()
    }
}

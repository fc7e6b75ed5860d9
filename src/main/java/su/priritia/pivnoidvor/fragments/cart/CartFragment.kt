/*
 * Shows the shopping cart as a list, with a make-order panel below it. observeData subscribes to
 * mainViewModel.cart(), MakeCartData turns each emitted item list into rows for CartAdapter plus
 * optional panel data, and a main-thread observer applies both. Adapter callbacks write back into
 * the same cart object: they change counts or remove items, set needToUpdate, and navigate to the
 * catalog item, assortment or order screens. onViewCreated wires the toolbar and adapter before
 * subscribing, so the first emission finds the list ready.
 */
package su.priritia.pivnoidvor.fragments.cart

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Function

import java.lang.ref.WeakReference

import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.CartAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid
import su.priritia.pivnoidvor.model.ListItem
import su.priritia.pivnoidvor.model.NoItemsModel
import su.priritia.pivnoidvor.model.Optional
import su.priritia.pivnoidvor.model.TitleAndDesc
import su.priritia.pivnoidvor.model.WorkingButtonModel
import su.priritia.pivnoidvor.model.controllers.CartController
import su.priritia.pivnoidvor.network.observers.SimpleObserver
import su.priritia.pivnoidvor.test.CartItemWithCount
import su.priritia.pivnoidvor.view.MakeOrderPickupView
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class CartFragment : BaseFragment() {

    override fun getFragmentType(): Fragments = Fragments.CART

    override fun getLayout(): Int = R.layout.fragment_cart

    private val adapter = CartAdapter()
    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var makeOrderView: MakeOrderPickupView

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        recyclerView = v.findViewById(R.id.recyclerView)
        makeOrderView = v.findViewById(R.id.makeOrderView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setListeners()
        initList()
        observeData()
    }

    @SuppressLint("CheckResult")
    private fun observeData() {
        // The subscription is added to disposables as soon as it starts, so it is disposed
        // together with the fragment's other subscriptions. The mapping runs before observeOn, so
        // only the view updates are moved to the main thread.
        mainViewModel.cart()
            .map(
                MakeCartData(
                    context,
                    {
                        switchFragment(Fragments.ASSORTMENT)
                    },
                    {
                        toMakeOrder()
                    }
                )
            ).doOnSubscribe {
                disposables.add(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                SimpleObserver {
                    setupMakeOrderView(it.second)
                    setToAdapter(it.first)
                })
    }

    private fun toMakeOrder() {
        switchFragment(Fragments.MAKE_ORDER)
    }

    private fun setupMakeOrderView(data: Optional<Triple<Int, Double, WorkingButtonModel>>) {
        // A null triple means the cart is empty, so the panel is hidden. Otherwise the panel
        // receives the item count, the total price and the button model.
        data.get().let { list ->
            if(list == null) {
                makeOrderView.visibility = View.GONE
            } else {
                makeOrderView.visibility = View.VISIBLE
                makeOrderView.setData(
                    list
                )
            }
        }
    }

    private fun setToAdapter(data: List<ListItem>) {
        // Posting queues the adapter update on the view's message queue instead of applying it
        // inside the current callback, so it runs after any layout already in progress.
        recyclerView.post {
            adapter.setItems(
                data
            )
        }
    }

    private fun initList() {
        // Each count change from a row is stored through addToCart with the row's item and its new
        // count data, and then needToUpdate is set on the cart.
        adapter.countListener = {
            mainViewModel.cart()
                .addToCart(it.item, it.countData)
            mainViewModel.cart()
                .needToUpdate = true
        }
        // Removal asks the user first. The dialog result arrives untyped and is cast to Boolean,
        // and only a true answer changes the cart and the adapter.
        adapter.removeListener = { view, countData ->
            context?.let {
                warningYesNoDialog(
                    it.getString(R.string.remove_item_from_cart)
                ) {
                    if(it as Boolean) {
                        mainViewModel.cart()
                            .remove(countData.item)
                        adapter.remove(
                            mainViewModel.cart()
                                .remove(countData.item)
                        )
                        mainViewModel.cart()
                            .needToUpdate = true
                    }
                }
            }
        }
        // Rows without a catalog item are ignored. Otherwise the item is serialized into the
        // arguments of the CATALOG_ITEM screen.
        adapter.catalogItemListener = {
            it?.let {
                switchFragment(
                    Fragments.CATALOG_ITEM,
                    ArgsBuilder.create().serializable(it).bundle()
                )
            }
        }
        recyclerView.adapter = adapter
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) {
            back()
        }
    }

    /**
     * Maps the cart's item list to a pair: the list rows and the optional make-order panel data.
     */
    private class MakeCartData(
        context: Context?,
        val toAssortment: ICommandVoid,
        val makeOrder: ICommandVoid
    ) :
        Function<
                List<CartItemWithCount>,
                Pair<List<ListItem>, Optional<Triple<Int, Double, WorkingButtonModel>>>
                > {
        /**
         * The context is held weakly so that the stream keeping this mapper alive does not also
         * keep the fragment's context alive. Once the context is gone, strings can no longer be
         * loaded here.
         */
        private val ref = WeakReference(context)

        override fun apply(t: List<CartItemWithCount>): Pair<List<ListItem>, Optional<Triple<Int, Double, WorkingButtonModel>>> {
            return when {
                // An empty cart yields one NoItemsModel row whose button leads to the assortment,
                // or no rows at all if the context has been collected. It also yields an empty
                // Optional, which hides the panel.
                t.isEmpty() -> {
                    val list = ArrayList<ListItem>()
                    ref.get()?.let { context ->
                        list.add(
                            NoItemsModel(
                                TitleAndDesc(
                                    context.getString(R.string.no_active_no_invite_title),
                                    context.getString(R.string.no_active_no_invite_desc)
                                ),
                                WorkingButtonModel.yellow()
                                    .setEnabled(true)
                                    .setAutoReset()
                                    .setButtonText(context.getString(R.string.assortment))
                                    .setButtonListener(toAssortment)
                            )
                        )
                    }
                    list to Optional(
                        null
                    )
                }
                else -> {
                    // The cart items themselves are the rows. The count in the triple skips items
                    // whose count is zero or less, so counts of 2, 0 and 1 give 2. The total price
                    // comes from CartController.cartTotalPrice over all items, and the button text
                    // is null if the context is gone.
                    listOf(
                        *t.toTypedArray()
                    )to Optional(
                        Triple(
                            t.filter { it.countData.count > 0 }.size,
                            CartController.cartTotalPrice(t),
                            WorkingButtonModel.yellow()
                                .setEnabled(true)
                                .setAutoReset()
                                .setButtonText(ref.get()?.getString(R.string.make_order))
                                .setButtonListener(makeOrder)
                        )
                    )
                }
            }
        }
    }
}

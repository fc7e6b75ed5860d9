/*
 * Base class for shop-choosing screens in one city. It reads the city id from the arguments and
 * observes the view model's LiveData of all shops. On each list it keeps the shops of that city,
 * maps them through the view model's subjects flat-mapper into ContactItem rows, and hands the
 * rows to the subclass's adapter. When the LiveData holds null, it subscribes to allShopsRequest
 * instead and builds no rows for that emission. Subclasses provide the adapter and may override
 * initList and setListeners.
 */
package su.priritia.pivnoidvor.fragments

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.ItemAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

abstract class BaseSelectShopFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: Toolbar
    private lateinit var llRoot: LinearLayoutCompat
    /**
     * Holds the latest subjects load, so a new LiveData emission disposes the earlier load before
     * replacing it.
     */
    private var loadSubjectsDisposable: Disposable? = null
    protected var cityId = 0
    protected abstract val adapter: ItemAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, before the view exists, so getData already has the id.
        cityId = ArgsBuilder.Companion.create(arguments).getID()
    }

    override fun initViews(v: View) {
        llRoot = v.findViewById(R.id.llRoot)
        toolbar = v.findViewById(R.id.toolbar)
        recyclerView = v.findViewById(R.id.recyclerView)
    }

    override fun onCreateView(v: View) {
        setListeners()
        initList()
        getData(cityId)
    }

    private fun getData(cityId: Int) {
        val data: LiveData<List<ContactModel>?> = mainViewModel.allShopsLiveData()
        data.observe(viewLifecycleOwner) { list ->
            if (list != null) {
                val cityShops: MutableList<ContactModel> = ArrayList()
                for (contactModel in list) {
                    // Example: with cityId 3 and shops whose cityIds are 1, 3 and 3, two shops are
                    // kept. An empty result still goes through the flat-mapper.
                    if (contactModel.cityId == cityId) cityShops.add(contactModel)
                }
                // The cast gives the Single the read-only List type that the flat-mapper expects.
                Single.just(cityShops as List<ContactModel>)
                    .flatMap(mainViewModel.subjectsWithTypesFlatMapper())
                    .doOnSubscribe(Consumer<Disposable> { disposable: Disposable ->
                        loadSubjectsDisposable?.dispose()
                        loadSubjectsDisposable = disposable
                    })
                    .subscribe(SimpleSingle<List<ContactItem>> { data: List<ContactItem> -> setToAdapter(data) })
            } else {
                mainViewModel.allShopsRequest.subscribe(SimpleSingle())
            }
        }
    }

    private fun setToAdapter(data: List<ContactItem>) {
        // The Single has no observeOn, so delivery may come off the main thread. post() runs
        // setItems on the view's UI thread.
        recyclerView.post(Runnable { adapter.setItems(data) })
    }

    /**
     * An override must still set the adapter, or the list stays empty.
     */
    protected open fun initList() {
        recyclerView.setAdapter(adapter)
    }

    protected open fun setListeners() {
        toolbar.setLeftButton(
            ToolbarButton.BACK
        ) { back() }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_choose_shop
    }
}

/*
 * Shows the list of contacts and keeps it in step with the shared contact filter and a free-text
 * address search. getData builds one pipeline: it loads every shop from mainViewModel, expands
 * them into contact items, keeps those passing contactFilterData and then SearchFilter, and
 * delivers the result on the main thread to setToAdapter. Each search keystroke stores the latest
 * text in searchEditable and runs the whole pipeline again. Row taps for route, call and like are
 * wired in initList.
 */
package su.priritia.pivnoidvor.fragments.contacts

import android.text.Editable
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import su.priritia.flowcontrol.navigation.Operations
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.ContactsAdapter
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.Liker
import su.priritia.pivnoidvor.helpers.utils.isNullOrEmptyOrBlank
import su.priritia.pivnoidvor.helpers.viewlisteners.LambdaTextWatcher
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class ContactListFragment : BaseFragment() {

    private lateinit var llRoot: LinearLayoutCompat
    private lateinit var toolbar: Toolbar
    private lateinit var tvButton: AppCompatTextView
    private lateinit var recyclerView: RecyclerView

    override fun getFragmentType(): Fragments = Fragments.CONTACTS_LIST

    /**
     * The loading row is added when the fragment is built, so it shows until the first setItems
     * call replaces the content.
     */
    private val adapter: ContactsAdapter = ContactsAdapter().also {
        it.addLoading(true)
    }

    /**
     * Holds the latest search text, or null before any search; SearchFilter reads it each time
     * getData runs.
     */
    private var searchEditable: Editable? = null

    /**
     * Starts false, so an empty first result still raises the nothing-found alert.
     */
    private var lastResultEmpty = false

    override fun getLayout(): Int = R.layout.fragment_contacts_list

    override fun initViews(v: View) {
        llRoot = v.findViewById(R.id.llRoot)
        toolbar = v.findViewById(R.id.toolbar)
        tvButton = v.findViewById(R.id.tvButton)
        recyclerView = v.findViewById(R.id.recyclerView)
    }

    override fun onCreateView(v: View) {
        setListeners()
        initList()
        getData()
    }

    private fun getData() {
        mainViewModel.allShops
            .flatMap(mainViewModel.subjectsWithTypesFlatMapper())
            .doOnSubscribe { disposables.add(it) }
            .map { it.filter(mainViewModel.contactFilterData) }
            .map { it.filter(SearchFilter(searchEditable)) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SimpleSingle {
                setToAdapter(it)
            })
    }

    private fun setToAdapter(data: List<ContactItem>) {
        // The alert below only fires when the result turns empty. For results sized 5, 0, 0, 3, 0,
        // it fires on the first 0 and on the last 0, but not on the second 0.
        recyclerView.post { adapter.setItems(data) }

        if (data.isEmpty() && !lastResultEmpty) {
            ContactsFilterFragment.showNothingFoundAlert(context)
        }
        lastResultEmpty = data.isEmpty()
    }

    private fun initList() {
        adapter.routeListener = { makeRoute(it.coordinates) }
        adapter.callListener = { phoneCall(it.phone) }
        // Asks Liker for the opposite of the current favorite state. The dialog reads
        // !contact.favorite before favorite is overwritten, so it reports the state that was
        // requested.
        adapter.likeListener = { contact ->
            Liker(mainViewModel)
                    .invoke(contact.contactModel.id, !contact.favorite)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposables.add(it) }
                    .subscribe(SimpleSingle {
                        Liker.showLikeOkDialog(context, !contact.favorite)
                        Liker.onChange(context)
                        // Takes the stored state from the second value of the result, not from the
                        // requested flag.
                        contact.favorite = it.second
                        adapter.notifyItemChanged(contact)
                    })
        }
        recyclerView.adapter = adapter
    }

    private fun setListeners() {
        // The filter button subscribes to whether contactFilterData has any filters, so its look
        // follows that flag.
        toolbar.addRightCustomView(ContactsFilterFragment.makeFilterView(toolbar.context, mainViewModel.contactFilterData.map {
            it.hasFilters()
        }).also {
            it.setOnClickListener { toFilters() }
        })
        toolbar.addRightButton(ToolbarButton.SEARCH) {
            onSearch()
        }

        // Leaves the list by a BACK operation toward the contacts map screen.
        tvButton.setOnClickListener { switchFragment(Operations.BACK, Fragments.CONTACTS_MAP) }
    }

    private fun toFilters() {
        switchFragment(Fragments.CONTACTS_FILTER)
    }

    private fun onSearch() {
        toolbar.showSearchView(true, LambdaTextWatcher { editable ->
            searchEditable = editable
            getData()
        })
    }

    /**
     * Any empty, blank or null text lets every item through. Otherwise an item passes only if its
     * address contains the text, ignoring case; an item with a null address fails. For example,
     * "len" matches "Lenina 5".
     */
    class SearchFilter(val editable: Editable?) : (ContactItem) -> Boolean {
        override fun invoke(item: ContactItem): Boolean {
            return editable.isNullOrEmptyOrBlank()
                    || item.contactModel.address?.contains(editable.toString(), true) ?: false
        }
    }
}

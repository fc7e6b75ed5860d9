/*
 * Edits the shared contact filter: the shop-type checkboxes and a list of cities to tick. Every
 * checkbox change or city tap is written straight into mainViewModel.contactFilterData, so "apply"
 * only navigates back and adds nothing. getData first syncs the checkboxes from the filter, then
 * maps the city list into checkable items, marking each one selected from the same filter. The
 * companion supplies the filter button and the nothing-found alert used by the contact list. Reset
 * clears the filter, rebuilds the screen and goes back.
 */
package su.priritia.pivnoidvor.fragments.contacts

import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.adapter.FilterCityAdapter
import su.priritia.pivnoidvor.dialog.DarkDialog
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.utils.UtilsTransform
import su.priritia.pivnoidvor.model.CheckableItem
import su.priritia.pivnoidvor.model.ShopType
import su.priritia.pivnoidvor.model.controllers.ContactsFilterData
import su.priritia.pivnoidvor.network.model.City
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.FilterButton
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class ContactsFilterFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun makeFilterView(context: Context, observable: Observable<Boolean>): FilterButton {
            return FilterButton(context).also {
                observable.subscribe(it)
            }
        }

        @JvmStatic
        fun showNothingFoundAlert(context: Context?) {
            context?.let {
                DarkDialog.makeWarning(it, it.getString(R.string.filters_nothing_found)) {
                    if (it) {
                        switchFragment(Fragments.CONTACTS_FILTER)
                    }
                }
            }
        }
    }

    private lateinit var toolbar: Toolbar
    private lateinit var tvTypeSalon: AppCompatTextView
    private lateinit var hsv: HorizontalScrollView
    private lateinit var rgFilter: LinearLayoutCompat
    private lateinit var cbFilterNormal: AppCompatCheckBox
    private lateinit var cbFilterDiscount: AppCompatCheckBox
    private lateinit var cbFilterFavorite: AppCompatCheckBox
    private lateinit var tvChooseCity: AppCompatTextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvApplyFilter: AppCompatTextView

    private val adapter = FilterCityAdapter()

    override fun getFragmentType(): Fragments = Fragments.CONTACTS_FILTER

    override fun getLayout(): Int = R.layout.fragment_contacts_filter

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        tvTypeSalon = v.findViewById(R.id.tvTypeSalon)
        hsv = v.findViewById(R.id.hsv)
        rgFilter = v.findViewById(R.id.rgFilter)
        cbFilterNormal = v.findViewById(R.id.cbFilterNormal)
        cbFilterDiscount = v.findViewById(R.id.cbFilterDiscount)
        cbFilterFavorite = v.findViewById(R.id.cbFilterFavorite)
        tvChooseCity = v.findViewById(R.id.tvChooseCity)
        recyclerView = v.findViewById(R.id.recyclerView)
        tvApplyFilter = v.findViewById(R.id.tvApplyFilter)
    }

    override fun onCreateView(v: View) {
        setListeners()
        initList()
        getData()
    }

    private fun getData() {
        setupTypesFilter(mainViewModel.contactFilterData)
        mainViewModel.cities.map(CityToCheckablesItemMapper(mainViewModel.contactFilterData))
                .doOnSubscribe { disposables.add(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SimpleSingle { cities -> setData(cities) })
    }

    /**
     * Each checkbox drops its listener before isChecked is set and gets it back afterwards.
     * Without that step, setting the state from code would fire the listener and write the same
     * value back into the filter.
     */
    private fun setupTypesFilter(filterData: ContactsFilterData) {
        val normalType = ShopType.NORMAL
        cbFilterNormal.setOnCheckedChangeListener(null)
        cbFilterNormal.isChecked = filterData.isTypeSelected(normalType)
        cbFilterNormal.setOnCheckedChangeListener { _, checked ->
            filterData.setTypeSelect(normalType, checked)
            // The normal checkbox also controls UNDEFINED, so shops without a type are selected or
            // cleared together with the normal ones.
            filterData.setTypeSelect(ShopType.UNDEFINED, checked)
        }

        val discountType = ShopType.DISCOUNT
        cbFilterDiscount.setOnCheckedChangeListener(null)
        cbFilterDiscount.isChecked = filterData.isTypeSelected(discountType)
        cbFilterDiscount.setOnCheckedChangeListener { _, checked ->
            filterData.setTypeSelect(discountType, checked)
        }

        val favoriteType = ShopType.FAVORITE
        cbFilterFavorite.setOnCheckedChangeListener(null)
        cbFilterFavorite.isChecked = filterData.isTypeSelected(favoriteType)
        cbFilterFavorite.setOnCheckedChangeListener { _, checked ->
            filterData.setTypeSelect(favoriteType, checked)
        }
    }

    private fun initList() {
        adapter.setItemClickListener {
            // Only checkable rows react to clicks. A failed cast gives null, and onFilter then
            // does nothing.
            if (it.itemType == Consts.ViewType.CHECKABLE_ITEM) {
                onFilter(it as? CheckableItem<City>)
            }
        }
        recyclerView.adapter = adapter
    }

    private fun onFilter(item: CheckableItem<City>?) {
        item?.apply {
            // Flips the item's checked state first, then adds or removes its city id to match the
            // new state, then redraws that row.
            reverse()
            if (checked) {
                mainViewModel.contactFilterData.addCityId(this.item.id)
            } else if (!checked) {
                mainViewModel.contactFilterData.removeCityId(this.item.id)
            }
            adapter.notifyItemChanged(this)
        }
    }

    private fun setData(data: List<CheckableItem<City>>) {
        // Clears any old rows before adding the new ones, so running getData again after a reset
        // does not duplicate the cities.
        adapter.removeAll()
        adapter.setItems(UtilsTransform.asListItems(data))
    }

    private fun setListeners() {
        toolbar.setLeftButton(ToolbarButton.BACK) { back() }.addRightTextView(R.string.filter_reset, {
            filterReset()
        })
        // Changes already live in the filter, so applying them only returns to the previous
        // screen.
        tvApplyFilter.setOnClickListener {
            back()
        }
    }

    private fun filterReset() {
        // Clears every selection, then reruns getData so the checkboxes and city rows show the
        // cleared state, then leaves the screen.
        mainViewModel.contactFilterData.clear()
        getData()
        back()
    }

    private class CityToCheckablesItemMapper(val contactFilter: ContactsFilterData) : Function<List<City>, List<CheckableItem<City>>> {
        override fun apply(t: List<City>): List<CheckableItem<City>> {
            // Each city's checked state is a snapshot of the filter at mapping time. For example,
            // if city 7 is selected, the item for city 7 starts checked.
            return t.map { CheckableItem(it, contactFilter.isCitySelected(it.id)) }
        }
    }
}

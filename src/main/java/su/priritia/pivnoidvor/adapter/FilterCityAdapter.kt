/*
 * Manages a checklist of cities that includes an "all" entry marked by isThisAllFilter. The select
 * and deselect methods change either every item or only the real cities. Callers can use
 * isAllCitySelected with unCheckFilterAll or selectFilter to keep the "all" entry in step with the
 * cities. Every item must be a CheckableItem, because the casts do not skip other types.
 */
package su.priritia.pivnoidvor.adapter

import android.content.Context
import su.priritia.pivnoidvor.Consts.ViewType
import su.priritia.pivnoidvor.model.CheckableItem
import su.priritia.pivnoidvor.network.model.City
import su.priritia.pivnoidvor.view.CustomListItemView
import su.priritia.pivnoidvor.view.FilterCityView
import su.priritia.pivnoidvor.view.LoadingView

class FilterCityAdapter : ItemAdapter() {
    override fun getCustomView(context: Context, viewType: ViewType): CustomListItemView<*>? {
        return when (viewType) {
            ViewType.CHECKABLE_ITEM -> FilterCityView(context)
            ViewType.LOADING -> LoadingView(context)
            else -> null
        }
    }

    fun deselectAll() {
        items.map { it as CheckableItem<City> }.forEach { it.checked = false }
    }

    fun selectAll() {
        items.map { it as CheckableItem<City> }.forEach { it.checked = true }
    }

    fun deselectAllCities() {
        val filter = items.map { it as CheckableItem<City> }
        filter.filter { !it.item.isThisAllFilter }.forEach { it.checked = false }
    }

    fun selectAllCities() {
        val filter = items.map { it as CheckableItem<City> }
        filter.filter { !it.item.isThisAllFilter }.forEach { it.checked = true }
    }

    fun unCheckFilterAll() {
        val filter = items.map { it as CheckableItem<City> }
        filter.firstOrNull { it.item.isThisAllFilter }?.checked = false
    }

    /**
     * Returns true when no real cities are listed, since all is true on an empty list.
     */
    fun isAllCitySelected(): Boolean {
        val filter = items.map { it as CheckableItem<City> }
        val cities = filter.filter { !it.item.isThisAllFilter }
        return cities.all { it.checked }
    }

    fun selectFilter(selected: Boolean) {
        // Throws NullPointerException when the list has no "all" entry.
        items.map { it as CheckableItem<City> }.firstOrNull { it.item.isThisAllFilter }!!.checked = selected
    }

}

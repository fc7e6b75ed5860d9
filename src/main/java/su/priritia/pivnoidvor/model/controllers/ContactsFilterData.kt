/*
 * Acts both as a predicate over ContactItem, usable directly as a filter function, and as an
 * Observable that emits itself whenever its settings change. It holds checkable shop types and
 * selected city ids. Each mutator calls update, which pushes this object into a BehaviorSubject.
 * The subject is seeded in init, so subscribers get the current filter at once.
 */
package su.priritia.pivnoidvor.model.controllers

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.LinkedHashSet
import su.priritia.pivnoidvor.model.CheckableItem
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.model.ShopType

class ContactsFilterData : Observable<ContactsFilterData>(), Function1<ContactItem, Boolean> {

    /**
     * UNDEFINED is never tested on its own in invoke and only counts toward hasTypes, so checking
     * it alone rejects no shop.
     */
    private var types : List<CheckableItem<ShopType>> = defaultTypes()
    /**
     * An empty set means no city restriction.
     */
    private val citiesIds = LinkedHashSet<@CityId Int>()

    private val subject : BehaviorSubject<ContactsFilterData> = BehaviorSubject.create()

    init {
        subject.onNext(this)
    }

    override fun invoke(model: ContactItem): Boolean {
        val normal = types.firstOrNull { t -> t.item == ShopType.NORMAL }?.checked ?: false
        // True means the NORMAL filter rejects the shop, and a shop of UNDEFINED type still passes
        // it.
        val isNormal = normal && model.shopType != ShopType.NORMAL && model.shopType != ShopType.UNDEFINED
        val discount = types.firstOrNull { t -> t.item == ShopType.DISCOUNT }?.checked ?: false
        // With only DISCOUNT checked, a NORMAL shop sets this to true and is rejected.
        val isDiscount = discount && model.shopType != ShopType.DISCOUNT
        val favorite = types.firstOrNull { t -> t.item == ShopType.FAVORITE }?.checked ?: false
        // An unchecked favorite filter lets every shop through.
        val isFavorite = if (favorite) model.favorite else true
        val hasTypes = types.any { it.checked }
        // rejected when some type filter is checked and the shop fails any of them
        val foodFilter = !(hasTypes && (isNormal || isDiscount || !isFavorite))
        val contains = citiesIds.contains(model.contactModel.cityId)
        val cityChecked = if (citiesIds.isEmpty()) true else contains

        return foodFilter && cityChecked
    }

    fun addCityId(id: @CityId Int) {
        citiesIds.add(id)
        update()
    }

    fun removeCityId(id: @CityId Int) {
        citiesIds.remove(id)
        update()
    }

    fun isCitySelected(id: @CityId Int) = citiesIds.contains(id)

    fun isTypeSelected(type: ShopType) = types.firstOrNull { t -> t.item == type }?.checked ?: false

    fun setTypeSelect(type: ShopType, select: Boolean) {
        // Changes the item in the current list in place, and an absent type changes nothing but
        // still emits.
        types.firstOrNull { t -> t.item == type }?.checked = select
        update()
    }

    fun hasFilters() : Boolean {
        if (types.any { it.checked }) return true
        return citiesIds.isNotEmpty()
    }

    fun update() {
        subject.onNext(this)
    }

    fun clear() {
        citiesIds.clear()
        // Uses a fresh list, so all types are unchecked again.
        types = defaultTypes()
        update()
    }

    override fun subscribeActual(observer: Observer<in ContactsFilterData>) {
        subject.share().subscribe(observer)
    }

    companion object {
        @JvmStatic
        private fun defaultTypes() = listOf<CheckableItem<ShopType>>(
                CheckableItem(ShopType.UNDEFINED),
                CheckableItem(ShopType.NORMAL),
                CheckableItem(ShopType.DISCOUNT),
                CheckableItem(ShopType.FAVORITE)
        )
    }
}

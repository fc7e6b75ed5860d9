/*
 * Caches the city, shop and shop-type lists fetched through Api, and holds the catalog's selected
 * city id and shop id as BehaviorSubjects. Each get method returns the cached list as an immediate
 * Single when one is present, and otherwise returns the matching request, whose success callback
 * fills the cache. The selection setters push new ids, and choosing a city also resets the shop id
 * to 0. clear() empties every cache and resets both ids to 0, and it already runs once during
 * construction.
 */
package su.priritia.pivnoidvor.mvvm.interactors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.BehaviorSubject

import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.City
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.model.SubjectGroup

class ShopsInteractor {

    /**
     * These are written through value, which is LiveData's main-thread setter, so clear() and the
     * success callbacks below must run on the main thread.
     */
    private val cities = MutableLiveData<List<City>?>()
    private val allShops = MutableLiveData<List<ContactModel>?>()
    /**
     * This is a plain field, not LiveData, so nothing can observe it; it only serves as the cache
     * for getShopTypes().
     */
    private var shopTypes: List<SubjectGroup>? = null

    /**
     * A BehaviorSubject replays the latest id to each new subscriber, and init seeds it with 0, so
     * subscribers always get a value at once.
     */
    private val selectedShop: BehaviorSubject<Int> = BehaviorSubject.create()
    private val selectedCity: BehaviorSubject<Int> = BehaviorSubject.create()

    init {
        clear()
    }

    fun clear() {
        cities.value = null
        allShops.value = null
        shopTypes = null
        selectedCity.onNext(0)
        selectedShop.onNext(0)
    }

    fun selectedShopId(): Observable<Int> {
        return selectedShop
    }

    fun selectedCityId(): Observable<Int> {
        return selectedCity
    }

    fun allShopsLiveData(): LiveData<List<ContactModel>?> {
        return allShops
    }

    fun onCatalogCitySelect(cityId: Int) {
        selectedCity.onNext(cityId)
        // The city id is emitted before the shop reset, so a shop observer reacting to the city
        // change sees the 0 only after the new city is already current.
        onCatalogShopSelect(0)
    }

    fun onCatalogShopSelect(shopId: Int) {
        selectedShop.onNext(shopId)
    }

    fun getCities(): Single<List<City>> {
        // The cache is checked when getCities() is called, not when the Single is subscribed, so a
        // Single obtained while the cache was empty still makes a network call later.
        return cities.value?.let { Single.just(it) } ?: getCitiesRequest()
    }


    /**
     * observeOn moves delivery to the main thread before doOnSuccess, so the LiveData write
     * happens there; the shops request below uses the same order.
     */
    fun getCitiesRequest(): Single<List<City>> {
        return Api.getInstance().Mobile().cities
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { cities.value = it }
    }

    fun getAllShops(): Single<List<ContactModel>> {
        return allShops.value?.run { Single.just(this) } ?: getAllShopsRequest()
    }

    fun getAllShopsRequest(): Single<List<ContactModel>> {
        return Api.getInstance().Mobile().shops
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { allShops.value = it }
    }

    fun getShopTypes(): Single<List<SubjectGroup>> {
        return shopTypes?.run { Single.just(this) } ?: getShopTypesRequest()
    }

    /**
     * Without observeOn, the cache write and the emission happen on whatever thread the Api Single
     * delivers on.
     */
    fun getShopTypesRequest(): Single<List<SubjectGroup>> {
        return Api.getInstance().mobile().subjectGroups
            .doOnSuccess { shopTypes = it }
    }

}

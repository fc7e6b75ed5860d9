/*
 * Shows the catalog entry screen: the chosen city, the chosen pickup shop and the product groups
 * of that shop, each group as a tappable row that opens the shop category screen. onCreateView
 * starts three flows. The selected-city stream resolves to a City, stores it in Controller.city
 * and fills the city label. The selected-shop stream resolves to an optional shop, fills the
 * street label and feeds CatalogGroupLoader, whose group lists rebuild the category rows. The
 * stored city is later passed on when picking a shop, and the loader's current shop id when
 * opening a category.
 */
package su.priritia.pivnoidvor.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject

import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.Controller
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.mapper.CityByIdFlatMapper
import su.priritia.pivnoidvor.helpers.mapper.CityIdByNameFlatMapper
import su.priritia.pivnoidvor.helpers.mapper.DefaultCityFlatMapper
import su.priritia.pivnoidvor.helpers.mapper.ShopByIdFlatMapper
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.model.Optional
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.City
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.model.GroupItem
import su.priritia.pivnoidvor.network.observers.SimpleObserver
import su.priritia.pivnoidvor.network.observers.postError
import su.priritia.pivnoidvor.test.CartItemWithCount
import su.priritia.pivnoidvor.view.AssortmentCategoryView
import su.priritia.pivnoidvor.view.CartWithCounter
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class AssortmentFragment : BaseFragment() {

    override fun getFragmentType() = Fragments.ASSORTMENT
    override fun getLayout() = R.layout.fragment_assortment

    private lateinit var toolbar: Toolbar
    private lateinit var tvYourCity: AppCompatTextView
    private lateinit var llChooseYourCity: LinearLayoutCompat
    private lateinit var llChooseYourStreet: LinearLayoutCompat
    private lateinit var tvYourStreet: AppCompatTextView
    private lateinit var tvPickupShop: AppCompatTextView
    private lateinit var llCategories: LinearLayoutCompat
    /**
     * Kept apart from the shared disposables so that a new loader subscription can dispose the
     * previous one; onDestroyView disposes it as well.
     */
    private var loadGroupsDisposable: Disposable? = null
    private var categoriesDisposable: Disposable? = null
    /**
     * Created once per fragment instance, so the shop it holds outlives the view; every new
     * subscription gets that shop replayed and loads its groups again.
     */
    private var groupsLoader: CatalogGroupLoader = CatalogGroupLoader(Api.getInstance().catalog())


    override fun onDestroyView() {
        loadGroupsDisposable?.dispose()
        super.onDestroyView()
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        tvYourCity = v.findViewById(R.id.tvYourCity)
        llChooseYourCity = v.findViewById(R.id.llChooseYourCity)
        llChooseYourStreet = v.findViewById(R.id.llChooseYourStreet)
        tvYourStreet = v.findViewById(R.id.tvYourStreet)
        tvPickupShop = v.findViewById(R.id.tvPickupShop)
        llCategories = v.findViewById(R.id.llCategories)
    }

    override fun onCreateView(v: View) {
        setListeners()
        checkCity()
        setupGroupsLoader()
    }

    /**
     * Each emitted selection passes through the two flat mappers and ends as an optional City. It
     * is stored in Controller.city before the label is set, which is where pickShop reads the city
     * id.
     */
    private fun checkCity() {
        mainViewModel.catalogSelectedCity()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .flatMap(DefaultCityFlatMapper(mainViewModel.getProfileInfo(), CityIdByNameFlatMapper(mainViewModel.cities)))
            .flatMap(CityByIdFlatMapper(mainViewModel.cities))
            .doOnNext {
                Log.d("TAG", "onNext")
                Controller.city = it.get()
            }
            .doOnComplete { Log.d("TAG", "onComplete") }
            .subscribe(SimpleObserver { setupCity(it.get()) })
    }

    private fun setupGroupsLoader() {
        // Any earlier loader subscription is disposed when the new one starts, so only one group
        // stream feeds the rows.
        groupsLoader
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                this.loadGroupsDisposable?.dispose()
                this.loadGroupsDisposable = it
            }
            .doOnSubscribe {
                // Hides the pickup label and clears the old rows as soon as the new subscription
                // starts.
                tvPickupShop.visibility = View.GONE
                llCategories.removeAllViews()
            }
            .subscribe(SimpleObserver {
                setupCategories(it)
            })
        // Each shop selection becomes an optional shop. changeShop ignores a repeat of the current
        // id, so only a real change triggers a new group request.
        mainViewModel.catalogSelectedShop()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(ShopByIdFlatMapper(mainViewModel.allShops))
            .doOnSubscribe { disposables.add(it) }
            .doOnNext { groupsLoader.changeShop(it) }
            .subscribe(SimpleObserver { setupShop(it.get()) })
    }

    /**
     * Rebuilds the rows from scratch. The pickup label is shown only when at least one group came
     * back, so an empty list leaves it hidden.
     */
    private fun setupCategories(data: List<GroupItem>) {
        llCategories.removeAllViews()
        tvPickupShop.visibility = data.isNotEmpty().asVisibility()
        data.forEach { item ->
            llCategories.addView(AssortmentCategoryView(llCategories.context).apply {
                setOnClickListener { onCategory(item) }
                setData(item)
            })
        }
    }

    private fun onCategory(category: GroupItem) {
        // SUBJECT_ID falls back to 0 when no shop is set, the same id the loader sends to the API
        // in that case.
        switchFragment(Fragments.SHOP_CATEGORY, Bundle().apply {
            putInt("SUBJECT_ID", groupsLoader.shopId() ?: 0)
            putInt("GROUP_ID", category.id)
        })
    }

    private fun setListeners() {
        toolbar
            .setLeftButton(ToolbarButton.MENU) { openMenu() }
            .addRightCustomViewWithWrapper(makeCartWithCounterView(context, mainViewModel.cart())) { toCart() }

        llChooseYourCity.setOnClickListener { pickCity() }
        llChooseYourStreet.setOnClickListener { pickShop() }
    }

    private fun setupCity(city: City?) {
        // An id of 0 is treated like no city and shows the prompt text instead of a name.
        if (city == null || city.id == 0)
            tvYourCity.setText(R.string.choose_city)
        else
            tvYourCity.text = city.cityName
    }

    private fun setupShop(shop: ContactModel?) {
        // Same rule as setupCity: a missing shop or an id of 0 shows the prompt.
        if (shop == null || shop.id == 0)
            tvYourStreet.setText(R.string.choose_shop)
        else
            tvYourStreet.text = shop.address
    }

    private fun pickCity() {
        switchFragment(Fragments.CHOOSE_CITY_FROM_LIST, ArgsBuilder.create()
            .bool(true)
            .bundle())
    }
    private fun pickShop() {
        // Passes the city stored by checkCity, or 0 when none has been resolved yet.
        switchFragment(Fragments.CATALOG_SELECT_SHOP, ArgsBuilder.create()
            .ID(Controller.city?.id ?: 0)
            .bundle())
    }


    // Loads the catalog groups again whenever a different shop is selected
    private class CatalogGroupLoader(private val catalogApi: Api.Catalog) : Observable<List<GroupItem>>() {

        /**
         * Holds the latest shop, so each new subscriber to request gets it replayed at once and
         * issues its own group request.
         */
        private val shopSubject = BehaviorSubject.create<Optional<ContactModel>>()
        /**
         * switchMap drops a pending request when a newer shop arrives, and an empty Optional
         * requests id 0. A failed request posts the error and completes empty, so the outer stream
         * stays alive and later shops still load.
         */
        private val request = shopSubject.switchMap { catalogApi.getGroups(it.get()?.id ?: 0).toObservable().onErrorResumeNext { postError(it); Observable.empty() } }

        override fun subscribeActual(observer: Observer<in List<GroupItem>>) {
            request.subscribe(observer)
        }

        fun changeShop(shop: Optional<ContactModel>) {
            // Pushes only when no shop is held yet or the id differs. Example: shop 5 then shop 5
            // again sends one request; shop 5 then shop 7 cancels 5 if it is still pending and
            // loads 7. Two empty Optionals in a row compare null with null, so only the first is
            // sent.
            if (!shopSubject.hasValue() || shopSubject.value?.get()?.id != shop.get()?.id)
                shopSubject.onNext(shop)
        }

        fun changeShop(shop: ContactModel) {
            changeShop(Optional(shop))
        }

        /**
         * Null when no shop has been pushed yet or the last one pushed was empty.
         */
        fun shopId() = shopSubject.value?.get()?.id

    }


    companion object {

        /**
         * Returns null without a context. Otherwise the counter view subscribes itself to the cart
         * stream and then calls update.
         */
        @JvmStatic
        fun makeCartWithCounterView(
            context: Context?,
            cartObservable: Observable<List<CartItemWithCount>>
        ): View? {
            return if (context != null) {
                CartWithCounter(context)
                    .apply {
                        cartObservable.subscribe(this)
                        update()
                    }
            } else
                null
        }

    }

}

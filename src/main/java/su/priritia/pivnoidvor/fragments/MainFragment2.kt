/*
 * Drives the main screen: it binds the views, wires the navigation clicks and fills the greeting,
 * points, barcode, news banner and city label from mainViewModel. onCreateView calls setListeners,
 * observeData and checkCityInMain in that order, and initViews must run before it because every
 * view field is lateinit. User data reaches setUserData from two places, the user LiveData and a
 * pull-to-refresh request. For a non-null user, setUserData also starts the barcode load. The Rx
 * chains in updateUserRequest, loadBarcode and checkCityInMain register their subscriptions in
 * disposables through doOnSubscribe.
 */
package su.priritia.pivnoidvor.fragments

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single

import kotlin.jvm.JvmStatic

import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.Controller
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.dialog.PromocodeDialog
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.mapper.CityByIdFlatMapper
import su.priritia.pivnoidvor.helpers.mapper.CityIdByNameFlatMapper
import su.priritia.pivnoidvor.helpers.mapper.DefaultCityFlatMapper
import su.priritia.pivnoidvor.helpers.preferences.UserPreferences
import su.priritia.pivnoidvor.helpers.utils.addClickable
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.helpers.utils.tryFixImageUrl
import su.priritia.pivnoidvor.model.InviteData
import su.priritia.pivnoidvor.network.model.City
import su.priritia.pivnoidvor.network.model.LoginResponse
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.network.model.User
import su.priritia.pivnoidvor.network.observers.LambdaSingle
import su.priritia.pivnoidvor.network.observers.SimpleObserver
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.BarCodeView
import su.priritia.pivnoidvor.view.MainUserPointsView
import su.priritia.pivnoidvor.view.PromocodeView
import su.priritia.pivnoidvor.view.RatioRoundedImageView

/**
 * Open so that subclasses can replace observeData, observeNews or setNewsItem while reusing the
 * view binding and listeners.
 */
open class MainFragment2 : BaseFragment() {
    /**
     * getSwipeData clears its refreshing spinner on both success and error, so a pull never leaves
     * it spinning.
     */
    protected lateinit var swipeRoot: SwipeRefreshLayout

    // user data
    protected lateinit var tvHelloFriend: AppCompatTextView
    protected lateinit var mainUserPoints: MainUserPointsView

    // news
    protected lateinit var llNews: LinearLayoutCompat
    protected lateinit var tvNewsTitle: AppCompatTextView
    protected lateinit var tvNewsAll: AppCompatTextView
    protected lateinit var ivNews: RoundedImageView
    /**
     * This is the view that observeNews fills with the first news item.
     */
    protected lateinit var ivNews2: RatioRoundedImageView

    // actions
    protected lateinit var tvFeedback: AppCompatTextView
    protected lateinit var tvPickup: AppCompatTextView
    protected lateinit var tvFriends: AppCompatTextView
    protected lateinit var tvHistory: AppCompatTextView

    protected lateinit var tvNoInternet: AppCompatTextView

    protected lateinit var barCode: BarCodeView

    // change city
    protected lateinit var tvYourCityIs: AppCompatTextView
    protected lateinit var btnPromocode: PromocodeView


    override fun getFragmentType() = Fragments.MAIN


    /**
     * Binds every lateinit field, so any listener or observer that touches a view before this runs
     * throws UninitializedPropertyAccessException.
     */
    override fun initViews(v: View) {
        swipeRoot = v.findViewById(R.id.swipeRoot)
        tvHelloFriend = v.findViewById(R.id.tvHelloFriend)
        mainUserPoints = v.findViewById(R.id.mainUserPoints)
        llNews = v.findViewById(R.id.llNews)
        tvNewsTitle = v.findViewById(R.id.tvNewsTitle)
        tvNewsAll = v.findViewById(R.id.tvNewsAll)
        ivNews = v.findViewById(R.id.ivNews)
        ivNews2 = v.findViewById(R.id.ivNews2)
        tvFeedback = v.findViewById(R.id.tvFeedback)
        tvPickup = v.findViewById(R.id.tvPickup)
        tvFriends = v.findViewById(R.id.tvFriends)
        tvHistory = v.findViewById(R.id.tvHistory)
        tvNoInternet = v.findViewById(R.id.tvNoInternet)
        barCode = v.findViewById(R.id.barCode)
        tvYourCityIs = v.findViewById(R.id.tvYourCityIs)
        btnPromocode = v.findViewById(R.id.btnPromocode)
    }

    @Suppress("UNCHECKED_CAST")

    override fun getLayout() = R.layout.fragment_main_2

    /**
     * Listeners are set before the observers, so views are already clickable when the first data
     * arrives. The city check runs last.
     */
    override fun onCreateView(v: View) {
        setListeners()
        observeData()
        checkCityInMain()
    }

    protected open fun observeData() {
        observeNews()
        observeUser()
    }

    private fun observeUser() {
        mainViewModel.userLiveData().observe(viewLifecycleOwner) { user ->
            setUserData(user)
        }
    }

    /**
     * A null list is handled as "not loaded yet" and triggers newsRequest, whose result is not
     * read here. A non-null list shows only its first element. An empty list gives null, so
     * setNewsItem just removes the click handler.
     */
    protected open fun observeNews() {
        val data = mainViewModel.newsLiveData()
        data.observe(viewLifecycleOwner) { list ->
            if (list == null) {
                mainViewModel.newsRequest.subscribe(SimpleSingle())
            } else {
                setNewsItem(ivNews2, list.firstOrNull())
            }
        }
    }

    private fun setListeners() {
        swipeRoot.setColorSchemeResources(R.color.app_color_4)
        swipeRoot.setOnRefreshListener {
            getSwipeData()
        }
        llNews.setOnClickListener { switchFragment(Fragments.NEWS) }
        tvFeedback.addClickable(RIPPLE_COLOR).setOnClickListener {
            onFeedback()
        }
        tvPickup.addClickable(RIPPLE_COLOR).setOnClickListener {
            switchFragment(Fragments.ASSORTMENT)
        }
        tvFriends.addClickable(RIPPLE_COLOR).setOnClickListener {
            switchFragment(Fragments.FRIENDS_LEVEL_1)
        }
        tvHistory.addClickable(RIPPLE_COLOR).setOnClickListener {
            switchFragment(Fragments.MY_ORDERS)
        }
        tvYourCityIs.addClickable(RIPPLE_COLOR).setOnClickListener {
            pickCity()
        }
        btnPromocode.setOnClickListener { promocode() }
    }

    private fun promocode() {
        context?.let { PromocodeDialog(it).show() }
    }

    private fun onFeedback() {
        switchFragment(Fragments.FEEDBACK_COMMENT)
    }

    /**
     * zip emits only when both the news and the user request succeed. If either fails, onError
     * stops the spinner instead. doOnSuccess runs before the subscriber's onSuccess, so the
     * spinner stops and the geo check starts before setContent.
     */
    private fun getSwipeData() {
        Single.zip(mainViewModel.newsRequest, updateUserRequest(),
            { news, loginResponse ->
                return@zip Pair(news, loginResponse)
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                stopSwipeRefreshing()
                checkGeoPermissionsStartFindMe()
            }
            .subscribe(LambdaSingle(
                onSuccess = { setContent() },
                onError = {
                    stopSwipeRefreshing()
                    setNetworkError()
                },
            ))
    }

    private fun setContent() {
        log("set content")
    }

    private fun setNetworkError() {
        log("network error")
    }

    private fun stopSwipeRefreshing() {
        swipeRoot.isRefreshing = false
    }

    /**
     * Switches to the main thread before setUserData because that method writes to views. The
     * subscription is added to disposables as soon as the request is subscribed.
     */
    private fun updateUserRequest(): Single<LoginResponse> {
        return mainViewModel.userRequest
            .doOnSubscribe { disposables.add(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { loginResponse ->
                setUserData(loginResponse.user)
            }
    }

    /**
     * For a non-null item, the image loads and a tap opens NEWS_ITEM with the item's id in the
     * bundle (id 7 gives ID 7). For null, only the click handler is cleared, and the view keeps
     * its current visibility and picture.
     */
    protected open fun setNewsItem(ivNews: ImageView, newsItem: NewsItem?) {
        if (newsItem != null) {
            ivNews.visibility = View.VISIBLE
            ivNews.loadByPicasso(newsItem.image.tryFixImageUrl())
            ivNews.setOnClickListener {
                switchFragment(
                    Fragments.NEWS_ITEM,
                    ArgsBuilder.create().ID(newsItem.id).bundle()
                )
            }
        } else {
            ivNews.setOnClickListener(null)
        }
    }

    /**
     * The greeting is always refreshed. With a null user, the points view is left as is and the
     * barcode stops reacting to taps. Each non-null user, from either source, starts a new barcode
     * request.
     */
    private fun setUserData(user: User?) {
        setupHelloUsername(tvHelloFriend, user?.fullName)
        if (user != null) {
            mainUserPoints.setData(user)
            loadBarcode()
        } else {
            barCode.setOnClickListener(null)
        }
    }

    /**
     * The barcode is saved to UserPreferences before it is shown. The barcode view becomes
     * clickable only after a barcode has arrived.
     */
    private fun loadBarcode() {
        mainViewModel.barCode.doOnSubscribe { disposables.add(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SimpleSingle { barcode ->
                UserPreferences.saveUserBarcode(context, barcode)
                barCode.setData(barcode)
                barCode.setOnClickListener {
                    switchFragment(Fragments.BARCODE)
                }
            })
    }


    /**
     * Results that are not InviteData become null through the safe cast before they reach
     * onAddFriend.
     */
    override fun onResult(result: Any?) {
        onAddFriend(result as? InviteData)
    }


    /**
     * Resolves the selected city in steps: the catalog's selected city, then DefaultCityFlatMapper
     * (which uses profile info and a name-to-id lookup over mainViewModel.cities), then the full
     * City by id. Each emission is stored in Controller.city before the subscriber updates the
     * label.
     */
    private fun checkCityInMain() {
        mainViewModel.catalogSelectedCity()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .flatMap(
                DefaultCityFlatMapper(
                    mainViewModel.getProfileInfo(),
                    CityIdByNameFlatMapper(mainViewModel.cities)
                )
            )
            .flatMap(CityByIdFlatMapper(mainViewModel.cities))
            .doOnNext {
                Log.d("TAG", "onNext")
                // Controller.city is written in doOnNext, so it changes before setupCityInMain
                // runs for the same emission.
                Controller.city = it.get()
            }
            .doOnComplete { Log.d("TAG", "onComplete") }
            .subscribe(SimpleObserver { city ->
                setupCityInMain(city.get())
            })
    }

    private fun setupCityInMain(city: City?) {
        // An id of 0 counts the same as no city. The label asks the user to choose, and the geo
        // lookup starts.
        if (city == null || city.id == 0) {
            tvYourCityIs.setText(R.string.choose_city)
            checkGeoPermissionsStartFindMe()
        } else {
            val cityName = city.cityName
            // This label is built from a hard-coded string with the city name appended, not from a
            // string resource.
            tvYourCityIs.text = "Ваш город $cityName"
        }
    }

    private fun pickCity() {
        switchFragment(Fragments.CHOOSE_CITY_FROM_LIST)
    }


    companion object {
        private const val INNER_LOG = false

        @JvmStatic
        fun setupHelloUsername(tvHelloFriend: TextView, username: String?) {
            if (username != null) {
                tvHelloFriend.text = tvHelloFriend.resources
                    .getString(R.string.hello_s, username)
            } else {
                tvHelloFriend.setText(R.string.hello_friend)
            }
        }

        @JvmStatic
        private fun log(what: Any?) {
            // Output happens only when INNER_LOG is true; while it is false, every log call,
            // including those from setContent and setNetworkError, writes nothing. A null value is
            // written at error level.
            if (INNER_LOG) {
                if (what == null) {
                    Log.e("MainFragment2", "null")
                } else {
                    Log.d("MainFragment2", what.toString())
                }
            }
        }

        /**
         * Color resource id passed to addClickable for the four action texts and the city label.
         */
        private val RIPPLE_COLOR = R.color.yellow_ea_t30
    }



}

/*
 * Shows the shops held by mainViewModel as markers on a Google map and lets the user filter,
 * search, open a shop card and centre on their own location. The fragment forwards its lifecycle
 * to the MapView and requests the map asynchronously. onMapReady stores the map and calls getData,
 * which loads all shops, applies the filter data and the search text, then redraws every marker
 * through showOnMap. A marker click reads the contact id from the marker title and shows a card in
 * frameContactOnMap. The location button runs the permission check, then findMe, which centres the
 * camera and adds a single own-location marker.
 */
package su.priritia.pivnoidvor.fragments.contacts

import android.Manifest
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.behavior.LocationPermissionDialogBehavior
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.CheckPermissions
import su.priritia.pivnoidvor.helpers.FindMe
import su.priritia.pivnoidvor.helpers.Liker
import su.priritia.pivnoidvor.helpers.markers.IMarkerSelector
import su.priritia.pivnoidvor.helpers.markers.MarkerByShopTypesSelector
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.helpers.utils.offset
import su.priritia.pivnoidvor.helpers.viewlisteners.LambdaTextWatcher
import su.priritia.pivnoidvor.model.ContactItem
import su.priritia.pivnoidvor.model.MeOnMap
import su.priritia.pivnoidvor.model.Optional
import su.priritia.pivnoidvor.model.ShopType
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.observers.SimpleObserver
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.contacts.ContactOnMapView
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

/**
 * Implements OnMapReadyCallback so that mapView.getMapAsync(this) in initViews delivers the map to
 * onMapReady.
 */
class ContactsMapFragment : BaseFragment(), OnMapReadyCallback {

    private lateinit var toolbar: Toolbar
    private lateinit var mapView: MapView
    private lateinit var tvYellowButton: AppCompatTextView
    private lateinit var ivZoomPlus: AppCompatImageView
    private lateinit var ivZoomMinus: AppCompatImageView
    private lateinit var ivLocation: AppCompatImageView
    private lateinit var ivOnlyFavorites: AppCompatImageView
    private lateinit var frameContactOnMap: FrameLayout
    private var clRoot: ConstraintLayout? = null

    /**
     * Held from onCreateView until initViews passes it to mapView.onCreate, which lets the map
     * restore its own state.
     */
    private var savedInstanceState: Bundle? = null
    /**
     * Null until onMapReady runs, so every map call here is null-safe and does nothing before the
     * map is ready.
     */
    private var map: GoogleMap? = null
    /**
     * Latest toolbar search text, applied in getData as the second filter; null until the search
     * view reports a change.
     */
    private var searchEditable: Editable? = null
    /**
     * Must be reset whenever the map is cleared, because GoogleMap.clear also removes the
     * own-location marker.
     */
    private var meAdded = false
    /**
     * Remembers whether the previous result was empty, so the nothing-found alert appears only
     * once per run of empty results.
     */
    private var lastResultEmpty = false
    /**
     * Last found own location, re-added by tryAddMe after each redraw; reset to null when the
     * search is cancelled or location is disabled.
     */
    private var me: LatLng? = null
    /**
     * Set by onMapReady and consumed by the first moveCamera call, so the initial camera jump
     * happens once per map instance.
     */
    private var moveCameraOnData: Boolean = false
    /**
     * Starts empty and is rebuilt by each showOnMap call, so it only knows the markers from the
     * latest redraw.
     */
    private var markerSelector: IMarkerSelector<ContactItem> = MarkerByShopTypesSelector.emptyData()

    override fun getFragmentType(): Fragments = Fragments.CONTACTS_MAP

    override fun getLayout(): Int = R.layout.fragment_contacts_map

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.savedInstanceState = savedInstanceState

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * MapView needs the host lifecycle forwarded; start and resume go after super, while pause,
     * stop and destroy go before super.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    /**
     * The MapView belongs to the fragment's view, so it is destroyed together with the view rather
     * than in onDestroy.
     */
    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    /**
     * These callbacks can arrive when no view was created, so the lateinit check avoids an
     * UninitializedPropertyAccessException.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        if (::mapView.isInitialized)
            mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::mapView.isInitialized)
            mapView.onSaveInstanceState(outState)
    }

    override fun initViews(v: View) {
        clRoot = v.findViewById(R.id.clRoot)
        toolbar = v.findViewById(R.id.toolbar)
        mapView = v.findViewById(R.id.mapView)
        // MapView.onCreate has to be called before getMapAsync and before the other lifecycle
        // forwards.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)
        tvYellowButton = v.findViewById(R.id.tvYellowButton)
        ivZoomPlus = v.findViewById(R.id.ivZoomPlus)
        ivZoomMinus = v.findViewById(R.id.ivZoomMinus)
        ivLocation = v.findViewById(R.id.ivLocation)
        ivOnlyFavorites = v.findViewById(R.id.ivOnlyFavorites)
        frameContactOnMap = v.findViewById(R.id.frameContactOnMap)
    }

    override fun onCreateView(v: View) {
        setListeners()

        observeData()
    }

    private fun observeData() {
        // Reduces each filter emission to whether FAVORITE is selected; the subscription is added
        // to disposables.
        mainViewModel.contactFilterData
                .map { it.isTypeSelected(ShopType.FAVORITE) }
                .doOnSubscribe { disposables.add(it) }
                .subscribe(SimpleObserver {
                    setupOnlyFavoritesShops(it)
                })
    }

    private fun setListeners() {
        // Rebuilds the toolbar's right side: a filter view whose indicator follows hasFilters and
        // opens the filter screen, then the search button.
        toolbar.clearRightButtons()
                .addRightCustomView(
                        ContactsFilterFragment.makeFilterView(
                                toolbar.context,
                                mainViewModel.contactFilterData.map { it.hasFilters() }
                        ).also { it.setOnClickListener { toFilters() } }
                )
                .addRightButton(ToolbarButton.SEARCH, { onSearch() })

        ivZoomPlus.setOnClickListener { onZoomPlus() }
        ivZoomMinus.setOnClickListener { onZoomMinus() }
        ivLocation.setOnClickListener { onLocation() }
        ivLocation.visibility = View.VISIBLE
        tvYellowButton.setOnClickListener { switchFragment(Fragments.CONTACTS_LIST) }
    }

    private fun onLocation() {
        checkPermissions()
    }

    private fun onZoomMinus() {
        map?.animateCamera(CameraUpdateFactory.zoomOut())
    }

    private fun onZoomPlus() {
        map?.animateCamera(CameraUpdateFactory.zoomIn())
    }

    private fun onSearch() {
        // Every text change stores the editable and reruns getData, so the markers are redrawn on
        // each edit of the query.
        toolbar.showSearchView(true, LambdaTextWatcher { sqSearch ->
            searchEditable = sqSearch
            getData()
        })
    }

    private fun toFilters() {
        switchFragment(Fragments.CONTACTS_FILTER)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.map = googleMap
        moveCameraOnData = true

        // Returning true consumes the click, so the map's default marker behaviour is skipped. If
        // the title is present and the map exists, the contact card is loaded and the camera zooms
        // to 17 on a position offset from the marker. If the title is null, as for the
        // own-location marker, the let yields null and the elvis branch zooms onto the exact
        // marker position.
        googleMap?.setOnMarkerClickListener { marker ->
            markerSelector.select(marker)

            marker.title?.let {
                getContactItemById(it)
                map?.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.position.offset(0.001, 0.0), 17F))
            } ?: map?.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.position, 17F))
            true
        }

        getData()
    }

    /**
     * Example: with no filters the camera jumps to the city constant at zoom 11. With filters it
     * jumps to the first result, and with filters and an empty result it stays where it is.
     */
    private fun moveCamera(data: List<ContactItem>) {
        if (moveCameraOnData) {
            moveCameraOnData = false

            if (!mainViewModel.contactFilterData.hasFilters())
                map?.moveCamera(CameraUpdateFactory.newLatLngZoom(Consts.CityCoordinates.KALININGRAD, 11f))
            else
                data.firstOrNull()?.let { map?.moveCamera(CameraUpdateFactory.newLatLngZoom(it.contactModel.coordinates.asLatLng(), 11f)) }
        }
    }

    private fun getData() {
        // Pipeline: all shops, expanded with their types, filtered by the filter data, then by the
        // search text. The result is delivered on the main thread, where moveCamera runs before
        // the markers are drawn. Each call adds a new subscription to disposables.
        mainViewModel.allShops
                .flatMap(mainViewModel.subjectsWithTypesFlatMapper())
                .doOnSubscribe { disposables.add(it) }
                .map { it.filter(mainViewModel.contactFilterData) }
                .map { it.filter(ContactListFragment.SearchFilter(searchEditable)) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { moveCamera(it) }
                .subscribe(SimpleSingle { showOnMap(it, null) })
    }

    private fun showOnMap(contacts: List<ContactItem>, filtered: ((ContactModel) -> Boolean)?) {
        // Clearing removes every marker, so meAdded is reset here and tryAddMe re-adds the own
        // marker afterwards.
        map?.clear()
        meAdded = false

        // The selector is replaced before addToMap, so the markers added next register with the
        // selector for this data set.
        markerSelector = MarkerByShopTypesSelector.make(contacts)

        addToMap(contacts)
        tryAddMe()
    }

    private fun addToMap(l: List<ContactItem>) {
        if (l.isEmpty()) {
            // Example: results of 3 shops, then none, then none again show the alert once, on the
            // first empty result.
            if (!lastResultEmpty) ContactsFilterFragment.showNothingFoundAlert(context)
        } else for (i in l)
            addContactToMap(i)
        lastResultEmpty = l.isEmpty()
    }

    private fun addContactToMap(cm: ContactItem) {
        if (map != null) {
            // the marker title carries the contact id, read back on marker click
            val opt = MarkerOptions()
                    .position(LatLng(cm.contactModel.coordinates.lat.toDouble(), cm.contactModel.coordinates.lng.toDouble()))
                    .title(cm.contactModel.id.toString())
                    .anchor(0.5F, 1F)
                    .icon(BitmapDescriptorFactory.fromResource(markerSelector.getPinFor(cm, true)))

            markerSelector.add(map?.addMarker(opt))
        }
    }

    /**
     * Parses the title back to an Int and looks up the shop with that id among all shops. The shop
     * is then expanded with its type, wrapped in Optional, and shown on the main thread.
     */
    private fun getContactItemById(id: String?) {
        mainViewModel.allShops
                .map { shopList -> shopList.firstOrNull { it.id == id?.toIntOrNull() }!! }
                .flatMap { cm ->
                    mainViewModel.subjectWithTypeFlatMapper().apply(cm).map { Optional(it) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe(SimpleSingle {
                    it.get()?.let { showContactOnMap(it) }
                })
    }

    /**
     * Builds a new card view for each call; the call and route actions close the card before
     * leaving for the phone or route action.
     */
    private fun showContactOnMap(contactItem: ContactItem) {
        context?.let { context ->
            val contactOnMapView = ContactOnMapView(context)

            contactOnMapView.callListener = { c ->
                showFrameContact(false)
                phoneCall(c.contactModel.phone)
            }

            contactOnMapView.routeListener = { c ->
                showFrameContact(false)
                makeRoute(c.contactModel.coordinates.lat, c.contactModel.coordinates.lng)
            }

            // Requests the opposite of the current favorite flag. On success it shows the
            // confirmation and stores the returned flag from the pair's second value. It then
            // refreshes this contact's marker pin and the card.
            contactOnMapView.likeListener = { contact ->
                Liker(mainViewModel)
                        .invoke(contact.contactModel.id, !contact.favorite)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { disposables.add(it) }
                        .subscribe(SimpleSingle { shopId_favorite ->
                            Liker.showLikeOkDialog(context, !contact.favorite)
                            Liker.onChange(context)
                            contact.favorite = shopId_favorite.second
                            markerSelector.update(contactItem, true)
                            contactOnMapView.setData(contact)
                        })
            }
            // Wrap-content, centred in the frame, and raised by the size_10 dimension so it draws
            // above the map.
            contactOnMapView.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            )
            contactOnMapView.elevation = context.resources.getDimensionPixelSize(R.dimen.size_10).toFloat()
            frameContactOnMap.addView(contactOnMapView)
            contactOnMapView.setData(contactItem)
            showFrameContact(true)
        }
    }

    /**
     * Hiding reactivates all markers and removes the card; a tap on the frame outside the card
     * hides it.
     */
    private fun showFrameContact(show: Boolean) {
        if (!show) {
            markerSelector.activateAll()
            frameContactOnMap.removeAllViews()
        }
        frameContactOnMap.visibility = if (show) View.VISIBLE else View.GONE
        frameContactOnMap.setOnClickListener { showFrameContact(false) }
    }

    /**
     * Set once the system permission dialog has been answered, so the request is not repeated
     * while this fragment instance lives.
     */
    private var permissionsAnswered: Boolean = false

    /**
     * The log calls do nothing because log has an empty body. If permission is already granted,
     * findMe runs directly. Otherwise the system request is made only when the dialog callback's
     * flag is true and no earlier answer was recorded.
     */
    private fun checkPermissions() {
        log(0)

        log(1)
        val context = context
        if (context != null) {
            log(2)
            LocationPermissionDialogBehavior.check(context) {
                log(3)

                // The dialog callback can arrive after the fragment has left its activity, and
                // fragment calls are not valid then.
                if (isDetached || !isAdded) {
                    log(4)
                    return@check
                }

                log(5)

                if (isPermissionGranted()) {
                    log(6)
                    findMe()
                } else {
                    log(7)
                    if (!permissionsAnswered && it) {
                        log(8)
                        // Constructing this CheckPermissions object with request code 1214 for
                        // fine location is what triggers the request; granted resumes with findMe.
                        object : CheckPermissions(
                                this@ContactsMapFragment,
                                1214,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        ) {
                            override fun granted() {
                                log(9)
                                permissionsAnswered = true
                                findMe()
                            }

                            override fun notGranted() {
                                log(10)
                                permissionsAnswered = true
                            }
                        }
                    }
                    log(11)
                }
            }
        }
    }

    /**
     * The geo-disabled warning is shown only for the first disabled result; later ones move the
     * camera to the city when there are no filters.
     */
    private var turnOnGpsShowed: Boolean = false

    /**
     * Does nothing before onMapReady or without a context. A found location is stored in me,
     * animated to at zoom 14, and passed to addMe, which ignores it if an own marker is already on
     * the map.
     */
    internal fun findMe() {
        if (map != null) {
            FindMe(context ?: return, object : FindMe.Callback {
                override fun locationFound(location: Location) {
                    me = LatLng(location.latitude, location.longitude)
                    map?.animateCamera(CameraUpdateFactory.newLatLngZoom(me!!, 14F), object : GoogleMap.CancelableCallback {
                        override fun onFinish() {}
                        override fun onCancel() {}
                    })
                    addMe(MeOnMap(location.latitude, location.longitude))
                }

                override fun locationSearchCanceled() {
                    me = null
                }

                override fun locationDisabled() {
                    if (isAdded && !isDetached) {
                        if (isAdded) {
                            me = null
                        }
                        if (!turnOnGpsShowed) {
                            turnOnGpsShowed = true
                            showGeoDisabledWarning()
                        } else
                            if (!mainViewModel.contactFilterData.hasFilters())
                                map?.moveCamera(CameraUpdateFactory.newLatLngZoom(Consts.CityCoordinates.KALININGRAD, 11f))
                    }
                }
            })
        }
    }

    private fun tryAddMe() {
        me?.let { addMe(MeOnMap(it.latitude, it.longitude)) }
    }

    private fun addMe(me: MeOnMap) {
        // At most one own-location marker is on the map, even if findMe runs again.
        if (map == null || meAdded)
            return

        map?.addMarker(MarkerOptions()
                .position(LatLng(me.x, me.y))
                .anchor(0.5F, 1F)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.me_on_map))
        )

        meAdded = true
    }

    /**
     * Sorts the given shops by straight-line distance from the current camera target and passes
     * the nearest one to zoomMapTo; nothing happens for a null or empty list.
     */
    private fun findNearest(from: List<ContactModel>?) {
        if (from.isNullOrEmpty())
            return

        val target = map?.cameraPosition?.target

        val location = Location("me")
        target?.let {
            location.latitude = it.latitude
            location.longitude = it.longitude

            from.sortedWith(Comparator { o1, o2 ->
                val oLoc1 = Location("point A")
                oLoc1.latitude = o1.coordinates.lat.toDouble()
                oLoc1.longitude = o1.coordinates.lng.toDouble()

                val oLoc2 = Location("point B")
                oLoc2.latitude = o2.coordinates.lat.toDouble()
                oLoc2.longitude = o2.coordinates.lng.toDouble()

                location.distanceTo(oLoc1).compareTo(location.distanceTo(oLoc2))
            }).firstOrNull()?.coordinates?.asLatLng()?.let { nearest ->
                zoomMapTo(nearest)
            }
        }
    }

    /**
     * Together with zoomOutAnimate this loops: zoom out by 0.5, then check again when the
     * animation finishes. Example: from zoom 14 the steps are 13.5, 13, and so on, until the
     * target is inside the visible bounds.
     */
    private fun zoomMapTo(target: LatLng) {
        if (!isTargetInVisibleArea(target))
            zoomOutAnimate(target)
    }

    private fun zoomOutAnimate(target: LatLng) {
        if (map != null)
            // The centre is kept and only the zoom drops; a cancelled animation ends the loop
            // because onCancel does nothing.
            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(map!!.cameraPosition.target, map!!.cameraPosition.zoom - 0.5f), object : GoogleMap.CancelableCallback {
                override fun onCancel() {}
                override fun onFinish() {
                    zoomMapTo(target)
                }
            })
    }

    /**
     * Uses strict comparisons against the visible bounds, so a target lying exactly on an edge
     * counts as outside.
     */
    private fun isTargetInVisibleArea(target: LatLng): Boolean {
        return if (map != null) {
            val latLngBounds = map?.projection?.visibleRegion?.latLngBounds

            latLngBounds!!.northeast.latitude > target.latitude
                    && latLngBounds.northeast.longitude > target.longitude
                    && latLngBounds.southwest.latitude < target.latitude
                    && latLngBounds.southwest.longitude < target.longitude

        } else false
    }

    /**
     * The button is visible only when a value is present. Its click toggles FAVORITE from the
     * value captured at the latest emission and reloads the markers.
     */
    private fun setupOnlyFavoritesShops(onlyFavoritesShop: Boolean?) {
        ivOnlyFavorites.visibility = (onlyFavoritesShop != null).asVisibility()
        onlyFavoritesShop?.let { noFavoritesFilter ->
            ivOnlyFavorites.setImageResource(
                    if (noFavoritesFilter) R.drawable.map_button_favorites_active else R.drawable.map_button_favorites_default
            )

            ivOnlyFavorites.setOnClickListener {
                mainViewModel.contactFilterData.setTypeSelect(ShopType.FAVORITE, !noFavoritesFilter)
                getData()
            }
        }
    }

    companion object {

        private const val INNER_LOG = false

        /**
         * Has an empty body, so the numbered log calls in checkPermissions have no effect.
         */
        @JvmStatic
        private fun log(what: Any?) {
        }
    }
}

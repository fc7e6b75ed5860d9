/*
 * Shows contacts as pins on an embedded Google map, forwarding the fragment's lifecycle callbacks
 * to the MapView and doing nothing map-related until onMapReady stores the map. Each pin's title
 * holds the contact's id, so a tap can look the shop up in the view model's shop stream and show a
 * card in an overlay frame. Search text redraws the pins through showOnMap: it clears the map,
 * builds a new MarkerSelector, adds the matching contacts and then zooms out step by step until
 * the contact nearest the camera centre is in view. The location button runs a permission check
 * and then FindMe, which centres on the user and adds a single "me" pin guarded by meAdded.
 */
package su.priritia.pivnoidvor.fragments.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.behavior.LocationPermissionDialogBehavior;
import su.priritia.pivnoidvor.dialog.FavoriteShopAddedDialog;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.CheckPermissions;
import su.priritia.pivnoidvor.helpers.FindMe;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.markers.MarkerSelector;
import su.priritia.pivnoidvor.helpers.preferences.OtherPreferences;
import su.priritia.pivnoidvor.helpers.utils.ExtensionsKt;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.FavoriteModel;
import su.priritia.pivnoidvor.model.MeOnMap;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.model.controllers.ContactsFilterData;
import su.priritia.pivnoidvor.network.model.ContactModel;
import su.priritia.pivnoidvor.network.observers.LambdaConsumer;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.YellowButton;
import su.priritia.pivnoidvor.view.contacts.ContactOnMapView;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

import timber.log.Timber;

@Deprecated
public class ContactsMapFragmentOld extends BaseFragment implements OnMapReadyCallback {

    /**
     * While false, log() does nothing, so the numbered log calls in checkPermissions only trace
     * which branch ran when this is switched on.
     */
    private static final boolean INNER_LOG = false;

    /**
     * Receives each lifecycle call forwarded below, which MapView needs in order to render.
     */
    private MapView mapView;
    private Toolbar toolbar;
    private YellowButton yellowButton;
    private WorkingButtonModel buttonModel;
    /**
     * Null until onMapReady delivers it, which is why several methods return early when it is
     * null.
     */
    private GoogleMap map;
    private ImageView ivZoomPlus;
    private ImageView ivZoomMinus;
    private ImageView ivLocation;
    private ConstraintLayout clRoot;
    private FrameLayout frameContactOnMap;
    /**
     * Replaced on every showOnMap and null before the first one, hence the null checks in the
     * marker click listener and in showFrameContact.
     */
    private MarkerSelector markerSelector;
    /**
     * Kept by onCreateView so that initViews can pass it to MapView.onCreate.
     */
    private Bundle savedInstanceState;
    /**
     * Keeps the user's pin to one per map; reset in showOnMap because map.clear() removes that pin
     * too.
     */
    private boolean meAdded;
    /**
     * The first "location disabled" result shows a warning; later ones only move the camera.
     */
    private boolean turnOnGpsShowed;
    /**
     * Last found user position, set to null when the search is cancelled or location is off;
     * tryAddMe puts it back after a redraw.
     */
    private LatLng me;
    /**
     * Once the system permission dialog has been answered, checkPermissions never asks again in
     * this fragment instance.
     */
    private boolean permissionsAnswered;
    private FavoriteModel lastLiked;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CONTACTS_MAP;
    }

    @Override
    protected void initViews(View view) {
        mapView = view.findViewById(R.id.mapView);
        // MapView must get onCreate before use; getMapAsync then calls onMapReady on this fragment
        // later.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        toolbar = view.findViewById(R.id.toolbar);
        yellowButton = view.findViewById(R.id.yellowButton);
        ivZoomPlus = view.findViewById(R.id.ivZoomPlus);
        ivZoomMinus = view.findViewById(R.id.ivZoomMinus);
        ivLocation = view.findViewById(R.id.ivLocation);
        clRoot = view.findViewById(R.id.clRoot);
        frameContactOnMap = view.findViewById(R.id.frameContactOnMap);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored before delegating so initViews can read it.
        this.savedInstanceState = savedInstanceState;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onCreateView(View view) {
        setToolbar();
        setListeners();
    }

    private void setToolbar() {
        // The filter view gets whether any contact filter is set, mapped from the filter data.
        toolbar.addRightCustomView(ContactsFilterFragment.makeFilterView(toolbar.getContext(), mainViewModel.getContactFilterData().map(ContactsFilterData::hasFilters)));
        toolbar.addRightButton(ToolbarButton.SEARCH, this::onSearch);
    }

    private void onSearch() {
        toolbar.showSearchView(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Case-insensitive substring match on the address, so typing "lenin" matches
                // "Lenina 5"; every change clears and redraws the whole map.
                showOnMap(model -> model.getAddress().toLowerCase().contains(editable.toString().toLowerCase()));
            }
        });
    }

    private void onFilter() {
        switchFragment(Fragments.CONTACTS_FILTER);
    }

    private void setListeners() {
        // The yellow button's command opens the contacts list.
        buttonModel = new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button, new ICommandVoid() {
            @Override
            public void exec() {
                toContactsList();
            }
        })
                .setEnabled(true);
        yellowButton.setData(buttonModel);
        ivZoomPlus.setOnClickListener(view -> onZoomPlus());
        ivZoomMinus.setOnClickListener(view -> onZoomMinus());
        ivLocation.setVisibility(View.VISIBLE);
        ivLocation.setOnClickListener(view -> onLocation());
        // Tapping the card overlay hides it and resets the selection.
        frameContactOnMap.setOnClickListener(view -> showFrameContact(false));
    }


    private void onZoomMinus() {
        // Each tap zooms out by one level with animation.
        map.animateCamera(CameraUpdateFactory.zoomOut());
    }

    private void onZoomPlus() {
        map.animateCamera(CameraUpdateFactory.zoomIn());
    }

    private void onLocation() {
        checkPermissions();
    }

    private void toContactsList() {
        switchFragment(Fragments.CONTACTS_LIST);
    }

    /**
     * onResume and onStart forward to MapView after super, while onPause, onStop and onDestroyView
     * forward before super.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // With no filters the camera opens on the city constant at zoom 11; otherwise on the first
        // filtered contact, and with an empty filtered list the camera is left where the map
        // starts.
        if (!mainViewModel.getContactFilterData().hasFilters()) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(Consts.CityCoordinates.KALININGRAD, 11f));
        } else {
            final List<ContactModel> filteredByFilterController = getFilteredByFilterController();
            if (!filteredByFilterController.isEmpty())
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(filteredByFilterController.get(0).getCoordinates().asLatLng(), 11f));
        }
        // Returning true consumes the tap, so the map's default info window and camera move don't
        // run and only the handling here applies.
        map.setOnMarkerClickListener(
                (Marker marker) -> {
                    if (markerSelector != null)
                        markerSelector.select(marker);
                    // A contact pin's title is its id; the user's pin has no title, so it is only
                    // zoomed to.
                    String title = marker.getTitle();
                    showContactOnMap(marker.getTitle());
                    if (title != null) {
                        // Centres on the point that offset returns for the pin position with 0.001
                        // and 0, at zoom 17, so the card and the pin can both be seen.
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(ExtensionsKt.offset(marker.getPosition(), 1L * 0.001, 0), 17));
                    } else {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17));
                    }
                    return true;
                }
        );
        log(-1);
        getDataChoose();


    }

    /**
     * Builds the card, attaches it at once, and fills it only when the shop lookup emits.
     */
    private void showContactOnMap(String title) {
        // A marker without a title (the user's pin) shows no card.
        if (title == null) return;
        if (getContext() == null) return;
        ContactOnMapView contactOnMapView = new ContactOnMapView(getContext());
        // Both card actions hide the overlay first, then call or build a route from the contact's
        // phone or coordinates.
        contactOnMapView.setCallListener(item -> {
            showFrameContact(false);
            phoneCall(item.getContactModel().getPhone());
            return Unit.INSTANCE;
        });
        contactOnMapView.setRouteListener(item -> {
            showFrameContact(false);
            makeRoute(item.getContactModel().getCoordinates().getLat(), item.getContactModel().getCoordinates().getLng());
            return Unit.INSTANCE;
        });

        contactOnMapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The card is attached while the frame is still hidden; showFrameContact(true) reveals it
        // once data arrives.
        frameContactOnMap.addView(contactOnMapView);
        // Matches the shop whose id, as a string, equals the marker title; firstOrNull gives null
        // when no shop matches.
        mainViewModel.getAllShops()
                .map(list -> CollectionsKt.firstOrNull(list, model -> String.valueOf(model.getId()).equals(title)))
                .flatMap(mainViewModel.subjectWithTypeFlatMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new LambdaConsumer<>(disposable -> {
                    // The subscription goes into the fragment's disposables collection.
                    disposables.add(disposable);
                    return Unit.INSTANCE;
                }))
                .subscribe(new SimpleSingle<>(item -> {
                    contactOnMapView.setData(item);
                    showFrameContact(true);
                    return Unit.INSTANCE;
                }));

    }

    private void showLikeOkDialog() {
        if (getContext() != null && OtherPreferences.isFirstLike(getContext())) {
            OtherPreferences.saveFirstLike(getContext());
            new FavoriteShopAddedDialog(getContext());
        }
    }

    /**
     * Hiding also removes every child view, so the next tap starts with an empty frame, and it
     * re-activates every pin in the selector.
     */
    private void showFrameContact(boolean show) {
        frameContactOnMap.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            lastLiked = null;
            frameContactOnMap.removeAllViews();
            if (markerSelector != null)
                markerSelector.activateAll();
        }
    }

    private void getDataForClient() {

    }

    private void getData() {

    }

    private void getDataChoose() {

        getDataForClient();
    }

    /**
     * Clears every marker including the user's pin, so meAdded is reset and a new selector is made
     * before pins are added again.
     */
    private void showOnMap(Function1<ContactModel, Boolean> filter) {
        map.clear();
        meAdded = false;
        markerSelector = MarkerSelector.Companion.make(R.drawable.ic_map_pin_active, R.drawable.ic_map_pin_default);
        addToMap(filter(filter));
        // With a null filter the pins are drawn but the camera is not moved toward the nearest
        // one.
        if (filter != null) {
            findNearest(filter(filter));
        }
    }

    private void animateCameraTo(ContactModel model) {
        map.stopAnimation();
        map.moveCamera(CameraUpdateFactory.newLatLng(model.getCoordinates().asLatLng()));
    }


    @NonNull
    private List<ContactModel> filter(Function1<ContactModel, Boolean> filter) {
        return filter != null
                ? CollectionsKt.filter(getFilteredByFilterController(), filter)
                : getFilteredByFilterController();
    }

    private List<ContactModel> getFilteredByFilterController() {
        return Collections.emptyList();
    }

    private void addToMap(List<ContactModel> models) {
        // For an empty list a warning is shown and no pins are added, not even the user's pin.
        if (models.isEmpty()) {
            warningBlackDialog(getString(R.string.sorry_we_are_not_here));
        } else {
            // The user's pin is added before the contact pins.
            tryAddMe();

            for (ContactModel model : models) {
                addContactToMap(model);
            }
        }
    }

    private void tryAddMe() {
        if (me != null) {
            addMe(new MeOnMap(me.latitude, me.longitude));
        }
    }

    private void addContactToMap(ContactModel contactModel) {
        if (map == null) return;
        // The id is kept as the title for the click handler; anchor (0.5, 1) puts the bottom
        // centre of the icon on the coordinate. markerSelector must already be set, which
        // showOnMap does before calling addToMap.
        final MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(contactModel.getCoordinates().getLat(), contactModel.getCoordinates().getLng()))
                .title(String.valueOf(contactModel.getId()))
                .anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(markerSelector.getPinFor(contactModel, true)));
        markerSelector.add(map.addMarker(markerOptions));
    }

    /**
     * The lint warning is suppressed because findMe only runs after the permission is found
     * granted.
     */
    @SuppressLint("MissingPermission")
    protected void checkPermissions() {
        log(0);
        log(1);
        if (getContext() == null) return;
        log(2);
        // canAsk reports whether the permission dialog may be shown now.
        LocationPermissionDialogBehavior.check(getContext(), canAsk -> {
            log(3);
            // The callback can arrive after the fragment has left its activity, so nothing more is
            // done then.
            if (isDetached() || !isAdded()) {
                log(4);
                return Unit.INSTANCE;
            }
            log(5);
            if (isPermissionGranted()) {
                log(6);
                findMe();
            } else {
                log(7);
                // Asks at most once per instance, with request code 1214; both outcomes set
                // permissionsAnswered.
                if (!permissionsAnswered && canAsk) {
                    log(8);
                    new CheckPermissions(this, 1214,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ) {
                        @Override
                        protected void granted() {
                            log(9);
                            permissionsAnswered = true;
                            findMe();
                        }

                        @Override
                        protected void notGranted() {
                            log(10);
                            permissionsAnswered = true;
                        }
                    };
                }
                log(11);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Needs both the map and a context; without either the search does not start.
     */
    private void findMe() {
        if (map == null) return;
        if (getContext() == null) return;
        new FindMe(getContext(), new FindMe.Callback() {
            @Override
            public void locationFound(Location location) {
                // Remembered so that a later redraw can add the user's pin again through tryAddMe.
                me = new LatLng(location.getLatitude(), location.getLongitude());
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(me, 14f), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                // Does nothing if meAdded is already true, so an older pin stays where it was.
                addMe(new MeOnMap(location.getLatitude(), location.getLongitude()));


            }

            @Override
            public void locationSearchCanceled() {
                me = null;
            }

            @Override
            public void locationDisabled() {
                // The result is ignored once the fragment is no longer attached.
                if (!isAdded() || isDetached()) return;

                if (isAdded())
                    me = null;
                // First time: show the warning; later times recentre on the city at zoom 11 only
                // when no filter is set.
                if (!turnOnGpsShowed) {
                    turnOnGpsShowed = true;
                    showGeoDisabledWarning();
                } else if (!mainViewModel.getContactFilterData().hasFilters()) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(Consts.CityCoordinates.KALININGRAD, 11f));
                }
            }
        });
    }

    /**
     * Recurses through zoomOutAnimate, each step 0.5 lower, e.g. 11 → 10.5 → 10, until the target
     * is in view; a cancelled animation ends the loop.
     */
    private void zoomMapTo(final LatLng target) {
        if (isTargetInVisibleArea(target)) return;
        zoomOutAnimate(target);
    }

    private void zoomOutAnimate(final LatLng target) {
        // Keeps the current centre and lowers only the zoom, so the visible area grows around the
        // same point.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, map.getCameraPosition().zoom - 0.5f), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                zoomMapTo(target);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private boolean isTargetInVisibleArea(LatLng target) {
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        // Strict comparisons, so a target lying exactly on an edge of the visible bounds counts as
        // outside and causes one more zoom-out step.
        return (bounds.northeast.latitude > target.latitude
                && bounds.northeast.longitude > target.longitude
                && bounds.southwest.latitude < target.latitude
                && bounds.southwest.longitude < target.longitude);
    }

    /**
     * Sorts a copy of the list by distance from the camera centre and zooms out until the closest
     * contact is visible; the caller's list is left unchanged.
     */
    private void findNearest(List<ContactModel> list) {
        if (list == null) return;
        if (list.isEmpty()) return;

        final LatLng target = map.getCameraPosition().target;
        // Captured by the comparator and reused for every comparison; the provider strings are
        // only labels.
        Location locationA = new Location("me");
        locationA.setLatitude(target.latitude);
        locationA.setLongitude(target.longitude);

        final List<ContactModel> models = new ArrayList<>(list);

        Collections.sort(models, (o1, o2) -> {
            Location locationB = new Location("point A");
            locationB.setLatitude(o1.getCoordinates().getLat());
            locationB.setLongitude(o1.getCoordinates().getLng());
            Location locationC = new Location("point B");
            locationC.setLatitude(o2.getCoordinates().getLat());
            locationC.setLongitude(o2.getCoordinates().getLng());
            // distanceTo returns metres as a float, so Float.compare orders the list nearest
            // first.
            return Float.compare(locationA.distanceTo(locationB), locationA.distanceTo(locationC));
        });
        zoomMapTo(models.get(0).getCoordinates().asLatLng());

    }

    private void addMe(MeOnMap me) {
        if (map == null) return;
        if (!meAdded) {
            // getX is used as latitude and getY as longitude, matching how MeOnMap is built from
            // latitude then longitude in this fragment.
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(me.getX(), me.getY()))
                    .anchor(0.5f, 1f)
                    .icon(BitmapDescriptorFactory.fromResource(
                            R.drawable.me_on_map)));
            meAdded = true;
        }
    }

    private void tryToLike(boolean like, int id) {
    }

    private void log(Object o) {
        if (INNER_LOG) {
            // When enabled, every trace is written at error level.
            Timber.e(String.valueOf(o));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_contacts_map_old;
    }
}

/*
 * Shows shops as pins on a Google map so the user can pick one for an order. The MapView is
 * created in initViews and follows the fragment lifecycle. Once onMapReady stores the GoogleMap,
 * the zoom, search, location and marker handlers can act on it. Typing in the toolbar search
 * rebuilds every pin from a filtered contact list. Tapping a pin looks up the shop by the id kept
 * in the marker title and shows a card whose choose action returns that shop to the order screen.
 * The location button runs a permission check, then FindMe, and adds a single own-position marker.
 */
package su.priritia.pivnoidvor.fragments.cart;

import android.Manifest;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import su.priritia.flowcontrol.navigation.Operations;
import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.behavior.LocationPermissionDialogBehavior;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.CheckPermissions;
import su.priritia.pivnoidvor.helpers.FindMe;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.markers.MarkerSelector;
import su.priritia.pivnoidvor.helpers.utils.ExtensionsKt;
import su.priritia.pivnoidvor.helpers.viewlisteners.SimpleTextWatcher;
import su.priritia.pivnoidvor.model.MeOnMap;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.network.model.ContactModel;
import su.priritia.pivnoidvor.network.observers.LambdaConsumer;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.YellowButton;
import su.priritia.pivnoidvor.view.contacts.ContactChooseOnMapView;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

@Deprecated
public class CartShopMapFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Kept from onCreateView so initViews, which only receives the view, can hand it to
     * MapView.onCreate.
     */
    private Bundle savedInstanceState;
    private MapView mapView;
    /**
     * Null until onMapReady runs, so zoom, location and marker code return early before then.
     */
    private GoogleMap map;
    private Toolbar toolbar;
    /**
     * Last position reported by FindMe. It is cleared when the search is canceled or location is
     * disabled, and tryAddMe re-adds it as a marker after each rebuild.
     */
    private LatLng me;
    /**
     * Set when the runtime permission dialog gets any answer, so a denial is not asked again by
     * this fragment instance. Whether permission is granted is still checked on every tap.
     */
    private boolean permissionsAnswered;
    /**
     * The first location-disabled callback shows the GPS warning; later ones only move the camera
     * to the fixed city coordinates.
     */
    private boolean turnOnGpsShowed;
    /**
     * Guards against a second own-position marker. It is reset whenever map.clear removes all
     * markers.
     */
    private boolean meAdded;
    private YellowButton yellowButton;
    private WorkingButtonModel buttonModel;
    /**
     * Replaced on each showOnMap and null before the first one, so handlers that can run earlier
     * check for null.
     */
    private MarkerSelector markerSelector;
    private ImageView ivZoomPlus;
    private ImageView ivZoomMinus;
    private ImageView ivLocation;
    private FrameLayout frameContactOnMap;

    public CartShopMapFragment() {
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CART_SHOP_MAP;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored here because the base class calls initViews with only the view.
        this.savedInstanceState = savedInstanceState;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View v) {

        mapView = v.findViewById(R.id.mapView);
        // MapView must get onCreate before getMapAsync. Only onCreate, onResume, onPause and
        // onDestroy are forwarded to it from this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        toolbar = v.findViewById(R.id.toolbar);
        yellowButton = v.findViewById(R.id.yellowButton);
        ivZoomPlus = v.findViewById(R.id.ivZoomPlus);
        ivZoomMinus = v.findViewById(R.id.ivZoomMinus);
        ivLocation = v.findViewById(R.id.ivLocation);
        frameContactOnMap = v.findViewById(R.id.frameContactOnMap);
    }

    @Override
    protected void onCreateView(View v) {
        setToolbar();
        setListeners();
    }

    private void setToolbar() {
        toolbar.addRightButton(ToolbarButton.SEARCH, new ICommandVoid() {
            @Override
            public void exec() {
                onSearch();
            }
        });
    }

    private void onSearch() {
        toolbar.showSearchView(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke clears and rebuilds all pins. The match
                // is a case-insensitive substring test on the address: the query "aB" matches an
                // address containing "ab".
                showOnMap(new Function1<ContactModel, Boolean>() {
                    @Override
                    public Boolean invoke(ContactModel contactModel) {
                        return contactModel.getAddress().toLowerCase().contains(s.toString().toLowerCase());
                    }
                });
            }
        });
    }

    private void onFilter() {
        switchFragment(Fragments.CONTACTS_FILTER);
    }

    private void setListeners() {
        // The button is always enabled and replaces this screen with the shop list.
        buttonModel = new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button, new ICommandVoid() {
            @Override
            public void exec() {
                toContactsList();
            }
        }).setEnabled(true);
        yellowButton.setData(buttonModel);
        ivZoomPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onZoomPlus();
            }
        });

        ivZoomMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onZoomMinus();
            }
        });

        // The location button never moves the camera by itself; it only starts the permission
        // check that leads to findMe.
        ivLocation.setVisibility(View.VISIBLE);
        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLocation();
            }
        });
    }

    private void onZoomMinus() {
        // Taps made before onMapReady are ignored.
        if (map == null)
            return;
        map.animateCamera(CameraUpdateFactory.zoomOut());
    }

    private void onZoomPlus() {
        if (map == null)
            return;
        map.animateCamera(CameraUpdateFactory.zoomIn());
    }

    private void onLocation() {
        checkPermissions();
    }

    private void toContactsList() {
        switchFragment(Operations.REPLACE_TO, Fragments.CART_SHOP_LIST);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The MapView is paused before the fragment's own pause. It is destroyed in onDestroyView
        // because it belongs to the view, and initViews creates a new one with the next view.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.map = googleMap;
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Highlights the tapped pin. showFrameContact later undoes this through
                // activateAll.
                if (markerSelector != null) {
                    markerSelector.select(marker);
                }
                // Contact pins carry the shop id as their title, while the own-position pin has
                // none. A null id therefore means no card is shown and the camera simply centres
                // on the pin.
                String id = marker.getTitle();
                showContactOnMap(marker.getTitle());
                if (id != null) {
                    // Contact pins zoom to 17 around a position passed through the offset helper
                    // with 0.001 and 0.0, instead of the pin itself.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ExtensionsKt.offset(marker.getPosition(), 0.001, 0.0), 17));

                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17));
                }

                // Returning true consumes the click, so the map skips its default marker handling:
                // the info window and the camera move.
                return true;
            }
        });

        getDataChoose();

    }

    private void showContactOnMap(String id) {
        // Nothing is shown for the own pin (null id) or when the fragment has no context.
        if (id != null && getContext() != null) {
            final ContactChooseOnMapView contactView = new ContactChooseOnMapView(getContext());
            // Both the call and choose actions close the card first, which also reactivates every
            // pin.
            contactView.setCallListener(shop -> {
                showFrameContact(false);
                phoneCall(shop.getPhone());
            });
            contactView.setChooseListener(shop -> {
                showFrameContact(false);
                chooseShop(shop);
            });
            contactView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Only one card is kept in the frame at a time.
            frameContactOnMap.removeAllViews();
            frameContactOnMap.addView(contactView);
            // Finds the shop whose String.valueOf(id) equals the marker title. addContactToMap
            // writes titles with the same conversion, so the two must stay in sync.
            mainViewModel.getAllShops()
                    .map(new Function<List<ContactModel>, ContactModel>() {
                        @Override
                        public ContactModel apply(List<ContactModel> shops) throws Throwable {
                            return CollectionsKt.firstOrNull(shops, new Function1<ContactModel, Boolean>() {
                                @Override
                                public Boolean invoke(ContactModel shop) {
                                    return String.valueOf(shop.getId()).equals(id);
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new LambdaConsumer<Disposable>(disposable -> {
                        disposables.add(disposable);
                        return Unit.INSTANCE;
                    }))
                    .subscribe(new SimpleSingle<>(contact -> {
                contactView.setData(contact);
                // The frame is made visible only after the card has received its data.
                showFrameContact(true);
                return Unit.INSTANCE;
            }));
        }
    }

    private void showFrameContact(boolean show) {
        frameContactOnMap.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding also drops the card and reactivates all pins, undoing the selection made on tap.
        if (!show) {
            frameContactOnMap.removeAllViews();
            if (markerSelector != null){
                markerSelector.activateAll();
            }
        }
    }

    private void chooseShop(ContactModel contact) {
        // Hands the chosen shop back as the result for the make-order screen.
        setFragmentResult(Fragments.MAKE_ORDER, contact);
    }

    private void getDataChoose() {
        getDataForClient();
    }

    private void getData() {
    }

    private void getDataForClient() {
    }

    private void showOnMap(Function1<ContactModel, Boolean> filter) {
        // map.clear removes every marker, including the own-position one, which is why meAdded is
        // reset before rebuilding.
        map.clear();
        meAdded = false;
        // The two drawables are passed to the selector for its active and default pin states.
        markerSelector = MarkerSelector.Companion.make(R.drawable.ic_map_pin_active, R.drawable.ic_map_pin_default);
        addToMap(filter(filter));
    }

    private List<ContactModel> filter(Function1<ContactModel, Boolean> filter) {
        // A null filter returns the whole list from getFilteredByFilterController.
        if (filter != null) {
            return  CollectionsKt.filter(getFilteredByFilterController(), filter);
        } else {
            return getFilteredByFilterController();
        }
    }

    private List<ContactModel> getFilteredByFilterController() {
        return CollectionsKt.emptyList();
    }

    private void addToMap(@NonNull List<ContactModel> contacts) {
        // An empty list shows a warning instead of pins. The own-position marker is added only
        // when at least one contact is shown.
        if (contacts.isEmpty()) {
            warningBlackDialog(getString(R.string.sorry_we_are_not_here));
        } else {
            tryAddMe();
            for (final ContactModel contact : contacts) {
                addContactToMap(contact);
            }
        }
    }

    private void tryAddMe() {
        if (me != null) {
            addMe(new MeOnMap(me.latitude, me.longitude));
        }
    }

    private void addContactToMap(ContactModel contact) {
        if (map == null)
            return;

        // The anchor (0.5, 1.0) puts the bottom centre of the pin on the coordinate. Each pin
        // starts with the active icon.
        final MarkerOptions marker = new MarkerOptions().
                position(new LatLng(contact.getCoordinates().getLat(), contact.getCoordinates().getLng())).
                title(String.valueOf(contact.getId())).
                anchor(0.5f, 1.0f).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_active));

        // Relies on markerSelector already existing; showOnMap creates it before calling addToMap.
        markerSelector.add(map.addMarker(marker));
    }

    protected void checkPermissions() {
        if (getContext() == null)
            return;

        // If permission is already granted, findMe runs at once. Otherwise fine-location
        // permission is requested with code 1214, but only when the behavior callback allows
        // asking and no earlier answer has been recorded.
        LocationPermissionDialogBehavior.check(getContext(), new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean askForPermissions) {
                if (isPermissionGranted()) {
                    findMe();
                } else if (!permissionsAnswered && askForPermissions) {
                    new CheckPermissions(CartShopMapFragment.this, 1214, Manifest.permission.ACCESS_FINE_LOCATION) {
                        @Override
                        protected void granted() {
                            // Either answer sets the flag, so a denied request is not repeated on
                            // the next tap.
                            permissionsAnswered = true;
                            findMe();
                        }

                        @Override
                        protected void notGranted() {
                            permissionsAnswered = true;
                        }
                    };
                }

                return Unit.INSTANCE;
            }
        });
    }

    private void findMe() {
        // All FindMe callbacks move the camera or add a marker, so nothing starts without a map.
        if (map == null)
            return;

        if (getContext() != null) {
            new FindMe(getContext(), new FindMe.Callback() {
                @Override
                public void locationFound(Location location) {
                    me = new LatLng(location.getLatitude(), location.getLongitude());
                    // Zooms to 14 on the found position. addMe skips the marker if one already
                    // exists, so a later fix only moves the camera and the old marker stays where
                    // it was.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(me, 14f));
                    addMe(new MeOnMap(location.getLatitude(), location.getLongitude()));
                }

                @Override
                public void locationSearchCanceled() {
                    me = null;
                }

                @Override
                public void locationDisabled() {
                    // The stored position is cleared only while the fragment is attached.
                    if (isAdded())
                        me = null;

                    if (turnOnGpsShowed == false) {
                        turnOnGpsShowed = true;
                        showGeoDisabledWarning();
                    } else {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(Consts.CityCoordinates.KALININGRAD, 12f));
                    }
                }
            });

        }
    }

    private void addMe(MeOnMap me) {
        if (map == null)
            return;

        // MeOnMap is built with latitude then longitude, so getX is read as latitude and getY as
        // longitude.
        if (!meAdded) {
            map.addMarker(new MarkerOptions().
                    position(new LatLng(me.getX(), me.getY())).
                    anchor(0.5f, 1.0f).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.me_on_map)));
            meAdded = true;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_cart_shop_map;
    }
}

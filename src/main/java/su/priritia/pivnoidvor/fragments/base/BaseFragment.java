/*
 * Abstract base for the app's fragments that gathers shared plumbing. Navigation, back, drawer,
 * loading, lock, logout, add-friend and error signals are posted as sticky EventBus events for
 * another component to act on, while toasts, dialogs, keyboard helpers and Bundle builders wrap
 * plain Android calls. onCreate obtains the activity-scoped MainViewModel, and onStop clears the
 * Rx disposables. A geolocation flow runs from a device location to the shop list, then the
 * nearest shop's city, then an offer to save that city into the profile. When location is off, the
 * user is sent to system settings, or a city from the profile or a fixed default is saved. A
 * global Controller flag gates the flow and is cleared once a city is stored or the user skips.
 */
package su.priritia.pivnoidvor.fragments.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import su.priritia.flowcontrol.events.SetFragmentResultEvent;
import su.priritia.flowcontrol.events.SwitchFragmentEvent;
import su.priritia.flowcontrol.events.SwitchFragmentForResultEvent;
import su.priritia.flowcontrol.navigation.Operations;
import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.Controller;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.behavior.LocationPermissionDialogBehavior;
import su.priritia.pivnoidvor.dialog.DarkDialog;
import su.priritia.pivnoidvor.dialog.DarkDialogGeolocation;
import su.priritia.pivnoidvor.events.ErrorEvent;
import su.priritia.pivnoidvor.events.LockEvent;
import su.priritia.pivnoidvor.events.LogOutEvent;
import su.priritia.pivnoidvor.events.OnBackEvent;
import su.priritia.pivnoidvor.events.OpenDrawerEvent;
import su.priritia.pivnoidvor.events.ProgressEvent;
import su.priritia.pivnoidvor.events.ShowAddFriendDialogEvent;
import su.priritia.pivnoidvor.helpers.CheckPermissions;
import su.priritia.pivnoidvor.helpers.FindMe;
import su.priritia.pivnoidvor.helpers.OnActivityResultListener;
import su.priritia.pivnoidvor.helpers.PermissionListener;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.utils.Utils;
import su.priritia.pivnoidvor.model.InviteData;
import su.priritia.pivnoidvor.mvvm.viewmodel.MainViewModel;
import su.priritia.pivnoidvor.network.model.City;
import su.priritia.pivnoidvor.network.model.ContactModel;
import su.priritia.pivnoidvor.network.model.ProfileInfo;
import su.priritia.pivnoidvor.network.observers.LambdaSingle;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.test.Coordinates;

public abstract class BaseFragment extends FlowFragment {

    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Request code for the system location-settings screen. onActivityResult matches it and
     * re-runs getProfileCheckGeo when the user comes back.
     */
    private static final int FROM_SETTINGS_CODE = 900;
    /**
     * Subscriptions owned by this fragment. onStop disposes them and swaps in a fresh container,
     * so work started before a stop never delivers into a stopped screen.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shared with the activity and its other fragments because it is scoped to the activity, so
     * state such as the selected catalog city is seen across screens.
     */
    protected MainViewModel mainViewModel;

    @Override
    public void onResume() {
        super.onResume();
        Log.i(tag(), "onResume: " + getClass().getSimpleName());
        // Embedded (included) fragments leave the window's soft-input mode alone, so only the
        // top-level screen decides how the keyboard resizes or pans the activity window.
        if (!behavior.isIncluded()) {
            int mode = getFragmentType().getBehavior().getSoftInput();
            Log.i(tag(), "устанавливаем SoftInputMode, mode = " + mode + ", экран = " + tag());
            getActivity().getWindow().setSoftInputMode(mode);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMainViewModel();
    }

    private void initMainViewModel() {
        try {
            // Uses the activity as the ViewModelStoreOwner, so every fragment of the same activity
            // receives the same MainViewModel instance. If this throws, the stack trace is printed
            // and mainViewModel stays null.
            mainViewModel = new ViewModelProvider(
                    getActivity(),
                    new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
                    .get(MainViewModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult, requestCode = " + requestCode);
        // Forwards only the request code and grant results. With no PermissionListener registered,
        // the response is dropped here.
        handlePermissionResponse(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The registered listener sees every result first. The settings return code additionally
        // restarts the geolocation check.
        if (onActivityResultListener != null)
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FROM_SETTINGS_CODE) {
            getProfileCheckGeo();
        }
    }

    @Override
    public void onStop() {
        // Disposal happens before the superclass stop, so subscriptions are torn down while the
        // fragment is still in its started state.
        reInitDisposables();
        super.onStop();
    }

    protected void reInitDisposables() {
        disposables.clear();
        // A cleared CompositeDisposable could be reused, but replacing it means any code holding
        // the old reference cannot add to the new one.
        disposables = new CompositeDisposable();
    }

    protected void handlePermissionResponse(int requestCode, int[] grantResultsPerm) {
        if (permissionListener != null) {
            permissionListener.handlePermissionResponse(requestCode, grantResultsPerm);
        }
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        // Only one listener is held. Setting a new one replaces the previous, and passing null
        // turns forwarding off.
        this.permissionListener = permissionListener;
    }

    private PermissionListener permissionListener;

    public void setOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener;
    }

    private OnActivityResultListener onActivityResultListener;

    /**
     * Unlike toast, this skips the isAdded check. It relies on getActivity being non-null when it
     * is called.
     */
    protected void toastUnsafe(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected void toast(String message) {
        // Silently does nothing once the fragment is detached, so callbacks that arrive late do
        // not show a toast against a missing activity.
        if (this.isAdded())
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected void toast(int textRes) {
        if (this.isAdded())
            Toast.makeText(getActivity(), textRes, Toast.LENGTH_SHORT).show();
    }

    // developer toasts are switched off
    protected void toastDev(String message) {
        // The isAdded result is discarded, so calls to this method, such as the one in phoneCall,
        // show nothing.
        this.isAdded();
    }

    // developer toasts are switched off
    protected void toastDev(int textRes) {
        this.isAdded();
    }

    public void warning(String msg) {
        // Plain platform AlertDialog with a single OK button that only dismisses. There is no
        // callback, so the caller cannot react to it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void warningBlackDialog(String msg) {
        DarkDialog.makeWarning(getContext(), msg);
    }

    public void warningYesNoDialog(String msg, ICommand<Boolean> yesNoCommand) {
        DarkDialog.makeYesNo(getContext(), msg, yesNoCommand);
    }

    /**
     * Identifies current fragment. Used for logging purposes.
     */
    public String tag() {
        return getClass().getSimpleName();
    }

    protected void hideKeyboard(EditText eText) {
        // Hides the keyboard for the window that holds the given field, then drops that field's
        // focus so it does not reopen on the next layout pass. A null context here throws.
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
        eText.clearFocus();
    }

    protected void hideKeyboardSafe(EditText eText) {
        // Same steps as hideKeyboard, but any exception, such as a detached fragment with no
        // context, is swallowed and the keyboard state is left as it was.
        try {
            InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
            eText.clearFocus();
        } catch (Exception e) {

        }
    }

    protected void hideKeyboardForced() {
        try {
            // Works from whichever view currently has focus in the activity instead of a given
            // field. When nothing is focused, nothing is hidden.
            View view = getActivity().getCurrentFocus();
            Log.i(tag(), "MainCommand forward, withoutHideKeyboard = false");
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showKeyboard(EditText eText) {
        // Focus is requested before toggling so that the implicit show targets this field.
        eText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    protected void switchFragmentForResult(Fragments to, Fragments expected) {
        // Asks for a switch to the target screen and names the screen whose result is expected
        // back. The result is later delivered through setFragmentResult.
        EventBus.getDefault().postSticky(new SwitchFragmentForResultEvent(to, expected));
    }

    protected void setFragmentResult(Fragments from, Object result) {
        EventBus.getDefault().postSticky(new SetFragmentResultEvent(from, result));
    }

    public static void switchFragment(Fragments to) {
        // Static so code without a fragment instance can navigate. It always passes an empty
        // Bundle rather than null.
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(to, new Bundle()));
    }

    protected void switchFragment(Fragments to, Bundle bundle) {
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(to, bundle));
    }

    protected void switchFragment(Fragments to, Operations operation, Bundle bundle) {
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(operation, to, bundle));
    }

    protected void switchFragment(Operations operation, Fragments to) {
        // Unlike the other overloads, this one passes a null Bundle, so the receiver must accept
        // missing arguments.
        EventBus.getDefault().postSticky(new SwitchFragmentEvent(operation, to, null));
    }

    protected void openMenu() {
        EventBus.getDefault().postSticky(new OpenDrawerEvent());
    }

    protected void back() {
        EventBus.getDefault().postSticky(new OnBackEvent());
    }

    /**
     * Each button is added only when its listener is non-null, so its text is ignored otherwise.
     * For example, passing only onPositive gives a one-button dialog, and a null title leaves the
     * title bar unset.
     */
    protected void customSimpleDialog(
            String titleText,
            String messageText,
            String positiveText, DialogInterface.OnClickListener onPositive,
            String negativeText, DialogInterface.OnClickListener onNegative,
            String neutralText, DialogInterface.OnClickListener onNeutral
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (titleText != null) builder.setTitle(titleText);
        builder.setMessage(messageText);
        builder.setCancelable(true);

        if (onPositive != null) builder.setPositiveButton(positiveText, onPositive);
        if (onNegative != null) builder.setNegativeButton(negativeText, onNegative);
        if (onNeutral != null) builder.setNeutralButton(neutralText, onNeutral);

        AlertDialog dialog = builder.create();

        // Button colours are applied in the show listener because the dialog's buttons are
        // available only once its view has been built.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                    setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.black_11));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).
                    setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.black_11));
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).
                    setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.black_11));
        });

        dialog.show();
    }

    protected void showFirstAddToCart() {
        if (getContext() != null) {
            DarkDialog.make(getContext(),
                    null,
                    getContext().getString(R.string.added_to_cart_dialog_title),
                    getContext().getString(R.string.move_to_cart),
                    getContext().getString(R.string.ok),
                    true,
                    b -> {
                        // The dialog result is true for the cart action, which navigates to the
                        // cart. Any other answer just closes it.
                        if (b) switchFragment(Fragments.CART);
                    });
        }
    }

    protected void getProfileCheckGeo() {
        Log.d(TAG, "getProfileCheckGeo() called show?=" + Controller.INSTANCE.getShowGeoDialog());
        // Runs only while the global show-geo flag is set and the fragment still has a context.
        // Otherwise the whole geolocation flow is skipped.
        if (Controller.INSTANCE.getShowGeoDialog() && getContext() != null) {
            new FindMe(getContext(), new FindMe.Callback() {
                @Override
                public void locationFound(Location location) {
                    Log.d(TAG, "locationFound() called with: location = [" + location + "]");
                    // A found location starts the nearest-shop lookup.
                    getAllShops(location);
                }

                @Override
                public void locationSearchCanceled() {
                    Log.d(TAG, "locationSearchCanceled() called");
                }

                @Override
                public void locationDisabled() {
                    Log.d(TAG, "locationDisabled() called");
                    // With location services disabled, the flow falls back to checking whether the
                    // profile already holds a geo city.
                    getProfileCheckCityGeoShowDialog();
                }
            });
        }
    }

    public void setProfileCityGeoRequest(City nearestCity) {
        Log.d(TAG, "setProfileCityRequest() called with: nearestCity = [" + nearestCity + "]");
        // Two chained requests. The profile is loaded, its cityGeo is overwritten with the chosen
        // city name, and the whole profile is sent back to be saved. The show-geo flag is cleared
        // only inside the save's success handler.
        mainViewModel.getProfileInfo(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaSingle<ProfileInfo>(loadedProfileInfo -> {
                    Log.d(TAG, "onNext() called with: profileInfo.cityGeo = [" + loadedProfileInfo.cityGeo + "]");
                    loadedProfileInfo.cityGeo = nearestCity.cityName;
                    Log.d(TAG, "onNext() called with: profileInfo.cityGeo set In profile = [" + loadedProfileInfo.cityGeo + "]");
                    mainViewModel.setProfileInfoRequest(loadedProfileInfo)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new LambdaSingle<ProfileInfo>(profileSaved -> {
                                if (profileSaved.cityGeo != null)
                                    Log.d(TAG, "onNext() called with: setProfileInfo profileInfo.cityGeo = [" + profileSaved.cityGeo + "]");
                                Controller.INSTANCE.setShowGeoDialog(false);
                                return Unit.INSTANCE;
                            }));
                    return Unit.INSTANCE;
                }));
    }

    private void getProfileCheckCityGeoShowDialog() {
        mainViewModel.getProfileInfo(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSingle<ProfileInfo>(profileInfo -> {
                    Log.d(TAG, "onNext() called with: profileInfo.cityGeo = [" + profileInfo.cityGeo + "]");

                    // A profile that already has cityGeo ends the flow silently. Only a missing
                    // one prompts the user to turn on geolocation.
                    if (profileInfo.cityGeo == null) {
                        buildDialogEnableGeolocation();
                    }
                    return Unit.INSTANCE;
                }));
    }

    private void getAllShops(Location location) {
        // Results are observed on the main thread because findAndSetNearest goes on to build
        // dialogs.
        mainViewModel.getAllShops()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSingle<List<ContactModel>>(shops -> {
                    findAndSetNearest(location, shops);
                    return Unit.INSTANCE;
                }));
    }

    private void findAndSetNearest(Location aim, List<ContactModel> shops) {
        // Sorts a copy so the caller's list keeps its order.
        List<ContactModel> copy = new ArrayList<>(shops);
        Log.d(tag(), "all shops=" + shops.toString());
        // Orders shops by straight-line distance in metres from the found location, computed with
        // Location.distanceTo. For example, a shop 50 m away sorts ahead of one 120 m away.
        Collections.sort(copy, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel o1, ContactModel o2) {
                Location locA = new Location("point A");

                locA.setLatitude(o1.getCoordinates().getLat());
                locA.setLongitude(o1.getCoordinates().getLng());

                Location locB = new Location("point B");

                locB.setLatitude(o2.getCoordinates().getLat());
                locB.setLongitude(o2.getCoordinates().getLng());

                return Float.compare(aim.distanceTo(locA), aim.distanceTo(locB));
            }
        });
        Log.d(tag(), "all shops sorted=" + copy.toString());
        Log.d(tag(), "all shops sorted nearest id=" + copy.get(0).getCityId() + " address=" + copy.get(0).getAddress());
        // The nearest shop's city id is copied into a final local so the lambda below can capture
        // it.
        int finalCityId = copy.get(0).getCityId();

        // Matches the id against the full city list. When no city has that id, no dialog is shown
        // and the flow stops without changing the flag.
        mainViewModel.getCities().subscribe(new SimpleSingle<List<City>>(allCities -> {
            City nearest = CollectionsKt.firstOrNull(allCities, city -> city.getId() == finalCityId);
            if (nearest != null) buildAutoFindDialog(nearest);
            return Unit.INSTANCE;
        }));
    }

    private void buildDialogYooRecentlyChoose(String cityNameGeo) {

        DarkDialogGeolocation geolocation = new DarkDialogGeolocation(getContext());
        // Shows a dialog for a previously chosen city. Answering false starts a fresh location
        // search, and answering true turns the geolocation dialogs off globally.
        geolocation.build(Consts.GeolocationDialogType.YOU_RECENTLY_CHOOSE);
        geolocation.setCity(cityNameGeo);
        geolocation.show();
        // The listener is attached after show. It is read when the user answers, so it is in place
        // before any answer can arrive.
        geolocation.setListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean x) {
                if (!x) {
                    //запускаем автоматический поиск геолокации
                    new FindMe(getContext(), new FindMe.Callback() {
                        @Override
                        public void locationFound(Location location) {
                            Log.d(TAG, "buildDialogYooRecentlyChoose locationFound() called with: location = [" + location + "]");
                            getAllShops(location);
                        }

                        @Override
                        public void locationDisabled() {
                            Log.d(TAG, "buildDialogYooRecentlyChoose locationDisabled() called");
                            buildDialogEnableGeolocation();
                        }

                        @Override
                        public void locationSearchCanceled() {
                        }
                    });
                } else {
                    //выключаем диологи определения геозоны
                    Controller.INSTANCE.setShowGeoDialog(false);

                }
            }
        });
    }

    // диалог и действие ВКЛЮЧИТЬ геопозицию на телефоне
    private void buildDialogEnableGeolocation() {
        // Answering yes opens system location settings for a result and keeps the show-geo flag
        // set, so onActivityResult with FROM_SETTINGS_CODE re-runs getProfileCheckGeo when the
        // user returns.
        DarkDialogGeolocation geolocation = new DarkDialogGeolocation(getContext());
        geolocation.build(Consts.GeolocationDialogType.TURN_ON_GEOLOCATION);
        geolocation.show();
        geolocation.setListener(new ICommand<Boolean>() {
            @Override
            public void exec(Boolean x) {
                //показываем диологи включения геолокации или пропускаем его
                if (x) {  //выбираем ВКЛЮЧИТЬ
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, FROM_SETTINGS_CODE);
                    Controller.INSTANCE.setShowGeoDialog(true);
                } else { //выбираем ПРОПУСТИТЬ ПОПЫТКУ
                    // Skipping turns the flag off first and then stores a fallback city, so the
                    // location prompts do not appear again.
                    Controller.INSTANCE.setShowGeoDialog(false);
                    geolocationOffGetLastCity(); //показываем Особый диалог
                }
            }
        });
    }

    //Особый диалог если геопозиция выключена на телефоне вообще
    private void geolocationOffGetLastCity() {
        if (this.getContext() != null) {
            // The dialog is built up front but shown only after the profile save succeeds, so its
            // message matches the city that was stored.
            DarkDialogGeolocation geolocation = new DarkDialogGeolocation(getContext());
            geolocation.build(Consts.GeolocationDialogType.TURN_ON_GEOLOCATION);
            mainViewModel.getProfileInfo(true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSingle<ProfileInfo>(profileInfo -> {
                        if (profileInfo.city != null)
                            Log.d(TAG, "onNext()" + " geolocationOffGetLastCity profile.city = [" + profileInfo.city + "]");
                        else
                            Log.d(TAG, "onNext()" + " geolocationOffGetLastCity profile.city = null");

                        // With no city in the profile, cityGeo gets a fixed default city name.
                        // Otherwise the profile's own city is copied into cityGeo, and the message
                        // text names it.
                        if (profileInfo.city == null) {
                            Log.d(TAG, "onNext()" + " geolocationOffGetLastCity profileInfo = [" + profileInfo + "]");
                            geolocation.setTitleHideCancelButton("Городом пребывания установлено значение по умолчанию “Калининград”. Рекомендуем добавить город в профиль. Изменить настройки города пребывания вы можете в профиле");
                            profileInfo.cityGeo = "Калининград";
                        } else {
                            Log.d(TAG, "onNext()" + " geolocationOffGetLastCity profile.city = [" + profileInfo.city + "]");
                            geolocation.setTitleHideCancelButton("Городом пребывания установлено значение города из вашего профиля " + profileInfo.city);
                            profileInfo.cityGeo = profileInfo.city;
                        }
                        Log.d(TAG, "onNext()" + " geolocationOffGetLastCity profile.cityGeo = [" + profileInfo.cityGeo + "]");
                        // The modified profile is saved. Only on success is the dialog shown and
                        // the show-geo flag cleared.
                        mainViewModel.setProfileInfoRequest(profileInfo)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new SimpleSingle<ProfileInfo>(profileSaved -> {
                                    Log.d(TAG, "onNext() setProfileInfo finished profileInfo.cityGeo = [" + profileSaved.cityGeo + "]");
                                    geolocation.show();
                                    Controller.INSTANCE.setShowGeoDialog(false);
                                    return Unit.INSTANCE;
                                }));
                        return Unit.INSTANCE;
                    }));
        }
    }

    // диалог АВТО ОПРЕДЕЛЕНИЯ геолокации, нашли подходящий город для сохранения в профиль
    private void buildAutoFindDialog(City city) {
        if (getContext() != null) {
            DarkDialogGeolocation geolocation = new DarkDialogGeolocation(getContext());
            geolocation.build(Consts.GeolocationDialogType.AUTO_FIND);
            geolocation.setCity(city.cityName);
            geolocation.show();
            geolocation.setListener(new ICommand<Boolean>() {
                @Override
                public void exec(Boolean x) {
                    // False sends the user to pick a city from a list. True records the city id in
                    // the view model and then stores the city's name as the profile's geo city.
                    if (!x) {//выбираем другой город
                        switchFragment(Fragments.CHOOSE_CITY_FROM_LIST);

                    } else {//выбираем текущий для сохранения
                        mainViewModel.onCatalogCitySelect(city.getId());
                        setProfileCityGeoRequest(city);
                    }
                }
            });
        }
    }

    public void showGeoDisabledWarning() {

        // Returns before building the dialog when the fragment is not attached, since getResources
        // and getContext need a host.
        if (isDetached() || !isAdded()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.enable_gps_title_who_at_resort));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Checked again at click time because the fragment may detach while the dialog is
                // open. Settings are opened without a request code, so returning does not re-run
                // the geo check.
                if (isAdded()) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }


    public void checkGeoPermissionsStartFindMe() {
        if (getContext() != null) {
            //плашка надо ли включить геолокацию
            LocationPermissionDialogBehavior.check(getContext(), new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean) {
                    if (aBoolean) {
                        Log.d(TAG, "invoke() called with: aBoolean = [" + aBoolean + "]");
                        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

                        // Read on every path, but used only on the old-API branch below.
                        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        // API level 21 and below: if GPS is on, the geo check runs directly, and
                        // if it is off, the enable-geolocation dialog is shown. No runtime
                        // permission is requested on this branch.
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            if (gps_enabled) {
                                getProfileCheckGeo();
                            } else {
                                buildDialogEnableGeolocation();
                            }
                        } else {
                            final int PERMISSION_REQUEST_CODE = 1214;
                            // Newer API levels ask for fine location under request code 1214. A
                            // grant runs the geo check, and a refusal does nothing.
                            new CheckPermissions(BaseFragment.this, PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION) {
                                @Override
                                protected void granted() {
                                    getProfileCheckGeo();
                                }

                                @Override
                                protected void notGranted() {

                                }
                            };
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Reports false when the fragment has no activity, as well as when fine location is not
     * granted.
     */
    public boolean isPermissionGranted() {
        if (getActivity() != null) {
            return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    protected void lock(boolean lock) {
        // Sticky post, so a subscriber that registers after this call still receives the latest
        // lock state.
        EventBus.getDefault().postSticky(new LockEvent(lock));
    }

    protected void showLoading(boolean isLoading) {
        EventBus.getDefault().postSticky(new ProgressEvent(isLoading));
    }

    /**
     * Each bundle helper builds a new Bundle holding exactly one entry, ready to pass to
     * switchFragment.
     */
    protected Bundle bundleSerializable(String key, Serializable serializable) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, serializable);
        return bundle;
    }

    protected Bundle bundleInt(String key, int i) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, i);
        return bundle;
    }

    protected Bundle bundleBoolean(String key, boolean b) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, b);
        return bundle;
    }

    protected Bundle bundleString(String key, String string) {
        Bundle bundle = new Bundle();
        bundle.putString(key, string);
        return bundle;
    }

    protected void logout() {
        EventBus.getDefault().postSticky(new LogOutEvent());
    }

    protected void onAddFriend(InviteData inviteCode) {
        EventBus.getDefault().postSticky(new ShowAddFriendDialogEvent(inviteCode));
    }

    protected void toCart() {
        switchFragment(Fragments.CART);
    }

    protected void postErrorEvent(Throwable throwable) {
        // Uses only the throwable's message. A throwable with no message posts an ErrorEvent
        // carrying null.
        postErrorEvent(throwable.getMessage());
    }

    protected void postErrorEvent(String s) {
        EventBus.getDefault().postSticky(new ErrorEvent(s));

    }

    protected void phoneCall(String deliveryPhone) {
        try {
            // The dial intent is wrapped in a chooser with no title. Any failure to start it is
            // caught and only printed.
            startActivity(Intent.createChooser(Utils.getIntentForPhoneCall(deliveryPhone), null));
        } catch (Exception e) {
            toastDev("error");
            e.printStackTrace();
        }
    }

    protected void makeRoute(Coordinates coordinates) {
        makeRoute(coordinates.getLat(), coordinates.getLng());
    }

    /**
     * Builds a map directions URL with the destination given as latitude and longitude joined by a
     * comma. For example, 1.5 and 2.25 become "1.5,2.25". It is opened with ACTION_VIEW, so any
     * app that handles the link may open it.
     */
    protected void makeRoute(float latitude, float longitude) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude)));
    }
}

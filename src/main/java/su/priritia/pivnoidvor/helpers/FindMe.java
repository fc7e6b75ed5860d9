/*
 * Finds the device's current location once, starting as soon as the object is constructed. If the
 * GPS provider is off, it reports locationDisabled straight away. Otherwise it registers a single
 * listener with the network and passive providers, and with GPS when fine permission is held. It
 * then shows a progress dialog that a Handler re-checks every 100 ms. The listener, the dialog's
 * cancel button and that polling loop share the isCanceled and locationFound flags. The first fix
 * removes the listener and is delivered through the Callback, and the next poll closes the dialog.
 */
package su.priritia.pivnoidvor.helpers;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import su.priritia.pivnoidvor.R;

/**
 * Определение текущей позиции пользователя
 */

public class FindMe {
    /**
     * Class.toString() yields "class " followed by the fully qualified name, so log lines carry
     * that prefix.
     */
    private static final String TAG = FindMe.class.toString();
    private final Handler handler;
    private final LocationManager locationManager;
    private LocationListener locationListener;
    private ProgressDialog progressDialog;
    private final Context context;
    private final Callback callback;
    /**
     * Once either flag is true, the polling runnable stops rescheduling itself.
     */
    private boolean isCanceled = false;
    private boolean locationFound = false;

    /**
     * Callbacks may run from inside the constructor (locationDisabled always does), before the
     * caller has received the FindMe reference.
     */
    public interface Callback {
        void locationFound(Location location);
        void locationSearchCanceled();
        void locationDisabled();
    }

    public FindMe(Context context, Callback callback) {
        // The no-argument Handler is bound to the constructing thread's looper, so the polling
        // runnables run on that thread.
        handler = new Handler();
        this.callback = callback;
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider decides whether the search starts, although network and passive
        // updates are also requested.
        if (isGeolocationEnabled()) {
            startSearch(context);
        } else {
            callback.locationDisabled();
        }
    }

    /**
     * Проверяет доступность определения геолокации зависимости от настроек устройства
     */
    private boolean isGeolocationEnabled() {
        Log.i(TAG, "isGeolocationEnabled(), GPS_PROVIDER = " + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void startSearch(Context context) {
        // Listeners are registered before the dialog appears, so a fix can arrive while the dialog
        // is being built.
        findLocation();
        progressDialog = new ProgressDialog(context);
        // A non-cancelable dialog cannot be closed with Back, so the search ends only through a
        // fix or the cancel button, which goes through cancel().
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                        progressDialog.dismiss();
                    }
                });
        showProgressDialog(context.getResources().getString(R.string.search_location));
    }

    /**
     * Отмена поиска геолокации
     */
    private void cancel() {
        isCanceled = true;
        stopLocation();
        callback.locationSearchCanceled();
    }

    /**
     * Показ диалога с определением местоположения
     */
    private void showProgressDialog(String s) {
        // The method re-enters itself through the handler, keeping exactly one pending runnable.
        // Each tick re-sets the same message, and show() runs only if the dialog is not already
        // visible.
        progressDialog.setMessage(s);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Example: a fix arriving at 250 ms sets locationFound, and the tick at about 300 ms
        // cancels the dialog without posting again.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (isCanceled)
                    return;
                if (locationFound) {
                    progressDialog.cancel();
                } else {
                    showProgressDialog(context.getResources().getString(R.string.search_location));
                }
            }
        };

        //каждые 100 мс проверяем, найдено ли местоположение
        handler.postDelayed(r, 100);
    }

    private void findLocation() {
        Log.i(TAG, "метод findLocation() запущен");
        // One listener serves every provider, so the first fix from any of them wins.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.i(TAG, "нашли локацию, провайдер = " + location.getProvider());
                // Updates are removed before the callback runs. The locationFound guard drops
                // fixes that were already queued from other providers, so the callback fires at
                // most once.
                stopLocation();
                if (!locationFound) {
                    callback.locationFound(location);
                }
                locationFound = true;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i(TAG, "onStatusChanged, провайдер = " + provider + ", status = " + status);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.i(TAG, "locationListener, метод onProviderEnabled: provider = " + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.i(TAG, "locationListener, метод onProviderDisabled: provider = " + provider);
            }
        };

        // Each provider sits in its own try block, so a SecurityException or an unavailable
        // provider skips only that provider.
        try {
            // A minimum time and distance of 0 ask for updates as often as the provider produces
            // them.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            Log.i(TAG, "подключен провайдер - NETWORK_PROVIDER");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "подключение не удалось - NETWORK_PROVIDER");
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener);
            Log.i(TAG, "подключен провайдер - PASSIVE_PROVIDER");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "подключение не удалось - PASSIVE_PROVIDER");
        }

        // GPS is requested only with fine permission. The two requests above are attempted
        // regardless and rely on their catch blocks.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            Log.i(TAG, "подключен провайдер - GPS_PROVIDER");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "подключение не удалось - GPS_PROVIDER");
        }

    }

    /**
     * Called both on the first fix and on cancel.
     */
    private void stopLocation() {
        // Listeners are removed only when fine or coarse location permission is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(locationListener);
    }

}

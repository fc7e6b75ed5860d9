/*
 * Runs a callback once a single runtime permission is held, or asks the system for it. When the
 * permission is already granted, or on API levels below 23, the callback runs immediately.
 * Otherwise a permission request is issued and the callback is not run; the host must pass the
 * result to handleResponse with the same code to pick the granted or refused branch.
 */
package su.priritia.pivnoidvor.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class Permissions {

    private static final String TAG = Permissions.class.toString();

    /**
     * Request codes passed to request methods and matched again in handleResponse.
     */
    public static class Codes {
        public static final int READ_CONTACTS = 1213;
        public static final int LOCATION = 1214;
    }

    public interface Callback {
     void execute();
    }

    public static void requestFragment(final Fragment context, final String permission,
                                       final int code, Callback callback) {
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context.getActivity(),
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(context.getActivity(),
                        permission);
                // Fragment.requestPermissions delivers the result to the fragment's
                // onRequestPermissionsResult, not the activity's.
                context.requestPermissions(new String[]{permission}, code);
            } else {
                callback.execute();
            }
        } else {
            callback.execute();
        }
    }

    public static void request(final Activity context, final String permission,
                               final int code, Callback callback) {

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context,
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(context,
                        permission);
                // The result arrives in the activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(context, new String[]{permission}, code);
            } else {
                callback.execute();
            }
        } else {
            callback.execute();
        }

    }


    /**
     * A requestCode different from code calls neither callback. An empty grantResults, as with an
     * interrupted request, counts as refused. Only the first entry is checked, matching the
     * single-permission requests above.
     */
    public static void handleResponse(int requestCode, int code, int[] grantResults,
                                      Callback granted, Callback notGranted) {
        if (requestCode == code) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "granted");
                granted.execute();
            } else {
                Log.d(TAG, "not granted");
                notGranted.execute();
            }
        }
    }
}

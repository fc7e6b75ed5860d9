/*
 * Decides whether location can be used and reports the answer through a callback rather than a
 * return value. When fine location is granted the answer is true, except on Lollipop and older,
 * where GPS must also be switched on. In every other case the answer comes from the showPreWarning
 * dialog.
 */
package su.priritia.pivnoidvor.behavior

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.app.ActivityCompat
import kotlin.jvm.JvmStatic
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.dialog.DarkDialog
import su.priritia.pivnoidvor.dialog.PreLocationPermissionDialog

object LocationPermissionDialogBehavior {

    @JvmStatic
    fun check(context: Context, result: (Boolean) -> Unit) {
        // The callback may run at once or only later from a dialog button, so callers must not
        // assume it has fired when check returns.
        if (checkPermission(context)) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showPreWarning(context, result)
                } else {
                    result(true)
                }
            } else {
                result(true)
            }
        } else {
            showPreWarning(context, result)
        }
    }

    @JvmStatic
    fun showPreWarning(context: Context, result: (Boolean) -> Unit) {
        val dlg = PreLocationPermissionDialog(context)
        dlg.buttonListener = { accepted ->
            dlg.dismiss()
            if (accepted) {
                // Accepting reports true without any permission request being made here, so true
                // can mean the user agreed to go on rather than that the permission is held.
                result(true)
            } else {
                result(false)
                showCanceledWarning(context)
            }
        }
    }

    @JvmStatic
    fun showCanceledWarning(context: Context) {
        DarkDialog.makeWarning(context, context.resources.getString(R.string.dialog_pre_location_canceled_text))
    }

    @JvmStatic
    fun checkPermission(context: Context): Boolean {
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
}

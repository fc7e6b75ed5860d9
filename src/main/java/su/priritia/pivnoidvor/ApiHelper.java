/*
 * Holds static wrappers for framework calls that need newer API levels and cannot be instantiated.
 * Callers must check the device level first, because the channel constructor needs Android O and
 * Context.getSystemService(Class) needs API 23.
 */
package su.priritia.pivnoidvor;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Wraps framework calls that need a newer API level.
 */
final class ApiHelper {

    private ApiHelper() {
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    @RequiresApi(api = 23)
    static <T> T getSystemService(PivnoiDvorApp context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }
}

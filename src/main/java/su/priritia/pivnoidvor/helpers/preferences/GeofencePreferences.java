/*
 * Stores a per-geofence inside/outside flag as a boolean preference keyed by a prefix plus the
 * request id. An id that was never written reads as false.
 */
package su.priritia.pivnoidvor.helpers.preferences;

import android.content.Context;

public class GeofencePreferences extends Preferences {
    public static final String PREFIX_GEOFENCE_REQUEST_ID = "geofence_request_id_";
    public static final String PUSH_EVENT_GEOFENCES_SET = "push_event_geofences_set";

    public static void setGeozoneValue(Context context, String requestId, boolean value) {
        putBoolean(context,PREFIX_GEOFENCE_REQUEST_ID + requestId, value);
    }

    public static boolean isInsideGeozone(Context context, String requestId) {
        return getBoolean(context, PREFIX_GEOFENCE_REQUEST_ID + requestId);
    }

}

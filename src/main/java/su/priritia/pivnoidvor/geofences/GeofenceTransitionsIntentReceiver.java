/*
 * Handles geofence transition broadcasts from Play services and sends push-event geofences into
 * the notification check. For each triggering geofence it stores the inside or outside flag
 * through GeofencePreferences. Ids containing "push_event_" are then parsed to a client subject
 * id. On an enter or dwell transition, a CheckPushEventForNotifyCommand is run with maps this
 * receiver loads once and reuses. Because every geofence in one event gets the same map instances,
 * a notification recorded for one geofence updates the timestamp map seen by the next. An event
 * reporting an error is logged and nothing is stored.
 */
package su.priritia.pivnoidvor.geofences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;
import java.util.Map;

import su.priritia.pivnoidvor.helpers.preferences.GeofencePreferences;
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences;
import su.priritia.pivnoidvor.network.model.ClientSubject;
import su.priritia.pivnoidvor.network.model.PushMessage;

public class GeofenceTransitionsIntentReceiver extends BroadcastReceiver {
    /**
     * Class.toString() prefixes the name with "class ", and that prefix appears in the log tag.
     */
    private static final String TAG = GeofenceTransitionsIntentReceiver.class.toString();

    /**
     * Preference maps loaded on first use by this instance and shared by every command it creates.
     */
    private Map<Integer, ClientSubject> clientSubjectMap;
    private Map<Integer, PushMessage> pushMessageMap;
    private Map<Integer, Long> pushSubjectsTimestampsMap;

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    private void handleIntent(Context context, Intent intent) {
        Log.d(TAG, "handleIntent");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "geofencingEvent.getErrorCode() = " + geofencingEvent.getErrorCode());
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

        // Only DWELL or ENTER sets true. EXIT or any other transition value leaves false, which
        // marks the geofence as outside.
        boolean isEnter = false;
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            Log.d(TAG, "geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL");
            isEnter = true;
        }

        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            Log.d(TAG, "geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER");
            isEnter = true;
        }

        for (Geofence geofence : triggeringGeofences) {
            handleGeofence(context, geofence, isEnter);
        }
    }

    private void handleGeofence(Context context, Geofence geofence, boolean isEnter) {
        Log.d(TAG, "handleGeofence geofence.getRequestId() = " + geofence.getRequestId() + ", isEnter = " + isEnter);

        // The geozone flag is stored for every geofence id, push-event or not, before any push
        // handling.
        GeofencePreferences.setGeozoneValue(context, geofence.getRequestId(), isEnter);

        // The check uses contains, and replace removes every occurrence of the prefix. For
        // example, "push_event_42" becomes "42".
        if (geofence.getRequestId().contains("push_event_")) {
            String event_id_string = geofence.getRequestId().replace("push_event_", "");
            handlePushEventGeofence(context, event_id_string, isEnter);
        }
    }

    private void handlePushEventGeofence(Context context, String event_id_string, boolean isEnter) {
        try {
            // The id is parsed before the enter check, so a malformed id is logged even on exit. A
            // non-numeric remainder such as "" or "abc" is caught below and skipped.
            int clientSubjectId = Integer.parseInt(event_id_string);
            if (isEnter) {
                checkPushEventNotify(context, clientSubjectId);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The maps are injected so the command does not read preferences again for each geofence.
     */
    private void checkPushEventNotify(Context context, int clientSubjectId) {
        CheckPushEventForNotifyCommand checkCommand = new CheckPushEventForNotifyCommand(clientSubjectId);
        checkCommand.setClientSubjectMap(getClientSubjectMap(context));
        checkCommand.setPushMessageMap(getPushMessageMap(context));
        checkCommand.setPushSubjectTimestampsMap(getPushEventsTimestampsMap(context));
        checkCommand.execute(context);
    }

    /**
     * The map is loaded lazily. If preferences return null, the field stays null and is read again
     * on the next call.
     */
    private Map<Integer, ClientSubject> getClientSubjectMap(Context context) {
        if (this.clientSubjectMap == null) {
            this.clientSubjectMap = PushPreferences.getClientSubjectsMap(context);
        }
        return this.clientSubjectMap;
    }

    private Map<Integer, PushMessage> getPushMessageMap(Context context) {
        if (this.pushMessageMap == null) {
            this.pushMessageMap = PushPreferences.getPushMessageMap(context);
        }
        return this.pushMessageMap;
    }

    private Map<Integer, Long> getPushEventsTimestampsMap(Context context) {
        if (this.pushSubjectsTimestampsMap == null) {
            this.pushSubjectsTimestampsMap = PushPreferences.getSubjectsTimestampsMap(context);
        }
        return this.pushSubjectsTimestampsMap;
    }
}

/*
 * Runs as JobIntentService work and handles a geofencing event. For each triggering geofence it
 * saves the inside or outside flag through GeofencePreferences. For ids containing "push_event_",
 * it runs CheckPushEventForNotifyCommand on enter or dwell. The service itself serves as the
 * Context for preferences and the command. The three preference maps are loaded lazily into fields
 * and handed to every command the service creates. A notification shown for one geofence therefore
 * updates the timestamp map used for later geofences. An event with an error is logged and
 * skipped.
 */
package su.priritia.pivnoidvor.geofences;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;
import java.util.Map;

import su.priritia.pivnoidvor.helpers.preferences.GeofencePreferences;
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences;
import su.priritia.pivnoidvor.network.model.ClientSubject;
import su.priritia.pivnoidvor.network.model.PushMessage;

public class GeofenceTransitionsJobIntentService extends JobIntentService {
    private static final String TAG = GeofenceTransitionsJobIntentService.class.toString();

    /**
     * Cached preference maps, null until first requested, then reused for every geofence handled
     * by this instance.
     */
    private Map<Integer, ClientSubject> clientSubjectMap;
    private Map<Integer, PushMessage> pushMessageMap;
    private Map<Integer, Long> pushSubjectTimestampsMap;

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "onHandleWork");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "geofencingEvent.getErrorCode() = " + geofencingEvent.getErrorCode());
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

        // True for DWELL or ENTER. EXIT and any other transition leave it false, so the geofence
        // is stored as outside.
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
            handleGeofence(geofence, isEnter);
        }
    }

    private void handleGeofence(Geofence geofence, boolean isEnter) {
        Log.d(TAG, "handleGeofence geofence.getRequestId() = " + geofence.getRequestId() + ", isEnter = " + isEnter);

        // The geozone flag is saved for every triggering id before the push-event prefix is
        // checked.
        GeofencePreferences.setGeozoneValue(this, geofence.getRequestId(), isEnter);

        if (geofence.getRequestId().contains("push_event_")) {
            // Every "push_event_" occurrence is removed, so "push_event_7" leaves "7".
            String event_id_string = geofence.getRequestId().replace("push_event_", "");
            handlePushEventGeofence(event_id_string, isEnter);
        }
    }

    private void handlePushEventGeofence(String event_id_string, boolean isEnter) {
        try {
            // Integer.valueOf returns a boxed value that is unboxed into int. Input such as "" or
            // "x7" throws NumberFormatException, which is caught below and logged.
            int clientSubjectId = Integer.valueOf(event_id_string);
            if (isEnter) {
                checkPushEventNotify(clientSubjectId);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The cached maps are passed in so the command skips its own preference reads.
     */
    private void checkPushEventNotify(int clientSubjectId) {
        CheckPushEventForNotifyCommand checkCommand = new CheckPushEventForNotifyCommand(clientSubjectId);
        checkCommand.setClientSubjectMap(getClientSubjectMap());
        checkCommand.setPushMessageMap(getPushMessageMap());
        checkCommand.setPushSubjectTimestampsMap(getPushSubjectTimestampsMap());
        checkCommand.execute(this);
    }

    private Map<Integer, ClientSubject> getClientSubjectMap() {
        if (this.clientSubjectMap == null) {
            this.clientSubjectMap = PushPreferences.getClientSubjectsMap(this);
        }
        return this.clientSubjectMap;
    }

    private Map<Integer, PushMessage> getPushMessageMap() {
        if (this.pushMessageMap == null) {
            this.pushMessageMap = PushPreferences.getPushMessageMap(this);
        }
        return this.pushMessageMap;
    }

    /**
     * The timestamp map is shared with each command, which writes notification times into it.
     */
    private Map<Integer, Long> getPushSubjectTimestampsMap() {
        if (this.pushSubjectTimestampsMap == null) {
            this.pushSubjectTimestampsMap = PushPreferences.getSubjectsTimestampsMap(this);
        }
        return this.pushSubjectTimestampsMap;
    }
}

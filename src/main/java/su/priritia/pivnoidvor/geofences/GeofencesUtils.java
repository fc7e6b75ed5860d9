/*
 * Static helpers that manage Play services geofences and push topics for client subjects.
 * unsubscribeAndTryGetGeofencesAndPushes unsubscribes from each stored subject's topic and fetches
 * subjects through GetClientSubjectCommand. On success it starts
 * RefreshPushEventGeofencesValuesCommand, which removes geofences with resetGeofences and then
 * registers them again. Registration builds one circular geofence per active subject with request
 * id "push_event_" plus the subject id, which the transition handlers parse back. On success it
 * sets the "push_event_geofences_set" flag. Add and remove both use the same PendingIntent from
 * getGeofencePendingIntent, so removal targets the geofences added here.
 */
package su.priritia.pivnoidvor.geofences;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import su.priritia.pivnoidvor.firebase.FirebasePushesUtils;
import su.priritia.pivnoidvor.helpers.GetClientSubjectCommand;
import su.priritia.pivnoidvor.helpers.preferences.Preferences;
import su.priritia.pivnoidvor.helpers.preferences.PushPreferences;
import su.priritia.pivnoidvor.network.LambdaObserver;
import su.priritia.pivnoidvor.network.model.ClientSubject;

public class GeofencesUtils {
    private static final String TAG = GeofencesUtils.class.toString();

    public static void unsubscribeAndTryGetGeofencesAndPushes(Context context) {
        // A null context returns before any preference read or network call.
        if (context == null) {
            return;
        }

        Map<Integer, ClientSubject> clientSubjectsMap = PushPreferences.getClientSubjectsMap(context);
        if (clientSubjectsMap != null && !clientSubjectsMap.isEmpty()) {
            for (ClientSubject clientSubject : clientSubjectsMap.values()) {

                if (clientSubject != null && clientSubject.getPushTopic() != null) {
                    FirebasePushesUtils.unsubscribeFromTopic(clientSubject.getPushTopic());
                }
            }
        }

        // The lambda runs when the fetch finishes. It returns Unit.INSTANCE because the observer
        // takes a Kotlin function, and a failed fetch does nothing further.
        GetClientSubjectCommand getClientSubjectCommand = new GetClientSubjectCommand(new LambdaObserver<>((Boolean success) -> {
            if (success) {
                List<ClientSubject> clientSubjects = new ArrayList<>();
                // The subject list is read back from preferences after the fetch reports success,
                // then copied into a list.
                clientSubjects.addAll(PushPreferences.getClientSubjectsMap(context).values());
                new RefreshPushEventGeofencesValuesCommand(clientSubjects).execute(context);
            }
            return Unit.INSTANCE;
        }));
        getClientSubjectCommand.execute(context);
    }

    /**
     * onSuccess runs only after Play services confirms the removal. A failure is only logged, so
     * the caller's continuation never runs in that case.
     */
    public static void resetGeofences(Context context, OnSuccessListener<Void> onSuccess) {
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        Task<Void> geofencingClientTask = geofencingClient.removeGeofences(GeofencesUtils.getGeofencePendingIntent(context));
        geofencingClientTask.addOnSuccessListener(onSuccess);

        geofencingClientTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "geofencingClient removeGeofences onFailure: " + e.getMessage());
            }
        });
    }

    /**
     * A null or empty list, or one with no active subject, registers nothing and leaves the
     * "push_event_geofences_set" flag unchanged.
     */
    public static void setPushEventsGeofencesSubjects(final Context context, final List<ClientSubject> pushEvents) {
        Log.d(TAG, "setPushEventsGeofences");

        if (pushEvents != null) {
            Log.d(TAG, "setPushEventsGeofences pushEvents :  " + new Gson().toJson(pushEvents));
        }

        List<Geofence> geofenceList = generateGeofencesSubject(pushEvents);
        if (geofenceList == null || geofenceList.size() == 0) {
            return;
        }

        setGeofences(context, geofenceList);
    }

    /**
     * Returns null for null or empty input, and may return an empty list when every entry is null
     * or inactive.
     */
    private static List<Geofence> generateGeofencesSubject(List<ClientSubject> pushEvents) {
        if (pushEvents == null || pushEvents.size() == 0) {
            return null;
        }

        List<Geofence> geofenceList = new ArrayList<>();
        for (ClientSubject clientSubject : pushEvents) {
            if (clientSubject != null && clientSubject.isActiveSafe()) {
                geofenceList.add(GeofencesUtils.generateGeofence(clientSubject));
            }
        }
        return geofenceList;
    }

    /**
     * Radius is the acc value of the subject's coordinates. 5 * 60 * 1000 = 300000 ms, so alerts
     * may be batched up to five minutes and DWELL fires after five minutes inside. EXIT is
     * included so handlers can mark the subject as outside.
     */
    private static Geofence generateGeofence(ClientSubject clientSubject) {
        return new Geofence.Builder()
                .setRequestId("push_event_" + clientSubject.getSubjectId())
                .setCircularRegion(clientSubject.getCoordinatesAsGeo().lat, clientSubject.getCoordinatesAsGeo().lng, clientSubject.getCoordinatesAsGeo().acc)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setNotificationResponsiveness(5 * 60 * 1000)
                .setLoiteringDelay(5 * 60 * 1000)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                .build();
    }

    /**
     * The "push_event_geofences_set" flag becomes true only after Play services accepts the
     * request; a failure is logged and leaves the flag as it was.
     */
    public static void setGeofences(final Context context, List<Geofence> geofenceList) {
        Log.d(TAG, "setGeofences, geofenceList.size() = " + geofenceList.size());
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        Task<Void> geofencingClientTask = geofencingClient.addGeofences(getGeofencingRequest(geofenceList), getGeofencePendingIntent(context));
        geofencingClientTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "geofencingClient addGeofences onSuccess");
                Preferences.putBoolean(context, "push_event_geofences_set", true);
            }
        });

        geofencingClientTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "geofencingClient addGeofences onFailure: " + e.getMessage());
            }
        });
    }

    /**
     * Request code 0 with the same explicit intent yields a matching PendingIntent on every call.
     * This lets removeGeofences target what addGeofences registered. Mutable, since Play services
     * fills in the transition extras (Android 12+ requires the flag).
     */
    public static PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceTransitionsIntentReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private static GeofencingRequest getGeofencingRequest(List<Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, Play services sends an enter transition at once for
        // geofences the device is already inside when they are added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

}
